/*
 * Configures a ModelSession profile with prefix "WLP": 128 by 512 geometry, curve and threshold
 * stops, a computed 256-entry table and four divisors.
 */
package app.device.profiles;


public class WlpDevice extends ModelSession {
    public WlpDevice(String name) {
        super(name);
        setPrefix("WLP");
        this.settings.exposure = 100000.0f;
        this.settings.apertureAngle = Codec.angleFromRange(38.4f);
        this.settings.flag = true;
        Codec.Params channelParams = this.settings;
        channelParams.width = 128;
        channelParams.height = 512;
        int[] xStops = channelParams.curve;
        xStops[0] = 512;
        xStops[1] = 512;
        xStops[2] = 512;
        xStops[3] = 512;
        int[] yStops = channelParams.thresholds;
        yStops[0] = 40;
        yStops[1] = 60;
        yStops[2] = 80;
        yStops[3] = 100;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            double x = i;
            // For i up to 12 the base is negative, so Math.pow returns NaN. Neither clamp catches
            // NaN, and the int cast turns it into 0. At the top end, i = 255 gives 0.95^1.3, about
            // 0.935, which stores about 61070.
            double pow = Math.pow(x / 255.0d + -0.05d, 1.3f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            lut[i] = (int) (pow * 65280.0d);
        }
        this.settings.table = lut;
        Codec.Params channelParams2 = this.settings;
        channelParams2.scale = 5.0E7f;
        int[] steps = channelParams2.divisors;
        steps[0] = 5;
        steps[1] = 8;
        steps[2] = 10;
        steps[3] = 13;
        synchronized (this) {
        }
    }
}
