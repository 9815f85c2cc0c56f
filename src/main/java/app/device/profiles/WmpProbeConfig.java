/*
 * Fixed channel parameters for one probe type, including a 256-entry palette computed here and not
 * read from Tables.curves. It sets no gain or envelope values and does not call applyDefaults, so
 * those stay as the base class leaves them.
 */
package app.device.profiles;

public class WmpProbeConfig extends ModelSession {


    public WmpProbeConfig(String n) {
        super(n);

        setPrefix("WMP");

        // ==================================== Channel Config ====================/
        settings.exposure = 16;
        settings.apertureAngle = 1.3962634f;
        settings.flag = false;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 280 ;
        settings.curve[1] = 392;
        settings.curve[2] = 450;
        settings.curve[3] = 512;
        settings.thresholds[0] = 100;
        settings.thresholds[1] = 140;
        settings.thresholds[2] = 160;
        settings.thresholds[3] = 180;
        int[] newPalette = new int[256];
        double gamma = 1.0;
        double offset = -0.05;
        for (int i = 0; i < newPalette.length; i++) {
            // Math.pow with exponent 1.0 returns its base unchanged, so for i up to 12 (i / 255
            // below 0.05) the value is negative and the clamp sets it to 0.
            double value = Math.pow((double) i / 255.0 + offset, gamma);
            if (value < 0) value = 0;
            if (value > 1) value = 1;
            // 65280 is 255 × 256. Example: i = 255 gives about 0.95 × 65280 ≈ 62016, so with these
            // settings no entry reaches 65280.
            newPalette[i]  = (int)(value * 65280.0);
        }
        settings.table = newPalette;
        settings.scale = 2222222;
        settings.divisors[0] = 1;
        settings.divisors[1] = 1;
        settings.divisors[2] = 1;
        settings.divisors[3] = 1;

        synchronized (this) {
        }

    }

}
