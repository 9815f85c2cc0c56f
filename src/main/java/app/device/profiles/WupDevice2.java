package app.device.profiles;

/**
 * Specific definitions for WUP class
 */
public
class WupDevice2 extends ChannelBase {
    /**
     * Profile named "WUP". No prefix check is done, and this constructor fills no config values
     * and does not call applyPrintSettings.
     */
    public
    WupDevice2(String profileType) {
        super(profileType);
        setName("WUP");

        this.params.sampleRate = 100000;
        this.params.scale = Codec.toRatio(180.0f);
        this.params.enabled = true;
        this.params.width = 256;
        this.params.height = 512;

        this.params.bands[0] = 512;
        this.params.bands[1] = 512;
        this.params.bands[2] = 512;
        this.params.bands[3] = 512;

        this.params.thresholds[0] = 80;
        this.params.thresholds[1] = 120;
        this.params.thresholds[2] = 140;
        this.params.thresholds[3] = 160;

        // Linear ramp shifted by -0.05, clamped to [0, 1]
        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            double x = (float) k;
            // An exponent of 1 leaves the value unchanged, so v = k / 255 - 0.05. For k = 0..12
            // the result is negative and clamps to 0. The maximum is 0.95 at k = 255, so the upper
            // clamp never triggers.
            double v = Math.pow(x / 255.0 + -0.05, 1.0f);
            if (v < 0) v = 0;
            if (v > 1) v = 1;
            // 65280 = 255 * 256. For example, k = 255 gives 0.95 * 65280 = 62016.
            lookup[k] = (int) (v * 65280.0);
        }
        this.params.lookup = lookup;

        this.params.clockRate = 40000000;
        this.params.steps[0] = 8;
        this.params.steps[1] = 12;
        this.params.steps[2] = 14;
        this.params.steps[3] = 16;

        this.filter.order = 1;
        this.filter.channels = 1;
        this.filter.gainsA[0][0] = 20.0f;
        this.filter.gainsA[1][0] = 40.0f;
        this.filter.gainsA[2][0] = 60.0f;
        this.filter.gainsA[3][0] = 80.0f;

        this.filter.gainsB[0][0] = 20.0f;
        this.filter.gainsB[1][0] = 40.0f;
        this.filter.gainsB[2][0] = 60.0f;
        this.filter.gainsB[3][0] = 80.0f;

        this.filter.steps = 3;
        this.filter.offsets[0] = 0;
        this.filter.offsets[1] = -7;
        this.filter.offsets[2] = 7;

        this.filter.lowCut = 3.5f;
        this.filter.highCut = 5.0f;

        synchronized (this) {}
        setCentered(false);
        {
            SettingsStore store = SettingsStore.getInstance(null);
            // Stored values override the defaults: gain 2, offset 0, range 80, disabled.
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
    CameraSessionBase createJob () {
        // The cast requires the base job to be a BaseDevice.
        BaseDevice canon = (BaseDevice) super.createJob();
        canon.owner = this;
        // The link and the buffer refer to each other before the link is attached as the receiver.
        SocketLink stats = new SocketLink(canon);
        StreamBuffer buffer = new StreamBuffer();
        stats.socket = buffer;
        buffer.listener = stats;
        // host2 is static, so this assignment affects every SocketLink.
        SocketLink.host2 = "203.0.113.1";
        canon.attachReceiver(stats);
        // Buffer size is 256 / 2 = 128.
        canon.setBufferSize(this.params.width / 2);
        return canon;
    }
}
