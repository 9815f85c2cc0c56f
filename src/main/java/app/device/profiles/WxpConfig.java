package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for "WXP", the only one here with two channels, low latency and its own scanline window.
 */
public class WxpConfig extends ProfileBase {
    public WxpConfig(String version) {
        super(version);
        setName("WXP");

        params.limit = 60;
        // 60 degrees in radians, about 1.0472.
        params.angle = 60 * ((float)Math.PI / 180);
        params.enabled = false;

        params.width = 160;
        params.height = 512;

        params.gains[0] = 512;
        params.gains[1] = 512;
        params.gains[2] = 512;
        params.gains[3] = 512;

        params.thresholds[0] = 90;
        params.thresholds[1] = 160;
        params.thresholds[2] = 220;
        params.thresholds[3] = 305;

        params.lut = new int[256];
        for (int i = 0; i < 256; i ++) {
            params.lut[i] = 256 * (Tables.values[1024 + i]);
        }

        params.scale = 40000000;

        params.steps[0] = 9;
        params.steps[1] = 16;
        params.steps[2] = 22;
        params.steps[3] = 31;

        filter.kind = 1;
        filter.order = 1;

        filter.lowCoeffs[0][0] = 40;
        filter.lowCoeffs[1][0] = 60;
        filter.lowCoeffs[2][0] = 80;
        filter.lowCoeffs[3][0] = 100;

        filter.highCoeffs[0][0] = 40;
        filter.highCoeffs[1][0] = 60;
        filter.highCoeffs[2][0] = 80;
        filter.highCoeffs[3][0] = 100;

        // count 3 matches the three offsets 0, -7 and 7.
        filter.count = 3;
        filter.offsets[0] = 0;
        filter.offsets[1] = -7;
        filter.offsets[2] = 7;

        filter.lowCutoff = 3.2f;
        filter.highCutoff = 5;

        config.count = 4;
        config.angles[0] = 40;
        config.angles[1] = 60;
        config.angles[2] = 80;
        config.angles[3] = 100;

        config.dim1 = 20;
        config.dim2 = 16;
        // 1024 / 5 = 204 after integer division.
        config.sampleCount = params.height * 2 / 5;
        config.dim3 = 16;
        config.dim4 = 80;
        config.group = 4;
        config.freqs[0] = 1000;
        config.freqs[1] = 1250;
        config.freqs[2] = 1600;
        config.freqs[3] = 2000;
        config.rate = 2.5f;
        config.dim5 = 16;
        // mode 1 matches the single offset; modeB and offsetsB follow the same rule.
        config.mode = 1;
        config.offsets[0] = 0;
        config.enabled = false;
        config.levels = 4;
        config.levelAngles[0] = 40;
        config.levelAngles[1] = 60;
        config.levelAngles[2] = 80;
        config.levelAngles[3] = 100;
        config.levelCount = 4;
        config.freqsB[0] = 1250;
        config.freqsB[1] = 1600;
        config.freqsB[2] = 2000;
        config.freqsB[3] = 2500;
        config.dimB = 8;
        config.rateB = 2.5f;
        config.modeB = 1;
        config.offsetsB[0] = 0;
        config.groupB = 3;
        config.weights[0] = 255;
        config.weights[1] = 128;
        config.weights[2] = 64;
        config.flag = false;

        synchronized (this) {
        }

        super.setupViews();
        setSampleRate(40);
        setLive(false);

        // The bounds default to -30 and 30, and the centre defaults to 160 / 2 = 80.
        SettingsStore prefs = SettingsStore.getInstance(null);
        lowValue = ViewUtils.readIntPref(params.width, 2, -30, prefs, lowKey());
        highValue = ViewUtils.readIntPref(params.width, 2, 30, prefs, highKey());
        centerValue = prefs.getInt(centerKey(), params.width / 2);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getChannelCount() {
        return 2;
    }

    @Override
    public boolean isLowLatency() {
        return true;
    }

    @Override
    public CodecState createOptions() {
        CodecState options = new CodecState();
        options.mode = 2;
        return options;
    }

    @Override
    public ScanlineTransform createWindow() {
        ScanlineTransform w = new ScanlineTransform();

        // The block is the full height, 512, and each row is half of it, 256.
        w.blockSize = params.height;
        w.rowLength = params.height / 2;
        w.flipEnabled = true;
        w.cropEnabled = true;
        w.halfResolution = false;

        return w;
    }

    @Override
    public Coordinates createRenderer() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i ++) {
            angles[i] = computeAngle(i);
        }

        int width = params.width;
        int height = params.height;
        Coordinates c = new Coordinates();
        // Angles are in radians: 60 and 7 degrees, about 1.047 and 0.122.
        c.initialize(width, height, 60, 60 * Math.PI / 180, 7 * Math.PI / 180, angles);
        return c;
    }

    @Override
    public CameraSessionBase createPipeline() {
        // super.createPipeline() must return a CodecPipeline, or the cast throws
        // ClassCastException.
        CodecPipeline pipeline = (CodecPipeline)super.createPipeline();
        pipeline.owner = this;
        // The listener gets its back-reference to the receiver before the receiver is attached to
        // the pipeline.
        StreamReceiver receiver = new StreamReceiver(pipeline);
        receiver.listener = new ReceiverListener();
        receiver.listener.receiver = receiver;
        pipeline.setReceiver(receiver);
        // Half the width: 160 / 2 = 80.
        pipeline.setFrameSize(params.width / 2);
        return pipeline;
    }

    @Override
    public ScanBuffer createBuffer() {
        // FrameBuffer takes no third argument, unlike the ScanBuffer the other profiles use.
        return new FrameBuffer(params.width, 32);
    }
}
