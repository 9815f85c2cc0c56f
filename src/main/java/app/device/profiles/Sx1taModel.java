/*
 * Sets up a profile only for ids starting with "SX-1TA " with its trailing space; any other id
 * keeps just what the parent constructor set. It fills the codec settings, a lookup table and the
 * gain filter, and its factory methods size the transform from height and the scan buffer from
 * width.
 */
package app.device.profiles;

public class Sx1taModel extends ModelBase {
    public Sx1taModel(String id) {
        super(id);
        // startsWith is case-sensitive and includes the space, so an id of exactly "SX-1TA"
        // returns early.
        if (!id.startsWith("SX-1TA ")) {
            return;
        }

        this.setPrefix("WSP");

        Codec.Params p = this.settings;
        p.exposure = 60.0f;
        p.apertureAngle = 1.0471976f;
        p.flag = false;
        p.width = 160;
        p.height = 512;
        p.curve[0] = 512;
        p.curve[1] = 512;
        p.curve[2] = 512;
        p.curve[3] = 512;
        p.thresholds[0] = 90;
        p.thresholds[1] = 160;
        p.thresholds[2] = 230;
        p.thresholds[3] = 305;

        // Entry i is Tables.curves[1024 + i] times 256, for i from 0 to 255.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * Tables.curves[i + 1024];
        }
        this.settings.table = lut;

        Codec.Params p2 = this.settings;
        p2.scale = 40000000.0f;
        p2.divisors[0] = 9;
        p2.divisors[1] = 16;
        p2.divisors[2] = 23;
        p2.divisors[3] = 31;

        ProfileBase.FilterParams ch = this.gains;
        ch.order = 1;
        ch.bands[0][0] = 40.0f;
        ch.bands[1][0] = 60.0f;
        ch.bands[2][0] = 80.0f;
        ch.bands[3][0] = 100.0f;

        ProfileBase.FilterParams ch2 = this.gains;
        ch2.rangesB[0][0] = 40.0f;
        ch2.rangesB[1][0] = 60.0f;
        ch2.rangesB[2][0] = 80.0f;
        ch2.rangesB[3][0] = 100.0f;
        ch2.attack = 3.2f;
        ch2.release = 5.0f;

        // only takes and releases the monitor
        synchronized (this) {
        }
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform source = new ScanlineTransform();
        Codec.Params p = this.settings;
        source.blockSize = p.height;
        // Half of blockSize, so 256 with height 512.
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
    public FrameBuffer createScanBuffer() {
        return new FrameBuffer(this.settings.width, 0);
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
