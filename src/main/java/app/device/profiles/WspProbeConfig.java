package app.device.profiles;

public class WspProbeConfig extends BasicDevice {

    public WspProbeConfig(String n) {
        super(n);

        setLabel("WSP");

        // ==================================== Channel Config ====================/
        channelParams.angleDeg = 41;
        channelParams.angleRad = 1.3613569f;
        channelParams.inverted = false;
        channelParams.sampleCount = 128;
        channelParams.depth = 512;
        channelParams.gains[0] = 512 ;
        channelParams.gains[1] = 512;
        channelParams.gains[2] = 512;
        channelParams.gains[3] = 512;
        channelParams.thresholds[0] = 90;
        channelParams.thresholds[1] = 120;
        channelParams.thresholds[2] = 160;
        channelParams.thresholds[3] = 200;
        int[] newPalette = new int[256];
        double gamma = 1.3f;
        double offset = -0.05;
        for (int i = 0; i < newPalette.length; i++) {
            // For i up to 12 the base is negative and 1.3 is not whole, so Math.pow returns NaN.
            // Both clamps then fail and the int cast turns NaN into 0.
            double value = Math.pow((double) i / 255.0 + offset, gamma);
            if (value < 0) value = 0;
            if (value > 1) value = 1;
            // 65280 is 255 * 256. Because of the -0.05 offset the top entry is only about 0.95^1.3
            // * 65280, near 61,070.
            newPalette[i]  = (int)(value * 65280.0);
        }
        channelParams.gammaTable = newPalette;
        channelParams.clockRate = 50000000.0f;
        channelParams.divisors[0] = 11;
        channelParams.divisors[1] = 16;
        channelParams.divisors[2] = 20;
        channelParams.divisors[3] = 25;

        synchronized (this) {
        }

    }

}
