/*
 * Configures the WAP profile for a 160 by 512 frame: the constructor fills settings, gains and
 * ranges with fixed values, calls super.applyDefaults, sets delay and flag, then reads limits from
 * SettingsStore. Unlike the other profiles, it sets apertureAngle directly instead of through
 * Codec.angleFromRange. Its factory methods build a transform, codec state, coordinates and a
 * frame buffer from the width and height set here, while the remaining overrides return fixed
 * answers.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WapMode extends ModelBase {

    public WapMode(final String name) {
        super(name);

        setPrefix("WAP");
        settings.flag = false;
        settings.exposure = (60.0f);
        // 2 * pi * 10 / 60 = pi / 3, about 1.0472, computed in double and narrowed to float.
        settings.apertureAngle = (float) (2.0 * Math.PI * 10.0 / 60.0);
        settings.width = (160);
        settings.height = (512);
        settings.curve[0] = (512);
        settings.curve[1] = (512);
        settings.curve[2] = (512);
        settings.curve[3] = (512);
        settings.thresholds[0] = (90);
        settings.thresholds[1] = (160);
        settings.thresholds[2] = (220);
        settings.thresholds[3] = (305);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Uses row 4 of Tables.curves (entries 1024 to 1279), scaled by 256.
            table[i] = Tables.curves[256 * 4 + i] * 256;
        }
        settings.table = (table);
        settings.scale = (40 * 1000000);
        settings.divisors[0] = (9);
        settings.divisors[1] = (16);
        settings.divisors[2] = (22);
        settings.divisors[3] = (31);

        // With order 1, only column 0 of each bands and rangesB row is filled, both rising 40, 60,
        // 80, 100.
        gains.mode = (1);
        gains.order = (1);
        gains.bands[0][0] = 40f * 1f;
        gains.bands[1][0] = 60f * 1f;
        gains.bands[2][0] = 80f * 1f;
        gains.bands[3][0] = 100f * 1f;
        gains.rangesB[0][0] = 40f * 1f;
        gains.rangesB[1][0] = 60f * 1f;
        gains.rangesB[2][0] = 80f * 1f;
        gains.rangesB[3][0] = 100f * 1f;
        gains.count = (3);
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;
        gains.attack = 3.5f;
        gains.release = 5f;
        ranges.stageCount = (4);
        ranges.levels[0] = (40f);
        ranges.levels[1] = (60f);
        ranges.levels[2] = (80f);
        ranges.levels[3] = (100f);
        ranges.attack = (10 * 2);
        ranges.blockSize = (8 * 2);
        // Multiplying before dividing gives 512 * 2 / 5 = 1024 / 5 = 204 in integer arithmetic;
        // grouping as 2 / 5 first would give 0.
        ranges.span = (settings.height * 2 / 5);
        ranges.alignment = (8 * 2);
        ranges.maxDepth = (40 * 2);
        ranges.depth = (4);
        // These are 1000, 1250, 1600 and 2000, while ranges.bands below uses 1250, 1600, 2000 and
        // 2500.
        ranges.frequencies[0] = (40 * 25);
        ranges.frequencies[1] = (50 * 25);
        ranges.frequencies[2] = (64 * 25);
        ranges.frequencies[3] = (80 * 25);
        ranges.ratio = (2.5f);
        ranges.taps = (8 * 2);
        ranges.order = (3);
        ranges.offsets[0] = (0);
        ranges.offsets[1] = (+7);
        ranges.offsets[2] = (-7);
        ranges.enabled = (false);
        ranges.passes = (4);
        ranges.thresholds[0] = (40);
        ranges.thresholds[1] = (60);
        ranges.thresholds[2] = (80);
        ranges.thresholds[3] = (100);
        ranges.pwPrfCount = (4);
        ranges.bands[0] = (50 * 25);
        ranges.bands[1] = (64 * 25);
        ranges.bands[2] = (80 * 25);
        ranges.bands[3] = (100 * 25);
        ranges.spacing = (4 * 2);
        ranges.scale = (2.5f);
        ranges.mode = (1);
        ranges.offsetsB[0] = (0);
        ranges.levelCount = 3;
        ranges.weights[0] = 0xff;
        ranges.weights[1] = 0x80;
        ranges.weights[2] = 0x40;
        ranges.active = (false);

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
        // Runs only once every field above is assigned, ahead of setDelay, setFlag and the
        // preference reads.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        final SettingsStore prefs = SettingsStore.getInstance(null);
        // Both limit reads pass the width and 2, with defaults of -30 and 30, under keys from
        // getLowKey and getHighKey.
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, prefs, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, prefs, getHighKey());
        // The default when no value is stored is 160 / 2 = 80. It goes into centerValue, not
        // tableLow.
        centerValue = prefs.getInt(getCountKey(), settings.width * 1 / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        final ScanlineTransform options = new ScanlineTransform();
        // The block spans the full height of 512, and rowLength is half of it, 256.
        options.blockSize = (settings.height);
        options.rowLength = (options.blockSize / 2);
        options.flipEnabled = (true);
        options.cropEnabled = (true);
        options.halfResolution = (false);
        return options;
    }

    @Override
    public CodecState createCodecState() {
        // Unlike UlcMode, active is left at whatever a new CodecState starts with; only mode is
        // set.
        final CodecState halftone = new CodecState();
        halftone.mode = (2);
        return halftone;
    }

    @Override
    public Coordinates createCoordinates() {
        // getDistance is called for indices 0 to 3, in that order.
        final float[] levels = {
                getDistance(0), getDistance(1), getDistance(2), getDistance(3)
        };
        final Coordinates screen = new Coordinates();
        // The fourth argument equals pi / 3, the same value as settings.apertureAngle. The fifth equals 7 *
        // pi / 180.
        screen.configure(
                settings.width, settings.height,
                60.0,
                1.0471975511965976,
                0.12217304763960307, levels
        );
        return screen;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // The buffer width follows settings.width, so it is 160 here, paired with a fixed 40.
        return new FrameBuffer(settings.width, 40);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * isReversed, isCompressed and getSessionMode return constants, false, false and 2, without
     * reading any field.
     */
    @Override
    public boolean isReversed() {
        return false;
    }

    @Override
    public int getSessionMode() {
        return 2;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }
}
