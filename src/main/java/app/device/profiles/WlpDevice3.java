/*
 * Defines the SL-5H profile in the same construction order as EqcDevice2. For names with the
 * "SL-5H " prefix, the constructor fills settings, gains and ranges, runs super.applyDefaults,
 * sets delay and flag, and then reads the low, high and centre positions from the settings store.
 * The frame is 128 by 512, with five range offsets and eight band entries. Coordinates come from
 * the four getDistance values, and the codec state is created inactive with mode 2.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Specific definitions for SL-5H class
 */
public
class WlpDevice3 extends ProfileBase {
    public
    WlpDevice3(String profileType) {
        super(profileType);
        // Other names return here, so no prefix, no settings and no stored positions are applied.
        if (!profileType.startsWith("SL-5H "))
            return;
        setPrefix("WLP");

        this.settings.exposure = 100000;
        this.settings.apertureAngle = Codec.angleFromRange(38.4f);
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;

        this.settings.curve[0] = 502;
        this.settings.curve[1] = 502;
        this.settings.curve[2] = 502;
        this.settings.curve[3] = 502;

        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 40;
        this.settings.thresholds[2] = 60;
        this.settings.thresholds[3] = 100;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            // Entry k reads Tables.curves[1024 + k], so the table needs at least 1280 entries.
            lookup[k] = Tables.curves[k + 1024] * 256;
        }
        this.settings.table = lookup;
        this.settings.scale = 40000000;
        this.settings.divisors[0] = 2;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 6;
        this.settings.divisors[3] = 10;

        // gains.order and gains.steps are not assigned here.
        this.gains.order = 2;
        this.gains.bands[0][0] = 6.0f;
        this.gains.bands[0][1] = 15.0f;
        this.gains.bands[1][0] = 9.0f;
        this.gains.bands[1][1] = 20.0f;
        this.gains.bands[2][0] = 12.0f;
        this.gains.bands[2][1] = 25.0f;
        this.gains.bands[3][0] = 15.0f;
        this.gains.bands[3][1] = 30.0f;

        this.gains.rangesB[0][0] = 4.0f;
        this.gains.rangesB[0][1] = 9.0f;
        this.gains.rangesB[1][0] = 9.0f;
        this.gains.rangesB[1][1] = 15.0f;
        this.gains.rangesB[2][0] = 9.0f;
        this.gains.rangesB[2][1] = 20.0f;
        this.gains.rangesB[3][0] = 12.0f;
        this.gains.rangesB[3][1] = 25.0f;

        this.gains.attack = 7.5f;
        this.gains.release = 10.0f;

        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 6.0f;
        this.ranges.levels[1] = 12.0f;
        this.ranges.levels[2] = 20.0f;
        this.ranges.levels[3] = 25.0f;

        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // 512 / 2 = 256.
        this.ranges.span = this.settings.height / 2;

        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2500;
        this.ranges.frequencies[2] = 4000;
        this.ranges.frequencies[3] = 6400;

        this.ranges.ratio = 6.6666665f;
        this.ranges.taps = 16;

        // order 5 matches the five offsets written next, as ranges.mode 5 later matches offsetsB;
        // adding an offset means raising its count too.
        this.ranges.order = 5;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = 7;
        this.ranges.offsets[2] = 12;
        this.ranges.offsets[3] = -7;
        this.ranges.offsets[4] = -12;

        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 6;
        this.ranges.thresholds[1] = 12;
        this.ranges.thresholds[2] = 20;
        this.ranges.thresholds[3] = 25;

        // A count of 8 covers all eight bands entries written below.
        this.ranges.pwPrfCount = 8;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 2000;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.bands[4] = 2500;
        this.ranges.bands[5] = 4000;
        this.ranges.bands[6] = 6400;
        this.ranges.bands[7] = 8000;

        this.ranges.spacing = 8;
        this.ranges.scale = 6.6666665f;

        this.ranges.mode = 5;
        this.ranges.offsetsB[0] = 0;
        this.ranges.offsetsB[1] = 7;
        this.ranges.offsetsB[2] = 12;
        this.ranges.offsetsB[3] = -7;
        this.ranges.offsetsB[4] = -12;

        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;

        this.ranges.active = true;
        synchronized (this) {}
        // This runs only after every ranges field, including span and active, has been set.
        super.applyDefaults();

        // This passes setFlag(true), where EqcDevice2 passes false.
        setDelay(40);
        setFlag(true);

        {
            SettingsStore store = SettingsStore.getInstance(null);
            // The low and high limits use -30 and 30 with the same width argument, as in
            // EqcDevice2.
            lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, store, getLowKey());
            highLimit = ViewUtils.readIntPref(settings.width, 2, 30, store, getHighKey());
            // centerValue defaults to 128 / 2 = 64.
            centerValue = store.getInt(getCountKey(), settings.width / 2);
        }
    }

    @Override
    public
    boolean isDuplexCapable() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {
        // 0.3f and the 128-wide frame are what set these coordinates apart from EqcDevice2's;
        // SX-1TB passes the same values.
        float[] of = new float[4];
        for (int i = 0; i < 4; i++)
            of[i] = getDistance(i);
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, of);
    }

    @Override
    public CodecState createCodecState() {
        CodecState codecState = new CodecState();
        // active is cleared explicitly, which the other profiles shown here do not do.
        codecState.active = false;
        codecState.mode = 2;
        return codecState;
    }
}
