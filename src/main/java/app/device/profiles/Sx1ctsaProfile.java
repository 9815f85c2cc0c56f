/*
 * For names starting with "SX-1CTSA ", the constructor writes the false parameter set and then
 * calls the overridden applyDefaults. standardMode is read at call time by createCodecState,
 * createCoordinates, getSessionMode and isStandardMode, so their results follow the last applyMode
 * call, and the sets switch only through applyMode. copy rebuilds the profile from spec and
 * replays applyMode, so the duplicate holds the same set and flag. The constructor, once past its
 * name check, and applyMode both end with ranges.active false and then the defaults with delay 40
 * and flag false.
 */
package app.device.profiles;

/**
 * Holds two parameter sets chosen by a boolean mode. applyMode rewrites every parameter for the
 * chosen set, and several factory methods branch on the same flag.
 */
public class Sx1ctsaProfile extends BaseProfile {
    public Sx1ctsaProfile(String name) {
        super(name);
        // Any other name returns here: no parameters are set, the prefix is not set, and
        // applyDefaults is not called.
        if (!name.startsWith("SX-1CTSA ")) {
            return;
        }
        setPrefix("WAP");
        this.settings.exposure = 60.0f;
        this.settings.apertureAngle = 1.0471976f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        int[] lengths = this.settings.curve;
        lengths[0] = 512;
        lengths[1] = 512;
        lengths[2] = 512;
        lengths[3] = 512;
        int[] thresh = this.settings.thresholds;
        thresh[0] = 90;
        thresh[1] = 160;
        thresh[2] = 220;
        thresh[3] = 305;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = Tables.curves[1024 + i] << 8;
        }
        this.settings.table = lut;
        this.settings.scale = 4.0E7f;
        int[] delays = this.settings.divisors;
        delays[0] = 9;
        delays[1] = 16;
        delays[2] = 22;
        delays[3] = 31;
        this.gains.mode = 1;
        this.gains.order = 1;
        float[][] expHigh = this.gains.bands;
        expHigh[0][0] = 40.0f;
        expHigh[1][0] = 60.0f;
        expHigh[2][0] = 80.0f;
        expHigh[3][0] = 100.0f;
        float[][] expLow = this.gains.rangesB;
        expLow[0][0] = 40.0f;
        expLow[1][0] = 60.0f;
        expLow[2][0] = 80.0f;
        expLow[3][0] = 100.0f;
        // Three offsets, 0, -7 and 7, are written to match gains.count = 3.
        this.gains.count = 3;
        this.gains.offsets[0] = 0;
        this.gains.offsets[1] = -7;
        this.gains.offsets[2] = 7;
        this.gains.attack = 3.2f;
        this.gains.release = 5.0f;
        this.ranges.stageCount = 4;
        float[] levels = this.ranges.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        // attack is 20 here, against 10 in MtcProfile and St1cProfile.
        this.ranges.attack = 20;
        this.ranges.blockSize = 16;
        ProfileBase.Config config = this.ranges;
        // Integer arithmetic: 512 * 2 = 1024, and 1024 / 5 gives 204.
        config.span = (this.settings.height * 2) / 5;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        int[] freqs = this.ranges.frequencies;
        freqs[0] = 1250;
        freqs[1] = 1600;
        freqs[2] = 2000;
        freqs[3] = 2500;
        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
        // ranges.enabled is false here and in both applyMode branches.
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        int[] boundsLow = this.ranges.thresholds;
        boundsLow[0] = 40;
        boundsLow[1] = 60;
        boundsLow[2] = 80;
        boundsLow[3] = 100;
        this.ranges.pwPrfCount = 4;
        int[] boundsHigh = this.ranges.bands;
        boundsHigh[0] = 1250;
        boundsHigh[1] = 1600;
        boundsHigh[2] = 2000;
        boundsHigh[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;
        // Mode 1 goes with one offsetsB entry, just as order 1 above goes with one offsets entry.
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        int[] weights = this.ranges.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.ranges.active = false;
        synchronized (this) {}
        // Virtual dispatch runs the override below, so the base defaults are followed by delay 40
        // and flag false; this call comes only after every field above has been set.
        applyDefaults();
    }

    @Override
    public ScanlineTransform createTransform() {
        // Neither mode has a transform, so callers always receive null.
        return null;
    }

