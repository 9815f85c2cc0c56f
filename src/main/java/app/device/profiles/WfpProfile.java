/*
 * Sets only display settings for a flagged probe 128 wide with the WFP prefix, computing its gray
 * table from a shifted power curve instead of the shared tables.
 */
package app.device.profiles;

public class WfpProfile extends BasicDevice {

    public WfpProfile(String code) {
        super(code);

        setPrefix("WFP");

        settings.exposure = 100000.0f;
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 8 * 64;

        settings.curve[0] = 8 * 64;
        settings.curve[1] = 8 * 64;
        settings.curve[2] = 8 * 64;
        settings.curve[3] = 8 * 64;

        settings.thresholds[0] = 45;
        settings.thresholds[1] = 80;
        settings.thresholds[2] = 100;
        settings.thresholds[3] = 120;

        int[] table = new int[256];

        for (int i = 0; i < table.length; i++) {
            double x = (float)i;

            // Negative bases give NaN here, which ends up as 0 in the table.
            double y = Math.pow(x / 255.0 - 0.05, 1.1f);

            if (y < 0.0) {
                y = 0.0;
            }

            if (y > 1.0) {
                y = 1.0;
            }

            // Entries 0 to 12 give 0, since 12 / 255 is below 0.05; entry 255 gives 0.95^1.1,
            // about 0.945, times 65280, about 61698.
            table[i] = (int)(255 * 256.0 * y);
        }

        settings.table = table;

        settings.scale = 50000000;

        settings.divisors[0] = 6;
        settings.divisors[1] = 10;
        settings.divisors[2] = 13;
        settings.divisors[3] = 15;
    }
}
