package app.device.profiles;

public class WlpMode extends ModelSession {
    public WlpMode(final String name) {
        super(name);

        setName("WLP");

        params.enabled = true;

        params.rate = (100000.0f);
        params.period = (Codec.fromFloat(38.4f));

        params.width = (128);
        params.height = (512);
        params.sizes[0] = (512);
        params.sizes[1] = (512);
        params.sizes[2] = (512);
        params.sizes[3] = (512);
        params.thresholds[0] = (40);
        params.thresholds[1] = (60);
        params.thresholds[2] = (80);
        params.thresholds[3] = (100);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Gamma 1.3 curve with a small black offset, clamped to [0, 1].
            double value = Math.pow(i / 255.0 - 0.05, 1.3f);
            if (value < 0.0) {
                value = 0.0;
            }
            if (value > 1.0) {
                value = 1.0;
            }
            // 65280 is 255 * 256. For i below 13 the base is negative, so Math.pow returns NaN.
            // Neither clamp catches NaN, but the int cast turns it into 0. At i = 255 the result
            // is 0.95^1.3, about 0.935, which gives about 61069.
            table[i] = (int) (value * 65280.0);
        }
        params.table = (table);
        params.timeout = (50000000);
        params.counts[0] = (5);
        params.counts[1] = (8);
        params.counts[2] = (10);
        params.counts[3] = (13);

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
    }
}
