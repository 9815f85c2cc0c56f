/*
 * Configures a ModelBase profile under the UXC prefix, but only when the device name starts with
 * "UX-2DB ". It gives both gains and ranges the three offsets 0, 7 and -7, runs applyDefaults,
 * sets delay 60 and reads the limits from SettingsStore. createCoordinates passes width, height,
 * fixed angle literals and four getDistance values to a new Coordinates, and createCodecState
 * returns a default CodecState.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxTwoDbProfile extends ModelBase {
    public UxTwoDbProfile(String deviceName) {
        super(deviceName);
        // If the name lacks the "UX-2DB " prefix, the method returns here. The fields keep
        // whatever ModelBase set, applyDefaults is not called and no preferences are read.
        if (!deviceName.startsWith("UX-2DB ")) {
            return;
        }
        setPrefix("UXC");
        settings.exposure = 10.0f;
        settings.apertureAngle = 2.1118484f;
        settings.flag = false;
        // A width of 128 also sets the preference defaults: centerValue falls back to 128 / 2 =
        // 64.
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;
        settings.thresholds[0] = 40;
        settings.thresholds[1] = 60;
        settings.thresholds[2] = 80;
        settings.thresholds[3] = 100;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // (4 << 8) + i = 1024 + i, the same slice of Tables.curves the other ModelBase
            // profiles copy.
            gammaTable[i] = Tables.curves[(4 << 8) + i] * 256;
        }
        settings.table = gammaTable;
        settings.scale = 40000000.0f;
        settings.divisors[0] = 4;
        settings.divisors[1] = 6;
        settings.divisors[2] = 8;
        settings.divisors[3] = 10;
        gains.mode = 1;
        gains.order = 2;
        gains.bands[0][0] = 10.0f;
        gains.bands[0][1] = 20.0f;
        gains.bands[1][0] = 10.0f;
        gains.bands[1][1] = 30.0f;
        gains.bands[2][0] = 15.0f;
        gains.bands[2][1] = 40.0f;
        gains.bands[3][0] = 15.0f;
        gains.bands[3][1] = 60.0f;
        gains.rangesB[0][0] = 10.0f;
        gains.rangesB[0][1] = 20.0f;
        gains.rangesB[1][0] = 10.0f;
        gains.rangesB[1][1] = 25.0f;
        gains.rangesB[2][0] = 15.0f;
        gains.rangesB[2][1] = 30.0f;
        gains.rangesB[3][0] = 15.0f;
        gains.rangesB[3][1] = 40.0f;
        // A count of 3 matches the three offsets assigned next: 0, 7 and -7.
        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;
        gains.attack = 6.5f;
        gains.release = 8.0f;
        ranges.stageCount = 4;
        ranges.levels[0] = 10.0f;
        ranges.levels[1] = 20.0f;
        ranges.levels[2] = 30.0f;
        ranges.levels[3] = 40.0f;
        ranges.attack = 16;
        ranges.blockSize = 16;
        // 512 / 3 truncates to 170.
        ranges.span = settings.height / 3;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 6.6666665f;
        ranges.taps = 16;
        // ranges.order 3 takes three offsets, the same 0, 7 and -7 as gains; mode 3 and offsetsB
        // below repeat them.
        ranges.order = 3;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = -7;
        ranges.enabled = true;
        ranges.passes = 4;
        ranges.thresholds[0] = 10;
        ranges.thresholds[1] = 20;
        ranges.thresholds[2] = 30;
        ranges.thresholds[3] = 40;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 6.6666665f;
        ranges.mode = 3;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = -7;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        // ranges.active is false while ranges.enabled is true, unlike UlcProfile2, where both are
        // true.
        ranges.active = false;
        // empty block: only takes and releases this object's lock
        synchronized (this) {}
        // Runs after every field above is set, so it reads this profile's values.
        super.applyDefaults();
        // A delay of 60, where the other ModelBase profiles here pass 40.
        setDelay(60);
        setFlag(false);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, settingsStore, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, settingsStore, getHighKey());
        centerValue = settingsStore.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CodecState createCodecState() {
        // A new CodecState with no field changed.
        return new CodecState();
    }

    @Override
    public Coordinates createCoordinates() {
        // One getDistance value per index 0 to 3 fills the four-entry array given to configure.
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = getDistance(i);
        }
        Coordinates analyzer = new Coordinates();
        // The literals 10.0 and 2.111848394913139 repeat settings.exposure and angleRad. Change them
        // together with those fields.
        analyzer.configure(settings.width, settings.height, 10.0d, 2.111848394913139d, 0.12217304763960307d, angles);
        return analyzer;
    }
}
