/*
 * Sets up the EQC profile. The constructor fills the inherited settings, gains and ranges blocks
 * with fixed numbers. It then holds this object's lock while it calls applyDefaults, sets the
 * delay and flag, and reads the low, high and center limits from SettingsStore, with fallbacks
 * derived from settings.width. The overrides report the capability flags, return a codec state
 * whose mode is 2, and build coordinates from width, height and the four values from getDistance.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class EqcDevice extends ProfileBase
{
    public EqcDevice(String model)
    {
        super(model);
        setPrefix("EQC");

        settings.exposure = 100000;
        // The argument goes through Codec.angleFromRange and is not stored as an angle directly,
        // unlike the profiles that assign a float literal.
        settings.apertureAngle = Codec.angleFromRange(64);
        settings.flag = true;
        settings.width = 160;
        settings.height = 512;
        // 512 - 10 = 502. The next three lines copy curve[0], so it has to be assigned first.
        settings.curve[0] = 512 - 10;
        settings.curve[1] = settings.curve[0];
        settings.curve[2] = settings.curve[0];
        settings.curve[3] = settings.curve[0];
        settings.thresholds[0] = 40;
        settings.thresholds[1] = 60;
        settings.thresholds[2] = 80;
        settings.thresholds[3] = 100;

        final int samples = 256;

        int[] lookup = new int[samples];
        // The loop bound is the literal 256, which equals samples, so every entry is filled. The
        // index 256 * (1 + 3) + i reads Tables.curves[1024..1279], and each value is scaled by
        // 256.
        for (int i = 0; i < 256; i++)
            lookup[i] = 256 * Tables.curves[256 * (1 + 3) + i];
        settings.table = lookup;

        settings.scale = 40000000;
        settings.divisors[0] = 4;
        settings.divisors[1] = 6;
        settings.divisors[2] = 8;
        settings.divisors[3] = 10;

        gains.mode = 1;
        gains.order = 2;
        gains.bands[0][0] = 10;
        gains.bands[0][1] = 20;
        gains.bands[1][0] = 10;
        gains.bands[1][1] = 30;
        gains.bands[2][0] = 15;
        gains.bands[2][1] = 40;
        gains.bands[3][0] = 15;
        gains.bands[3][1] = 70;
        gains.rangesB[0][0] = 10;
        gains.rangesB[0][1] = 20;
        gains.rangesB[1][0] = 10;
        gains.rangesB[1][1] = 25;
        gains.rangesB[2][0] = 15;
        gains.rangesB[2][1] = 30;
        gains.rangesB[3][0] = 15;
        gains.rangesB[3][1] = 40;
        // Three entries follow in gains.offsets (0, 7 and -7), which match count 3.
        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;
        gains.attack = 6.5f;
        gains.release = 8.f;

        ranges.stageCount = 4;
        ranges.levels[0] = 10;
        ranges.levels[1] = 20;
        ranges.levels[2] = 30;
        ranges.levels[3] = 50;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // 512 / 2 = 256. It must stay after settings.height is set.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 5;
        ranges.taps = 16;
        // The three offsets below are the same 0, 7 and -7 used in gains.offsets.
        ranges.order = 3;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = -7;
        ranges.enabled = true;

        ranges.passes = 4;
        ranges.thresholds[0] = 10;
        ranges.thresholds[1] = 20;
        ranges.thresholds[2] = 30;
        ranges.thresholds[3] = 50;
        ranges.pwPrfCount = 4;
        // The bands repeat the four ranges.frequencies values.
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 5;
        ranges.mode = 3;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = -7;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = true;

        // applyDefaults runs only after every table above is filled. The limit fields are written
        // under the same instance lock.
        synchronized (this) {
            super.applyDefaults();
            setDelay(40);
            setFlag(false);

            // This local named settings hides the field, so the profile block has to be reached as
            // this.settings on the next lines.
            SettingsStore settings = SettingsStore.getInstance(null);
            lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, getLowKey());
            highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, getHighKey());
            // When nothing is stored under getCountKey(), the default is this.settings.width / 2,
            // which is 160 / 2 = 80.
            centerValue = settings.getInt(getCountKey(), this.settings.width / 2);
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
    public CodecState createCodecState()
    {
        // Only mode is changed. Every other CodecState field keeps its constructed value.
        CodecState config = new CodecState();
        config.mode = 2;
        return config;
    }

    @Override
    public Coordinates createCoordinates()
    {
        float[] offsets = new float[4];
        // getDistance is read for indices 0 to 3, and the results fill the offsets array passed on
        // below.
        for (int i = 0; i < 4; i++)
            offsets[i] = getDistance(i);

        // WlpDevice2 passes the same 0.122173056f but 0.3f where this passes 0.4f.
        Coordinates coordinates = ViewUtils.createCoordinates(settings.width, settings.height,
                0.4f, 0.122173056f, offsets);

        return coordinates;
    }
}
