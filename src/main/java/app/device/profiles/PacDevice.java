package app.device.profiles;

/**
 * Specific definitions for the PA-3C class
 */
public
class PacDevice extends BaseMode {
    /**
     * Speed limits for PA-3C jobs. Economy mode overrides steps 4 to 7 with fixed limits. Every
     * other step, and every step outside economy mode, falls back to getBaseSpeed.
     */
    public static
    class PacSpeedLimits extends PaSettingsHandler {
        @Override
        public
        int getSpeedLimit() {
            // The cast requires owner to be a PacDevice; createJob sets it to the creating device.
            PacDevice device = (PacDevice) owner;
            int step = getSpeedStep();
            // economyMode is read on each call, so a later mode change affects an existing job's
            // limits.
            if (device.economyMode) {
                if (step == 4) return 6000;
                if (step == 5) return 8000;
                if (step == 6) return 10000;
                if (step == 7) return 20000;
            }
            return device.getBaseSpeed(step);
        }
    }

    @Override
    public
    ProfileBase copyDevice() {
        // The copy carries over only the name and the economy mode. setEconomyMode then rewrites
        // all profile fields and re-applies print settings for that mode.
        PacDevice device = new PacDevice(deviceName);
        device.setEconomyMode(economyMode);
        return device;
    }

    public
    PacDevice(String deviceName) {
        super(deviceName);
        // The prefix includes a trailing space, so a bare "PA-3C" does not match. Non-matching
        // names keep the base settings and get no name.
        if (!deviceName.startsWith("PA-3C "))
            return;
        setName("PAC");

        // These values repeat the non-economy branch of setEconomyMode; keep the two in step.
        this.params.sampleRate = 0.0f;
        this.params.scale = 1.3962634f;
        this.params.enabled = false;
        this.params.width = 128;
        this.params.height = 512;
        this.params.bands[0] = 512;
        this.params.bands[1] = 512;
        this.params.bands[2] = 512;
        this.params.bands[3] = 512;
        this.params.thresholds[0] = 90;
        this.params.thresholds[1] = 160;
        this.params.thresholds[2] = 200;
        this.params.thresholds[3] = 240;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            lookup[k] = Lut.table[4 * 256 + k] * 256;
        }
        this.params.lookup = lookup;

        this.params.clockRate = 40000000;
        this.params.steps[0] = 9;
        this.params.steps[1] = 16;
        this.params.steps[2] = 20;
        this.params.steps[3] = 24;

        this.filter.order = 1;
        this.filter.channels = 1;
        this.filter.gainsA[0][0] = 40.0f;
        this.filter.gainsA[1][0] = 60.0f;
        this.filter.gainsA[2][0] = 80.0f;
        this.filter.gainsA[3][0] = 100.0f;

        this.filter.gainsB[0][0] = 40.0f;
        this.filter.gainsB[1][0] = 60.0f;
        this.filter.gainsB[2][0] = 80.0f;
        this.filter.gainsB[3][0] = 100.0f;

        this.filter.steps = 1;
        this.filter.offsets[0] = 0;
        this.filter.lowCut = 2.2f;
        this.filter.highCut = 3.6f;

        this.config.levelCount = 4;
        this.config.levels[0] = 40.0f;
        this.config.levels[1] = 60.0f;
        this.config.levels[2] = 80.0f;
        this.config.levels[3] = 100.0f;

        this.config.stepSize = 10;
        this.config.blockSize = 16;
        // Integer division: 512 / 3 = 170.
        this.config.limit = this.params.height / 3;
        this.config.spanOffset = 16;
        // span sets the default positions in applyPrintSettings: 128 / 2 - 54 / 2 - 1 = 36 and 64
        // + 27 - 1 = 90.
        this.config.span = 54;

        this.config.rateCount = 4;
        this.config.rates[0] = 1000;
        this.config.rates[1] = 1250;
        this.config.rates[2] = 1600;
        this.config.rates[3] = 2000;

        this.config.rateScale = 2.5f;
        this.config.rateBlock = 16;

        this.config.offsetCount = 1;
        this.config.offsets[0] = 0;

        this.config.secondaryEnabled = true;
        this.config.secondaryLevelCount = 4;
        this.config.secondaryLevels[0] = 40;
        this.config.secondaryLevels[1] = 60;
        this.config.secondaryLevels[2] = 80;
        this.config.secondaryLevels[3] = 100;

        this.config.secondaryRateCount = 4;
        this.config.secondaryRates[0] = 1600;
        this.config.secondaryRates[1] = 2500;
        this.config.secondaryRates[2] = 3200;
        this.config.secondaryRates[3] = 4000;

        this.config.secondaryRateBlock = 8;
        this.config.secondaryRateScale = 2.5f;

        this.config.secondaryOffsetCount = 1;
        this.config.secondaryOffsets[0] = 0;

        this.config.shadeCount = 3;
        this.config.shades[0] = 255;
        this.config.shades[1] = 128;
        this.config.shades[2] = 64;

