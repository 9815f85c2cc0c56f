/*
 * Fills the settings, gains and ranges blocks, then reads the limits under the instance lock. The
 * overrides cover several things: a codec state with active off, a decodeByte that keeps bits 4 to
 * 6, product-based level caps, a 256 by 32 scan buffer, coordinates configured directly with the
 * exposure and angle values, and a session sized from settings.width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for code "USC". Its envelope and ranges.active are off, and it overrides bit
 * extraction, level caps, buffer and renderer sizing.
 */
public class UscDevice extends BaseProfile2
{
    public UscDevice(String model)
    {
        super(model);

        setPrefix("USC");

        settings.exposure = 20.f;
        // createCoordinates passes the same value as the double literal 1.9050268785518105.
        settings.apertureAngle = 1.9050269f;
        settings.flag = false;
        settings.width = 256;
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = settings.curve[0];
        settings.curve[2] = settings.curve[0];
        settings.curve[3] = settings.curve[0];
        settings.thresholds[0] = 30;
        settings.thresholds[1] = 60;
        settings.thresholds[2] = 90;
        settings.thresholds[3] = 120;

        int[] lookup = new int[256];
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[256 * (1 + 3) + i];
        settings.table = lookup;

        settings.scale = 40000000;
        settings.divisors[0] = 3;
        settings.divisors[1] = 6;
        settings.divisors[2] = 9;
        settings.divisors[3] = 12;

        gains.mode = 1;
        gains.order = 1;
        gains.bands[0][0] = 15;
        gains.bands[1][0] = 25;
        gains.bands[2][0] = 40;
        gains.bands[3][0] = 60;
        gains.rangesB[0][0] = 15;
        gains.rangesB[1][0] = 25;
        gains.rangesB[2][0] = 40;
        gains.rangesB[3][0] = 60;
        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;
        gains.attack = 6.f;
        gains.release = 8.f;

        ranges.stageCount = 4;
        ranges.levels[0] = 15;
        ranges.levels[1] = 25;
        ranges.levels[2] = 40;
        ranges.levels[3] = 60;
        ranges.attack = 20;
        ranges.blockSize = 16;
        // Integer division gives 512 / 3 = 170.
        ranges.span = settings.height / 3;
        ranges.alignment = 16;
        // maxDepth is set, but the limits below come from readIntPref with -30 and 30, not from
        // maxDepth.
        ranges.maxDepth = 64;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 5;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
        ranges.enabled = false;

        ranges.passes = 4;
        ranges.thresholds[0] = 15;
        ranges.thresholds[1] = 25;
        ranges.thresholds[2] = 40;
        ranges.thresholds[3] = 60;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 5;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = false;

        synchronized (this) {
            super.applyDefaults();
            setDelay(40);
            setFlag(false);

            SettingsStore settings = SettingsStore.getInstance(null);
            lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, getLowKey());
            highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, getHighKey());
            // The center falls back to 256 / 2 = 128.
            centerValue = settings.getInt(getCountKey(), this.settings.width / 2);
        }
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public CodecState createCodecState()
    {
        CodecState config = new CodecState();
        config.active = false;
        return config;
    }

    @Override
    public int decodeByte(final byte value)
    {
        // Masking with 0x70 keeps only bits 4 to 6, so the result is always in 0..7 and sign
        // extension is dropped. For example, byte -1 becomes 0xFF, masked to 0x70, shifted to 7,
        // and 0x25 yields 2.
        return (value & 0x70) >> 4;
    }

    @Override
    public int maxLevel(int product, boolean packet)
    {
        // Products 0 and 1 are capped at 107 with packet and 88 without. Every other product gets
        // 128, and packet is ignored.
        return (product == 0 || product == 1) ? packet ? 107 : 88 : 128;
    }

    @Override
    public ScanBuffer createScanBuffer()
    {
        // The buffer is 256 wide, with 32 and 1 as the other arguments.
        return new ScanBuffer(settings.width, 32, 1);
    }

    @Override
    public Coordinates createCoordinates()
    {
        float[] offsets = new float[4];
        for (int i = 0; i < 4; i++)
            offsets[i] = getDistance(i);

        // Coordinates is configured directly here rather than through ViewUtils.createCoordinates,
        // which the other profiles use.
        Coordinates coordinates = new Coordinates();
        // The double literals match settings.exposure 20 and settings.apertureAngle above.
        coordinates.configure(settings.width, settings.height, 20.0,
                1.9050268785518105, 0.12217304763960307, offsets);

        return coordinates;
    }

    @Override
    public CameraSessionBase createSession()
    {
        // The cast throws ClassCastException unless super.createSession returns a DeviceInfo.
        DeviceInfo renderer = (DeviceInfo) super.createSession();
        renderer.sectorCount = settings.width;
        renderer.extraSectorCount = 32;
        // 256 / 2 = 128. This line reads sectorCount, so it has to stay after the assignment
        // above.
        renderer.setFrameSize(renderer.sectorCount / 2);
        return renderer;
    }
}
