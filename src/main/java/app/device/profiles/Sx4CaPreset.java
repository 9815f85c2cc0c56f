/*
 * Builds a profile with nearly the same values and call order as Sx1CsaPreset, but inside a
 * guarded if block: for a matching product string it fills settings, gains and ranges, calls
 * applyDefaults, sets delay 40, clears the flag and reads three limits from the settings store.
 * Among the shown differences are ranges.attack 10, span height / 3, and ratio and scale
 * 3.3333333f. It leaves gains.mode, gains.count, gains.offsets, ranges.alignment and
 * ranges.maxDepth unassigned. It overrides getSessionMode, createCodecState and createTransform
 * but not createCoordinates or createScanBuffer, so those two come from ProfileBase.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx4CaPreset extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public Sx4CaPreset(String productVendor) {
        super(productVendor);
        // The trailing space is part of the prefix, and a null productVendor throws here. On a
        // mismatch the whole setup, applyDefaults and the limit reads are skipped.
        if (productVendor.startsWith("SX-4CA ")) {
            super.setPrefix("WAP");
            super.settings.exposure = 60.0f;
            super.settings.apertureAngle = 1.0471976f;
            super.settings.flag = false;
            super.settings.width = 160;
            super.settings.height = 512;
            super.settings.curve[0] = 512;
            super.settings.curve[1] = 512;
            super.settings.curve[2] = 512;
            super.settings.curve[3] = 512;
            super.settings.thresholds[0] = 90;
            super.settings.thresholds[1] = 160;
            super.settings.thresholds[2] = 220;
            super.settings.thresholds[3] = 305;
            // 256-entry curve from the shared tables, scaled by 256
            int[] grayMap = new int[256];
            for (int da = 0; da < 256; da++) {
                // Same slice as the other presets: entries 1024 to 1279 of Tables.curves, each
                // multiplied by 256.
                grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
            }
            super.settings.table = grayMap;
            super.settings.scale = 40000000.0f;
            super.settings.divisors[0] = 9;
            super.settings.divisors[1] = 16;
            super.settings.divisors[2] = 22;
            super.settings.divisors[3] = 31;
            // Only column 0 of each bands and rangesB row is filled, with gains.order = 1; mode,
            // count and offsets keep the ProfileBase values.
            super.gains.order = 1;
            super.gains.bands[0][0] = 40.0f;
            super.gains.bands[1][0] = 60.0f;
            super.gains.bands[2][0] = 80.0f;
            super.gains.bands[3][0] = 100.0f;
            super.gains.attack = 3.2f;
            super.gains.release = 5.0f;
            super.gains.rangesB[0][0] = 40.0f;
            super.gains.rangesB[1][0] = 60.0f;
            super.gains.rangesB[2][0] = 80.0f;
            super.gains.rangesB[3][0] = 100.0f;
            super.ranges.stageCount = 4;
            super.ranges.levels[0] = 40.0f;
            super.ranges.levels[1] = 60.0f;
            super.ranges.levels[2] = 80.0f;
            super.ranges.levels[3] = 100.0f;
            super.ranges.attack = 10;
            super.ranges.blockSize = 16;
            // Integer division: 512 / 3 truncates to 170.
            super.ranges.span = super.settings.height / 3;
            super.ranges.depth = 4;
            super.ranges.frequencies[0] = 1000;
            super.ranges.frequencies[1] = 1250;
            super.ranges.frequencies[2] = 1600;
            super.ranges.frequencies[3] = 2000;
            // ratio and scale are both 3.3333333f, and levels and thresholds both hold 40, 60, 80,
            // 100; change each pair together.
            super.ranges.ratio = 3.3333333f;
            super.ranges.taps = 16;
            super.ranges.order = 1;
            super.ranges.offsets[0] = 0;
            super.ranges.enabled = false;
            super.ranges.passes = 4;
            super.ranges.thresholds[0] = 40;
            super.ranges.thresholds[1] = 60;
            super.ranges.thresholds[2] = 80;
            super.ranges.thresholds[3] = 100;
            super.ranges.pwPrfCount = 4;
            super.ranges.bands[0] = 1250;
            super.ranges.bands[1] = 1600;
            super.ranges.bands[2] = 2000;
            super.ranges.bands[3] = 2500;
            super.ranges.spacing = 8;
            super.ranges.scale = 3.3333333f;
            super.ranges.mode = 1;
            super.ranges.offsetsB[0] = 0;
            super.ranges.levelCount = 3;
            super.ranges.weights[0] = 255;
            super.ranges.weights[1] = 128;
            super.ranges.weights[2] = 64;
            super.ranges.active = false;
            synchronized (this) {
            }
            // Called only inside the matched branch, after all fields are set; a mismatched string
            // leaves the base values and never reaches applyDefaults or the limit reads.
            super.applyDefaults();
            super.setDelay(40);
            // Passes false, where Sx1CsaPreset passes true.
            super.setFlag(false);
            SettingsStore settings = SettingsStore.getInstance(null);
            super.lowLimit = ViewUtils.readIntPref(super.settings.width, 2, -30, settings, super.getLowKey());
            super.highLimit = ViewUtils.readIntPref(super.settings.width, 2, 30, settings, super.getHighKey());
            // The second argument is 160 / 2 = 80.
            super.centerValue = settings.getInt(super.getCountKey(), super.settings.width / 2);
        }
    }

    @Override // app.device.profiles.ProfileBase
    public int getSessionMode() {
        // Returns 1, where Sx1CsaPreset returns 2.
        return 1;
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createCodecState() {
        CodecState opts = new CodecState();
        // Sets active rather than mode, unlike Sx1CsaPreset, which sets mode = 2.
        opts.active = true;
        return opts;
    }

    @Override // app.device.profiles.ProfileBase
    public ScanlineTransform createTransform() {
        ScanlineTransform transform = new ScanlineTransform();
        transform.blockSize = super.settings.height;
        transform.rowLength = transform.blockSize / 2;
        transform.flipEnabled = true;
        transform.cropEnabled = true;
        // halfResolution is true here. Otherwise it matches Sx1CsaPreset's transform, with
        // blockSize 512 and rowLength 256 after a matched constructor.
        transform.halfResolution = true;
        return transform;
    }
}
