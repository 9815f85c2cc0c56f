package app.device.profiles;

public class WmpProbeConfig extends ModelSession {


    public WmpProbeConfig(String n) {
        super(n);

        setLabel("WMP");

        // ==================================== Channel Config ====================/
        channelParams.angleDeg = 16;
        channelParams.angleRad = 1.3962634f;
        channelParams.inverted = false;
        channelParams.sampleCount = 128;
        channelParams.depth = 512;
        channelParams.gains[0] = 280 ;
        channelParams.gains[1] = 392;
        channelParams.gains[2] = 450;
        channelParams.gains[3] = 512;
        channelParams.thresholds[0] = 100;
        channelParams.thresholds[1] = 140;
        channelParams.thresholds[2] = 160;
        channelParams.thresholds[3] = 180;
        int[] newPalette = new int[256];
        double gamma = 1.0;
        double offset = -0.05;
        for (int i = 0; i < newPalette.length; i++) {
            // With gamma 1.0 Math.pow returns the base unchanged, so i below 13 gives a negative
            // value that the clamp raises to 0.
            double value = Math.pow((double) i / 255.0 + offset, gamma);
            if (value < 0) value = 0;
            if (value > 1) value = 1;
            // 65280 is 255 * 256. At i = 255 the value is 0.95, giving about 62,016, never the
            // full 65280.
            newPalette[i]  = (int)(value * 65280.0);
        }
        channelParams.gammaTable = newPalette;
        channelParams.clockRate = 2222222;
        channelParams.divisors[0] = 1;
        channelParams.divisors[1] = 1;
        channelParams.divisors[2] = 1;
        channelParams.divisors[3] = 1;

        synchronized (this) {
        }

    }

}
