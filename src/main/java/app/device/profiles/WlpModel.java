package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for model name "WLP". Every parameter block is filled before initSettings runs, and the
 * stored bounds and buffer are read afterwards, sized from width.
 */
public class WlpModel extends ModelBase {
    public WlpModel(String id) {
        super(id);
        this.setModelName("WLP");

        ChannelConfig.ChannelParams p = this.params;
        p.sampleRate = 100000.0f;
        p.bandwidth = ChannelConfig.encodeFloat(38.4f);
        p.enabled = true;
        p.width = 128;
        p.height = 512;
        p.gains[0] = 502;
        p.gains[1] = 502;
        p.gains[2] = 502;
        p.gains[3] = 502;
        p.thresholds[0] = 20;
        p.thresholds[1] = 40;
        p.thresholds[2] = 60;
        p.thresholds[3] = 100;

        // Copies GammaTables.curves[1024..1279] scaled by 256, so curves must hold at least 1280
        // entries.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * GammaTables.curves[i + 1024];
        }
        this.params.lookup = lut;

        ChannelConfig.ChannelParams p2 = this.params;
        p2.maxFrequency = 40000000.0f;
        p2.steps[0] = 2;
        p2.steps[1] = 4;
        p2.steps[2] = 6;
        p2.steps[3] = 10;

        // count is 2, so both columns of every rangesA and rangesB row are set; row 0 of rangesA
        // spans 6 to 15.
        ChannelBase.RangeConfig ch = this.channelConfig;
        ch.count = 2;
        ch.rangesA[0][0] = 6.0f;
        ch.rangesA[0][1] = 15.0f;
        ch.rangesA[1][0] = 9.0f;
        ch.rangesA[1][1] = 20.0f;
        ch.rangesA[2][0] = 12.0f;
        ch.rangesA[2][1] = 25.0f;
        ch.rangesA[3][0] = 15.0f;
        ch.rangesA[3][1] = 30.0f;
        ch.rangesB[0][0] = 4.0f;
        ch.rangesB[0][1] = 9.0f;
        ch.rangesB[1][0] = 9.0f;
        ch.rangesB[1][1] = 15.0f;
        ch.rangesB[2][0] = 9.0f;
        ch.rangesB[2][1] = 20.0f;
        ch.rangesB[3][0] = 12.0f;
        ch.rangesB[3][1] = 25.0f;
        ch.scaleA = 7.5f;
        ch.scaleB = 10.0f;

        ModelBase.EnvelopeConfig env = this.envelope;

        env.bandCount = 4;
        env.levels[0] = 6.0f;
        env.levels[1] = 12.0f;
        env.levels[2] = 20.0f;
        env.levels[3] = 25.0f;
        env.windowSize = 10;
        env.hopSize = 16;
        // p2 is the same object as p, so this is 512 / 2 = 256; height must be set before this
        // line.
        env.sliceHeight = p2.height / 2;
        env.passes = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        // 20 / 3 is about 6.667; the same value is set again as altRatio.
        env.ratio = 20.0f / 3.0f;
        env.radius = 16;
        // Matches the five offsets filled below.
        env.iterations = 5;
        env.offsets[0] = 0;
        env.offsets[1] = 7;
        env.offsets[2] = 12;
        env.offsets[3] = -7;
        env.offsets[4] = -12;
        env.enabledA = true;
        env.stages = 4;
        env.weights[0] = 6;
        env.weights[1] = 12;
        env.weights[2] = 20;
        env.weights[3] = 25;
        env.bufferCount = 8;
        env.altFrequencies[0] = 1250;
        env.altFrequencies[1] = 2000;
        env.altFrequencies[2] = 3200;
        env.altFrequencies[3] = 4000;
        // Entries 4..7 are entries 0..3 doubled (1250 to 2500, 4000 to 8000), and altCount 8
        // covers all eight.
        env.altFrequencies[4] = 2500;
        env.altFrequencies[5] = 4000;
        env.altFrequencies[6] = 6400;
        env.altFrequencies[7] = 8000;
        env.altCount = 8;
        env.altRatio = 20.0f / 3.0f;
        env.altIterations = 5;
        env.altOffsets[0] = 0;
        env.altOffsets[1] = 7;
        env.altOffsets[2] = 12;
        env.altOffsets[3] = -7;
        env.altOffsets[4] = -12;
        env.maxPasses = 3;
        env.levelTable[0] = 255;
        env.levelTable[1] = 128;
        env.levelTable[2] = 64;
        env.flagB = true;

        // only takes and releases the monitor
        synchronized (this) {
        }
        // Runs only once all fields above hold their final values.
        super.initSettings();
        this.setDuration(40);
        this.setPreviewEnabled(true);

        ImageFactory factory = ImageFactory.create(null);
        // The two bounds differ only in the -30 / 30 argument and their key.
        this.minBound = ViewUtils.readIntPref(this.params.width, 2, -30, factory, this.buildLowerKey());
        this.maxBound = ViewUtils.readIntPref(this.params.width, 2, 30, factory, this.buildUpperKey());
        // Half the width: 128 / 2 = 64.
        this.buffer = factory.createBuffer(this.buildBufferKey(), this.params.width / 2);
    }

    @Override
    public Analyzer createAnalyzer() {
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getCoefficient(i);
        }
        ChannelConfig.ChannelParams p = this.params;
        return ViewUtils.createCoordinates(p.width, p.height, 0.3f, 0.122173056f, values);
    }

    @Override
    public CameraSessionBase createSession() {
        // Both casts throw ClassCastException if the base session or its driver has another type.
        Session2 s = (Session2)super.createSession();
        ((ScanDriver)s.driver).host = "203.0.113.1";
        return s;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        return state;
    }

    @Override
    public FrameBuffer createFrameBuffer() {
        // The only profile here that uses WlpFrameBuffer.
        return new WlpFrameBuffer(this.params.width, 32, 1);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isTwoPass() {
        return true;
    }
}
