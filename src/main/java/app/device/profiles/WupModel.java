package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for model name "WUP": wider frame (256), a computed lookup table and extra stored
 * buffers.
 */
public class WupModel extends ModelBase {
    public WupModel(String id) {
        super(id);
        this.setModelName("WUP");

        ChannelConfig.ChannelParams p = this.params;
        p.sampleRate = 100000.0f;
        // Goes through encodeFloat like WLP's 38.4, unlike the raw bandwidths of WSP and USC.
        p.bandwidth = ChannelConfig.encodeFloat(180.0f);
        p.enabled = true;
        p.width = 256;
        p.height = 512;
        p.gains[0] = 512;
        p.gains[1] = 512;
        p.gains[2] = 512;
        p.gains[3] = 512;
        p.thresholds[0] = 80;
        p.thresholds[1] = 120;
        p.thresholds[2] = 140;
        p.thresholds[3] = 160;

        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            // Linear ramp shifted down by 0.05; pow with exponent 1.0 leaves it unchanged. Entries
            // 0..12 clamp to 0 since 12/255 < 0.05.
            double norm = i / 255.0;
            double mapped = Math.pow(norm + -0.05, 1.0);
            if (mapped < 0.0) {
                mapped = 0.0;
            }
            if (mapped > 1.0) {
                mapped = 1.0;
            }
            // The top entry is about 0.95 * 65280, near 62016, so the 65280 (255 * 256) ceiling is
            // never reached; the cast truncates.
            lut[i] = (int)(65280.0 * mapped);
        }
        this.params.lookup = lut;

        ChannelConfig.ChannelParams p2 = this.params;
        p2.maxFrequency = 40000000.0f;
        p2.steps[0] = 8;
        p2.steps[1] = 12;
        p2.steps[2] = 14;
        p2.steps[3] = 16;

        ChannelBase.RangeConfig ch = this.channelConfig;
        // kind 1 with count 1: only column 0 of each range row is set.
        ch.kind = 1;
        ch.count = 1;
        ch.rangesA[0][0] = 20.0f;
        ch.rangesA[1][0] = 40.0f;
        ch.rangesA[2][0] = 60.0f;
        ch.rangesA[3][0] = 80.0f;
        ch.rangesB[0][0] = 20.0f;
        ch.rangesB[1][0] = 40.0f;
        ch.rangesB[2][0] = 60.0f;
        ch.rangesB[3][0] = 80.0f;
        // order is 3 and exactly three tableOffsets are filled below.
        ch.order = 3;
        ch.tableOffsets[0] = 0;
        ch.tableOffsets[1] = -7;
        ch.tableOffsets[2] = 7;
        ch.scaleA = 3.5f;
        ch.scaleB = 5.0f;

        ModelBase.EnvelopeConfig env = this.envelope;
        env.bandCount = 4;
        env.levels[0] = 10.0f;
        env.levels[1] = 20.0f;
        env.levels[2] = 30.0f;
        env.levels[3] = 40.0f;
        env.passes = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[3] = 3200;
        env.frequencies[4] = 4000;
        env.ratio = 6.666667f;
        env.radius = 16;
        env.iterations = 5;
        env.offsets[0] = 0;
        env.offsets[1] = 7;
        env.offsets[2] = 12;
        env.offsets[3] = -7;
        env.offsets[4] = -12;
        env.stages = 4;
        env.weights[0] = 10;
        env.weights[1] = 20;
        env.weights[2] = 30;
        env.weights[3] = 40;
        env.bufferCount = 4;
        env.altFrequencies[0] = 1250;
        env.altFrequencies[1] = 2000;
        env.altFrequencies[2] = 3200;
        env.altFrequencies[3] = 4000;
        env.altCount = 8;
        env.altRatio = 6.666667f;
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
        env.enabledA = false;
        env.flagB = false;

        // only takes and releases the monitor
        synchronized (this) {
        }
        super.initSettings();
        this.setDuration(40);
        // Preview is off here, where WLP turns it on.
        this.setPreviewEnabled(false);

        ImageFactory factory = ImageFactory.create(null);
        this.minBound = ViewUtils.readIntPref(this.params.width, 2, -30, factory, this.buildLowerKey());
        this.maxBound = ViewUtils.readIntPref(this.params.width, 2, 30, factory, this.buildUpperKey());
        // Half the width: 256 / 2 = 128.
        this.buffer = factory.createBuffer(this.buildBufferKey(), this.params.width / 2);
        // Unlike WLP, three more buffers and a flag are created, each under its own key.
        this.bufferA = factory.createBuffer(this.keyD(), 2);
        this.bufferB = factory.createBuffer(this.keyC(), 0);
        this.bufferC = factory.createBuffer(this.keyB(), 80);
        this.flagD = factory.createFlag(this.keyE(), false);
    }

    @Override
    public Analyzer createAnalyzer() {
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getCoefficient(i);
        }
        ChannelConfig.ChannelParams p = this.params;
        // 0.696f where WLP and SX-7 profiles pass 0.3f.
        return ViewUtils.createCoordinates(p.width, p.height, 0.696f, 0.122173056f, values);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        return state;
    }

    @Override
    public FrameBuffer createFrameBuffer() {
        return new FrameBuffer(this.params.width, 32, 1);
    }

    @Override
    public int getLineCount() {
        // Two lines per frame for this profile.
        return 2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getPacketMode(byte data) {
        // Bits 4..6, range 0..7; 0x35 gives 3. Masking before the shift hides sign extension:
        // (byte) 0xF5 gives 7.
        return (data & 0x70) >> 4;
    }

    @Override
    public boolean isInverted() {
        return false;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }
}
