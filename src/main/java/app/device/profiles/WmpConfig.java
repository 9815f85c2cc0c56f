/*
 * Configures the "WMP" profile on top of BasicDevice by filling only the settings block, with no
 * gains, ranges or applyDefaults call. Its intensity table is computed from a linear ramp instead
 * of being read from Tables.curves.
 */
package app.device.profiles;

public class WmpConfig extends BasicDevice {
    public WmpConfig(String version) {
        super(version);
        setPrefix("WMP");

        settings.exposure = 16;
        settings.apertureAngle = 80 * ((float)Math.PI / 180);
        settings.flag = false;

        settings.width = 128;
        settings.height = 512;

        settings.curve[0] = 280;
        settings.curve[1] = 392;
        settings.curve[2] = 450;
        settings.curve[3] = 512;

        settings.thresholds[0] = 100;
        settings.thresholds[1] = 140;
        settings.thresholds[2] = 160;
        settings.thresholds[3] = 180;

        settings.table = new int[256];
        for (int i = 0; i < 256; i ++) {
            // Index i maps to i / 255 minus 0.05, clamped to 0..1 and scaled by 256 * 255 = 65280.
            // For example, i = 0 gives -0.05, clamped to 0, while i = 255 gives 0.95 * 65280 =
            // 62016, so indices 0 to 12 all yield 0.
            double value = (i / 255.0) - 0.05;
            double gamma = 1;
            value = Math.pow(value, gamma);
            if (value < 0) value = 0;
            if (value > 1) value = 1;
            settings.table[i] = (int)(256 * 255 * value);
        }

        settings.scale = 2222222;

        settings.divisors[0] = 1;
        settings.divisors[1] = 1;
        settings.divisors[2] = 1;
        settings.divisors[3] = 1;

        synchronized (this) {
        }
    }
}
