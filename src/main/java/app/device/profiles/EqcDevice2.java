/*
 * Builds a fixed device profile for a 160 by 512 frame. The constructor fills the inherited
 * settings, gains and ranges tables with constant values, runs the base defaults and then reads
 * the three stored positions. Unlike the SX-1TB, SL-5H and PA-3C profiles it checks no name
 * prefix, so every instance gets these values. The overrides report cutter and auto-cut as
 * unavailable and duplex as available, and build coordinates and codec state from the settings
 * filled here.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public
class EqcDevice2 extends ProfileBase {
    public
    EqcDevice2(String profileType) {
        super(profileType);
        setPrefix("EQC");
        settings.exposure = 100000;
        settings.apertureAngle = Codec.angleFromRange(64);
        settings.flag = true;
        settings.width = 160;
        settings.height = 512;

        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        settings.thresholds[0] = 40;
        settings.thresholds[1] = 60;
        settings.thresholds[2] = 80;
        settings.thresholds[3] = 100;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            // Entry k reads Tables.curves[1024 + k] scaled by 256. For example, k = 0 reads index 1024
            // and k = 255 reads index 1279, so the table must hold at least 1280 entries.
            lookup[k] = Tables.curves[k + 1024] * 256;
        }
        settings.table = lookup;
        settings.scale = 40000000;
        settings.divisors[0] = 4;
        settings.divisors[1] = 6;
        settings.divisors[2] = 8;
        settings.divisors[3] = 10;

        gains.mode = 1;
        gains.order = 2;
        gains.bands[0][0] = 10.0f;
        gains.bands[0][1] = 20.0f;
        gains.bands[1][0] = 10.0f;
        gains.bands[1][1] = 30.0f;
        gains.bands[2][0] = 15.0f;
        gains.bands[2][1] = 40.0f;
        gains.bands[3][0] = 15.0f;
        gains.bands[3][1] = 70.0f;

        gains.rangesB[0][0] = 10.0f;
        gains.rangesB[0][1] = 20.0f;
        gains.rangesB[1][0] = 10.0f;
        gains.rangesB[1][1] = 25.0f;
        gains.rangesB[2][0] = 15.0f;
        gains.rangesB[2][1] = 30.0f;
        gains.rangesB[3][0] = 15.0f;
        gains.rangesB[3][1] = 40.0f;

        // gains.count matches the three entries written to gains.offsets below, just as
        // ranges.order and ranges.mode later match their three offsets; adding an offset means
        // raising its count too.
        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;

        gains.attack = 6.5f;
        gains.release = 8.0f;

        ranges.stageCount = 4;
        ranges.levels[0] = 10.0f;
        ranges.levels[1] = 20.0f;
        ranges.levels[2] = 30.0f;
        ranges.levels[3] = 50.0f;

        ranges.attack = 10;
        ranges.blockSize = 16;
        // span is derived from height, so it must come after the height assignment: 512 / 2 = 256.
        ranges.span = settings.height / 2;

        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;

        ranges.ratio = 5.0f;
        ranges.taps = 16;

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
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;

        ranges.spacing = 8;
        ranges.scale = 5.0f;

        ranges.mode = 3;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = -7;

        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;

        ranges.active = true;
        synchronized (this) {}
        // Every params, filter and config field is filled before the base applyDefaults runs,
        // so that call sees the complete profile.
        super.applyDefaults();

        // These calls come after super.applyDefaults, so they are the last word on delay and flag
        // during construction.
        setDelay(40);
        setFlag(false);

        {
            // The store is read only after the profile is complete, and settings.width must
            // already be set because both limits and the default centre depend on it.
            SettingsStore store = SettingsStore.getInstance(null);
            // Both limits pass the same width and 2 to readIntPref and differ only in -30 versus
            // 30 and in the key.
            lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, store, getLowKey());
            highLimit = ViewUtils.readIntPref(settings.width, 2, 30, store, getHighKey());
            // centerValue defaults to width / 2 = 80 when nothing is stored.
            centerValue = store.getInt(getCountKey(), settings.width / 2);
        }
    }

    @Override
    public
    boolean isCutterCapable() {
        return false;
    }
    @Override
    public
    boolean isAutoCutCapable() {
        return false;
    }
    @Override
    public
    boolean isDuplexCapable() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {
        // getDistance for indices 0 to 3 fills the array passed as the last argument. The 160-wide
        // frame and 0.4f are what differ from the SX-1TB and SL-5H versions, which pass 0.3f with
        // a 128-wide frame.
        float[] of = new float[4];
        for (int i = 0; i < 4; i++)
            of[i] = getDistance(i);
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.4f, 0.122173056f, of);
    }

    @Override
    public CodecState createCodecState() {
        // Only mode is set; every other CodecState field keeps its constructor value.
        CodecState codecState = new CodecState();
        codecState.mode = 2;
        return codecState;
    }
}
