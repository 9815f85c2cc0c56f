package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for code "WLP". Every params, filter and envelope field is filled in before the base is
 * initialized at the end of the constructor.
 */
public class WlpDevice2 extends ProfileBase
{
    public WlpDevice2(String model)
    {
        super(model);
        setCode("WLP");

        params.scale = 100000.f;
        params.angle = Codec.toRadians(38.4f);
        params.enabled = true;
        params.sampleCount = 128;
        params.depth = 512;

        // All four offsets are 512 - 6 - 4 = 502. Entries 1 to 3 copy entry 0, so changing entry 0
        // moves all four.
        params.offsets[0] = 512 - 6 - 4;
        params.offsets[1] = params.offsets[0];
        params.offsets[2] = params.offsets[0];
        params.offsets[3] = params.offsets[0];
        // The thresholds come to 20, 40, 60 and 100. The last step is 40, not 20.
        params.thresholds[0] = 0 + 20;
        params.thresholds[1] = 20 + 20;
        params.thresholds[2] = 40 + 20;
        params.thresholds[3] = 80 + 20;

        // Entry i is Tables.curves[1024 + i] scaled by 256. Tables.curves must therefore hold at
        // least 1280 entries.
        int[] lookup = new int[256];
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[1024 + i];
        params.lookup = lookup;

        params.maxFreq = 40000000;
        params.sectors[0] = 2;
        params.sectors[1] = 4;
        params.sectors[2] = 6;
        params.sectors[3] = 10;

        filter.order = 2;
        filter.primary[0][0] = 6;
        filter.primary[0][1] = 15;
        filter.primary[1][0] = 9;
        filter.primary[1][1] = 20;
        filter.primary[2][0] = 12;
        filter.primary[2][1] = 25;
        filter.primary[3][0] = 15;
        filter.primary[3][1] = 30;
        filter.secondary[0][0] = 4;
        filter.secondary[0][1] = 9;
        filter.secondary[1][0] = 9;
        filter.secondary[1][1] = 15;
        filter.secondary[2][0] = 9;
        filter.secondary[2][1] = 20;
        filter.secondary[3][0] = 12;
        filter.secondary[3][1] = 25;
        filter.low = 7.5f;
        filter.high = 10.f;

        envelope.ratio = 4;
        envelope.levels[0] = 6.f;
        envelope.levels[1] = 12.f;
        envelope.levels[2] = 20.f;
        envelope.levels[3] = 25.f;
        envelope.delay = 10;
        envelope.window = 16;
        // Derived from depth, so it must stay after params.depth is set: 512 / 2 = 256.
        envelope.span = params.depth / 2;
        envelope.stages = 4;
        envelope.frequencies[0] = 1250;
        envelope.frequencies[1] = 2000;
        envelope.frequencies[2] = 3200;
        envelope.frequencies[3] = 4000;
        envelope.gain = 20.f / 3.f;
        envelope.iterations = 16;
        // The number of steps matches the five offsets written below, and count matches the five
        // offsets2 entries. Keep each pair in step.
        envelope.steps = 5;
        envelope.offsets[0] = 0;
        envelope.offsets[1] = 7;
        envelope.offsets[2] = 12;
        envelope.offsets[3] = -7;
        envelope.offsets[4] = -12;
        envelope.enabled = true;

        envelope.passes = 4;
        envelope.limits[0] = 6;
        envelope.limits[1] = 12;
        envelope.limits[2] = 20;
        envelope.limits[3] = 25;
        envelope.repeats = 4;
        envelope.frequencies2[0] = 1250;
        envelope.frequencies2[1] = 2000;
        envelope.frequencies2[2] = 3200;
        envelope.frequencies2[3] = 4000;
        envelope.taps = 8;
        envelope.rangeScale = 20.f / 3.f;
        envelope.count = 5;
        envelope.offsets2[0] = 0;
        envelope.offsets2[1] = 7;
        envelope.offsets2[2] = 12;
        envelope.offsets2[3] = -7;
        envelope.offsets2[4] = -12;
        envelope.mode = 3;
        envelope.weights[0] = 255;
        envelope.weights[1] = 128;
        envelope.weights[2] = 64;
        envelope.active = true;

        // The base is initialized only after every field above is set. The stored text positions
        // are then read with sampleCount already 128.
        synchronized (this) {
            super.initialize();
            setDepth(40);
            setFlag(true);

            ISettings settings = ISettings.getInstance(null);
            leftText = ViewUtils.readIntPref(params.sampleCount, 2, -30, settings, getLeftText());
            rightText = ViewUtils.readIntPref(params.sampleCount, 2, 30, settings, getRightText());
            // Without a stored value, the centre defaults to 128 / 2 = 64.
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
        config.mode = 2;
        return config;
    }

    @Override
    public Coordinates createSpectrum()
    {
        float[] offsets = new float[4];
        for (int i = 0; i < 4; i++)
            offsets[i] = getOffset(i);

        // The grid is sized by sampleCount and depth, and takes the four per-index offsets
        // collected above.
        Coordinates coordinates = ViewUtils.createCoordinates(params.sampleCount, params.depth,
                0.3f, 0.122173056f, offsets);

        return coordinates;
    }
}
