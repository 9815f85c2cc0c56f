/*
 * For a matching product string, fills settings, gains and ranges, calls applyDefaults, sets delay
 * 40, clears the flag and reads three limits. The layout follows UlcPreset2, with two-column gains
 * rows and five steering offsets, and adds gains.mode 1, three gains offsets and eight
 * ranges.bands. createCoordinates builds a Coordinates directly from width, height and literal
 * copies of exposure and aperture, and createCodecState returns a CodecState with no fields
 * changed. getSessionMode, createTransform and createScanBuffer come from ProfileBase.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile filled only for product strings starting with "UX-5CB ", with the trailing space
 * included. Other strings leave ProfileBase's values, and applyDefaults is never called.
 */
public class UxcPreset extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public UxcPreset(String productVendor) {
        super(productVendor);
        // A null productVendor throws here before any field is set.
        if (productVendor.startsWith("UX-5CB ")) {
            super.setPrefix("UXC");
            super.settings.exposure = 10.0f;
            // 2.1118484 radians equals 121°. createCoordinates repeats this value as a double literal,
            // so change both.
            super.settings.apertureAngle = 2.1118484f;
            super.settings.flag = false;
            super.settings.width = 128;
            super.settings.height = 512;
            super.settings.curve[0] = 512;
            super.settings.curve[1] = 512;
            super.settings.curve[2] = 512;
            super.settings.curve[3] = 512;
            super.settings.thresholds[0] = 40;
            super.settings.thresholds[1] = 60;
            super.settings.thresholds[2] = 80;
            super.settings.thresholds[3] = 100;
            // 256-entry curve from the shared tables, scaled by 256
            int[] grayMap = new int[256];
            for (int da = 0; da < 256; da++) {
                // Same slice of Tables.curves as the other presets, entries 1024 to 1279, each
                // multiplied by 256.
                grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
            }
            super.settings.table = grayMap;
            super.settings.scale = 40000000.0f;
            super.settings.divisors[0] = 2;
            super.settings.divisors[1] = 4;
            super.settings.divisors[2] = 6;
            super.settings.divisors[3] = 10;
            super.gains.mode = 1;
            super.gains.order = 2;
            // gains.order = 2 goes with the two columns filled per row. bands and rangesB agree in
            // column 0 but differ in column 1 for rows 1 to 3: 30, 40, 60 against 25, 30, 40.
            super.gains.bands[0][0] = 10.0f;
            super.gains.bands[0][1] = 20.0f;
            super.gains.bands[1][0] = 10.0f;
            super.gains.bands[1][1] = 30.0f;
            super.gains.bands[2][0] = 15.0f;
            super.gains.bands[2][1] = 40.0f;
            super.gains.bands[3][0] = 15.0f;
            super.gains.bands[3][1] = 60.0f;
            super.gains.attack = 6.5f;
            super.gains.release = 8.0f;
            super.gains.rangesB[0][0] = 10.0f;
            super.gains.rangesB[0][1] = 20.0f;
            super.gains.rangesB[1][0] = 10.0f;
            super.gains.rangesB[1][1] = 25.0f;
            super.gains.rangesB[2][0] = 15.0f;
            super.gains.rangesB[2][1] = 30.0f;
            super.gains.rangesB[3][0] = 15.0f;
            super.gains.rangesB[3][1] = 40.0f;
            // These three filter steering angles are separate from the five in ranges.offsets
            // below.
            super.gains.count = 3;
            super.gains.offsets[0] = 0;
            super.gains.offsets[1] = 7;
            super.gains.offsets[2] = -7;
            super.ranges.stageCount = 4;
            // levels and thresholds both hold 10, 20, 30, 50, and ratio and scale both hold 5.0f;
            // keep each pair equal.
            super.ranges.levels[0] = 10.0f;
            super.ranges.levels[1] = 20.0f;
            super.ranges.levels[2] = 30.0f;
            super.ranges.levels[3] = 50.0f;
            super.ranges.attack = 16;
            super.ranges.blockSize = 16;
            // Integer division: 512 / 3 truncates to 170.
            super.ranges.span = super.settings.height / 3;
            super.ranges.depth = 4;
            super.ranges.frequencies[0] = 1250;
            super.ranges.frequencies[1] = 2000;
            super.ranges.frequencies[2] = 3200;
            super.ranges.frequencies[3] = 4000;
            super.ranges.ratio = 5.0f;
            super.ranges.taps = 16;
            // order = 5 goes with the five offsets that follow, which offsetsB repeats with mode =
            // 5.
            super.ranges.order = 5;
            super.ranges.offsets[0] = 0;
            super.ranges.offsets[1] = 7;
            super.ranges.offsets[2] = 12;
            super.ranges.offsets[3] = -7;
            super.ranges.offsets[4] = -12;
            super.ranges.enabled = true;
            super.ranges.passes = 4;
            super.ranges.thresholds[0] = 10;
            super.ranges.thresholds[1] = 20;
            super.ranges.thresholds[2] = 30;
            super.ranges.thresholds[3] = 50;
            // pwPrfCount 8 goes with the eight bands filled below. Entries 0 to 3 equal
            // frequencies, and entries 4 to 7 are twice those (2500 = 2 × 1250 up to 8000 = 2 ×
            // 4000), so ranges.bands needs room for eight values.
            super.ranges.pwPrfCount = 8;
            super.ranges.bands[0] = 1250;
            super.ranges.bands[1] = 2000;
            super.ranges.bands[2] = 3200;
            super.ranges.bands[3] = 4000;
            super.ranges.bands[4] = 2500;
            super.ranges.bands[5] = 4000;
            super.ranges.bands[6] = 6400;
            super.ranges.bands[7] = 8000;
            super.ranges.spacing = 8;
            super.ranges.scale = 5.0f;
            super.ranges.mode = 5;
            super.ranges.offsetsB[0] = 0;
            super.ranges.offsetsB[1] = 7;
            super.ranges.offsetsB[2] = 12;
            super.ranges.offsetsB[3] = -7;
            super.ranges.offsetsB[4] = -12;
            super.ranges.levelCount = 3;
            super.ranges.weights[0] = 255;
            super.ranges.weights[1] = 128;
            super.ranges.weights[2] = 64;
            super.ranges.active = true;
            synchronized (this) {
            }
            // Reached only in the matched branch; other product strings skip this call and the
            // limit reads.
            super.applyDefaults();
            super.setDelay(40);
            super.setFlag(false);
            SettingsStore settings = SettingsStore.getInstance(null);
            super.lowLimit = ViewUtils.readIntPref(super.settings.width, 2, -30, settings, super.getLowKey());
            super.highLimit = ViewUtils.readIntPref(super.settings.width, 2, 30, settings, super.getHighKey());
            // The second argument is 128 / 2 = 64.
            super.centerValue = settings.getInt(super.getCountKey(), super.settings.width / 2);
        }
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createCodecState() {
        // Nothing is assigned here, so the object carries only the values set by its own
        // constructor.
        return new CodecState();
    }

    @Override // app.device.profiles.ProfileBase
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            // One distance per index, 0 to 3.
            angles[i] = super.getDistance(i);
        }
        Codec.Params params = super.settings;
        int channels = params.width;
        int windowSize = params.height;
        // Width and height are read at call time, 128 and 512 after a matched constructor; an
        // unmatched one leaves the base values.
        Coordinates win = new Coordinates();
        // 10.0 and 2.111848394913139 repeat settings.exposure and settings.apertureAngle, so keep them in step.
        // 0.12217304763960307 equals 7π/180.
        win.configure(channels, windowSize,
                10.0, 2.111848394913139, 0.12217304763960307,
                angles);
        return win;
    }
}
