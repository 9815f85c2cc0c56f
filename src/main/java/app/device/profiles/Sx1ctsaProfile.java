package app.device.profiles;

/**
 * Holds two parameter sets chosen by a boolean mode. setMode rewrites every parameter for the
 * chosen set, and several factory methods branch on the same flag.
 */
public class Sx1ctsaProfile extends BaseProfile {
    public Sx1ctsaProfile(String name) {
        super(name);
        // Any other name returns here without parameters or defaults.
        if (!name.startsWith("SX-1CTSA ")) {
            return;
        }
        setModelName("WAP");
        this.params.range = 60.0f;
        this.params.angle = 1.0471976f;
        this.params.mirror = false;
        this.params.width = 128;
        this.params.height = 512;
        int[] lengths = this.params.scanLengths;
        lengths[0] = 512;
        lengths[1] = 512;
        lengths[2] = 512;
        lengths[3] = 512;
        int[] thresh = this.params.thresholds;
        thresh[0] = 90;
        thresh[1] = 160;
        thresh[2] = 220;
        thresh[3] = 305;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = Tables.values[1024 + i] << 8;
        }
        this.params.lut = lut;
        this.params.clock = 4.0E7f;
        int[] delays = this.params.delays;
        delays[0] = 9;
        delays[1] = 16;
        delays[2] = 22;
        delays[3] = 31;
        this.exposureConfig.type = 1;
        this.exposureConfig.count = 1;
        float[][] expHigh = this.exposureConfig.highTable;
        expHigh[0][0] = 40.0f;
        expHigh[1][0] = 60.0f;
        expHigh[2][0] = 80.0f;
        expHigh[3][0] = 100.0f;
        float[][] expLow = this.exposureConfig.lowTable;
        expLow[0][0] = 40.0f;
        expLow[1][0] = 60.0f;
        expLow[2][0] = 80.0f;
        expLow[3][0] = 100.0f;
        this.exposureConfig.style = 3;
        this.exposureConfig.indexes[0] = 0;
        // Style 3 is set together with three indexes: 0, -7 and 7.
        this.exposureConfig.indexes[1] = -7;
        this.exposureConfig.indexes[2] = 7;
        this.exposureConfig.attack = 3.2f;
        this.exposureConfig.release = 5.0f;
        this.meterConfig.stages = 4;
        float[] levels = this.meterConfig.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        this.meterConfig.window = 20;
        this.meterConfig.step = 16;
        Config config = this.meterConfig;
        // Multiplying first keeps the fraction, so 512 * 2 / 5 gives 204, while 2 / 5 on its own
        // is 0 in integer arithmetic.
        config.limit = (this.params.height * 2) / 5;
        this.meterConfig.depth = 16;
        this.meterConfig.span = 64;
        this.meterConfig.divisions = 4;
        int[] freqs = this.meterConfig.frequencies;
        freqs[0] = 1250;
        freqs[1] = 1600;
        freqs[2] = 2000;
        freqs[3] = 2500;
        this.meterConfig.ratio = 2.5f;
        this.meterConfig.samples = 16;
        this.meterConfig.order = 1;
        this.meterConfig.offsets[0] = 0;
        this.meterConfig.enabled = false;
        this.meterConfig.passes = 4;
        int[] boundsLow = this.meterConfig.boundsLow;
        boundsLow[0] = 40;
        boundsLow[1] = 60;
        boundsLow[2] = 80;
        boundsLow[3] = 100;
        this.meterConfig.rounds = 4;
        int[] boundsHigh = this.meterConfig.boundsHigh;
        boundsHigh[0] = 1250;
        boundsHigh[1] = 1600;
        boundsHigh[2] = 2000;
        boundsHigh[3] = 2500;
        this.meterConfig.taps = 8;
        this.meterConfig.gamma = 2.5f;
        this.meterConfig.phase = 1;
        this.meterConfig.shifts[0] = 0;
        this.meterConfig.mask = 3;
        int[] weights = this.meterConfig.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.meterConfig.invert = false;
        synchronized (this) {}
        // This call dispatches to the override below, so the timeout of 40 and the inactive state
        // come after the superclass defaults.
        applyDefaults();
    }

    @Override
    public DynamicSource createSink() {
        return null;
    }

    @Override
    public CodecState createOutput() {
        // When mode is true the output has three channels and variant 1 and is enabled with 24.
        // Otherwise it has two channels.
        if (this.mode) {
            CodecState state = new CodecState();
            state.mode = 2;
            state.channelCount = 3;
            state.variant = 1;
            state.setEnabled(true, 24);
            return state;
        }
        CodecState state = new CodecState();
        state.mode = 2;
        state.channelCount = 2;
        return state;
    }

    @Override
    public ScanBuffer createRaster() {
        return new FrameBuffer(this.params.width, 32);
    }

    @Override
    public Coordinates createProjection() {
        // Returns null when mode is true, so callers must accept a missing projection.
        if (this.mode) {
            return null;
        }
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = angleAt(i);
        }
        int width = this.params.width;
        int height = this.params.height;
        Coordinates projection = new Coordinates();
        // The range 60 and the angle match params.range and params.angle from the false set but
        // are passed as literals. A change to those parameters must also be copied here.
        projection.configureWithRange(width, height, 60.0d, 1.0471975511965976d, 0.12217304763960307d, angles);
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
    public int getMode() {
        // The mapping is inverted: mode true reports 0 and mode false reports 1.
        return this.mode ? 0 : 1;
    }

    @Override
    public void setMode(boolean mode) {
        this.mode = mode;
        // This branch repeats the constructor's values field for field. A change to one must be
        // copied to the other, or setMode(false) and duplicate would no longer match a freshly
        // built profile.
        if (!mode) {
            this.params.range = 60.0f;
            this.params.angle = 1.0471976f;
            this.params.mirror = false;
            this.params.width = 128;
            this.params.height = 512;
            int[] lengths = this.params.scanLengths;
            lengths[0] = 512;
            lengths[1] = 512;
            lengths[2] = 512;
            lengths[3] = 512;
            int[] thresh = this.params.thresholds;
            thresh[0] = 90;
            thresh[1] = 160;
            thresh[2] = 220;
            thresh[3] = 305;
            int[] lut = new int[256];
            for (int i = 0; i < 256; i++) {
                lut[i] = Tables.values[1024 + i] << 8;
            }
            this.params.lut = lut;
            this.params.clock = 4.0E7f;
            int[] delays = this.params.delays;
            delays[0] = 9;
            delays[1] = 16;
            delays[2] = 22;
            delays[3] = 31;
            this.exposureConfig.type = 1;
            this.exposureConfig.count = 1;
            float[][] expHigh = this.exposureConfig.highTable;
            expHigh[0][0] = 40.0f;
            expHigh[1][0] = 60.0f;
            expHigh[2][0] = 80.0f;
            expHigh[3][0] = 100.0f;
            float[][] expLow = this.exposureConfig.lowTable;
            expLow[0][0] = 40.0f;
            expLow[1][0] = 60.0f;
            expLow[2][0] = 80.0f;
            expLow[3][0] = 100.0f;
            this.exposureConfig.style = 3;
            this.exposureConfig.indexes[0] = 0;
            this.exposureConfig.indexes[1] = -7;
            this.exposureConfig.indexes[2] = 7;
            this.exposureConfig.attack = 3.2f;
            this.exposureConfig.release = 5.0f;
            this.meterConfig.stages = 4;
            float[] levels = this.meterConfig.levels;
            levels[0] = 40.0f;
            levels[1] = 60.0f;
            levels[2] = 80.0f;
            levels[3] = 100.0f;
            this.meterConfig.window = 20;
            this.meterConfig.step = 16;
            Config config = this.meterConfig;
            config.limit = (this.params.height * 2) / 5;
            this.meterConfig.depth = 16;
            this.meterConfig.span = 64;
            this.meterConfig.divisions = 4;
            int[] freqs = this.meterConfig.frequencies;
            freqs[0] = 1250;
            freqs[1] = 1600;
            freqs[2] = 2000;
            freqs[3] = 2500;
            this.meterConfig.ratio = 2.5f;
            this.meterConfig.samples = 16;
            this.meterConfig.order = 1;
            this.meterConfig.offsets[0] = 0;
            this.meterConfig.enabled = false;
            this.meterConfig.passes = 4;
            int[] boundsLow = this.meterConfig.boundsLow;
            boundsLow[0] = 40;
            boundsLow[1] = 60;
            boundsLow[2] = 80;
            boundsLow[3] = 100;
            this.meterConfig.rounds = 4;
            int[] boundsHigh = this.meterConfig.boundsHigh;
            boundsHigh[0] = 1250;
            boundsHigh[1] = 1600;
            boundsHigh[2] = 2000;
            boundsHigh[3] = 2500;
            this.meterConfig.taps = 8;
            this.meterConfig.gamma = 2.5f;
            this.meterConfig.phase = 1;
            this.meterConfig.shifts[0] = 0;
            this.meterConfig.mask = 3;
            int[] weights = this.meterConfig.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
        } else {
            // Width, height, scan lengths, clock, LUT offset, exposure type, style and indexes
            // stay as in the false set. Range (0), angle, thresholds, delays, exposure tables,
            // levels, frequencies and bounds differ.
            this.params.range = 0.0f;
            this.params.angle = 1.3962634f;
            this.params.mirror = false;
            this.params.width = 128;
            this.params.height = 512;
            int[] lengths2 = this.params.scanLengths;
            lengths2[0] = 512;
            lengths2[1] = 512;
            lengths2[2] = 512;
            lengths2[3] = 512;
            int[] thresh2 = this.params.thresholds;
            thresh2[0] = 90;
            thresh2[1] = 120;
            thresh2[2] = 140;
            thresh2[3] = 160;
            int[] lut2 = new int[256];
            for (int i2 = 0; i2 < 256; i2++) {
                lut2[i2] = Tables.values[1024 + i2] << 8;
            }
            this.params.lut = lut2;
            this.params.clock = 4.0E7f;
            int[] delays2 = this.params.delays;
            delays2[0] = 9;
            delays2[1] = 12;
            delays2[2] = 14;
            delays2[3] = 16;
            this.exposureConfig.type = 1;
            this.exposureConfig.count = 1;
            float[][] expHigh2 = this.exposureConfig.highTable;
            expHigh2[0][0] = 50.0f;
            expHigh2[1][0] = 50.0f;
            expHigh2[2][0] = 80.0f;
            expHigh2[3][0] = 80.0f;
            float[][] expLow2 = this.exposureConfig.lowTable;
            expLow2[0][0] = 50.0f;
            expLow2[1][0] = 50.0f;
            expLow2[2][0] = 80.0f;
            expLow2[3][0] = 80.0f;
            this.exposureConfig.style = 3;
            this.exposureConfig.indexes[0] = 0;
            this.exposureConfig.indexes[1] = -7;
            this.exposureConfig.indexes[2] = 7;
            this.exposureConfig.attack = 3.2f;
            this.exposureConfig.release = 5.0f;
            this.meterConfig.stages = 4;
            float[] levels2 = this.meterConfig.levels;
            levels2[0] = 50.0f;
            levels2[1] = 50.0f;
            levels2[2] = 80.0f;
            levels2[3] = 80.0f;
            this.meterConfig.window = 20;
            this.meterConfig.step = 16;
            Config config2 = this.meterConfig;
            config2.limit = (this.params.height * 2) / 5;
            this.meterConfig.depth = 16;
            this.meterConfig.span = 64;
            this.meterConfig.divisions = 4;
            int[] freqs2 = this.meterConfig.frequencies;
            freqs2[0] = 2500;
            freqs2[1] = 3200;
            freqs2[2] = 4000;
            freqs2[3] = 5000;
            this.meterConfig.ratio = 2.5f;
            this.meterConfig.samples = 16;
            this.meterConfig.order = 1;
            this.meterConfig.offsets[0] = 0;
            this.meterConfig.enabled = false;
            this.meterConfig.passes = 4;
            int[] boundsLow2 = this.meterConfig.boundsLow;
            boundsLow2[0] = 50;
            boundsLow2[1] = 50;
            boundsLow2[2] = 80;
            boundsLow2[3] = 80;
            this.meterConfig.rounds = 4;
            int[] boundsHigh2 = this.meterConfig.boundsHigh;
            boundsHigh2[0] = 2000;
            boundsHigh2[1] = 2500;
            boundsHigh2[2] = 3200;
            boundsHigh2[3] = 4000;
            this.meterConfig.taps = 8;
            this.meterConfig.gamma = 2.5f;
            this.meterConfig.phase = 1;
            this.meterConfig.shifts[0] = 0;
            this.meterConfig.mask = 3;
            int[] weights2 = this.meterConfig.weights;
            weights2[0] = 255;
            weights2[1] = 128;
            weights2[2] = 64;
        }
        // This runs after either branch, so invert is always false once setMode returns.
        // applyDefaults then reapplies the timeout of 40 and the inactive state.
        this.meterConfig.invert = false;
        applyDefaults();
    }

    @Override
    public ProfileBase duplicate() {
        Sx1ctsaProfile dup = new Sx1ctsaProfile(this.name);
        // setMode rewrites every parameter for either mode, so the copy matches the source even
        // though the constructor only fills the false set.
        dup.setMode(this.mode);
        return dup;
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }

    @Override
    public boolean isInverted() {
        // True exactly when getMode reports 0.
        return this.mode;
    }

    @Override
    public void applyDefaults() {
        // The superclass defaults run first, so the timeout and inactive state set next are the
        // final values.
        super.applyDefaults();
        setTimeout(40);
        setActive(false);
    }
}
