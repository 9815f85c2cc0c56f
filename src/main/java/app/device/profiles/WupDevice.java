package app.device.profiles;

/**
 * Profile for code "WUP". Its lookup is computed here rather than taken from Tables.curves.
 */
public class WupDevice extends ChannelBase
{

    public WupDevice(String model)
    {
        super(model);

        setCode("WUP");

        params.scale = 100000;
        params.angle = Codec.toRadians(180);
        params.enabled = true;
        params.sampleCount = 256;
        params.depth = 256;
        params.offsets[0] = 256;
        params.offsets[1] = params.offsets[0];
        params.offsets[2] = params.offsets[0];
        params.offsets[3] = params.offsets[0];
        params.thresholds[0] = 80;
        params.thresholds[1] = 120;
        params.thresholds[2] = 160;
        params.thresholds[3] = 200;

        final int samples = 256;

        // The ramp is shifted down by 0.05 and clamped to 0..1. A gamma of 1 leaves pow as the
        // identity. Entries 0 to 12 come out 0, entry 13 is about 64, and entry 255 is about 0.95
        // * 65280.
        int[] lookup = new int[samples];
        for (int i = 0; i < samples; i++) {
            final float gamma = 1.f;
            final double offset = -.05;
            double x = (double) i / (samples - 1);
            x = Math.pow(x + offset, gamma);
            if (x < 0.0) x = 0.0;
            if (x > 1.0) x = 1.0;
            lookup[i] = (int) (65280 * x);
        }
        params.lookup = lookup;

        params.maxFreq = 40000000;
        params.sectors[0] = 16;
        params.sectors[1] = 24;
        params.sectors[2] = 32;
        params.sectors[3] = 40;

        filter.order = 2;
        filter.primary[0][0] = 30;
        filter.primary[0][1] = 40;
        filter.primary[1][0] = 40;
        filter.primary[1][1] = 60;
        filter.primary[2][0] = 40;
        filter.primary[2][1] = 70;
        filter.primary[3][0] = 40;
        filter.primary[3][1] = 100;
        filter.secondary[0][0] = 40;
        filter.secondary[1][0] = 60;
        filter.secondary[2][0] = 80;
        filter.secondary[3][0] = 100;
        filter.low = 3.5f;
        filter.high = 5.f;
    }

    @Override
    public CameraSessionBase createRenderer()
    {
        // The cast throws ClassCastException if the base renderer is not a BaseDevice.
        BaseDevice renderer = (BaseDevice)super.createRenderer();
        // The base buffer is replaced with a 128-sample one, and the renderer is pointed back at
        // this profile.
        renderer.buffer = new ScanBuffer(128, 0);
        renderer.profile = this;
        return renderer;
    }
}
