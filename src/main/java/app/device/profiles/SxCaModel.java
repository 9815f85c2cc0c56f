package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Handles three id prefixes; like SX-1TA, each includes a trailing space.
 */
public class SxCaModel extends ModelBase {
    public SxCaModel(String id) {
        super(id);
        // Any other id returns after super(id), with no model name and no settings read.
        if (!id.startsWith("SX-7CA ") && !id.startsWith("SX-7LA ") && !id.startsWith("SX-7TA ")) {
            return;
        }

        // Reuses the "WLP" name and most WLP values; differs in thresholds[3] 80, steps[3] 8,
        // bufferCount 4, duration and codec state.
        this.setModelName("WLP");

        ChannelConfig.ChannelParams p = this.params;
        p.sampleRate = 100000.0f;
        p.bandwidth = ChannelConfig.encodeFloat(38.4f);
        p.enabled = true;

        ChannelConfig.ChannelParams p2 = this.params;
        p2.width = 128;
        p2.height = 512;
        p2.gains[0] = 502;
        p2.gains[1] = 502;
        p2.gains[2] = 502;
        p2.gains[3] = 502;
        p2.thresholds[0] = 20;
        p2.thresholds[1] = 40;
        p2.thresholds[2] = 60;
        p2.thresholds[3] = 80;

        // Same table as WLP: curves[1024..1279] times 256.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * GammaTables.curves[i + 1024];
        }
        this.params.lookup = lut;

        ChannelConfig.ChannelParams p4 = this.params;
        p4.maxFrequency = 40000000.0f;
        p4.steps[0] = 2;
        p4.steps[1] = 4;
        p4.steps[2] = 6;
        p4.steps[3] = 8;

        ChannelBase.RangeConfig ch = this.channelConfig;
        ch.kind = 0;
        // count 2, so both columns of every range row are set below.
        ch.count = 2;
        ch.rangesA[0][0] = 6.0f;
        ch.rangesA[0][1] = 15.0f;
        ch.rangesA[1][0] = 9.0f;
        ch.rangesA[1][1] = 20.0f;
        ch.rangesA[2][0] = 12.0f;
        ch.rangesA[2][1] = 25.0f;
        ch.rangesA[3][0] = 15.0f;
        ch.rangesA[3][1] = 30.0f;

        ChannelBase.RangeConfig ch2 = this.channelConfig;
        ch2.rangesB[0][0] = 4.0f;
        ch2.rangesB[0][1] = 9.0f;
        ch2.rangesB[1][0] = 9.0f;
        ch2.rangesB[1][1] = 15.0f;
        ch2.rangesB[2][0] = 9.0f;
        ch2.rangesB[2][1] = 20.0f;
        ch2.rangesB[3][0] = 12.0f;
        ch2.rangesB[3][1] = 25.0f;
        ch2.scaleA = 7.5f;
        ch2.scaleB = 10.0f;

        ModelBase.EnvelopeConfig env = this.envelope;
        env.bandCount = 4;
        env.levels[0] = 6.0f;
        env.levels[1] = 12.0f;
        env.levels[2] = 20.0f;
        env.levels[3] = 25.0f;
        env.windowSize = 10;
        env.hopSize = 16;
        // 512 / 2 = 256.
        env.sliceHeight = this.params.height / 2;
        env.passes = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        // 6.6666665f is the float nearest 20 / 3, the same value WLP computes.
        env.ratio = 6.6666665f;
        env.radius = 16;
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
        env.bufferCount = 4;
        env.altFrequencies[0] = 1250;
        env.altFrequencies[1] = 2000;
        env.altFrequencies[2] = 3200;
        env.altFrequencies[3] = 4000;
        env.altCount = 8;
        env.altRatio = 6.6666665f;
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
        super.initSettings();
        // 60 here against 40 in WLP.
        this.setDuration(60);
        this.setPreviewEnabled(true);

        ImageFactory factory = ImageFactory.create(null);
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
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        // Mode 0 explicitly, where WLP uses 2.
        state.active = false;
        state.mode = 0;
        return state;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
