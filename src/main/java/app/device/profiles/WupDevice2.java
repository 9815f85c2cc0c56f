/*
 * Defines the WUP profile on ChannelBase for a 256 by 512 frame, with a lookup table computed from
 * a shifted linear ramp rather than read from Tables.curves. The constructor then reads gain,
 * offset, range and enabled from the settings store, with defaults 2, 0, 80 and false.
 * createSession extends the base session with a StreamReceiver and a StreamBuffer that are linked
 * to each other.
 */
package app.device.profiles;

/**
 * Specific definitions for WUP class
 */
public
class WupDevice2 extends ChannelBase {
    public
    WupDevice2(String profileType) {
        super(profileType);
        // There is no name check, so every instance gets these values.
        setPrefix("WUP");

        this.settings.exposure = 100000;
        this.settings.apertureAngle = Codec.angleFromRange(180.0f);
        this.settings.flag = true;
        this.settings.width = 256;
        this.settings.height = 512;

        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;

        this.settings.thresholds[0] = 80;
        this.settings.thresholds[1] = 120;
        this.settings.thresholds[2] = 140;
        this.settings.thresholds[3] = 160;

        // Linear ramp shifted by -0.05, clamped to [0, 1]
        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            double x = (float) k;
            // Raising to the power 1.0 leaves the value unchanged, so entry k is k / 255 - 0.05,
            // clamped to [0, 1] and scaled by 65280. Any k up to 12 gives 0, and k = 255 gives
            // 0.95, about 62016.
            double v = Math.pow(x / 255.0 + -0.05, 1.0f);
            if (v < 0) v = 0;
            if (v > 1) v = 1;
            lookup[k] = (int) (v * 65280.0);
        }
        this.settings.table = lookup;

        this.settings.scale = 40000000;
        this.settings.divisors[0] = 8;
        this.settings.divisors[1] = 12;
        this.settings.divisors[2] = 14;
        this.settings.divisors[3] = 16;

        this.gains.mode = 1;
        this.gains.order = 1;
        this.gains.bands[0][0] = 20.0f;
        this.gains.bands[1][0] = 40.0f;
        this.gains.bands[2][0] = 60.0f;
        this.gains.bands[3][0] = 80.0f;

        this.gains.rangesB[0][0] = 20.0f;
        this.gains.rangesB[1][0] = 40.0f;
        this.gains.rangesB[2][0] = 60.0f;
        this.gains.rangesB[3][0] = 80.0f;

        this.gains.count = 3;
        this.gains.offsets[0] = 0;
        this.gains.offsets[1] = -7;
        this.gains.offsets[2] = 7;

        this.gains.attack = 3.5f;
        this.gains.release = 5.0f;

        synchronized (this) {}
        setFlag(false);
        {
            SettingsStore store = SettingsStore.getInstance(null);
            gain = store.getInt(gainKey(), 2);
            offset = store.getInt(offsetKey(), 0);
            range = store.getInt(rangeKey(), 80);
            enabled = store.getBoolean(enabledKey(), false);
        }
    }

    @Override
    public
    boolean isDuplexCapable() {
        return true;
    }

    @Override
    public
    boolean isNetworkCapable() {
        return true;
    }

    @Override
    public
    CameraSessionBase createSession () {
        // The cast requires ChannelBase's session to be a BaseDevice; any other type throws
        // ClassCastException.
        BaseDevice canon = (BaseDevice) super.createSession();
        canon.owner = this;
        StreamReceiver stats = new StreamReceiver(canon);
        StreamBuffer buffer = new StreamBuffer();
        // socket and listener link the receiver and buffer in both directions before the receiver
        // is attached.
        stats.socket = buffer;
        buffer.listener = stats;
        // host2 is assigned through the class, so each new session rewrites the single value that
        // all receivers share.
        StreamReceiver.host2 = "203.0.113.1";
        canon.attach(stats);
        // 256 / 2 = 128.
        canon.setFrameSize(this.settings.width / 2);
        return canon;
    }
}
