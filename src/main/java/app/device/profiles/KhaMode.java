package app.device.profiles;

/**
 * The KHA profile: width 160, and three low and two high filter thresholds per row.
 */
public class KhaMode extends SessionFactory {

    public KhaMode(final String name) {
        super(name);

        setName("KHA");

        params.enabled = true;

        params.rate = (100000.0f);
        params.period = (Codec.fromFloat(21.12f));

        params.width = (160);
        params.height = (512);
        params.sizes[0] = (512);
        params.sizes[1] = (512);
        params.sizes[2] = (512);
        params.sizes[3] = (512);
        params.thresholds[0] = (20);
        params.thresholds[1] = (30);
        params.thresholds[2] = (40);
        params.thresholds[3] = (50);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Uses the same row 5 of GammaTables.table as SLP, scaled by 256.
            table[i] = GammaTables.table[256 * 5 + i] * 256;
        }
        params.table = (table);
        params.timeout = (50000000);
        params.counts[0] = (3);
        params.counts[1] = (4);
        params.counts[2] = (5);
        params.counts[3] = (7);

        // With pairCount 3, each lowThresholds row fills indices 0 to 2. The highThresholds rows
        // fill only indices 0 and 1.
        filter.pairCount = (3);
        filter.lowThresholds[0][0] = 6f;
        filter.lowThresholds[0][1] = 12f;
        filter.lowThresholds[0][2] = 20f;
        filter.lowThresholds[1][0] = 6f;
        filter.lowThresholds[1][1] = 12f;
        filter.lowThresholds[1][2] = 20f;
        filter.lowThresholds[2][0] = 6f;
        filter.lowThresholds[2][1] = 12f;
        filter.lowThresholds[2][2] = 20f;
        filter.lowThresholds[3][0] = 6f;
        filter.lowThresholds[3][1] = 12f;
        filter.lowThresholds[3][2] = 20f;
        filter.highThresholds[0][0] = 10f;
        filter.highThresholds[0][1] = 20f;
        filter.highThresholds[1][0] = 10f;
        filter.highThresholds[1][1] = 20f;
        filter.highThresholds[2][0] = 10f;
        filter.highThresholds[2][1] = 20f;
        filter.highThresholds[3][0] = 10f;
        filter.highThresholds[3][1] = 20f;
        filter.gainLow = 10f;
        filter.gainHigh = 12f;

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
    }
}
