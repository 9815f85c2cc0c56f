/*
 * Configures a profile whose constructor applies its values only when the version string starts
 * with "PL-1C ". For that case it fills the inherited settings, gains and ranges blocks, calls
 * applyDefaults, sets delay and flag, and then reads the limit and centre values from
 * SettingsStore. For any other version only the base constructor runs, and every field keeps its
 * inherited value. The factory methods size their output from settings.width: createSession and
 * createScanBuffer both use 192 sectors with 40 extra, and createCoordinates passes the four
 * getDistance values to ViewUtils.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class PlcConfig extends BaseProfile2 {
    public PlcConfig(String version) {
        super(version);
        // The prefix includes the trailing space, so "PL-1C" on its own or "PL-1CX" returns here
        // and skips all configuration below.
        if (!version.startsWith("PL-1C ")) return;

        setPrefix("PLC");

        settings.exposure = 100000;
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;

        settings.width = 192;
        settings.height = 512;

        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        settings.thresholds[0] = 20;
        settings.thresholds[1] = 30;
        settings.thresholds[2] = 40;
        settings.thresholds[3] = 60;

        // A new 256-entry table replaces any inherited one. Entry i is Tables.curves[1024 + i]
        // times 256, so only indices 1024 to 1279 of the shared curve table are read.
        settings.table = new int[256];

        for (int i = 0; i < 256; i++) {
            settings.table[i] = 256 * (Tables.curves[1024 + i]);
        }

        settings.scale = 40000000;

        settings.divisors[0] = 2;
        settings.divisors[1] = 3;
        settings.divisors[2] = 4;
        settings.divisors[3] = 6;

        gains.mode = 1;
        gains.order = 2;

        // Each gains.bands row holds a pair, matching gains.order = 2, and gains.rangesB repeats
        // the same four pairs.
        gains.bands[0][0] = 6;
        gains.bands[0][1] = 9;
        gains.bands[1][0] = 6;
        gains.bands[1][1] = 12;
        gains.bands[2][0] = 9;
        gains.bands[2][1] = 15;
        gains.bands[3][0] = 12;
        gains.bands[3][1] = 20;

        gains.rangesB[0][0] = 6;
        gains.rangesB[0][1] = 9;
        gains.rangesB[1][0] = 6;
        gains.rangesB[1][1] = 12;
        gains.rangesB[2][0] = 9;
        gains.rangesB[2][1] = 15;
        gains.rangesB[3][0] = 12;
        gains.rangesB[3][1] = 20;

        // gains.count = 3 matches the three gains.offsets entries set below.
        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;

        gains.attack = 10;
        gains.release = 14;

        ranges.stageCount = 4;
        ranges.levels[0] = 6;
        ranges.levels[1] = 12;
        ranges.levels[2] = 20;
        ranges.levels[3] = 25;

        ranges.attack = 20;
        ranges.blockSize = 16;
        // Integer division: 512 * 2 / 5 = 1024 / 5 = 204, with the remainder dropped.
        ranges.span = settings.height * 2 / 5;
        ranges.alignment = 16;
        ranges.maxDepth = 64;
        ranges.depth = 4;
        ranges.frequencies[0] = 2500;
        ranges.frequencies[1] = 4000;
        ranges.frequencies[2] = 6400;
        ranges.frequencies[3] = 8000;
        ranges.ratio = 8.0f;
        ranges.taps = 16;
        // order 5 matches the five ranges.offsets entries, just as mode 5 matches the five
        // offsetsB entries and levelCount 3 matches the three weights.
        ranges.order = 5;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = 12;
        ranges.offsets[3] = -7;
        ranges.offsets[4] = -12;
        ranges.enabled = true;
        ranges.passes = 4;
        ranges.thresholds[0] = 6;
        ranges.thresholds[1] = 12;
        ranges.thresholds[2] = 20;
        ranges.thresholds[3] = 25;
        // pwPrfCount = 8 matches the eight bands. The first four are half of ranges.frequencies
        // (2500 / 2 = 1250), and the last four repeat them.
        ranges.pwPrfCount = 8;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.bands[4] = 2500;
        ranges.bands[5] = 4000;
        ranges.bands[6] = 6400;
        ranges.bands[7] = 8000;
        ranges.spacing = 8;
        ranges.scale = 6.66667f;
        ranges.mode = 5;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = 12;
        ranges.offsetsB[3] = -7;
        ranges.offsetsB[4] = -12;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = true;

        synchronized (this) {
        }

        // applyDefaults runs only after every settings, gains and ranges field above is assigned.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        // Preferences are read after applyDefaults. The bounds default to -30 and 30, and the centre
        // defaults to 192 / 2 = 96.
        SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, prefs, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, prefs, getHighKey());
        centerValue = prefs.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public CodecState createCodecState() {
        CodecState options = new CodecState();
        options.mode = 2;
        return options;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {
        // getDistance is sampled for indices 0 to 3 at call time, so each call reflects the
        // current distances. 0.2f differs from the 0.3f that WrpConfig passes to the same helper.
        float[] angles = new float[4];
        for (int i = 0; i < 4; i ++) {
            angles[i] = getDistance(i);
        }
        Coordinates c = ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, angles);
        c.configure(true, true);
        return c;
    }

    @Override
    public int decodeByte(byte b) {
        // Keeps bits 4 to 6 and shifts them down, so the result is always 0 to 7, even for
        // negative bytes. For example, 0x5A & 0x70 = 0x50 gives 5.
        return (b & 0x70) >> 4;
    }

    @Override
    public int maxLevel(int depth, boolean test) {
        // With the test flag, depth 0 or 1 gives 77; without it, 59.
        if (depth == 0 || depth == 1) {
            return test ? 77 : 59;
        }
        // By precedence this reads (depth not 5 and not 6) or variant != 0. So 140 is returned
        // only for depth 5 or 6 with variant 0; depth 5 with variant 1 gives 111.
        if (depth != 5 && depth != 6 || variant != 0) {
            return 111;
        } else {
            return 140;
        }
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast requires the base session to be a DeviceInfo; any other type throws
        // ClassCastException.
        DeviceInfo pl = (DeviceInfo)super.createSession();

        pl.sectorCount = settings.width;
        // 40 matches the extra count passed to ScanBuffer in createScanBuffer.
        pl.extraSectorCount = 40;

        return pl;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        return new ScanBuffer(settings.width, 40, 1);
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
