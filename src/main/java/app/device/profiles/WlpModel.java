/*
 * Configures the "WLP" profile for any id, with a 128-wide frame, a fourth threshold of 100, a
 * last divisor of 10 and eight pulse bands, then applies defaults, a delay of 40 and flag true.
 * Coordinates come from the four distances and the settings size, and the scan buffer is as wide
 * as the frame. createSession wraps the parent's session: it casts it to Session2 and its poller
 * to StreamReceiver, then sets host2 to a fixed address. isTwoPass reports true.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for model name "WLP". Every parameter block is filled before applyDefaults runs, and the
 * stored bounds and buffer are read afterwards, sized from width.
 */
public class WlpModel extends ModelBase {
    public WlpModel(String id) {
        super(id);
        this.setPrefix("WLP");

        Codec.Params p = this.settings;
        p.exposure = 100000.0f;
        p.apertureAngle = Codec.angleFromRange(38.4f);
        p.flag = true;
        p.width = 128;
        p.height = 512;
        p.curve[0] = 502;
        p.curve[1] = 502;
        p.curve[2] = 502;
        p.curve[3] = 502;
        p.thresholds[0] = 20;
        p.thresholds[1] = 40;
        p.thresholds[2] = 60;
        p.thresholds[3] = 100;

        // Copies Tables.curves[1024..1279] scaled by 256, so curves must hold at least 1280
        // entries.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * Tables.curves[i + 1024];
        }
        this.settings.table = lut;

        Codec.Params p2 = this.settings;
        p2.scale = 40000000.0f;
        p2.divisors[0] = 2;
        p2.divisors[1] = 4;
        p2.divisors[2] = 6;
        p2.divisors[3] = 10;

        ProfileBase.FilterParams ch = this.gains;
        ch.order = 2;
        ch.bands[0][0] = 6.0f;
        ch.bands[0][1] = 15.0f;
        ch.bands[1][0] = 9.0f;
        ch.bands[1][1] = 20.0f;
        ch.bands[2][0] = 12.0f;
        ch.bands[2][1] = 25.0f;
        ch.bands[3][0] = 15.0f;
        ch.bands[3][1] = 30.0f;
        ch.rangesB[0][0] = 4.0f;
        ch.rangesB[0][1] = 9.0f;
        ch.rangesB[1][0] = 9.0f;
        ch.rangesB[1][1] = 15.0f;
        ch.rangesB[2][0] = 9.0f;
        ch.rangesB[2][1] = 20.0f;
        ch.rangesB[3][0] = 12.0f;
        ch.rangesB[3][1] = 25.0f;
        ch.attack = 7.5f;
        ch.release = 10.0f;

        ProfileBase.Config env = this.ranges;

        env.stageCount = 4;
        env.levels[0] = 6.0f;
        env.levels[1] = 12.0f;
        env.levels[2] = 20.0f;
        env.levels[3] = 25.0f;
        env.attack = 10;
        env.blockSize = 16;
        // p2 is the same settings object, so this is 512 / 2 = 256.
        env.span = p2.height / 2;
        env.depth = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        // 20f / 3f, about 6.667; scale further down is set to the same value.
        env.ratio = 20.0f / 3.0f;
        env.taps = 16;
        env.order = 5;
        env.offsets[0] = 0;
        env.offsets[1] = 7;
        env.offsets[2] = 12;
        env.offsets[3] = -7;
        env.offsets[4] = -12;
        env.enabled = true;
        env.passes = 4;
        env.thresholds[0] = 6;
        env.thresholds[1] = 12;
        env.thresholds[2] = 20;
        env.thresholds[3] = 25;
        // Eight bands follow; entries 4..7 double entries 0..3, from 2500 = 2 × 1250 up to 8000 =
        // 2 × 4000.
        env.pwPrfCount = 8;
        env.bands[0] = 1250;
        env.bands[1] = 2000;
        env.bands[2] = 3200;
        env.bands[3] = 4000;
        env.bands[4] = 2500;
        env.bands[5] = 4000;
        env.bands[6] = 6400;
        env.bands[7] = 8000;
        env.spacing = 8;
        env.scale = 20.0f / 3.0f;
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
        env.active = true;

        // only takes and releases the monitor
        synchronized (this) {
        }
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(true);

        SettingsStore factory = SettingsStore.getInstance(null);
        // The bounds default to -30 and 30; centerValue defaults to width / 2, which is 64 here.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, factory, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, factory, this.getHighKey());
        this.centerValue = factory.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public Coordinates createCoordinates() {
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getDistance(i);
        }
        Codec.Params p = this.settings;
        return ViewUtils.createCoordinates(p.width, p.height, 0.3f, 0.122173056f, values);
    }

    @Override
    public CameraSessionBase createSession() {
        // Both casts throw ClassCastException if the parent returns another session or poller
        // type.
        Session2 s = (Session2)super.createSession();
        ((StreamReceiver)s.poller).host2 = "203.0.113.1";
        return s;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        return state;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // 128 wide, with the same fixed 32 and 1 used by the USC and WUP profiles.
        return new FrameBuffer(this.settings.width, 32, 1);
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