        this.config.configured = true;

        synchronized (this) {}
        // Called last, because the default positions depend on config.span.
        applyPrintSettings();
    }

    @Override
    public
    boolean isLowSpeedCapable() {
        return true;
    }

    @Override
    public
    boolean isDuplexCapable() {
        return true;
    }

    /**
     * This constructor leaves every field at the base values and sets no name.
     */
    public
    PacDevice() {
    }

    /**
     * Each branch rewrites every field, so switching back and forth always restores a complete
     * set. The branches differ in thresholds, steps, stepSize, limit, span, rates and secondary
     * rates.
     */
    @Override
    public
    void setEconomyMode(boolean eco) {
        economyMode = eco;

        if (!eco) {
            this.params.sampleRate = 0.0f;
            this.params.scale = 1.3962634f;
            this.params.enabled = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.bands[0] = 512;
            this.params.bands[1] = 512;
            this.params.bands[2] = 512;
            this.params.bands[3] = 512;
            this.params.thresholds[0] = 90;
            this.params.thresholds[1] = 160;
            this.params.thresholds[2] = 200;
            this.params.thresholds[3] = 240;

            int lookup[] = new int[256];
            for (int k = 0; k < lookup.length; k++) {
                lookup[k] = Lut.table[4 * 256 + k] * 256;
            }
            this.params.lookup = lookup;

            this.params.clockRate = 40000000;
            this.params.steps[0] = 9;
            this.params.steps[1] = 16;
            this.params.steps[2] = 20;
            this.params.steps[3] = 24;

            this.filter.order = 1;
            this.filter.channels = 1;
            this.filter.gainsA[0][0] = 40.0f;
            this.filter.gainsA[1][0] = 60.0f;
            this.filter.gainsA[2][0] = 80.0f;
            this.filter.gainsA[3][0] = 100.0f;

            this.filter.gainsB[0][0] = 40.0f;
            this.filter.gainsB[1][0] = 60.0f;
            this.filter.gainsB[2][0] = 80.0f;
            this.filter.gainsB[3][0] = 100.0f;

            this.filter.steps = 1;
            this.filter.offsets[0] = 0;
            this.filter.lowCut = 2.2f;
            this.filter.highCut = 3.6f;

            this.config.levelCount = 4;
            this.config.levels[0] = 40.0f;
            this.config.levels[1] = 60.0f;
            this.config.levels[2] = 80.0f;
            this.config.levels[3] = 100.0f;

            this.config.stepSize = 10;
            this.config.blockSize = 16;
            this.config.limit = this.params.height / 3;
            this.config.spanOffset = 16;
            this.config.span = 54;

            this.config.rateCount = 4;
            this.config.rates[0] = 1000;
            this.config.rates[1] = 1250;
            this.config.rates[2] = 1600;
            this.config.rates[3] = 2000;

            this.config.rateScale = 2.5f;
            this.config.rateBlock = 16;

            this.config.offsetCount = 1;
            this.config.offsets[0] = 0;

            this.config.secondaryEnabled = true;
            this.config.secondaryLevelCount = 4;
            this.config.secondaryLevels[0] = 40;
            this.config.secondaryLevels[1] = 60;
            this.config.secondaryLevels[2] = 80;
            this.config.secondaryLevels[3] = 100;

            this.config.secondaryRateCount = 4;
            this.config.secondaryRates[0] = 1600;
            this.config.secondaryRates[1] = 2500;
            this.config.secondaryRates[2] = 3200;
            this.config.secondaryRates[3] = 4000;

            this.config.secondaryRateBlock = 8;
            this.config.secondaryRateScale = 2.5f;

            this.config.secondaryOffsetCount = 1;
            this.config.secondaryOffsets[0] = 0;

            this.config.shadeCount = 3;
            this.config.shades[0] = 255;
            this.config.shades[1] = 128;
            this.config.shades[2] = 64;
        } else {
            this.params.sampleRate = 0.0f;
            this.params.scale = 1.3962634f;
            this.params.enabled = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.bands[0] = 512;
            this.params.bands[1] = 512;
            this.params.bands[2] = 512;
            this.params.bands[3] = 512;
            this.params.thresholds[0] = 90;
            this.params.thresholds[1] = 130;
            this.params.thresholds[2] = 160;
            this.params.thresholds[3] = 200;

            int lookup[] = new int[256];
            for (int k = 0; k < lookup.length; k++) {
                lookup[k] = Lut.table[4 * 256 + k] * 256;
            }
            this.params.lookup = lookup;

            this.params.clockRate = 40000000;
            this.params.steps[0] = 9;
            this.params.steps[1] = 13;
            this.params.steps[2] = 16;
            this.params.steps[3] = 20;

            this.filter.order = 1;
            this.filter.channels = 1;
            this.filter.gainsA[0][0] = 40.0f;
            this.filter.gainsA[1][0] = 60.0f;
            this.filter.gainsA[2][0] = 80.0f;
            this.filter.gainsA[3][0] = 100.0f;

            this.filter.gainsB[0][0] = 40.0f;
            this.filter.gainsB[1][0] = 60.0f;
            this.filter.gainsB[2][0] = 80.0f;
            this.filter.gainsB[3][0] = 100.0f;

            this.filter.steps = 1;
            this.filter.offsets[0] = 0;
            this.filter.lowCut = 2.2f;
            this.filter.highCut = 3.6f;

            this.config.levelCount = 4;
            this.config.levels[0] = 40.0f;
            this.config.levels[1] = 60.0f;
            this.config.levels[2] = 80.0f;
            this.config.levels[3] = 100.0f;

            this.config.stepSize = 20;
            this.config.blockSize = 16;
            // Multiplying first keeps precision: 512 * 2 / 5 = 204.
            this.config.limit = this.params.height * 2 / 5;
            this.config.spanOffset = 16;
            // With span 48, the default positions become 64 - 24 - 1 = 39 and 64 + 24 - 1 = 87.
            this.config.span = 48;

            this.config.rateCount = 4;
            this.config.rates[0] = 2000;
            this.config.rates[1] = 2500;
            this.config.rates[2] = 3200;
            this.config.rates[3] = 4000;

            this.config.rateScale = 2.5f;
            this.config.rateBlock = 16;

            this.config.offsetCount = 1;
            this.config.offsets[0] = 0;

            this.config.secondaryEnabled = true;
            this.config.secondaryLevelCount = 4;
            this.config.secondaryLevels[0] = 40;
            this.config.secondaryLevels[1] = 60;
            this.config.secondaryLevels[2] = 80;
            this.config.secondaryLevels[3] = 100;

            // Economy mode uses eight secondary rates; the other mode uses four.
            this.config.secondaryRateCount = 8;
            this.config.secondaryRates[0] = 2000;
            this.config.secondaryRates[1] = 2500;
            this.config.secondaryRates[2] = 3200;
            this.config.secondaryRates[3] = 4000;
            this.config.secondaryRates[4] = 6000;
            this.config.secondaryRates[5] = 8000;
            this.config.secondaryRates[6] = 2500;
            this.config.secondaryRates[7] = 4000;

            this.config.secondaryRateBlock = 8;
            this.config.secondaryRateScale = 2.5f;

            this.config.secondaryOffsetCount = 1;
            this.config.secondaryOffsets[0] = 0;

            this.config.shadeCount = 3;
            this.config.shades[0] = 255;
            this.config.shades[1] = 128;
            this.config.shades[2] = 64;
        }
        this.config.configured = true;
        // Re-applied so the stored-or-default positions follow the span of the selected mode.
        applyPrintSettings();
    }

    /**
     * Each position is read from the settings store. When nothing is stored, the defaults centre
     * the span on width / 2, so config.span must already be set for the current mode.
     */
    @Override
    public
    void applyPrintSettings() {
        super.applyPrintSettings();

        setHeaderHeight(40);
        setCentered(true);
        {
            SettingsStore store = SettingsStore.getInstance(null);
            basePos = store.getInt(getFirstLabel(), params.width / 2 - config.span / 2 - 1);
            lowPos = store.getInt(getSecondLabel(), params.width / 2 + config.span / 2 - 1);
            midPos = store.getInt(getValueLabel(), params.width / 2);
        }
    }

    @Override
    public
    CodecState createPrintConfig() {
        // The codec layout follows the economy mode at the moment of the call. Economy mode uses
        // three channels, length 1 and setEnabled(true, 48). Otherwise two channels are used and
        // the remaining fields keep their defaults.
        if (economyMode) {
            CodecState ss = new CodecState();
            ss.mode = 2;
            ss.channels = 3;
            ss.length = 1;
            ss.setEnabled(true, 48);
            return ss;
        } else {
            CodecState ss = new CodecState();
            ss.mode = 2;
            ss.channels = 2;
            return ss;
        }
    }

    @Override
    public
    CameraSessionBase createJob() {
        // Each call builds a new job, and its codec is fixed by the mode at creation time.
        PacSpeedLimits base = new PacSpeedLimits();
        base.owner = this;
        base.modeIndex = getModeIndex();
        base.settings = createRaster();
        base.extra = null;
        base.codec = createPrintConfig();
        base.source = new DynamicSource();
        return base;
    }

    @Override
    public
    Coordinates createCurve() {
        // This profile provides no curve.
        return null;
    }

    @Override
    public
    int getModeIndex() {
        // Economy mode is index 0 and normal mode is index 1.
        return economyMode ? 0 : 1;
    }

    @Override
    public
    int getMaxSpeed(int mode, boolean buffered) {
        // Both indices from getModeIndex give 66; any other mode gives 125. The buffered argument
        // is not used.
        if (mode == 0 || mode == 1)
            return 66;
        else
            return 125;
    }
}
