/*
 * Fills one fixed sector configuration for the probe code passed in: display geometry, a 256-entry
 * gray table from the shared curve tables, per-depth thresholds and divisors, and gain and range
 * tables. It then hands over to the base defaults and reads three stored limits. Its transform
 * halves the row length with half resolution on, and its codec state is only switched active.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Sector profile for every code. Its createTransform is the only one among these profiles that
 * inverts.
 */
public class KcbProfile extends ProfileBase {

    public KcbProfile(String code) {
        super(code);

        setPrefix("KCB");

        // 1.745 is below pi and flag is false, so publishFrame keeps exposure and this angle as
        // the frame's radius and angle.
        settings.exposure = 20;
        settings.apertureAngle = 1.7453293f;
        settings.flag = false;
        settings.width = 160;
        // 8 * 64 = 512, the sample count per line that publishFrame divides the image by; the four
        // curve entries below repeat it for each depth step.
        settings.height = 8 * 64;

        settings.curve[0] = 8 * 64;
        settings.curve[1] = 8 * 64;
        settings.curve[2] = 8 * 64;
        settings.curve[3] = 8 * 64;

        // Depth steps 0 to 3; publishFrame puts thresholds[depth] into the frame's depth, and each
        // divisor below is that value over ten (160 gives 16).
        settings.thresholds[0] = 60;
        settings.thresholds[1] = 90;
        settings.thresholds[2] = 120;
        settings.thresholds[3] = 160;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            // Reads the fifth 256-entry block of Tables.curves (offset 1024), so n = 0 takes
            // curves[1024] and n = 255 takes curves[1279].
            int m = n + 4 * 256;
            table[n] = (int)(256 * Tables.curves[m]);
        }

        settings.table = table;

        settings.scale = 40000000;

        settings.divisors[0] =  6;
        settings.divisors[1] =  9;
        settings.divisors[2] = 12;
        settings.divisors[3] = 16;

        gains.order =  2;

        gains.bands[0][0] =  20;
        gains.bands[0][1] =  40;

        gains.bands[1][0] =  30;
        gains.bands[1][1] =  60;

        gains.bands[2][0] =  40;
        gains.bands[2][1] =  80;

        gains.bands[3][0] =  50;
        gains.bands[3][1] = 100;

        gains.rangesB[0][0] =  20;
        gains.rangesB[0][1] =  40;

        gains.rangesB[1][0] =  30;
        gains.rangesB[1][1] =  60;

        gains.rangesB[2][0] =  40;
        gains.rangesB[2][1] =  80;

        gains.rangesB[3][0] =  50;
        gains.rangesB[3][1] = 100;

        gains.attack = 5.0f;
        gains.release = 7.0f;

        ranges.stageCount = 4;

        ranges.levels[0] =  20;
        ranges.levels[1] =  40;
        ranges.levels[2] =  60;
        ranges.levels[3] =  80;

        ranges.attack = 10;
        ranges.blockSize = 16;
        // Integer division: 512 / 3 gives 170.
        ranges.span = settings.height / 3;

        ranges.depth = 4;

        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 1250;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 2000;

        // ratio and scale below hold the same quotient, 5.0.
        ranges.ratio = (50.0f/10.0f);
        ranges.taps  = 16;
        ranges.order = 1;

        // ranges.order is 1, so only offset 0 is set; offsetsB likewise.
        ranges.offsets[0] = 0;

        ranges.enabled = false;

        ranges.passes = 4;

        ranges.thresholds[0] =  20;
        ranges.thresholds[1] =  40;
        ranges.thresholds[2] =  60;
        ranges.thresholds[3] =  80;

        ranges.pwPrfCount = 4;

        ranges.bands[0] = 1250;
        ranges.bands[1] = 1600;
        ranges.bands[2] = 2000;
        ranges.bands[3] = 2500;

        ranges.spacing = 8;
        ranges.scale = (50.0f / 10.0f);
        ranges.mode = 1;

        ranges.offsetsB[0] = 0;

        ranges.levelCount = 3;

        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;

        ranges.active = false;

        synchronized (this) {
        }

        // Runs only after every settings, gains and ranges field above has its value.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);

        SettingsStore preferences = SettingsStore.getInstance(null);

        String key = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, preferences, key);

        key = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, preferences, key);

        key = getCountKey();
        // With no stored value the center defaults to half the width, 160 / 2 = 80.
        centerValue = preferences.getInt(key, settings.width / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform options = new ScanlineTransform();
        // blockSize takes the 512-sample height and rowLength half of it, 256.
        options.rowLength = (options.blockSize = settings.height) / 2;
        options.flipEnabled = true;
        options.cropEnabled = true;
        options.halfResolution = true;
        return options;
    }

    @Override
    public CodecState createCodecState() {
        CodecState options = new CodecState();
        options.active = true;
        return options;
    }


}
