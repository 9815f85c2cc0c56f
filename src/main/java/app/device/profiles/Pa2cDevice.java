package app.device.profiles;

/**
 * Profile for code "PAC". Only names starting with "PA-2C " are configured.
 */
public class Pa2cDevice extends ProfileBase
{
    public Pa2cDevice(String model)
    {
        super(model);
        // Any other name returns right after super, with no code and no tables.
        if (!model.startsWith("PA-2C "))
            return;

        setCode("PAC");

        // A scale of 0 is set explicitly here, where the other profiles use 20 or 100000.
        params.scale = 0.f;
        params.angle = 1.3962634f;
        params.enabled = false;
        params.sampleCount = 128;
        params.depth = 512;
        params.offsets[0] = 512;
        params.offsets[1] = params.offsets[0];
        params.offsets[2] = params.offsets[0];
        params.offsets[3] = params.offsets[0];
        params.thresholds[0] = 90;
        params.thresholds[1] = 130;
        params.thresholds[2] = 160;
        params.thresholds[3] = 190;

        int[] lookup = new int[256];
        // 256 * (1 + 3) = 1024, the shared Tables.curves slice.
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[256 * (1 + 3) + i];
        params.lookup = lookup;

        params.maxFreq = 40000000;
        params.sectors[0] = 9;
        params.sectors[1] = 13;
        params.sectors[2] = 16;
        params.sectors[3] = 19;

        filter.mode = 1;
        filter.order = 1;
        filter.primary[0][0] = 50;
        filter.primary[1][0] = 50;
        filter.primary[2][0] = 80;
        filter.primary[3][0] = 80;
        filter.secondary[0][0] = 50;
        filter.secondary[1][0] = 50;
        filter.secondary[2][0] = 80;
        filter.secondary[3][0] = 80;
        filter.type = 1;
        filter.indices[0] = 0;
        filter.low = 2.2f;
        filter.high = 3.6f;

        envelope.ratio = 4;
        envelope.levels[0] = 50;
        envelope.levels[1] = 50;
        envelope.levels[2] = 80;
        envelope.levels[3] = 80;
        envelope.delay = 10;
        envelope.window = 16;
        // 512 / 3 = 170 by integer division.
        envelope.span = params.depth / 3;
        envelope.blockSize = 16;
        // 54 blocks. This value also sets the default left and right positions below.
        envelope.blockCount = 3 * 18;
        envelope.stages = 4;
        envelope.frequencies[0] = 2000;
        envelope.frequencies[1] = 2500;
        envelope.frequencies[2] = 3200;
        envelope.frequencies[3] = 4000;
        envelope.gain = 2.5f;
        envelope.iterations = 16;
        envelope.steps = 1;
        envelope.offsets[0] = 0;
        // One step and one offset, matching count = 1 below.
        envelope.enabled = true;

        envelope.passes = 4;
        envelope.limits[0] = 50;
        envelope.limits[1] = 50;
        envelope.limits[2] = 80;
        envelope.limits[3] = 80;
        envelope.repeats = 4;
        envelope.frequencies2[0] = 2000;
        envelope.frequencies2[1] = 2500;
        envelope.frequencies2[2] = 3200;
        envelope.frequencies2[3] = 4000;
        envelope.taps = 8;
        envelope.rangeScale = 2.5f;
        envelope.count = 1;
        envelope.offsets2[0] = 0;
        envelope.mode = 3;
        envelope.weights[0] = 255;
        envelope.weights[1] = 128;
        envelope.weights[2] = 64;
        envelope.active = true;

        synchronized (this) {
            super.initialize();

            setDepth(40);
            setFlag(true);

            ISettings settings = ISettings.getInstance(null);
            // Defaults centre a 54-wide span: left = 64 - 27 - 1 = 36 and right = 64 + 27 - 1 =
            // 90.
            leftText = settings.getInt(getLeftText(), params.sampleCount / 2 - envelope.blockCount / 2 - 1);
            rightText = settings.getInt(getRightText(), params.sampleCount / 2 + envelope.blockCount / 2 - 1);
            // The centre defaults to 128 / 2 = 64.
            centerText = settings.getInt(getCenterText(), params.sampleCount / 2);
        }
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public int getChannelCount()
    {
        // Reports no channels, although createConfig sets channelCount to 3.
        return 0;
    }

    @Override
    public CodecState createConfig()
    {
        CodecState config = new CodecState();
        config.mode = 2;
        config.channelCount = 3;
        config.frameLength = 1;
        config.setEnabled(true, 0x30);
        return config;
    }

    @Override
    public ScanBuffer createBuffer()
    {
        // A 128-sample buffer with 32 extra, using the two-argument form unlike USC.
        return new ScanBuffer(params.sampleCount, 32);
    }
}