    @Override
    public CodecState createCodecState() {
        // When standardMode is true, the state has three channels and gets setEnabled(true, 24);
        // when it is false, the state has two channels.
        if (this.standardMode) {
            CodecState state = new CodecState();
            state.mode = 2;
            state.channelCount = 3;
            state.mode = 1;
            // Only the standard branch calls setEnabled; the false branch leaves that state
            // untouched.
            state.setEnabled(true, 24);
            return state;
        }
        CodecState state = new CodecState();
        state.mode = 2;
        state.channelCount = 2;
        return state;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // This does not depend on mode: width is 128 in both sets, so the buffer is always 128 by
        // 32.
        return new FrameBuffer(this.settings.width, 32);
    }

    @Override
    public Coordinates createCoordinates() {
        // Coordinates exist only in the false mode; standard mode returns null, so callers must
        // allow for that.
        if (this.standardMode) {
            return null;
        }
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            // The angles come from getDistance(0) to getDistance(3) and are read at call time.
            angles[i] = getDistance(i);
        }
        int width = this.settings.width;
        int height = this.settings.height;
        Coordinates projection = new Coordinates();
        // The range 60 and the angle match settings.exposure and settings.apertureAngle from the false set but
        // are passed as literals. A change to those parameters must also be copied here.
        projection.configure(width, height, 60.0d, 1.0471975511965976d, 0.12217304763960307d, angles);
        return projection;
    }

    @Override
    public boolean supportsColor() {
        return true;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return this.standardMode ? 0 : 1;
    }

    @Override
    public void applyMode(boolean mode) {
        // The flag is stored first, and it later decides createCodecState, createCoordinates and
        // getSessionMode.
        this.standardMode = mode;
        // This branch repeats the constructor's values field for field. A change to one must be
        // copied to the other, or applyMode(false) and duplicate would no longer match a freshly
        // built profile.
        if (!mode) {
            this.settings.exposure = 60.0f;
            this.settings.apertureAngle = 1.0471976f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            int[] lengths = this.settings.curve;
            lengths[0] = 512;
            lengths[1] = 512;
            lengths[2] = 512;
            lengths[3] = 512;
            int[] thresh = this.settings.thresholds;
            thresh[0] = 90;
            thresh[1] = 160;
            thresh[2] = 220;
            thresh[3] = 305;
            // A new table array is built on each call; the old one is not reused.
            int[] lut = new int[256];
            for (int i = 0; i < 256; i++) {
                lut[i] = Tables.curves[1024 + i] << 8;
            }
            this.settings.table = lut;
            this.settings.scale = 4.0E7f;
            int[] delays = this.settings.divisors;
            delays[0] = 9;
            delays[1] = 16;
            delays[2] = 22;
            delays[3] = 31;
            this.gains.mode = 1;
            this.gains.order = 1;
            float[][] expHigh = this.gains.bands;
            expHigh[0][0] = 40.0f;
            expHigh[1][0] = 60.0f;
            expHigh[2][0] = 80.0f;
            expHigh[3][0] = 100.0f;
            float[][] expLow = this.gains.rangesB;
            expLow[0][0] = 40.0f;
            expLow[1][0] = 60.0f;
            expLow[2][0] = 80.0f;
            expLow[3][0] = 100.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            this.gains.offsets[2] = 7;
            this.gains.attack = 3.2f;
            this.gains.release = 5.0f;
            this.ranges.stageCount = 4;
            float[] levels = this.ranges.levels;
            levels[0] = 40.0f;
            levels[1] = 60.0f;
            levels[2] = 80.0f;
            levels[3] = 100.0f;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            ProfileBase.Config config = this.ranges;
            // The span is 204 here as in the standard set, because height is 512 in both.
            config.span = (this.settings.height * 2) / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            int[] freqs = this.ranges.frequencies;
            freqs[0] = 1250;
            freqs[1] = 1600;
            freqs[2] = 2000;
            freqs[3] = 2500;
            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            int[] boundsLow = this.ranges.thresholds;
            boundsLow[0] = 40;
            boundsLow[1] = 60;
            boundsLow[2] = 80;
            boundsLow[3] = 100;
            this.ranges.pwPrfCount = 4;
            int[] boundsHigh = this.ranges.bands;
            boundsHigh[0] = 1250;
            boundsHigh[1] = 1600;
            boundsHigh[2] = 2000;
            boundsHigh[3] = 2500;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            int[] weights = this.ranges.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
        } else {
            // The standard set keeps from the false set the 128 by 512 size, the lookup table, the
            // gain count, offsets, attack and release, and the range layout. It changes exposure
            // to 0, the aperture angle, the thresholds, the divisors, the gain and level values,
            // and the frequency bands.
            this.settings.exposure = 0.0f;
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            int[] lengths2 = this.settings.curve;
            lengths2[0] = 512;
            lengths2[1] = 512;
            lengths2[2] = 512;
            lengths2[3] = 512;
            int[] thresh2 = this.settings.thresholds;
            thresh2[0] = 90;
            thresh2[1] = 120;
            thresh2[2] = 140;
            thresh2[3] = 160;
            int[] lut2 = new int[256];
            for (int i2 = 0; i2 < 256; i2++) {
                lut2[i2] = Tables.curves[1024 + i2] << 8;
            }
            this.settings.table = lut2;
            this.settings.scale = 4.0E7f;
            int[] delays2 = this.settings.divisors;
            delays2[0] = 9;
            delays2[1] = 12;
            delays2[2] = 14;
            delays2[3] = 16;
            this.gains.mode = 1;
            this.gains.order = 1;
            float[][] expHigh2 = this.gains.bands;
            // Gain rows come in pairs: rows 0 and 1 are 50 and rows 2 and 3 are 80. The same
            // values repeat in rangesB, levels and ranges.thresholds.
            expHigh2[0][0] = 50.0f;
            expHigh2[1][0] = 50.0f;
            expHigh2[2][0] = 80.0f;
            expHigh2[3][0] = 80.0f;
            float[][] expLow2 = this.gains.rangesB;
            expLow2[0][0] = 50.0f;
            expLow2[1][0] = 50.0f;
            expLow2[2][0] = 80.0f;
            expLow2[3][0] = 80.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            // The gain offsets 0, -7 and 7 are the same in both sets.
            this.gains.offsets[2] = 7;
            this.gains.attack = 3.2f;
            this.gains.release = 5.0f;
            this.ranges.stageCount = 4;
            float[] levels2 = this.ranges.levels;
            levels2[0] = 50.0f;
            levels2[1] = 50.0f;
            levels2[2] = 80.0f;
            levels2[3] = 80.0f;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            ProfileBase.Config config2 = this.ranges;
            config2.span = (this.settings.height * 2) / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            int[] freqs2 = this.ranges.frequencies;
            // Frequencies here run from 2500 to 5000, against 1250 to 2500 in the false set.
            freqs2[0] = 2500;
            freqs2[1] = 3200;
            freqs2[2] = 4000;
            freqs2[3] = 5000;
            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            // enabled stays false in the standard set too, so neither mode turns ranges on, unlike
            // St1cProfile.
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            int[] boundsLow2 = this.ranges.thresholds;
            boundsLow2[0] = 50;
            boundsLow2[1] = 50;
            boundsLow2[2] = 80;
            boundsLow2[3] = 80;
            this.ranges.pwPrfCount = 4;
            int[] boundsHigh2 = this.ranges.bands;
            // In the false set bands equals frequencies, but here bands run from 2000 to 4000 and
            // trail frequencies by one index: bands[1] = 2500 = freqs[0] and bands[3] = 4000 =
            // freqs[2].
            boundsHigh2[0] = 2000;
            boundsHigh2[1] = 2500;
            boundsHigh2[2] = 3200;
            boundsHigh2[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            int[] weights2 = this.ranges.weights;
            weights2[0] = 255;
            weights2[1] = 128;
            weights2[2] = 64;
        }
        // This runs after either branch, so invert is always false once applyMode returns.
        // applyDefaults then reapplies the timeout of 40 and the inactive state.
        this.ranges.active = false;
        applyDefaults();
    }

    @Override
    public ProfileBase copy() {
        // If spec fails the constructor's prefix check, setPrefix is skipped, but applyMode below
        // still writes a full set and calls applyDefaults.
        Sx1ctsaProfile dup = new Sx1ctsaProfile(this.spec);
        // applyMode rewrites every parameter for either mode, so the copy matches the source even
        // though the constructor only fills the false set.
        dup.applyMode(this.standardMode);
        return dup;
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }

    @Override
    public boolean isStandardMode() {
        // True exactly when getSessionMode reports 0.
        return this.standardMode;
    }

    @Override
    public void applyDefaults() {
        // super.applyDefaults runs first, so the delay and flag set after it are the final values.
        super.applyDefaults();
        // setDelay(40) and setFlag(false) are the same pair that MtcProfile calls inline after its
        // base defaults.
        setDelay(40);
        setFlag(false);
    }
}
