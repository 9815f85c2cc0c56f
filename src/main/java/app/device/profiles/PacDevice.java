/*
 * Defines the PA-3C profile, which switches between two parameter sets through applyMode. Compared
 * with applyMode(false), applyMode(true) changes thresholds, divisors, ranges timing and depth,
 * the frequencies and the band count. applyMode stores its flag in standardMode and ends with
 * applyDefaults, which derives the default stored positions from width and ranges.maxDepth.
 * standardMode then steers getSessionMode, createCodecState and the speed limits of the
 * PacSpeedLimits session that createSession links back to this device.
 */
package app.device.profiles;

/**
 * Specific definitions for the PA-3C class
 */
public
class PacDevice extends BaseMode {
    /**
     * The session type built by createSession; its owner must be a PacDevice, because
     * getSpeedLimit casts it.
     */
    public static
    class PacSpeedLimits extends PaSettingsHandler {
        @Override
        public
        int getSpeedLimit() {
            // standardMode is read on every call, so a later applyMode changes the limits of a
            // session that already exists.
            PacDevice device = (PacDevice) owner;
            int step = getSpeedStep();
            // With standardMode true, steps 4 to 7 map to 6000, 8000, 10000 and 20000, so step 5
            // gives 8000. Any other step, or standardMode false, falls through to getBaseSpeed.
            if (device.standardMode) {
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
    ProfileBase copy() {
        // The copy carries over only the name and the economy mode. applyMode then rewrites
        // all profile fields and re-applies print settings for that mode.
        PacDevice device = new PacDevice(spec);
        // When spec starts with "PA-3C ", the constructor has already run applyDefaults, so the
        // copy runs it twice. For any other name applyMode still fills every field, but no prefix
        // is set.
        device.applyMode(standardMode);
        return device;
    }

    public
    PacDevice(String deviceName) {
        super(deviceName);
        // Names without this prefix keep only BaseMode's initial values: no prefix, none of the
        // settings below and no applyDefaults call.
        if (!deviceName.startsWith("PA-3C "))
            return;
        setPrefix("PAC");

        // These values repeat the non-economy branch of applyMode; keep the two in step.
        this.settings.exposure = 0.0f;
        this.settings.apertureAngle = 1.3962634f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 160;
        this.settings.thresholds[2] = 200;
        this.settings.thresholds[3] = 240;

        // 4 * 256 + k reads indices 1024 to 1279, the same block of Tables.curves that the EQC and
        // SL-5H profiles use.
        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            lookup[k] = Tables.curves[4 * 256 + k] * 256;
        }
        this.settings.table = lookup;

        this.settings.scale = 40000000;
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 16;
        this.settings.divisors[2] = 20;
        this.settings.divisors[3] = 24;

        this.gains.mode = 1;
        this.gains.order = 1;
        this.gains.bands[0][0] = 40.0f;
        this.gains.bands[1][0] = 60.0f;
        this.gains.bands[2][0] = 80.0f;
        this.gains.bands[3][0] = 100.0f;

        this.gains.rangesB[0][0] = 40.0f;
        this.gains.rangesB[1][0] = 60.0f;
        this.gains.rangesB[2][0] = 80.0f;
        this.gains.rangesB[3][0] = 100.0f;

        this.gains.count = 1;
        this.gains.offsets[0] = 0;
        this.gains.attack = 2.2f;
        this.gains.release = 3.6f;

        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 40.0f;
        this.ranges.levels[1] = 60.0f;
        this.ranges.levels[2] = 80.0f;
        this.ranges.levels[3] = 100.0f;

        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // Integer division: 512 / 3 = 170.
        this.ranges.span = this.settings.height / 3;
        this.ranges.alignment = 16;
        // span sets the default positions in applyDefaults: 128 / 2 - 54 / 2 - 1 = 36 and 64
        // + 27 - 1 = 90.
        this.ranges.maxDepth = 54;

        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1000;
        this.ranges.frequencies[1] = 1250;
        this.ranges.frequencies[2] = 1600;
        this.ranges.frequencies[3] = 2000;

        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;

        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;

        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 40;
        this.ranges.thresholds[1] = 60;
        this.ranges.thresholds[2] = 80;
        this.ranges.thresholds[3] = 100;

        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1600;
        this.ranges.bands[1] = 2500;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;

        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;

        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;

        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;

        this.ranges.active = true;

        synchronized (this) {}
        // Called last, because the default positions depend on ranges.maxDepth.
        applyDefaults();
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
     * This constructor does no setup, so the fields keep BaseMode's values unless applyMode is
     * called later.
     */
    public
    PacDevice() {
    }

    @Override
    public
    void applyMode(boolean eco) {
        // The flag is stored before either branch runs, so getSessionMode, createCodecState and
        // PacSpeedLimits all see the new mode.
        standardMode = eco;

        if (!eco) {
            this.settings.exposure = 0.0f;
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 160;
            this.settings.thresholds[2] = 200;
            this.settings.thresholds[3] = 240;

            int lookup[] = new int[256];
            for (int k = 0; k < lookup.length; k++) {
                lookup[k] = Tables.curves[4 * 256 + k] * 256;
            }
            this.settings.table = lookup;

            this.settings.scale = 40000000;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 16;
            this.settings.divisors[2] = 20;
            this.settings.divisors[3] = 24;

            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40.0f;
            this.gains.bands[1][0] = 60.0f;
            this.gains.bands[2][0] = 80.0f;
            this.gains.bands[3][0] = 100.0f;

            this.gains.rangesB[0][0] = 40.0f;
            this.gains.rangesB[1][0] = 60.0f;
            this.gains.rangesB[2][0] = 80.0f;
            this.gains.rangesB[3][0] = 100.0f;

            this.gains.count = 1;
            this.gains.offsets[0] = 0;
            this.gains.attack = 2.2f;
            this.gains.release = 3.6f;

            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40.0f;
            this.ranges.levels[1] = 60.0f;
            this.ranges.levels[2] = 80.0f;
            this.ranges.levels[3] = 100.0f;

            this.ranges.attack = 10;
            this.ranges.blockSize = 16;
            this.ranges.span = this.settings.height / 3;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 54;

            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1000;
            this.ranges.frequencies[1] = 1250;
            this.ranges.frequencies[2] = 1600;
            this.ranges.frequencies[3] = 2000;

            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;

            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;

            this.ranges.enabled = true;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;

            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 1600;
            this.ranges.bands[1] = 2500;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;

            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;

            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;

            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        } else {
            this.settings.exposure = 0.0f;
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 130;
            this.settings.thresholds[2] = 160;
            this.settings.thresholds[3] = 200;

            int lookup[] = new int[256];
            for (int k = 0; k < lookup.length; k++) {
                lookup[k] = Tables.curves[4 * 256 + k] * 256;
            }
            this.settings.table = lookup;

            this.settings.scale = 40000000;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 13;
            this.settings.divisors[2] = 16;
            this.settings.divisors[3] = 20;

            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40.0f;
            this.gains.bands[1][0] = 60.0f;
            this.gains.bands[2][0] = 80.0f;
            this.gains.bands[3][0] = 100.0f;

            this.gains.rangesB[0][0] = 40.0f;
            this.gains.rangesB[1][0] = 60.0f;
            this.gains.rangesB[2][0] = 80.0f;
            this.gains.rangesB[3][0] = 100.0f;

            this.gains.count = 1;
            this.gains.offsets[0] = 0;
            this.gains.attack = 2.2f;
            this.gains.release = 3.6f;

            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40.0f;
            this.ranges.levels[1] = 60.0f;
            this.ranges.levels[2] = 80.0f;
            this.ranges.levels[3] = 100.0f;

            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            // The multiplication comes first: 1024 / 5 = 204, whereas the other branch's 512 / 3
            // gives 170.
            this.ranges.span = this.settings.height * 2 / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 48;

            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 2000;
            this.ranges.frequencies[1] = 2500;
            this.ranges.frequencies[2] = 3200;
            this.ranges.frequencies[3] = 4000;

            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;

            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;

            this.ranges.enabled = true;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;

            // This branch writes eight band entries and the other writes four. applyMode(false)
            // rewrites only bands[0..3] and sets the count to 4, so entries 4 to 7 keep these
            // values.
            this.ranges.pwPrfCount = 8;
            this.ranges.bands[0] = 2000;
            this.ranges.bands[1] = 2500;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.bands[4] = 6000;
            this.ranges.bands[5] = 8000;
            this.ranges.bands[6] = 2500;
            this.ranges.bands[7] = 4000;

            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;

            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;

            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        }
        // Both branches end here: active is set, and applyDefaults recomputes the positions from
        // the maxDepth just written.
        this.ranges.active = true;
        applyDefaults();
    }

    /**
     * Each position is read from the settings store. When nothing is stored, the defaults centre
     * the span on width / 2, so ranges.maxDepth must already be set for the current mode.
     */
    @Override
    public
    void applyDefaults() {
        // super.applyDefaults runs first, and delay, flag and the three positions are then set on
        // top of it.
        super.applyDefaults();

        setDelay(40);
        setFlag(true);
        {
            SettingsStore store = SettingsStore.getInstance(null);
            // Under applyMode(true), maxDepth 48 gives 64 - 24 - 1 = 39 here and 64 + 24 - 1 = 87
            // for the high position. A stored value replaces either default.
            lowLimit = store.getInt(getLowKey(), settings.width / 2 - ranges.maxDepth / 2 - 1);
            highLimit = store.getInt(getHighKey(), settings.width / 2 + ranges.maxDepth / 2 - 1);
            centerValue = store.getInt(getCountKey(), settings.width / 2);
        }
    }

    @Override
    public
    CodecState createCodecState() {
        // standardMode true yields three channels, frame length 1 and setEnabled(true, 48). false
        // yields two channels, with the rest left at CodecState's defaults.
        if (standardMode) {
            CodecState ss = new CodecState();
            ss.mode = 2;
            ss.channelCount = 3;
            ss.frameLength = 1;
            ss.setEnabled(true, 48);
            return ss;
        } else {
            CodecState ss = new CodecState();
            ss.mode = 2;
            ss.channelCount = 2;
            return ss;
        }
    }

    /** Its session is a pipeline session, not BaseMode's ColorSettings. */
    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    public
    CameraSessionBase createSession() {
        // Owner, mode, buffer and codec state are taken from this device when the session is
        // created. coordinates stays null, matching createCoordinates.
        PacSpeedLimits base = new PacSpeedLimits();
        base.owner = this;
        // sessionMode and codecState capture standardMode as it is now, and a later applyMode does
        // not update them; getSpeedLimit, by contrast, reads the flag on each call.
        base.sessionMode = getSessionMode();
        base.meterConfig = createScanBuffer();
        base.coordinates = null;
        base.codecState = createCodecState();
        base.transform = new ScanlineTransform();
        return base;
    }

    @Override
    public
    Coordinates createCoordinates() {
        return null;
    }

    @Override
    public
    int getSessionMode() {
        // true maps to 0 and false to 1.
        return standardMode ? 0 : 1;
    }

    @Override
    public
    int getMaxSpeed(int mode, boolean buffered) {
        // Both indices from getSessionMode give 66; any other mode gives 125. The buffered argument
        // is not used.
        if (mode == 0 || mode == 1)
            return 66;
        else
            return 125;
    }
}
