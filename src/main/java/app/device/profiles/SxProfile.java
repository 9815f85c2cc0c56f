/*
 * Configures the profile only for codes starting with "SX-2CSB " or "SX-7CB ", using the WAP
 * prefix: a wide sector 128 wide with exposure 10, four depth steps, two-column gain bands and
 * range tables, then base defaults and stored limits. Any other code keeps only what the
 * superclass constructor set. It always reports a wide sector, and its transform halves the row
 * length at full resolution.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxProfile extends ProfileBase {

    public SxProfile(String code) {
        super(code);

        // The trailing space is part of the test: "SX-7CB 12" matches, while "SX-7CB" alone or
        // "SX-7CBX 12" does not and skips all of the setup below.
        if (code.startsWith("SX-2CSB ") || code.startsWith("SX-7CB ")) {
            setPrefix("WAP");

            settings.exposure = 10;
            // 2.54 is below pi, so publishFrame keeps this angle and exposure 10 as given.
            settings.apertureAngle = 2.5399776f;
            settings.flag = false;
            settings.width = 128;
            settings.height = 8 * 64;

            settings.curve[0] = 8 * 64;
            settings.curve[1] = 8 * 64;
            settings.curve[2] = 8 * 64;
            settings.curve[3] = 8 * 64;

            // The divisors below are these thresholds over ten: 30, 60, 90, 120 give 3, 6, 9, 12.
            settings.thresholds[0] = 30;
            settings.thresholds[1] = 60;
            settings.thresholds[2] = 90;
            settings.thresholds[3] = 120;

            int[] table = new int[256];

            for (int n = 0; n < table.length; n++) {
                int m = n + 4 * 256;
                table[n] = (int)(256 * Tables.curves[m]);
            }

            settings.table = table;

            settings.scale = 40000000;

            settings.divisors[0] = 3;
            settings.divisors[1] = 6;
            settings.divisors[2] = 9;
            settings.divisors[3] = 12;

            gains.mode =  0;
            // order 2: each bands and rangesB row fills two columns.
            gains.order =  2;

            gains.bands[0][0] = 10;
            gains.bands[0][1] = 20;

            gains.bands[1][0] = 10;
            gains.bands[1][1] = 30;

            gains.bands[2][0] = 15;
            gains.bands[2][1] = 40;

            gains.bands[3][0] = 15;
            gains.bands[3][1] = 60;

            gains.rangesB[0][0] = 10;
            gains.rangesB[0][1] = 20;

            gains.rangesB[1][0] = 10;
            gains.rangesB[1][1] = 25;

            gains.rangesB[2][0] = 15;
            gains.rangesB[2][1] = 30;

            gains.rangesB[3][0] = 15;
            gains.rangesB[3][1] = 40;

            gains.attack = 6;
            gains.release = 8;

            ranges.stageCount = 4;

            ranges.levels[0] = 10;
            ranges.levels[1] = 20;
            ranges.levels[2] = 30;
            ranges.levels[3] = 40;

            ranges.attack = 10;
            ranges.blockSize = 16;
            // 512 / 3 truncates to 170.
            ranges.span = settings.height / 3;

            ranges.depth = 4;

            ranges.frequencies[0] = 1250;
            ranges.frequencies[1] = 2000;
            ranges.frequencies[2] = 3200;
            ranges.frequencies[3] = 4000;

            // 20 / 3 is about 6.667, stored again as ranges.scale.
            ranges.ratio = (20.0f/3.0f);
            ranges.taps  = 16;
            ranges.order = 1;

            ranges.offsets[0] = 0;

            ranges.enabled = false;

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
            ranges.scale = (20.0f / 3.0f);
            ranges.mode = 1;

            ranges.offsetsB[0] = 0;

            ranges.levelCount = 3;

            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;

            ranges.active = false;

            synchronized (this) {
            }

            // Reached only after every field above is set; codes that miss the prefix test never
            // call it.
            super.applyDefaults();
            setDelay(40);
            setFlag(false);

            SettingsStore preferences = SettingsStore.getInstance(null);

            // These reads take settings.width, so lineCount must be assigned before them.
            String key = getLowKey();
            lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, preferences, key);

            key = getHighKey();
            highLimit = ViewUtils.readIntPref(settings.width, 2, 30, preferences, key);

            key = getCountKey();
            // Default center 128 / 2 = 64.
            centerValue = preferences.getInt(key, settings.width / 2);
        }
    }

    @Override
    public boolean isWideSector() {
        return true;
    }

    @Override
    public boolean isSupported()  {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform options = new ScanlineTransform();
        // rowLength is half the 512 height, 256.
        options.rowLength = (options.blockSize = settings.height) / 2;
        options.flipEnabled = true;
        options.cropEnabled = true;
        options.halfResolution = false;
        return options;
    }
}
