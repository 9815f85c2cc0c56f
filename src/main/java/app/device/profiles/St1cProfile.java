package app.device.profiles;

public class St1cProfile extends ProfileBase {
    public St1cProfile(String name) {
        super(name);
        // Any other name returns here with only the superclass state and gets no model name,
        // parameters or defaults.
        if (!name.startsWith("ST-1C ")) {
            return;
        }
        setModelName("WTP");
        this.params.range = 100000.0f;
        this.params.angle = Codec.toFixed(38.4f);
        this.params.mirror = true;
        this.params.width = 128;
        this.params.height = 512;
        int[] lengths = this.params.scanLengths;
        lengths[0] = 502;
        lengths[1] = 502;
        lengths[2] = 502;
        lengths[3] = 502;
        int[] thresh = this.params.thresholds;
        thresh[0] = 20;
        thresh[1] = 40;
        thresh[2] = 60;
        thresh[3] = 100;
        this.params.clock = 4.0E7f;
        int[] delays = this.params.delays;
        delays[0] = 2;
        delays[1] = 4;
        delays[2] = 6;
        delays[3] = 10;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = Tables.values[1024 + i] << 8;
        }
        this.params.lut = lut;
        this.exposureConfig.type = 0;
        // A count of 2 fills two columns in each exposure table row.
        this.exposureConfig.count = 2;
        float[][] expHigh = this.exposureConfig.highTable;
        expHigh[0][0] = 6.0f;
        expHigh[0][1] = 15.0f;
        expHigh[1][0] = 9.0f;
        expHigh[1][1] = 20.0f;
        expHigh[2][0] = 12.0f;
        expHigh[2][1] = 25.0f;
        expHigh[3][0] = 15.0f;
        expHigh[3][1] = 30.0f;
        float[][] expLow = this.exposureConfig.lowTable;
        expLow[0][0] = 4.0f;
        expLow[0][1] = 9.0f;
        expLow[1][0] = 9.0f;
        expLow[1][1] = 15.0f;
        expLow[2][0] = 9.0f;
        expLow[2][1] = 20.0f;
        expLow[3][0] = 12.0f;
        expLow[3][1] = 25.0f;
        this.exposureConfig.attack = 7.5f;
        this.exposureConfig.release = 10.0f;
        this.meterConfig.stages = 4;
        float[] levels = this.meterConfig.levels;
        levels[0] = 6.0f;
        levels[1] = 12.0f;
        levels[2] = 20.0f;
        levels[3] = 25.0f;
        this.meterConfig.window = 10;
        this.meterConfig.step = 16;
        Config config = this.meterConfig;
        // 512 / 2 gives a limit of 256.
        config.limit = this.params.height / 2;
        this.meterConfig.divisions = 4;
        int[] freqs = this.meterConfig.frequencies;
        freqs[0] = 1250;
        freqs[1] = 2000;
        freqs[2] = 3200;
        freqs[3] = 4000;
        this.meterConfig.ratio = 6.6666665f;
        this.meterConfig.samples = 16;
        // An order of 5 matches the five offsets written below, at indexes 0 to 4.
        this.meterConfig.order = 5;
        int[] offsets = this.meterConfig.offsets;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = 12;
        offsets[3] = -7;
        offsets[4] = -12;
        this.meterConfig.passes = 4;
        int[] boundsLow = this.meterConfig.boundsLow;
        boundsLow[0] = 6;
        boundsLow[1] = 12;
        boundsLow[2] = 20;
        boundsLow[3] = 25;
        this.meterConfig.rounds = 4;
        int[] boundsHigh = this.meterConfig.boundsHigh;
        boundsHigh[0] = 1250;
        boundsHigh[1] = 2000;
        boundsHigh[2] = 3200;
        boundsHigh[3] = 4000;
        this.meterConfig.taps = 8;
        this.meterConfig.gamma = 6.6666665f;
        // A phase of 5 likewise matches the five shifts written below.
        this.meterConfig.phase = 5;
        int[] shifts = this.meterConfig.shifts;
        shifts[0] = 0;
        shifts[1] = 7;
        shifts[2] = 12;
        shifts[3] = -7;
        shifts[4] = -12;
        this.meterConfig.mask = 3;
        int[] weights = this.meterConfig.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.meterConfig.enabled = true;
        this.meterConfig.invert = true;
        // The timeout and active state are set after applyDefaults, so they are the last values
        // written.
        super.applyDefaults();
        setTimeout(40);
        setActive(true);
    }

    @Override
    public CodecState createOutput() {
        CodecState state = new CodecState();
        state.mode = 2;
        return state;
    }

    @Override
    public Coordinates createProjection() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = angleAt(i);
        }
        int width = this.params.width;
        int height = this.params.height;
        DualChannelEncoder encoder = new DualChannelEncoder();
        encoder.columns = height;
        // Both codecs get the same height and the same four angles from angleAt and differ only in
        // their row counts, 48 and 80.
        encoder.firstRows = 48;
        encoder.secondRows = 80;
        encoder.firstCodec = new Coordinates();
        encoder.firstCodec.configure(encoder.firstRows, height, 0.3f, 0.12217305f, angles);
        encoder.secondCodec = new Coordinates();
        encoder.secondCodec.configure(encoder.secondRows, height, 0.3f, 0.12217305f, angles);
        return encoder;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }
}
