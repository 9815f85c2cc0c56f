/*
 * Sets up the WLP profile in the same order as the other ProfileBase profiles: tables first, then
 * applyDefaults, delay, flag and the three limits under the instance lock. gains uses two columns,
 * and ranges uses five offsets. The codec state turns active off and sets mode 2. The coordinates
 * use 0.3f with the same angle literal as EqcDevice.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WlpDevice2 extends ProfileBase
{
    public WlpDevice2(String model)
    {
        super(model);
        setPrefix("WLP");

        settings.exposure = 100000.f;
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;

        // 512 - 6 - 4 = 502, copied to all four curve entries.
        settings.curve[0] = 512 - 6 - 4;
        settings.curve[1] = settings.curve[0];
        settings.curve[2] = settings.curve[0];
        settings.curve[3] = settings.curve[0];
        // The four thresholds come to 20, 40, 60 and 100.
        settings.thresholds[0] = 0 + 20;
        settings.thresholds[1] = 20 + 20;
        settings.thresholds[2] = 40 + 20;
        settings.thresholds[3] = 80 + 20;

        int[] lookup = new int[256];
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[1024 + i];
        settings.table = lookup;

        settings.scale = 40000000;
        settings.divisors[0] = 2;
        settings.divisors[1] = 4;
        settings.divisors[2] = 6;
        settings.divisors[3] = 10;

        // gains.mode and gains.count are not assigned, so they keep whatever value they had before
        // this constructor.
        gains.order = 2;
        gains.bands[0][0] = 6;
        gains.bands[0][1] = 15;
        gains.bands[1][0] = 9;
        gains.bands[1][1] = 20;
        gains.bands[2][0] = 12;
        gains.bands[2][1] = 25;
        gains.bands[3][0] = 15;
        gains.bands[3][1] = 30;
        gains.rangesB[0][0] = 4;
        gains.rangesB[0][1] = 9;
        gains.rangesB[1][0] = 9;
        gains.rangesB[1][1] = 15;
        gains.rangesB[2][0] = 9;
        gains.rangesB[2][1] = 20;
        gains.rangesB[3][0] = 12;
        gains.rangesB[3][1] = 25;
        gains.attack = 7.5f;
        gains.release = 10.f;

        ranges.stageCount = 4;
        ranges.levels[0] = 6.f;
        ranges.levels[1] = 12.f;
        ranges.levels[2] = 20.f;
        ranges.levels[3] = 25.f;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // Derived from depth, so it must stay after settings.height is set: 512 / 2 = 256.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        // Float division gives about 6.667. With int operands, 20 / 3 would be 6.
        ranges.ratio = 20.f / 3.f;
        ranges.taps = 16;
        // Order 5 goes with the five offsets set below: 0, 7, 12, -7 and -12.
        ranges.order = 5;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = 12;
        ranges.offsets[3] = -7;
        ranges.offsets[4] = -12;
        ranges.enabled = true;

        ranges.passes = 4;
        ranges.thresholds[0] = 6;
        ranges.thresholds[1] = 12;
        ranges.thresholds[2] = 20;
        ranges.thresholds[3] = 25;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 20.f / 3.f;
        // Mode 5 goes with the five offsetsB entries, which mirror offsets.
        ranges.mode = 5;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = 12;
        ranges.offsetsB[3] = -7;
        ranges.offsetsB[4] = -12;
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
            // width 128 is passed with -30 for the low limit and 30 for the high limit. The center
            // below falls back to 64.
            lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, getLowKey());
            highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, getHighKey());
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
        // Two fields change: active is turned off and mode is set to 2.
        config.active = false;
        config.mode = 2;
        return config;
    }

    @Override
    public Coordinates createCoordinates()
    {
        float[] offsets = new float[4];
        for (int i = 0; i < 4; i++)
            offsets[i] = getDistance(i);

        Coordinates coordinates = ViewUtils.createCoordinates(settings.width, settings.height,
                0.3f, 0.122173056f, offsets);

        return coordinates;
    }
}
