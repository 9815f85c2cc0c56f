package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile named "EQC". Unlike the PA-3C, SL-5H and SX-1TB profiles, this constructor does not
 * check the profileType prefix, so every instance gets these settings.
 */
public
class EqcDevice2 extends ProfileBase {
    public
    EqcDevice2(String profileType) {
        super(profileType);
        setName("EQC");
        params.sampleRate = 100000;
        params.scale = Codec.toRatio(64);
        params.enabled = true;
        params.width = 160;
        params.height = 512;

        params.bands[0] = 502;
        params.bands[1] = 502;
        params.bands[2] = 502;
        params.bands[3] = 502;

        params.thresholds[0] = 40;
        params.thresholds[1] = 60;
        params.thresholds[2] = 80;
        params.thresholds[3] = 100;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            // Entry k reads Lut.table[1024 + k] scaled by 256. For example, k = 0 reads index 1024
            // and k = 255 reads index 1279, so the table must hold at least 1280 entries.
            lookup[k] = Lut.table[k + 1024] * 256;
        }
        params.lookup = lookup;
        params.clockRate = 40000000;
        params.steps[0] = 4;
        params.steps[1] = 6;
        params.steps[2] = 8;
        params.steps[3] = 10;

        filter.order = 1;
        filter.channels = 2;
        filter.gainsA[0][0] = 10.0f;
        filter.gainsA[0][1] = 20.0f;
        filter.gainsA[1][0] = 10.0f;
        filter.gainsA[1][1] = 30.0f;
        filter.gainsA[2][0] = 15.0f;
        filter.gainsA[2][1] = 40.0f;
        filter.gainsA[3][0] = 15.0f;
        filter.gainsA[3][1] = 70.0f;

        filter.gainsB[0][0] = 10.0f;
        filter.gainsB[0][1] = 20.0f;
        filter.gainsB[1][0] = 10.0f;
        filter.gainsB[1][1] = 25.0f;
        filter.gainsB[2][0] = 15.0f;
        filter.gainsB[2][1] = 30.0f;
        filter.gainsB[3][0] = 15.0f;
        filter.gainsB[3][1] = 40.0f;

        filter.steps = 3;
        filter.offsets[0] = 0;
        filter.offsets[1] = 7;
        filter.offsets[2] = -7;

        filter.lowCut = 6.5f;
        filter.highCut = 8.0f;

        config.levelCount = 4;
        config.levels[0] = 10.0f;
        config.levels[1] = 20.0f;
        config.levels[2] = 30.0f;
        config.levels[3] = 50.0f;

        config.stepSize = 10;
        config.blockSize = 16;
        // The limit is half the height: 512 / 2 = 256.
        config.limit = params.height / 2;

        config.rateCount = 4;
        config.rates[0] = 1250;
        config.rates[1] = 2000;
        config.rates[2] = 3200;
        config.rates[3] = 4000;

        config.rateScale = 5.0f;
        config.rateBlock = 16;

        config.offsetCount = 3;
        config.offsets[0] = 0;
        config.offsets[1] = 7;
        config.offsets[2] = -7;

        config.secondaryEnabled = true;
        config.secondaryLevelCount = 4;
        config.secondaryLevels[0] = 10;
        config.secondaryLevels[1] = 20;
        config.secondaryLevels[2] = 30;
        config.secondaryLevels[3] = 50;

        config.secondaryRateCount = 4;
        config.secondaryRates[0] = 1250;
        config.secondaryRates[1] = 2000;
        config.secondaryRates[2] = 3200;
        config.secondaryRates[3] = 4000;

        config.secondaryRateBlock = 8;
        config.secondaryRateScale = 5.0f;

        config.secondaryOffsetCount = 3;
        config.secondaryOffsets[0] = 0;
        config.secondaryOffsets[1] = 7;
        config.secondaryOffsets[2] = -7;

        config.shadeCount = 3;
        config.shades[0] = 255;
        config.shades[1] = 128;
        config.shades[2] = 64;

        config.configured = true;
        synchronized (this) {}
        // Every params, filter and config field is filled before the base applyPrintSettings runs,
        // so that call sees the complete profile.
        super.applyPrintSettings();

        // These are set after the base call, so they are the last values applied.
        setHeaderHeight(40);
        setCentered(false);

        {
            SettingsStore store = SettingsStore.getInstance(null);
            basePos = ViewUtils.readIntPref(params.width, 2, -30, store, getFirstLabel());
            lowPos = ViewUtils.readIntPref(params.width, 2, 30, store, getSecondLabel());
            // midPos defaults to width / 2 = 80 when nothing is stored.
            midPos = store.getInt(getValueLabel(), params.width / 2);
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

    /**
     * The curve uses the four coefficients 0..3. Its 0.4f argument differs from the 0.3f used by
     * the SL-5H and SX-1TB profiles.
     */
    @Override
    public Coordinates createCurve() {
        float[] of = new float[4];
        for (int i = 0; i < 4; i++)
            of[i] = getCoefficient(i);
        return ViewUtils.createCoordinates(params.width, params.height, 0.4f, 0.122173056f, of);
    }

    /**
     * Only mode is set; every other CodecState field keeps its default.
     */
    @Override
    public CodecState createPrintConfig() {
        CodecState codecState = new CodecState();
        codecState.mode = 2;
        return codecState;
    }
}
