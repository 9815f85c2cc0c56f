package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for code "EQC". Its envelope is on, with three offsets.
 */
public class EqcDevice extends ProfileBase
{
    public EqcDevice(String model)
    {
        super(model);
        setCode("EQC");

        params.scale = 100000;
        params.angle = Codec.toRadians(64);
        params.enabled = true;
        params.sampleCount = 160;
        params.depth = 512;
        // 512 - 10 = 502, the same offset as WLP. Entries 1 to 3 copy entry 0.
        params.offsets[0] = 512 - 10;
        params.offsets[1] = params.offsets[0];
        params.offsets[2] = params.offsets[0];
        params.offsets[3] = params.offsets[0];
        params.thresholds[0] = 40;
        params.thresholds[1] = 60;
        params.thresholds[2] = 80;
        params.thresholds[3] = 100;

        // The loop below uses the literal 256, so keep it equal to samples.
        final int samples = 256;

        int[] lookup = new int[samples];
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[256 * (1 + 3) + i];
        params.lookup = lookup;

        params.maxFreq = 40000000;
        params.sectors[0] = 4;
        params.sectors[1] = 6;
        params.sectors[2] = 8;
        params.sectors[3] = 10;

        filter.mode = 1;
        filter.order = 2;
        filter.primary[0][0] = 10;
        filter.primary[0][1] = 20;
        filter.primary[1][0] = 10;
        filter.primary[1][1] = 30;
        filter.primary[2][0] = 15;
        filter.primary[2][1] = 40;
        filter.primary[3][0] = 15;
        filter.primary[3][1] = 70;
        filter.secondary[0][0] = 10;
        filter.secondary[0][1] = 20;
        filter.secondary[1][0] = 10;
        filter.secondary[1][1] = 25;
        filter.secondary[2][0] = 15;
        filter.secondary[2][1] = 30;
        filter.secondary[3][0] = 15;
        filter.secondary[3][1] = 40;
        filter.type = 3;
        filter.indices[0] = 0;
        filter.indices[1] = 7;
        filter.indices[2] = -7;
        filter.low = 6.5f;
        filter.high = 8.f;

        envelope.ratio = 4;
        envelope.levels[0] = 10;
        envelope.levels[1] = 20;
        envelope.levels[2] = 30;
        envelope.levels[3] = 50;
        envelope.delay = 10;
        envelope.window = 16;
        // 512 / 2 = 256. It must stay after params.depth is set.
        envelope.span = params.depth / 2;
        envelope.stages = 4;
        envelope.frequencies[0] = 1250;
        envelope.frequencies[1] = 2000;
        envelope.frequencies[2] = 3200;
        envelope.frequencies[3] = 4000;
        envelope.gain = 5;
        envelope.iterations = 16;
        // Three steps match offsets 0, 7 and -7, and count = 3 matches offsets2.
        envelope.steps = 3;
        envelope.offsets[0] = 0;
        envelope.offsets[1] = 7;
        envelope.offsets[2] = -7;
        envelope.enabled = true;

        envelope.passes = 4;
        envelope.limits[0] = 10;
        envelope.limits[1] = 20;
        envelope.limits[2] = 30;
        envelope.limits[3] = 50;
        envelope.repeats = 4;
        envelope.frequencies2[0] = 1250;
        envelope.frequencies2[1] = 2000;
        envelope.frequencies2[2] = 3200;
        envelope.frequencies2[3] = 4000;
        envelope.taps = 8;
        envelope.rangeScale = 5;
        envelope.count = 3;
        envelope.offsets2[0] = 0;
        envelope.offsets2[1] = 7;
        envelope.offsets2[2] = -7;
        envelope.mode = 3;
        envelope.weights[0] = 255;
        envelope.weights[1] = 128;
        envelope.weights[2] = 64;
        envelope.active = true;

        // Base initialization runs after all fields are set, and the stored positions are read
        // with sampleCount 160.
        synchronized (this) {
            super.initialize();
            setDepth(40);
            setFlag(false);

            ISettings settings = ISettings.getInstance(null);
            leftText = ViewUtils.readIntPref(params.sampleCount, 2, -30, settings, getLeftText());
            rightText = ViewUtils.readIntPref(params.sampleCount, 2, 30, settings, getRightText());
            // The centre defaults to 160 / 2 = 80.
            centerText = settings.getInt(getCenterText(), params.sampleCount / 2);
        }
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public boolean isExtended()
    {
        return false;
    }

    @Override
    public boolean isLegacy()
    {
        return false;
    }

    @Override
    public CodecState createConfig()
    {
        CodecState config = new CodecState();
        // Only mode is set. Every other field keeps its CodecState default.
        config.mode = 2;
        return config;
    }

    @Override
    public Coordinates createSpectrum()
    {
        float[] offsets = new float[4];
        for (int i = 0; i < 4; i++)
            offsets[i] = getOffset(i);

        // The same call as WLP, but with 0.4 instead of 0.3.
        Coordinates coordinates = ViewUtils.createCoordinates(params.sampleCount, params.depth,
                0.4f, 0.122173056f, offsets);

        return coordinates;
    }
}
