/*
 * Configures a sector probe 160 wide with the SAP prefix: geometry, a gray table from the shared
 * curve tables, four depth steps, single-column gain bands with three steer offsets, and range
 * tables, then base defaults and stored limits. It also supplies its own scan buffer, session mode
 * 2, a codec state in mode 2 and a coordinate table built from four per-depth distances.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SapProfile extends ProfileBase {

    public SapProfile(String code) {
        super(code);

        setPrefix("SAP");

        settings.exposure = 60;
        settings.apertureAngle = 1.0471976f;
        settings.flag = false;
        settings.width = 160;
        settings.height = 8 * 64;

        settings.curve[0] = 8 * 64;
        settings.curve[1] = 8 * 64;
        settings.curve[2] = 8 * 64;
        settings.curve[3] = 8 * 64;

        // Each divisor below is the threshold of its step over ten, rounded up at the last step
        // (305 gives 31).
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            int m = n + 4 * 256;
            table[n] = (int)(256 * Tables.curves[m]);
        }

        settings.table = table;

        settings.scale = 40000000;

        settings.divisors[0] = 9;
        settings.divisors[1] = 16;
        settings.divisors[2] = 22;
        settings.divisors[3] = 31;

        gains.mode =  1;
        // order 1 matches the single column filled in each bands and rangesB row.
        gains.order =  1;

        gains.bands[0][0] =  40;
        gains.bands[1][0] =  60;
        gains.bands[2][0] =  80;
        gains.bands[3][0] = 100;

        gains.rangesB[0][0] =  40;
        gains.rangesB[1][0] =  60;
        gains.rangesB[2][0] =  80;
        gains.rangesB[3][0] = 100;

        // Three steer offsets, straight then 7 to each side; ranges.offsets repeats them with
        // ranges.order 3.
        gains.count = 3;
        gains.offsets[0] =  0;
        gains.offsets[1] =  7;
        gains.offsets[2] = -7;

        gains.attack = 3.2f;
        gains.release = 5;

        ranges.stageCount = 4;

        ranges.levels[0] =  40;
        ranges.levels[1] =  60;
        ranges.levels[2] =  80;
        ranges.levels[3] = 100;

        ranges.attack = 20;
        ranges.blockSize = 16;
        // Multiplies before dividing: 512 * 2 / 5 gives 204.
        ranges.span = settings.height * 2 / 5;

        ranges.alignment = 16;
        ranges.maxDepth = 80;
        ranges.depth = 4;

        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 1250;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 2000;

        // 50 / 20 = 2.5, stored again in ranges.scale.
        ranges.ratio = 50.0f / 20.0f;
        ranges.taps  = 16;
        ranges.order = 3;

        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = -7;

        ranges.enabled = false;

        ranges.passes = 4;

        ranges.thresholds[0] =  40;
        ranges.thresholds[1] =  60;
        ranges.thresholds[2] =  80;
        ranges.thresholds[3] = 100;

        ranges.pwPrfCount = 4;

        ranges.bands[0] = 1250;
        ranges.bands[1] = 1600;
        ranges.bands[2] = 2000;
        ranges.bands[3] = 2500;

        ranges.spacing = 8;
        ranges.scale = (50.0f / 20.0f);
        ranges.mode = 1;

        ranges.offsetsB[0] = 0;

        ranges.levelCount = 3;

        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;

        ranges.active = false;

        synchronized (this) {
        }

        super.applyDefaults();
        setDelay(40);
        // Unlike KcbProfile, the flag is set true here.
        setFlag(true);

        SettingsStore preferences = SettingsStore.getInstance(null);

        String key = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, preferences, key);

        key = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, preferences, key);

        key = getCountKey();
        // Defaults to 160 / 2 = 80 when nothing is stored.
        centerValue = preferences.getInt(key, settings.width / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform options = new ScanlineTransform();
        options.rowLength = (options.blockSize = settings.height) / 2;
        options.flipEnabled = true;
        options.cropEnabled = true;
        options.halfResolution = false;
        return options;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // Built from the width of 160 and a fixed 40.
        return new ScanBuffer(settings.width, 40);
    }

    @Override
    public int getSessionMode() {
        return 2;
    }

    @Override
    public CodecState createCodecState() {
        CodecState options = new CodecState();
        options.mode = 2;
        return options;
    }

    @Override
    public Coordinates createCoordinates() {
        float[] weights = new float[4];

        for (int n = 0; n < weights.length; n++) {
            weights[n] = getDistance(n);
        }

        // Only width and height come from settings; the next call passes radius and angle as
        // literals, so a change to settings.exposure or apertureAngle has to be repeated there.
        int width = settings.width;
        int height = settings.height;

        Coordinates table = new Coordinates();
        // 60.0 and 1.0471975511965976 are settings.exposure and settings.apertureAngle in double form.
        // 0.12217304763960307 is the same value that UlcProfile passes as a float.
        table.configure(width, height, 60.0, 1.0471975511965976, 0.12217304763960307, weights);
        return table;
    }
}
