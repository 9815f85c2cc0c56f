package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for code "USC". Its envelope and envelope.active are off, and it overrides bit
 * extraction, level caps, buffer and renderer sizing.
 */
public class UscDevice extends BaseProfile2
{
    public UscDevice(String model)
    {
        super(model);

        setCode("USC");

        params.scale = 20.f;
        // Given in radians. The same value is passed as a double to coordinates.init below, so
        // change both together.
        params.angle = 1.9050269f;
        params.enabled = false;
        params.sampleCount = 256;
        params.depth = 512;
        params.offsets[0] = 512;
        params.offsets[1] = params.offsets[0];
        params.offsets[2] = params.offsets[0];
        params.offsets[3] = params.offsets[0];
        params.thresholds[0] = 30;
        params.thresholds[1] = 60;
        params.thresholds[2] = 90;
        params.thresholds[3] = 120;

        int[] lookup = new int[256];
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[256 * (1 + 3) + i];
        params.lookup = lookup;

        params.maxFreq = 40000000;
        params.sectors[0] = 3;
        params.sectors[1] = 6;
        params.sectors[2] = 9;
        params.sectors[3] = 12;

        filter.mode = 1;
        filter.order = 1;
        filter.primary[0][0] = 15;
        filter.primary[1][0] = 25;
        filter.primary[2][0] = 40;
        filter.primary[3][0] = 60;
        filter.secondary[0][0] = 15;
        filter.secondary[1][0] = 25;
        filter.secondary[2][0] = 40;
        filter.secondary[3][0] = 60;
        filter.type = 3;
        filter.indices[0] = 0;
        filter.indices[1] = 7;
        filter.indices[2] = -7;
        filter.low = 6.f;
        filter.high = 8.f;

        envelope.ratio = 4;
        envelope.levels[0] = 15;
        envelope.levels[1] = 25;
        envelope.levels[2] = 40;
        envelope.levels[3] = 60;
        envelope.delay = 20;
        envelope.window = 16;
        // Integer division: 512 / 3 = 170.
        envelope.span = params.depth / 3;
        envelope.blockSize = 16;
        envelope.blockCount = 64;
        envelope.stages = 4;
        envelope.frequencies[0] = 1250;
        envelope.frequencies[1] = 2000;
        envelope.frequencies[2] = 3200;
        envelope.frequencies[3] = 4000;
        envelope.gain = 5;
        envelope.iterations = 16;
        // One step, matching the single offsets entry. count = 1 likewise matches the single
        // offsets2 entry.
        envelope.steps = 1;
        envelope.offsets[0] = 0;
        envelope.enabled = false;

        envelope.passes = 4;
        envelope.limits[0] = 15;
        envelope.limits[1] = 25;
        envelope.limits[2] = 40;
        envelope.limits[3] = 60;
        envelope.repeats = 4;
        envelope.frequencies2[0] = 1250;
        envelope.frequencies2[1] = 2000;
        envelope.frequencies2[2] = 3200;
        envelope.frequencies2[3] = 4000;
        envelope.taps = 8;
        envelope.rangeScale = 5;
        envelope.count = 1;
        envelope.offsets2[0] = 0;
        envelope.mode = 3;
        envelope.weights[0] = 255;
        envelope.weights[1] = 128;
        envelope.weights[2] = 64;
        envelope.active = false;

        synchronized (this) {
            super.initialize();
            setDepth(40);
            setFlag(false);

            ISettings settings = ISettings.getInstance(null);
            leftText = ViewUtils.readIntPref(params.sampleCount, 2, -30, settings, getLeftText());
            rightText = ViewUtils.readIntPref(params.sampleCount, 2, 30, settings, getRightText());
            centerText = settings.getInt(getCenterText(), params.sampleCount / 2);
        }
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public CodecState createConfig()
    {
        CodecState config = new CodecState();
        config.active = false;
        return config;
    }

    @Override
    public int extractBits(final byte value)
    {
        // Keeps bits 4 to 6, giving 0..7, for example 0x5A gives 5. Sign extension of a negative
        // byte does not reach these bits.
        return (value & 0x70) >> 4;
    }

    @Override
    public int maxLevel(int product, boolean packet)
    {
        // Products 0 and 1 are capped at 107 with a packet and 88 without. Every other product
        // gets 128.
        return (product == 0 || product == 1) ? packet ? 107 : 88 : 128;
    }

    @Override
    public ScanBuffer createBuffer()
    {
        // The 32 here matches the renderer's extraSectorCount, so keep the two equal.
        return new ScanBuffer(params.sampleCount, 32, 1);
    }

    @Override
    public Coordinates createSpectrum()
    {
        float[] offsets = new float[4];
        for (int i = 0; i < 4; i++)
            offsets[i] = getOffset(i);

        Coordinates coordinates = new Coordinates();
        // The double literals match params.scale 20 and params.angle above.
        coordinates.init(params.sampleCount, params.depth, 20.0,
                1.9050268785518105, 0.12217304763960307, offsets);

        return coordinates;
    }

    @Override
    public CameraSessionBase createRenderer()
    {
        DeviceController renderer = (DeviceController) super.createRenderer();
        // 256 sectors give a frame size of 128.
        renderer.sectorCount = params.sampleCount;
        renderer.extraSectorCount = 32;
        renderer.setFrameSize(renderer.sectorCount / 2);
        return renderer;
    }
}
