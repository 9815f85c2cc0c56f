/*
 * Fills every inherited group for this preset, then calls applyDefaults, sets delay 40 and flag
 * true, and makes the three limit reads, in the same order as the prefix-checked presets. Compared
 * with them it uses width 128, two columns per gains row with gains.order 2, five steering offsets
 * in ranges.offsets and offsetsB with ranges.order and mode 5, and both ranges.enabled and
 * ranges.active set. createCoordinates delegates to ViewUtils instead of configuring a Coordinates
 * itself. getSessionMode, createTransform and createScanBuffer come from ProfileBase.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Linear profile (settings.flag is true). Unlike the other presets it checks no product prefix, so
 * every constructor call configures it and runs applyDefaults. A null productVendor therefore is
 * not rejected here.
 */
public class UlcPreset2 extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public UlcPreset2(String productVendor) {
        super(productVendor);
        super.setPrefix("ULC");
        super.settings.exposure = 100000.0f;
        super.settings.apertureAngle = Codec.angleFromRange(25.6f);
        super.settings.flag = true;
        super.settings.width = 128;
        super.settings.height = 512;
        // The curve entries are 502 here, while the other presets set them equal to height (512).
        super.settings.curve[0] = 502;
        super.settings.curve[1] = 502;
        super.settings.curve[2] = 502;
        super.settings.curve[3] = 502;
        super.settings.thresholds[0] = 20;
        super.settings.thresholds[1] = 40;
        super.settings.thresholds[2] = 60;
        super.settings.thresholds[3] = 100;
        // 256-entry curve from the shared tables, scaled by 256
        int[] grayMap = new int[256];
        for (int da = 0; da < 256; da++) {
            // Same slice as the other presets, entries 1024 to 1279 of Tables.curves.
            grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
        }
        super.settings.table = grayMap;
        super.settings.scale = 40000000.0f;
        super.settings.divisors[0] = 2;
        super.settings.divisors[1] = 4;
        super.settings.divisors[2] = 6;
        super.settings.divisors[3] = 10;
        super.gains.mode = 0;
        super.gains.order = 2;
        // Each gains row fills columns 0 and 1, which goes with gains.order = 2; rangesB below
        // uses the same two-column shape.
        super.gains.bands[0][0] = 6.0f;
        super.gains.bands[0][1] = 15.0f;
        super.gains.bands[1][0] = 9.0f;
        super.gains.bands[1][1] = 20.0f;
        super.gains.bands[2][0] = 12.0f;
        super.gains.bands[2][1] = 25.0f;
        super.gains.bands[3][0] = 15.0f;
        super.gains.bands[3][1] = 30.0f;
        super.gains.attack = 10.0f;
        super.gains.release = 14.0f;
        super.gains.rangesB[0][0] = 4.0f;
        super.gains.rangesB[0][1] = 9.0f;
        super.gains.rangesB[1][0] = 9.0f;
        super.gains.rangesB[1][1] = 15.0f;
        super.gains.rangesB[2][0] = 9.0f;
        super.gains.rangesB[2][1] = 20.0f;
        super.gains.rangesB[3][0] = 12.0f;
        super.gains.rangesB[3][1] = 25.0f;
        super.ranges.stageCount = 4;
        // levels and thresholds both hold 6, 12, 20, 25, and ratio and scale both hold 8.0f; keep
        // each pair equal.
        super.ranges.levels[0] = 6.0f;
        super.ranges.levels[1] = 12.0f;
        super.ranges.levels[2] = 20.0f;
        super.ranges.levels[3] = 25.0f;
        super.ranges.attack = 10;
        super.ranges.blockSize = 16;
        // 512 / 2 gives 256 with no remainder.
        super.ranges.span = super.settings.height / 2;
        super.ranges.depth = 4;
        // frequencies and bands below hold the same four values, 1250 to 4000.
        super.ranges.frequencies[0] = 1250;
        super.ranges.frequencies[1] = 2000;
        super.ranges.frequencies[2] = 3200;
        super.ranges.frequencies[3] = 4000;
        super.ranges.ratio = 8.0f;
        super.ranges.taps = 16;
        super.ranges.order = 5;
        // ranges.order = 5 goes with the five offsets 0, 7, 12, -7, -12, and offsetsB repeats them
        // with ranges.mode = 5.
        super.ranges.offsets[0] = 0;
        super.ranges.offsets[1] = 7;
        super.ranges.offsets[2] = 12;
        super.ranges.offsets[3] = -7;
        super.ranges.offsets[4] = -12;
        super.ranges.enabled = true;
        super.ranges.passes = 4;
        super.ranges.thresholds[0] = 6;
        super.ranges.thresholds[1] = 12;
        super.ranges.thresholds[2] = 20;
        super.ranges.thresholds[3] = 25;
        super.ranges.pwPrfCount = 4;
        super.ranges.bands[0] = 1250;
        super.ranges.bands[1] = 2000;
        super.ranges.bands[2] = 3200;
        super.ranges.bands[3] = 4000;
        super.ranges.spacing = 8;
        super.ranges.scale = 8.0f;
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
        // Every constructor call reaches this line, because nothing above returns early.
        super.applyDefaults();
        super.setDelay(40);
        super.setFlag(true);
        SettingsStore settings = SettingsStore.getInstance(null);
        super.lowLimit = ViewUtils.readIntPref(super.settings.width, 2, -30, settings, super.getLowKey());
        super.highLimit = ViewUtils.readIntPref(super.settings.width, 2, 30, settings, super.getHighKey());
        // The second argument is 128 / 2 = 64.
        super.centerValue = settings.getInt(super.getCountKey(), super.settings.width / 2);
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createCodecState() {
        CodecState opts = new CodecState();
        // Clears active and sets mode = 2, so it sets both of the fields that the two SX presets
        // set one at a time.
        opts.active = false;
        opts.mode = 2;
        return opts;
    }

    @Override // app.device.profiles.ProfileBase
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = super.getDistance(i);
        }
        // Passes width and height read at call time (128 and 512 after construction), 0.2f, and
        // 0.122173056f, the float form of the 7π/180 used by the other presets, with the four
        // distances. Exposure and apertureAngle are not passed, unlike in the configure calls.
        return ViewUtils.createCoordinates(super.settings.width, super.settings.height,
                0.2f, 0.122173056f, angles);
    }
}
