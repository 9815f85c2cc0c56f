package app.device.profiles;

/**
 * Profile for "WEP". Live view is off, and the pipeline is built here directly instead of through
 * the base class.
 */
public class WepConfig extends BaseProfile2 {
    public WepConfig(String version) {
        super(version);
        setName("WEP");
        params.limit = 13f;
        // 70 degrees in radians, about 1.2217.
        params.angle = 70 * (float)(Math.PI / 180);
        params.enabled = false;

        params.width = 160;
        params.height = 512;

        params.gains[0] = 512;
        params.gains[1] = 512;
        params.gains[2] = 512;
        params.gains[3] = 512;

        params.thresholds[0] = 30;
        params.thresholds[1] = 50;
        params.thresholds[2] = 70;
        params.thresholds[3] = 90;

        params.scale = 40000000;

        params.steps[0] = 3;
        params.steps[1] = 5;
        params.steps[2] = 7;
        params.steps[3] = 9;

        // Each entry is the table value at 1024 + i times 256, so table indexes 1024 to 1279 are
        // read.
        params.lut = new int[256];
        for (int i = 0; i < 256; i ++) {
            params.lut[i] = 256 * (Tables.values[1024 + i]);
        }

        filter.kind = 1;
        // Order 1 matches the single coefficient column [i][0] filled below.
        filter.order = 1;

        filter.lowCoeffs[0][0] = 12;
        filter.lowCoeffs[1][0] = 20;
        filter.lowCoeffs[2][0] = 30;
        filter.lowCoeffs[3][0] = 40;

        filter.highCoeffs[0][0] = 12;
        filter.highCoeffs[1][0] = 20;
        filter.highCoeffs[2][0] = 30;
        filter.highCoeffs[3][0] = 40;

        filter.lowCutoff = 8;
        filter.highCutoff = 11;

        // count matches the number of offsets filled in: one, offset 0.
        filter.count = 1;
        filter.offsets[0] = 0;

        config.count = 4;
        config.angles[0] = 12;
        config.angles[1] = 20;
        config.angles[2] = 30;
        config.angles[3] = 40;

        config.dim1 = 20;
        config.dim2 = 16;
        // Integer division: 512 / 3 = 170.
        config.sampleCount = params.height / 3;
        config.dim3 = 16;
        config.dim4 = 64;
        config.group = 4;
        config.freqs[0] = 1250;
        config.freqs[1] = 2000;
        config.freqs[2] = 3200;
        config.freqs[3] = 4000;
        config.rate = 20.0f / 3.0f;
        config.dim5 = 16;
        // mode 1 matches the one entry set in config.offsets; modeB and offsetsB follow the same
        // rule.
        config.mode = 1;
        config.offsets[0] = 0;
        config.levels = 4;
        config.levelAngles[0] = 12;
        config.levelAngles[1] = 20;
        config.levelAngles[2] = 30;
        config.levelAngles[3] = 40;
        config.levelCount = 4;
        config.freqsB[0] = 1250;
        config.freqsB[1] = 2000;
        config.freqsB[2] = 3200;
        config.freqsB[3] = 4000;
        config.dimB = 8;
        config.rateB = 20.0f / 3.0f;
        config.modeB = 1;
        config.offsetsB[0] = 0;
        config.groupB = 3;
        config.weights[0] = 255;
        config.weights[1] = 128;
        config.weights[2] = 64;
        config.enabled = false;
        config.flag = false;

        synchronized (this) {
        }

        // Called only after every params, filter and config field above is assigned.
        super.setupViews();
        setSampleRate(40);
        setLive(false);
    }

    @Override
    public CodecState createOptions() {
        CodecState options = new CodecState();
        options.mode = 2;
        options.active = false;
        return options;
    }

    @Override
    public CameraSessionBase createPipeline() {
        PaSettingsHandler pl = new PaSettingsHandler();

        pl.owner = this;
        // createBuffer and createOptions return new objects, so each pipeline gets its own buffer
        // and state.
        pl.buffer = createBuffer();
        pl.overlay = null;
        pl.state = createOptions();
        pl.window = new ScanlineTransform();
        pl.startIndex = 0;

        // Half the width: 160 / 2 = 80.
        pl.setFrameSize(params.width / 2);
        pl.paEnabled = true;
        pl.width = params.width;
        pl.depth = 32;

        return pl;
    }

    @Override
    public ScanBuffer createBuffer() {
        return new ScanBuffer(params.width, 32, 1);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getChannelCount() {
        return 0;
    }

    @Override
    public int maxLevel(int depth, boolean test) {
        // Depths 0 and 1 cap at 100. Every other depth, negative ones included, caps at 153.
        if (depth != 0 && depth != 1)
            return 153;
        return 100;
    }
}
