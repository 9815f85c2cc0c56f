/*
 * Sets up the PA-2C profile, but only for model names starting with "PA-2C ". Other names leave
 * everything as the superclass constructor set it. The low and high limits fall back to values
 * derived from width and ranges.maxDepth. The codec state asks for three channels even though
 * getSessionMode returns 0. The scan buffer is width by 32.
 */
package app.device.profiles;

public class Pa2cDevice extends ProfileBase
{
    public Pa2cDevice(String model)
    {
        super(model);
        // The early return also skips the synchronized block, so applyDefaults, setDelay and the
        // limit reads never run for other models.
        if (!model.startsWith("PA-2C "))
            return;

        setPrefix("PAC");

        settings.exposure = 0.f;
        // The angle is a float literal here rather than a result of Codec.angleFromRange.
        settings.apertureAngle = 1.3962634f;
        settings.flag = false;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = settings.curve[0];
        settings.curve[2] = settings.curve[0];
        settings.curve[3] = settings.curve[0];
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 130;
        settings.thresholds[2] = 160;
        settings.thresholds[3] = 190;

        int[] lookup = new int[256];
        // This reads Tables.curves[1024..1279], the same slice as the other profiles, scaled by
        // 256.
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[256 * (1 + 3) + i];
        settings.table = lookup;

        settings.scale = 40000000;
        settings.divisors[0] = 9;
        settings.divisors[1] = 13;
        settings.divisors[2] = 16;
        settings.divisors[3] = 19;

        gains.mode = 1;
        // With order 1 and count 1, only column 0 of bands and rangesB and only offsets[0] are
        // filled.
        gains.order = 1;
        gains.bands[0][0] = 50;
        gains.bands[1][0] = 50;
        gains.bands[2][0] = 80;
        gains.bands[3][0] = 80;
        gains.rangesB[0][0] = 50;
        gains.rangesB[1][0] = 50;
        gains.rangesB[2][0] = 80;
        gains.rangesB[3][0] = 80;
        gains.count = 1;
        gains.offsets[0] = 0;
        gains.attack = 2.2f;
        gains.release = 3.6f;

        ranges.stageCount = 4;
        ranges.levels[0] = 50;
        ranges.levels[1] = 50;
        ranges.levels[2] = 80;
        ranges.levels[3] = 80;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // Integer division gives 512 / 3 = 170.
        ranges.span = settings.height / 3;
        ranges.alignment = 16;
        // 3 * 18 = 54. The limit defaults below read this value, so it has to be set before them.
        ranges.maxDepth = 3 * 18;
        ranges.depth = 4;
        ranges.frequencies[0] = 2000;
        ranges.frequencies[1] = 2500;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 2.5f;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
        ranges.enabled = true;

        ranges.passes = 4;
        ranges.thresholds[0] = 50;
        ranges.thresholds[1] = 50;
        ranges.thresholds[2] = 80;
        ranges.thresholds[3] = 80;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 2000;
        ranges.bands[1] = 2500;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 2.5f;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = true;

        synchronized (this) {
            super.applyDefaults();

            setDelay(40);
            setFlag(true);

            SettingsStore settings = SettingsStore.getInstance(null);
            // The defaults are 128 / 2 - 54 / 2 - 1 = 64 - 27 - 1 = 36 for the low limit and 64 +
            // 27 - 1 = 90 for the high limit.
            lowLimit = settings.getInt(getLowKey(), this.settings.width / 2 - ranges.maxDepth / 2 - 1);
            highLimit = settings.getInt(getHighKey(), this.settings.width / 2 + ranges.maxDepth / 2 - 1);
            centerValue = settings.getInt(getCountKey(), this.settings.width / 2);
        }
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public int getSessionMode()
    {
        // Reports no channels, although createCodecState sets channelCount to 3.
        return 0;
    }

    @Override
    public CodecState createCodecState()
    {
        CodecState config = new CodecState();
        config.mode = 2;
        // Besides mode 2, three fields are changed: three channels, a frame length of 1 and
        // setEnabled(true, 0x30).
        config.channelCount = 3;
        config.frameLength = 1;
        config.setEnabled(true, 0x30);
        return config;
    }

    @Override
    public ScanBuffer createScanBuffer()
    {
        // The buffer is settings.width wide, which is 128 for this profile, with 32 as the second
        // argument.
        return new ScanBuffer(settings.width, 32);
    }
}
