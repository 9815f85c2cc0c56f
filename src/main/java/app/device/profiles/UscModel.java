package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscModel extends ModelBase {
    public UscModel(String id) {
        super(id);
        this.setModelName("USC");

        ChannelConfig.ChannelParams p = this.params;
        p.sampleRate = 20.0f;
        // Raw value. createAnalyzer repeats it as a double literal, so change both together.
        p.bandwidth = 1.9050269f;
        p.enabled = false;
        p.width = 256;
        p.height = 512;
        p.gains[0] = 512;
        p.gains[1] = 512;
        p.gains[2] = 512;
        p.gains[3] = 512;
        p.thresholds[0] = 30;
        p.thresholds[1] = 60;
        p.thresholds[2] = 90;
        p.thresholds[3] = 120;

        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * GammaTables.curves[i + 1024];
        }
        this.params.lookup = lut;

        ChannelConfig.ChannelParams p2 = this.params;
        p2.maxFrequency = 40000000.0f;
        p2.steps[0] = 3;
        p2.steps[1] = 6;
        p2.steps[2] = 9;
        p2.steps[3] = 12;

        ChannelBase.RangeConfig ch = this.channelConfig;
        ch.kind = 1;
        ch.count = 1;
        ch.rangesA[0][0] = 15.0f;
        ch.rangesA[1][0] = 25.0f;
        ch.rangesA[2][0] = 40.0f;
        ch.rangesA[3][0] = 60.0f;

        ch.rangesB[0][0] = 15.0f;
        ch.rangesB[1][0] = 25.0f;
        ch.rangesB[2][0] = 40.0f;
        ch.rangesB[3][0] = 60.0f;
        // order 3 with three tableOffsets, here 0, 7, -7, the reverse sign order of WUP.
        ch.order = 3;
        ch.tableOffsets[0] = 0;
        ch.tableOffsets[1] = 7;
        ch.tableOffsets[2] = -7;
        ch.scaleA = 6.0f;
        ch.scaleB = 8.0f;

        ModelBase.EnvelopeConfig env = this.envelope;
        env.bandCount = 4;
        env.levels[0] = 15.0f;
        env.levels[1] = 25.0f;
        env.levels[2] = 40.0f;
        env.levels[3] = 60.0f;
        env.windowSize = 10;
        env.hopSize = 16;
        // Integer division: 512 / 3 = 170, remainder dropped.
        env.sliceHeight = this.params.height / 3;
        env.gridStep = 16;
        env.gridSize = 64;
        env.passes = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        env.ratio = 5.0f;
        env.radius = 16;
        // One iteration, matching the single offset set next.
        env.iterations = 1;
        env.offsets[0] = 0;
        env.enabledA = false;
        env.stages = 4;
        env.weights[0] = 15;
        env.weights[1] = 25;
        env.weights[2] = 40;
        env.weights[3] = 60;
        env.bufferCount = 4;
        env.altFrequencies[0] = 1250;
        env.altFrequencies[1] = 2000;
        env.altFrequencies[2] = 3200;
        env.altFrequencies[3] = 4000;
        env.altCount = 8;
        env.altRatio = 5.0f;
        env.altIterations = 1;
        env.altOffsets[0] = 0;
        env.maxPasses = 3;
        env.levelTable[0] = 255;
        env.levelTable[1] = 128;
        env.levelTable[2] = 64;
        env.flagB = false;

        // only takes and releases the monitor
        synchronized (this) {
        }
        super.initSettings();
        this.setDuration(40);
        this.setPreviewEnabled(false);

        ImageFactory factory = ImageFactory.create(null);
        this.minBound = ViewUtils.readIntPref(this.params.width, 2, -30, factory, this.buildLowerKey());
        this.maxBound = ViewUtils.readIntPref(this.params.width, 2, 30, factory, this.buildUpperKey());
        // Half the width: 256 / 2 = 128.
        this.buffer = factory.createBuffer(this.buildBufferKey(), this.params.width / 2);
    }

    @Override
    public Analyzer createAnalyzer() {
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getCoefficient(i);
        }
        ChannelConfig.ChannelParams p = this.params;
        Analyzer analyzer = new Analyzer();
        // sampleRate and bandwidth are passed as literals equal to the fields set above, not read
        // from p; keep them in step.
        analyzer.configure(p.width, p.height, 20.0, 1.9050268785518105, 0.12217304763960307, values);
        return analyzer;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.active = false;
        return state;
    }

    @Override
    public FrameBuffer createFrameBuffer() {
        return new FrameBuffer(this.params.width, 32, 1);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getPacketMode(byte data) {
        // Bits 4..6, range 0..7; 0x35 gives 3.
        return (data & 0x70) >> 4;
    }
}
