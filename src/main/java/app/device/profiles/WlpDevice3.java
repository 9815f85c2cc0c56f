package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Specific definitions for SL-5H class
 */
public
class WlpDevice3 extends ProfileBase {
    /**
     * Profile for "SL-5H " names; the trailing space is part of the match. Other names keep the
     * base settings.
     */
    public
    WlpDevice3(String profileType) {
        super(profileType);
        if (!profileType.startsWith("SL-5H "))
            return;
        // SxDevice2 uses the same name, so the name alone does not tell the two apart.
        setName("WLP");

        this.params.sampleRate = 100000;
        this.params.scale = Codec.toRatio(38.4f);
        this.params.enabled = true;
        this.params.width = 128;
        this.params.height = 512;

        this.params.bands[0] = 502;
        this.params.bands[1] = 502;
        this.params.bands[2] = 502;
        this.params.bands[3] = 502;

        this.params.thresholds[0] = 20;
        this.params.thresholds[1] = 40;
        this.params.thresholds[2] = 60;
        this.params.thresholds[3] = 100;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            // Entry k reads Lut.table[1024 + k], so the table needs at least 1280 entries.
            lookup[k] = Lut.table[k + 1024] * 256;
        }
        this.params.lookup = lookup;
        this.params.clockRate = 40000000;
        this.params.steps[0] = 2;
        this.params.steps[1] = 4;
        this.params.steps[2] = 6;
        this.params.steps[3] = 10;

        // filter.order and filter.steps are not assigned here.
        this.filter.channels = 2;
        this.filter.gainsA[0][0] = 6.0f;
        this.filter.gainsA[0][1] = 15.0f;
        this.filter.gainsA[1][0] = 9.0f;
        this.filter.gainsA[1][1] = 20.0f;
        this.filter.gainsA[2][0] = 12.0f;
        this.filter.gainsA[2][1] = 25.0f;
        this.filter.gainsA[3][0] = 15.0f;
        this.filter.gainsA[3][1] = 30.0f;

        this.filter.gainsB[0][0] = 4.0f;
        this.filter.gainsB[0][1] = 9.0f;
        this.filter.gainsB[1][0] = 9.0f;
        this.filter.gainsB[1][1] = 15.0f;
        this.filter.gainsB[2][0] = 9.0f;
        this.filter.gainsB[2][1] = 20.0f;
        this.filter.gainsB[3][0] = 12.0f;
        this.filter.gainsB[3][1] = 25.0f;

        this.filter.lowCut = 7.5f;
        this.filter.highCut = 10.0f;

        this.config.levelCount = 4;
        this.config.levels[0] = 6.0f;
        this.config.levels[1] = 12.0f;
        this.config.levels[2] = 20.0f;
        this.config.levels[3] = 25.0f;

        this.config.stepSize = 10;
        this.config.blockSize = 16;
        // 512 / 2 = 256.
        this.config.limit = this.params.height / 2;

        this.config.rateCount = 4;
        this.config.rates[0] = 1250;
        this.config.rates[1] = 2500;
        this.config.rates[2] = 4000;
        this.config.rates[3] = 6400;

        this.config.rateScale = 6.6666665f;
        this.config.rateBlock = 16;

        // The count must match the five offsets filled below; the same holds for the secondary
        // offsets.
        this.config.offsetCount = 5;
        this.config.offsets[0] = 0;
        this.config.offsets[1] = 7;
        this.config.offsets[2] = 12;
        this.config.offsets[3] = -7;
        this.config.offsets[4] = -12;

        this.config.secondaryEnabled = true;
        this.config.secondaryLevelCount = 4;
        this.config.secondaryLevels[0] = 6;
        this.config.secondaryLevels[1] = 12;
        this.config.secondaryLevels[2] = 20;
        this.config.secondaryLevels[3] = 25;

        // Eight secondary rates against four primary rates.
        this.config.secondaryRateCount = 8;
        this.config.secondaryRates[0] = 1250;
        this.config.secondaryRates[1] = 2000;
        this.config.secondaryRates[2] = 3200;
        this.config.secondaryRates[3] = 4000;
        this.config.secondaryRates[4] = 2500;
        this.config.secondaryRates[5] = 4000;
        this.config.secondaryRates[6] = 6400;
        this.config.secondaryRates[7] = 8000;

        this.config.secondaryRateBlock = 8;
        this.config.secondaryRateScale = 6.6666665f;

        this.config.secondaryOffsetCount = 5;
        this.config.secondaryOffsets[0] = 0;
        this.config.secondaryOffsets[1] = 7;
        this.config.secondaryOffsets[2] = 12;
        this.config.secondaryOffsets[3] = -7;
        this.config.secondaryOffsets[4] = -12;

        this.config.shadeCount = 3;
        this.config.shades[0] = 255;
        this.config.shades[1] = 128;
        this.config.shades[2] = 64;

        this.config.configured = true;
        synchronized (this) {}
        // The config is complete before the base call, and header and centering are set after it.
        super.applyPrintSettings();

        setHeaderHeight(40);
        setCentered(true);

        {
            SettingsStore store = SettingsStore.getInstance(null);
            basePos = ViewUtils.readIntPref(params.width, 2, -30, store, getFirstLabel());
            lowPos = ViewUtils.readIntPref(params.width, 2, 30, store, getSecondLabel());
            // midPos defaults to 128 / 2 = 64.
            midPos = store.getInt(getValueLabel(), params.width / 2);
        }
    }

    @Override
    public
    boolean isDuplexCapable() {
        return true;
    }

    @Override
    public Coordinates createCurve() {
        float[] of = new float[4];
        for (int i = 0; i < 4; i++)
            of[i] = getCoefficient(i);
        return ViewUtils.createCoordinates(params.width, params.height, 0.3f, 0.122173056f, of);
    }

    @Override
    public CodecState createPrintConfig() {
        CodecState codecState = new CodecState();
        // active is explicitly turned off and only mode is set beyond that.
        codecState.active = false;
        codecState.mode = 2;
        return codecState;
    }
}
