package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UlcMode extends BaseProfile2 {

    public UlcMode(final String name) {
        super(name);

        setName("ULC");

        params.enabled = true;

        params.rate = (100000.0f);
        // 38.4 * 2 / 3 = 25.6 before conversion.
        params.period = (Codec.fromFloat(38.4f * 2.0f / 3.0f));

        params.width = (128);
        params.height = (512);
        // Each size is 502.
        params.sizes[0] = (512 - 10);
        params.sizes[1] = (512 - 10);
        params.sizes[2] = (512 - 10);
        params.sizes[3] = (512 - 10);
        params.thresholds[0] = (20);
        params.thresholds[1] = (40);
        params.thresholds[2] = (60);
        params.thresholds[3] = (100);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            table[i] = GammaTables.table[256 * 4 + i] * 256;
        }
        params.table = (table);
        params.timeout = (40000000);
        params.counts[0] = (2);
        params.counts[1] = (4);
        params.counts[2] = (6);
        params.counts[3] = (10);

        filter.taps = (1);
        filter.pairCount = (2);
        // The halved low thresholds are 6/15, 9/20, 12/25 and 15/30.
        filter.lowThresholds[0][0] = 12f / 2f;
        filter.lowThresholds[0][1] = 30f / 2f;
        filter.lowThresholds[1][0] = 18f / 2f;
        filter.lowThresholds[1][1] = 40f / 2f;
        filter.lowThresholds[2][0] = 24f / 2f;
        filter.lowThresholds[2][1] = 50f / 2f;
        filter.lowThresholds[3][0] = 30f / 2f;
        filter.lowThresholds[3][1] = 60f / 2f;
        filter.highThresholds[0][0] = 4f;
        filter.highThresholds[0][1] = 9f;
        filter.highThresholds[1][0] = 9f;
        filter.highThresholds[1][1] = 15f;
        filter.highThresholds[2][0] = 9f;
        filter.highThresholds[2][1] = 20f;
        filter.highThresholds[3][0] = 12f;
        filter.highThresholds[3][1] = 25f;
        filter.phaseCount = (3);
        filter.phases[0] = 0;
        filter.phases[1] = +7;
        filter.phases[2] = -7;
        filter.gainLow = 10f;
        filter.gainHigh = 14f;
        config.levelCount = (4);
        // Gains are 6, 12, 20 and 25, the same values as bandEdges below.
        config.levelGains[0] = (12f / 2f);
        config.levelGains[1] = (24f / 2f);
        config.levelGains[2] = (40f / 2f);
        config.levelGains[3] = (50f / 2f);
        config.window = (10);
        config.overlap = (16);
        // 512 / 2 = 256.
        config.stride = (params.height / 2);
        config.stepCount = (4);
        // Frequencies are 1250, 2000, 3200 and 4000. groupFreqs repeats them.
        config.frequencies[0] = (50 * 25);
        config.frequencies[1] = (80 * 25);
        config.frequencies[2] = (128 * 25);
        config.frequencies[3] = (160 * 25);
        config.scale = (8f);
        config.taps = (8 * 2);
        config.decimation = (5);
        // Five offsets are set here, and masks uses the same five values.
        config.offsets[0] = (0);
        config.offsets[1] = (+7);
        config.offsets[2] = (+12);
        config.offsets[3] = (-7);
        config.offsets[4] = (-12);
        config.invert = (true);
        config.bands = (4);
        config.bandEdges[0] = (6);
        config.bandEdges[1] = (12);
        config.bandEdges[2] = (20);
        config.bandEdges[3] = (25);
        config.groups = (4);
        config.groupFreqs[0] = (50 * 25);
        config.groupFreqs[1] = (80 * 25);
        config.groupFreqs[2] = (128 * 25);
        config.groupFreqs[3] = (160 * 25);
        config.smooth = (8);
        config.weight = (8f);
        config.iterations = (5);
        config.masks[0] = (0);
        config.masks[1] = (+7);
        config.masks[2] = (+12);
        config.masks[3] = (-7);
        config.masks[4] = (-12);
        config.rounds = (3);
        config.levels[0] = (0xff);
        config.levels[1] = (0x80);
        config.levels[2] = (0x40);
        config.flag = (true);

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
        // Runs only after every field above is assigned, and before the limits are read from
        // preferences.
        super.initialize();
        setRefresh(40);
        setActiveFlag(true);

        final SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(params.width, 2, -30, prefs, getLowLabel());
        highLimit = ViewUtils.readIntPref(params.width, 2, 30, prefs, getHighLabel());
        // The default when no value is stored is 128 / 2 = 64.
        tableHigh = prefs.getInt(getTableLabel(), params.width * 1 / 2);
    }

    @Override
    public CodecState createHalftone() {
        final CodecState halftone = new CodecState();
        halftone.active = (false);
        halftone.mode = (2);
        return halftone;
    }

    @Override
    public Analyzer createScreen() {
        final float[] levels = {
                levelAt(0), levelAt(1), levelAt(2), levelAt(3)
        };
        // Built through ViewUtils.createCoordinates, not by configuring an Analyzer directly.
        // 0.122173056f is the float form of 7 * pi / 180.
        return ViewUtils.createCoordinates(
                params.width, params.height,
                0.2f, 0.122173056f, levels
        );
    }

    @Override
    public int maxLevel(int index, boolean monochrome) {
        // Indices 0 and 1 give 77 (0x20 + 0x2D) in monochrome or 57 (0x20 + 0x19) in color. Every
        // other index, including negative ones, gives 120 in both cases.
        if (index == 0 || index == 1) {
            return (monochrome ? (0x20 + 0x2D) : (0x20 + 0x19));
        }
        return (monochrome ? 0x78 : 0x78);
    }

    @Override
    public CameraSessionBase createDevice() {
        // Requires super.createDevice() to return a DeviceController. Any other type throws
        // ClassCastException.
        final DeviceController device = (DeviceController) super.createDevice();
        // 128 sectors from the width, plus 32 extra.
        device.sectorCount = (params.width);
        device.extraSectorCount = (32);
        return device;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
