/*
 * Sets up the WUP profile on ChannelBase. Only settings and gains are filled. There is no ranges
 * block and no limit reads. The 256-entry table is computed from an offset-and-clamp formula
 * rather than read from Tables. createSession attaches a 128-wide meter buffer and an owner
 * reference to the session.
 */
package app.device.profiles;

public class WupDevice extends ChannelBase
{

    public WupDevice(String model)
    {
        super(model);

        setPrefix("WUP");

        settings.exposure = 100000;
        settings.apertureAngle = Codec.angleFromRange(180);
        settings.flag = true;
        settings.width = 256;
        settings.height = 256;
        settings.curve[0] = 256;
        settings.curve[1] = settings.curve[0];
        settings.curve[2] = settings.curve[0];
        settings.curve[3] = settings.curve[0];
        settings.thresholds[0] = 80;
        settings.thresholds[1] = 120;
        settings.thresholds[2] = 160;
        settings.thresholds[3] = 200;

        final int samples = 256;

        int[] lookup = new int[samples];
        // Each entry is x = i / 255 - 0.05, raised to the power 1 (no change), clamped to [0, 1]
        // and scaled by 65280. So i = 0 gives 0, i = 13 gives about 64, and i = 255 gives 0.95 *
        // 65280 = 62016.
        for (int i = 0; i < samples; i++) {
            final float gamma = 1.f;
            final double offset = -.05;
            double x = (double) i / (samples - 1);
            x = Math.pow(x + offset, gamma);
            if (x < 0.0) x = 0.0;
            if (x > 1.0) x = 1.0;
            lookup[i] = (int) (65280 * x);
        }
        settings.table = lookup;

        settings.scale = 40000000;
        settings.divisors[0] = 16;
        settings.divisors[1] = 24;
        settings.divisors[2] = 32;
        settings.divisors[3] = 40;

        gains.order = 2;
        gains.bands[0][0] = 30;
        gains.bands[0][1] = 40;
        gains.bands[1][0] = 40;
        gains.bands[1][1] = 60;
        gains.bands[2][0] = 40;
        gains.bands[2][1] = 70;
        gains.bands[3][0] = 40;
        gains.bands[3][1] = 100;
        gains.rangesB[0][0] = 40;
        gains.rangesB[1][0] = 60;
        gains.rangesB[2][0] = 80;
        gains.rangesB[3][0] = 100;
        gains.attack = 3.5f;
        gains.release = 5.f;
    }

    @Override
    public CameraSessionBase createSession()
    {
        // The cast throws ClassCastException unless super.createSession returns a BaseDevice.
        // Owner is set so the session can refer back to this profile.
        BaseDevice renderer = (BaseDevice)super.createSession();
        renderer.meterConfig = new ScanBuffer(128, 0);
        renderer.owner = this;
        return renderer;
    }
}
