package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SlpMode extends BaseMode {
    public SlpMode(String name) {
        super(name);

        setName("SLP");

        params.enabled = true;

        params.rate = (100000.0f);
        params.period = (Codec.fromFloat(38.4f));

        params.width = (128);
        params.height = (512);
        params.sizes[0] = (512);
        params.sizes[1] = (512);
        params.sizes[2] = (512);
        params.sizes[3] = (512);
        params.thresholds[0] = (20);
        params.thresholds[1] = (30);
        params.thresholds[2] = (40);
        params.thresholds[3] = (55);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Uses row 5 of GammaTables.table (entries 1280 to 1535), each scaled by 256, so an
            // entry of 100 becomes 25600.
            table[i] = (GammaTables.table[256 * 5 + i] * 256);
        }
        params.table = (table);
        params.timeout = (50000000);
        params.counts[0] = (3);
        params.counts[1] = (4);
        params.counts[2] = (5);
        params.counts[3] = (7);

        filter.pairCount = (2);
        filter.lowThresholds[0][0] = 8f;
        filter.lowThresholds[0][1] = 15f;
        filter.lowThresholds[1][0] = 10f;
        filter.lowThresholds[1][1] = 20f;
        filter.lowThresholds[2][0] = 10f;
        filter.lowThresholds[2][1] = 25f;
        filter.lowThresholds[3][0] = 10f;
        filter.lowThresholds[3][1] = 30f;
        filter.highThresholds[0][0] = 8f;
        filter.highThresholds[1][0] = 15f;
        filter.highThresholds[2][0] = 20f;
        filter.highThresholds[3][0] = 25f;

        filter.gainLow = 7.5f;
        filter.gainHigh = 10f;

        levels.count = 4;
        levels.levels[0] = 8f;
        levels.levels[1] = 15f;
        levels.levels[2] = 20f;
        levels.levels[3] = 25f;
        levels.delays[0] = 4000;
        levels.delays[1] = 4000;
        levels.delays[2] = 4000;
        levels.delays[3] = 4000;
        levels.ratio = (6.25f);

        final SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(params.width, 2, -16, prefs, getLowLabel());
        highLimit = ViewUtils.readIntPref(params.width, 2, 16,
                prefs, getHighLabel());
        // The default when no value is stored is half the width: 128 * 1 / 2 = 64.
        tableLow = (prefs.getInt(getTableLabel(), params.width * 1 / 2));

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
    }

    @Override
    public byte[] moveSecondHalfToFront(final byte[] line) {
        final int height = params.height;
        for (int i = 0; i < height; ++i) {
            line[i] = line[i + height];
        }
        return line;
    }
}
