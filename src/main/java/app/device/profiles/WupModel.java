/*
 * Configures the "WUP" profile for any id, with a 256-wide frame, a computed lookup table rather
 * than a copied one, and a gain filter with offsets 0, -7 and 7. After the blocks are filled it
 * runs applyDefaults, setDelay(40) and setFlag(false), then reads from SettingsStore the low, high
 * and center limits plus gain, offset, range and enabled, defaulting to 2, 0, 80 and false.
 * getSessionMode returns 2 and decodeByte takes bits 4 to 6 of a byte.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WupModel extends ModelBase {
    public WupModel(String id) {
        super(id);
        this.setPrefix("WUP");

        Codec.Params p = this.settings;
        p.exposure = 100000.0f;
        p.apertureAngle = Codec.angleFromRange(180.0f);
        p.flag = true;
        p.width = 256;
        p.height = 512;
        p.curve[0] = 512;
        p.curve[1] = 512;
        p.curve[2] = 512;
        p.curve[3] = 512;
        p.thresholds[0] = 80;
        p.thresholds[1] = 120;
        p.thresholds[2] = 140;
        p.thresholds[3] = 160;

        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            // Each entry is clamp(i / 255 - 0.05, 0, 1) × 65280, since a power of 1.0 leaves the
            // value unchanged; indices 0 to 12 fall below 0.05 and become 0, and 65280 is 255 ×
            // 256.
            double norm = i / 255.0;
            double mapped = Math.pow(norm + -0.05, 1.0);
            if (mapped < 0.0) {
                mapped = 0.0;
            }
            if (mapped > 1.0) {
                mapped = 1.0;
            }
            // The cast truncates toward zero, so the top entry, i = 255, lands near 0.95 × 65280,
            // about 62016, rather than at 65280.
            lut[i] = (int)(65280.0 * mapped);
        }
        this.settings.table = lut;

        Codec.Params p2 = this.settings;
        p2.scale = 40000000.0f;
        p2.divisors[0] = 8;
        p2.divisors[1] = 12;
        p2.divisors[2] = 14;
        p2.divisors[3] = 16;

        ProfileBase.FilterParams ch = this.gains;
        ch.mode = 1;
        ch.order = 1;
        ch.bands[0][0] = 20.0f;
        ch.bands[1][0] = 40.0f;
        ch.bands[2][0] = 60.0f;
        ch.bands[3][0] = 80.0f;
        ch.rangesB[0][0] = 20.0f;
        ch.rangesB[1][0] = 40.0f;
        ch.rangesB[2][0] = 60.0f;
        ch.rangesB[3][0] = 80.0f;
        // Three offsets follow, in the order 0, -7, 7.
        ch.count = 3;
        ch.offsets[0] = 0;
        ch.offsets[1] = -7;
        ch.offsets[2] = 7;
        ch.attack = 3.5f;
        ch.release = 5.0f;

        ProfileBase.Config env = this.ranges;
        env.stageCount = 4;
        env.levels[0] = 10.0f;
        env.levels[1] = 20.0f;
        env.levels[2] = 30.0f;
        env.levels[3] = 40.0f;
        env.depth = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        env.ratio = 6.666667f;
        env.taps = 16;
        env.order = 5;
        env.offsets[0] = 0;
        env.offsets[1] = 7;
        env.offsets[2] = 12;
        env.offsets[3] = -7;
        env.offsets[4] = -12;
        env.passes = 4;
        env.thresholds[0] = 10;
        env.thresholds[1] = 20;
        env.thresholds[2] = 30;
        env.thresholds[3] = 40;
        env.pwPrfCount = 4;
        env.bands[0] = 1250;
        env.bands[1] = 2000;
        env.bands[2] = 3200;
        env.bands[3] = 4000;
        env.spacing = 8;
        env.scale = 6.666667f;
        env.mode = 5;
        env.offsetsB[0] = 0;
        env.offsetsB[1] = 7;
        env.offsetsB[2] = 12;
        env.offsetsB[3] = -7;
        env.offsetsB[4] = -12;
        env.levelCount = 3;
        env.weights[0] = 255;
        env.weights[1] = 128;
        env.weights[2] = 64;
        env.enabled = false;
        env.active = false;

        // only takes and releases the monitor
        synchronized (this) {
        }
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(false);

        SettingsStore factory = SettingsStore.getInstance(null);
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, factory, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, factory, this.getHighKey());
        this.centerValue = factory.getInt(this.getCountKey(), this.settings.width / 2);
        // Among the profiles here only this one reads these four preferences, after the shared
        // limits.
        this.gain = factory.getInt(this.gainKey(), 2);
        this.offset = factory.getInt(this.offsetKey(), 0);
        this.range = factory.getInt(this.rangeKey(), 80);
        this.enabled = factory.getBoolean(this.enabledKey(), false);
    }

    @Override
    public Coordinates createCoordinates() {
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getDistance(i);
        }
        Codec.Params p = this.settings;
        // Same call as the SX-7 and WLP profiles except for 0.696f in place of 0.3f.
        return ViewUtils.createCoordinates(p.width, p.height, 0.696f, 0.122173056f, values);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        return state;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        return new FrameBuffer(this.settings.width, 32, 1);
    }

    @Override
    public int getSessionMode() {
        return 2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int decodeByte(byte data) {
        // Bits 4 to 6 as 0..7; the 0x70 mask also removes sign extension, so (byte) 0xF3 gives 7.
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
