package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WapMode extends ModelBase {

    public WapMode(final String name) {
        super(name);

        setName("WAP");
        params.enabled = false;
        params.rate = (60.0f);
        // A plain float, about 1.0472 (pi / 3), not passed through Codec.fromFloat.
        params.period = (float) (2.0 * Math.PI * 10.0 / 60.0);
        params.width = (160);
        params.height = (512);
        params.sizes[0] = (512);
        params.sizes[1] = (512);
        params.sizes[2] = (512);
        params.sizes[3] = (512);
        params.thresholds[0] = (90);
        params.thresholds[1] = (160);
        params.thresholds[2] = (220);
        params.thresholds[3] = (305);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Uses row 4 of GammaTables.table (entries 1024 to 1279), scaled by 256.
            table[i] = GammaTables.table[256 * 4 + i] * 256;
        }
        params.table = (table);
        // 40,000,000.
        params.timeout = (40 * 1000000);
        params.counts[0] = (9);
        params.counts[1] = (16);
        params.counts[2] = (22);
        params.counts[3] = (31);

        filter.taps = (1);
        filter.pairCount = (1);
        // Multiplying by 1f leaves 40, 60, 80 and 100.
        filter.lowThresholds[0][0] = 40f * 1f;
        filter.lowThresholds[1][0] = 60f * 1f;
        filter.lowThresholds[2][0] = 80f * 1f;
        filter.lowThresholds[3][0] = 100f * 1f;
        filter.highThresholds[0][0] = 40f * 1f;
        filter.highThresholds[1][0] = 60f * 1f;
        filter.highThresholds[2][0] = 80f * 1f;
        filter.highThresholds[3][0] = 100f * 1f;
        filter.phaseCount = (3);
        filter.phases[0] = 0;
        filter.phases[1] = 7;
        filter.phases[2] = -7;
        filter.gainLow = 3.5f;
        filter.gainHigh = 5f;
        config.levelCount = (4);
        config.levelGains[0] = (40f);
        config.levelGains[1] = (60f);
        config.levelGains[2] = (80f);
        config.levelGains[3] = (100f);
        // Window 20, overlap 16, depth 16 and timeout 80.
        config.window = (10 * 2);
        config.overlap = (8 * 2);
        // Integer division: 512 * 2 / 5 = 1024 / 5 = 204.
        config.stride = (params.height * 2 / 5);
        config.depth = (8 * 2);
        config.timeout = (40 * 2);
        config.stepCount = (4);
        // Frequencies are 1000, 1250, 1600 and 2000. The group frequencies below are 1250, 1600,
        // 2000 and 2500.
        config.frequencies[0] = (40 * 25);
        config.frequencies[1] = (50 * 25);
        config.frequencies[2] = (64 * 25);
        config.frequencies[3] = (80 * 25);
        config.scale = (2.5f);
        config.taps = (8 * 2);
        config.decimation = (3);
        config.offsets[0] = (0);
        config.offsets[1] = (+7);
        config.offsets[2] = (-7);
        config.invert = (false);
        config.bands = (4);
        config.bandEdges[0] = (40);
        config.bandEdges[1] = (60);
        config.bandEdges[2] = (80);
        config.bandEdges[3] = (100);
        config.groups = (4);
        config.groupFreqs[0] = (50 * 25);
        config.groupFreqs[1] = (64 * 25);
        config.groupFreqs[2] = (80 * 25);
        config.groupFreqs[3] = (100 * 25);
        config.smooth = (4 * 2);
        config.weight = (2.5f);
        config.iterations = (1);
        config.masks[0] = (0);
        config.rounds = 3;
        config.levels[0] = 0xff;
        config.levels[1] = 0x80;
        config.levels[2] = 0x40;
        config.flag = (false);

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
        // Runs only after every params, filter and config field above is assigned, and before the
        // limits are read from preferences.
        super.initialize();
        setRefresh(40);
        setActiveFlag(true);

        final SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(params.width, 2, -30, prefs, getLowLabel());
        highLimit = ViewUtils.readIntPref(params.width, 2, 30, prefs, getHighLabel());
        // The default when no value is stored is 160 / 2 = 80. It goes into tableHigh, not
        // tableLow.
        tableHigh = prefs.getInt(getTableLabel(), params.width * 1 / 2);
    }

    @Override
    public ScanlineTransform createOptions() {
        final ScanlineTransform options = new ScanlineTransform();
        options.blockSize = (params.height);
        // 512 / 2 = 256.
        options.rowLength = (options.blockSize / 2);
        options.flipEnabled = (true);
        options.cropEnabled = (true);
        options.halfResolution = (false);
        return options;
    }

    @Override
    public CodecState createHalftone() {
        final CodecState halftone = new CodecState();
        halftone.mode = (2);
        return halftone;
    }

    @Override
    public Analyzer createScreen() {
        // levelAt is called for indices 0 to 3, in that order.
        final float[] levels = {
                levelAt(0), levelAt(1), levelAt(2), levelAt(3)
        };
        final Analyzer screen = new Analyzer();
        // The fourth argument equals pi / 3, the same value as params.period. The fifth equals 7 *
        // pi / 180.
        screen.configure(
                params.width, params.height,
                60.0,
                1.0471975511965976,
                0.12217304763960307, levels
        );
        return screen;
    }

    @Override
    public FrameBuffer createBuffer() {
        return new FrameBuffer(params.width, 40);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isReversed() {
        return false;
    }

    @Override
    public int getPassCount() {
        return 2;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }
}
