/*
 * Fixed channel parameters and a gamma-shaped 256-entry palette for one probe type. Gain and
 * envelope fields are left as the base class sets them, and applyDefaults is not called here.
 */
package app.device.profiles;

public class WspProbeConfig extends BasicDevice {

    public WspProbeConfig(String n) {
        super(n);

        setPrefix("WSP");

        // ==================================== Channel Config ====================/
        settings.exposure = 41;
        settings.apertureAngle = 1.3613569f;
        settings.flag = false;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 512 ;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 120;
        settings.thresholds[2] = 160;
        settings.thresholds[3] = 200;
        int[] newPalette = new int[256];
        // 1.3f is a float literal widened to double, so the exponent is the float closest to 1.3,
        // not the double 1.3.
        double gamma = 1.3f;
        double offset = -0.05;
        for (int i = 0; i < newPalette.length; i++) {
            // For i up to 12 the base is negative, and a negative base with a non-integer exponent
            // makes Math.pow return NaN. Both comparisons below are then false, and the int cast
            // turns NaN into 0. Example: i = 255 gives 0.95^1.3 ≈ 0.9355, about 61070 after
            // scaling.
            double value = Math.pow((double) i / 255.0 + offset, gamma);
            if (value < 0) value = 0;
            if (value > 1) value = 1;
            newPalette[i]  = (int)(value * 65280.0);
        }
        settings.table = newPalette;
        settings.scale = 50000000.0f;
        settings.divisors[0] = 11;
        settings.divisors[1] = 16;
        settings.divisors[2] = 20;
        settings.divisors[3] = 25;

        synchronized (this) {
        }

    }

}
