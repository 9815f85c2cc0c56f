package app.device.profiles;

/**
 * Profile for "WMP". It sets only params, with no filter, config or setupViews.
 */
public class WmpConfig extends BasicDevice {
    public WmpConfig(String version) {
        super(version);
        setName("WMP");

        params.limit = 16;
        params.angle = 80 * ((float)Math.PI / 180);
        params.enabled = false;

        params.width = 128;
        params.height = 512;

        params.gains[0] = 280;
        params.gains[1] = 392;
        params.gains[2] = 450;
        params.gains[3] = 512;

        params.thresholds[0] = 100;
        params.thresholds[1] = 140;
        params.thresholds[2] = 160;
        params.thresholds[3] = 180;

        params.lut = new int[256];
        for (int i = 0; i < 256; i ++) {
            // Value is shifted down by 0.05, clamped to 0..1, then scaled by 65280. i up to 12
            // gives 0; i = 255 gives 0.95, about 62016.
            double value = (i / 255.0) - 0.05;
            double gamma = 1;
            // With gamma 1 the pow leaves value unchanged. A non-integer gamma would turn the
            // negative values into NaN, which neither comparison below catches.
            value = Math.pow(value, gamma);
            if (value < 0) value = 0;
            if (value > 1) value = 1;
            params.lut[i] = (int)(256 * 255 * value);
        }

        params.scale = 2222222;

        params.steps[0] = 1;
        params.steps[1] = 1;
        params.steps[2] = 1;
        params.steps[3] = 1;

        synchronized (this) {
        }
    }
}
