package app.device.profiles;

/**
 * Configured only for ids starting with "SX-1TA " (trailing space included).
 */
public class Sx1taModel extends ModelBase {
    public Sx1taModel(String id) {
        super(id);
        // Any other id returns after super(id), leaving no model name and base defaults.
        if (!id.startsWith("SX-1TA ")) {
            return;
        }

        // Name "WSP" is set, not a name derived from the class.
        this.setModelName("WSP");

        ChannelConfig.ChannelParams p = this.params;
        // Low sample rate with a raw bandwidth value, not passed through encodeFloat.
        p.sampleRate = 60.0f;
        p.bandwidth = 1.0471976f;
        p.enabled = false;
        p.width = 160;
        p.height = 512;
        p.gains[0] = 512;
        p.gains[1] = 512;
        p.gains[2] = 512;
        p.gains[3] = 512;
        p.thresholds[0] = 90;
        p.thresholds[1] = 160;
        p.thresholds[2] = 230;
        p.thresholds[3] = 305;

        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * GammaTables.curves[i + 1024];
        }
        this.params.lookup = lut;

        // No envelope setup and no initSettings call in this profile.
        ChannelConfig.ChannelParams p2 = this.params;
        p2.maxFrequency = 40000000.0f;
        p2.steps[0] = 9;
        p2.steps[1] = 16;
        p2.steps[2] = 24;
        p2.steps[3] = 31;

        ChannelBase.RangeConfig ch = this.channelConfig;
        ch.count = 1;
        ch.rangesA[0][0] = 40.0f;
        ch.rangesA[1][0] = 60.0f;
        ch.rangesA[2][0] = 80.0f;
        ch.rangesA[3][0] = 100.0f;

        ChannelBase.RangeConfig ch2 = this.channelConfig;
        ch2.rangesB[0][0] = 40.0f;
        ch2.rangesB[1][0] = 60.0f;
        ch2.rangesB[2][0] = 80.0f;
        ch2.rangesB[3][0] = 100.0f;
        ch2.scaleA = 3.2f;
        ch2.scaleB = 5.0f;

        // only takes and releases the monitor
        synchronized (this) {
        }
    }

    @Override
    public DynamicSource createDynamicSource() {
        DynamicSource source = new DynamicSource();
        ChannelConfig.ChannelParams p = this.params;
        source.blockSize = p.height;
        // Half the block: 512 / 2 = 256.
        source.rowLength = source.blockSize / 2;
        source.flipEnabled = true;
        source.cropEnabled = true;
        source.halfResolution = true;
        return source;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.active = true;
        return state;
    }

    @Override
    public FrameBuffer createFrameBuffer() {
        return new FrameBuffer(this.params.width, 0);
    }

    @Override
    public boolean isSupported() {
        return true;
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
