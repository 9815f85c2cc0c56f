/*
 * Switches a profile between two hard-coded presets through setIndex: index 0 selects the first,
 * and any other value selects the second. Both presets share the 160 by 512 size, the curve values
 * and the level table. They differ in exposure, angle, thresholds, divisors and gain bands.
 * Sessions come from the superclass with blending turned on in their meter config.
 */
package app.device.profiles;

/**
 * The "WXP" profile with two selectable presets.
 */
public class WxpProfile extends IndexedPreset {
    /**
     * Only the fields written here change, so a value set by one preset and skipped by the other
     * carries over on a switch.
     */
    @Override
    public void setIndex(int index) {
        this.index = index;

        if (this.index == 0) {
            settings.exposure = 100000f;
            settings.apertureAngle = Codec.angleFromRange(33.6f);

            settings.flag = true;
            settings.width = 160;
            settings.height = 512;
            settings.curve[0] = 512;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.thresholds[0] = 20;
            settings.thresholds[1] = 30;
            settings.thresholds[2] = 40;
            settings.thresholds[3] = 60;
            // Each entry is Tables.curves[1280 + i] * 256, the sixth 256-entry block of the shared
            // table scaled by 256. Entry 0 reads Tables.curves[1280]. A new array is built on every
            // call.
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                _levelTable[i] = Tables.curves[256 * 5 + i] * 256;
            }
            settings.table = _levelTable;
            settings.scale = 50e6f;
            settings.divisors[0] = 3;
            settings.divisors[1] = 4;
            settings.divisors[2] = 5;
            settings.divisors[3] = 8;

            // bands gets three values per stage in this preset, and rangesB gets two.
            gains.order = 3;

            gains.bands[0][0] =  6.0f;
            gains.bands[0][1] = 15.0f;
            gains.bands[0][2] = 25.0f;

            gains.bands[1][0] = 10.0f;
            gains.bands[1][1] = 20.0f;
            gains.bands[1][2] = 30.0f;

            gains.bands[2][0] = 10.0f;
            gains.bands[2][1] = 25.0f;
            gains.bands[2][2] = 35.0f;

            gains.bands[3][0] = 10.0f;
            gains.bands[3][1] = 25.0f;
            gains.bands[3][2] = 40.0f;

            gains.rangesB[0][0] =  6.0f;
            gains.rangesB[0][1] = 15.0f;

            gains.rangesB[1][0] = 10.0f;
            gains.rangesB[1][1] = 20.0f;

            gains.rangesB[2][0] = 10.0f;
            gains.rangesB[2][1] = 25.0f;

            gains.rangesB[3][0] = 10.0f;
            gains.rangesB[3][1] = 35.0f;

            gains.attack = 7.5f;
            gains.release = 10.0f;
        }
        else {
            settings.exposure = 60f;
            // Set directly to pi/3 rather than through Codec.angleFromRange.
            settings.apertureAngle = (float)(Math.PI / 3.0);

            settings.flag = false;
            settings.width = 160;
            settings.height = 512;
            settings.curve[0] = 512;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.thresholds[0] = 90;
            settings.thresholds[1] = 160;
            settings.thresholds[2] = 200;
            settings.thresholds[3] = 240;
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                _levelTable[i] = Tables.curves[256 * 5 + i] * 256;
            }
            settings.table = _levelTable;
            settings.scale = 50e6f;
            settings.divisors[0] = 11;
            settings.divisors[1] = 20;
            settings.divisors[2] = 25;
            settings.divisors[3] = 30;

            gains.order = 3;

            gains.bands[0][0] = 20.0f;
            gains.bands[0][1] = 40.0f;
            gains.bands[0][2] = 60.0f;

            gains.bands[1][0] = 30.0f;
            gains.bands[1][1] = 50.0f;
            gains.bands[1][2] = 70.0f;

            gains.bands[2][0] = 30.0f;
            gains.bands[2][1] = 60.0f;
            gains.bands[2][2] = 80.0f;

            gains.bands[3][0] = 30.0f;
            gains.bands[3][1] = 60.0f;
            gains.bands[3][2] = 100.0f;

            // Only column 0 of each rangesB stage is written, so column 1 keeps its previous
            // value, such as 15 to 35 from preset 0 after a switch from index 0.
            gains.rangesB[0][0] = 30.0f;

            gains.rangesB[1][0] = 50.0f;

            gains.rangesB[2][0] = 60.0f;

            gains.rangesB[3][0] = 80.0f;

            gains.attack = 3.5f;
            gains.release = 5.0f;
        }
    }

    @Override
    public CameraSessionBase createSession() {
        CameraSessionBase session = super.createSession();

        // Assumes the superclass session has a non-null meterConfig.
        session.meterConfig.blendEnabled = true;

        return session;
    }

    /**
     * The name argument goes only to the superclass, and setPrefix then replaces it with TITLE.
     * setIndex(0) makes every new instance start on the first preset.
     */
    public WxpProfile(String name) {
        super(name);
        setPrefix(TITLE);
        setIndex(0);
    }

    private static final String TITLE = "WXP";
}
