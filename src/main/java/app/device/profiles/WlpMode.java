/*
 * Configures the WLP profile for a 128 by 512 frame in its constructor, computing its 256-entry
 * table from a gamma formula instead of copying a row of Tables.curves. Gains and ranges are not
 * touched here.
 */
package app.device.profiles;

public class WlpMode extends ModelSession {
    public WlpMode(final String name) {
        super(name);

        setPrefix("WLP");

        settings.flag = true;

        settings.exposure = (100000.0f);
        settings.apertureAngle = (Codec.angleFromRange(38.4f));

        settings.width = (128);
        settings.height = (512);
        settings.curve[0] = (512);
        settings.curve[1] = (512);
        settings.curve[2] = (512);
        settings.curve[3] = (512);
        settings.thresholds[0] = (40);
        settings.thresholds[1] = (60);
        settings.thresholds[2] = (80);
        settings.thresholds[3] = (100);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Gamma 1.3 curve with a small black offset, clamped to [0, 1].
            double value = Math.pow(i / 255.0 - 0.05, 1.3f);
            // For i up to 12, the base i / 255 - 0.05 is negative, so Math.pow returns NaN; both
            // comparisons are false for NaN, and the int cast turns it into 0. At i = 255 the
            // value is about 0.9355, giving an entry of about 61070.
            if (value < 0.0) {
                value = 0.0;
            }
            if (value > 1.0) {
                value = 1.0;
            }
            table[i] = (int) (value * 65280.0);
        }
        settings.table = (table);
        settings.scale = (50000000);
        settings.divisors[0] = (5);
        settings.divisors[1] = (8);
        settings.divisors[2] = (10);
        settings.divisors[3] = (13);

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
    }
}
