package app.device.profiles;

/**
 * Linear profile that sets only config. It builds its own gray curve and uses a sampleRate of
 * 50000000 instead of 40000000.
 */
public class WfpProfile extends BasicDevice {

    public WfpProfile(String code) {
        super(code);

        setModelCode("WFP");

        config.radius = 100000.0f;
        config.angle = Codec.angleFor(38.4f);
        config.linear = true;
        config.lineCount = 128;
        config.sampleCount = 8 * 64;

        config.depthSamples[0] = 8 * 64;
        config.depthSamples[1] = 8 * 64;
        config.depthSamples[2] = 8 * 64;
        config.depthSamples[3] = 8 * 64;

        config.depths[0] = 45;
        config.depths[1] = 80;
        config.depths[2] = 100;
        config.depths[3] = 120;

        int[] table = new int[256];

        for (int i = 0; i < table.length; i++) {
            double x = (float)i;

            // Negative bases give NaN here, which ends up as 0 in the table.
            double y = Math.pow(x / 255.0 - 0.05, 1.1f);

            // NaN fails both comparisons, so these clamps pass it through unchanged.
            if (y < 0.0) {
                y = 0.0;
            }

            if (y > 1.0) {
                y = 1.0;
            }

            // Entries 0 to 12 have a negative base and become 0. The largest entry, at index 255,
            // is 255 * 256 * 0.95^1.1, about 61700.
            table[i] = (int)(255 * 256.0 * y);
        }

        config.grayMap = table;

        config.sampleRate = 50000000;

        config.depthTicks[0] = 6;
        config.depthTicks[1] = 10;
        config.depthTicks[2] = 13;
        config.depthTicks[3] = 15;
    }
}
