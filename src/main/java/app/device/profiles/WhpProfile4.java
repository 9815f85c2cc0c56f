/*
 * Fills a 128 by 512 parameter set with no name check, taking its lookup table from a later slice
 * of Tables.curves than the other profiles. The constructor writes only settings and gains, not
 * ranges, and does not call applyDefaults. createSession takes the base session as a BaseDevice
 * and gives it a Coordinates attached to this profile and a new ScanBuffer. Angles come from a
 * fixed table of eight entries.
 */
package app.device.profiles;

public class WhpProfile4 extends ChannelBase {
    public WhpProfile4(String name) {
        super(name);
        setPrefix("WHP");
        this.settings.exposure = 100000.0f;
        this.settings.apertureAngle = Codec.angleFromRange(25.6f);
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 502;
        this.settings.curve[1] = 502;
        this.settings.curve[2] = 502;
        this.settings.curve[3] = 502;
        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 30;
        this.settings.thresholds[2] = 40;
        this.settings.thresholds[3] = 55;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            // Reads 256 entries from offset 1280, so Tables.curves needs at least 1536 entries.
            lut[i] = Tables.curves[1280 + i] << 8;
        }
        this.settings.table = lut;
        this.settings.scale = 5.0E7f;
        this.settings.divisors[0] = 3;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 5;
        this.settings.divisors[3] = 7;
        // Two columns per gain row are written for gains.order 2, and gains.mode is not set here.
        this.gains.order = 2;
        this.gains.bands[0][0] = 6.0f;
        this.gains.bands[0][1] = 12.0f;
        this.gains.bands[1][0] = 9.0f;
        this.gains.bands[1][1] = 15.0f;
        this.gains.bands[2][0] = 9.0f;
        this.gains.bands[2][1] = 20.0f;
        this.gains.bands[3][0] = 9.0f;
        this.gains.bands[3][1] = 25.0f;
        this.gains.rangesB[0][0] = 4.0f;
        this.gains.rangesB[0][1] = 9.0f;
        this.gains.rangesB[1][0] = 6.0f;
        this.gains.rangesB[1][1] = 12.0f;
        this.gains.rangesB[2][0] = 9.0f;
        this.gains.rangesB[2][1] = 15.0f;
        this.gains.rangesB[3][0] = 9.0f;
        this.gains.rangesB[3][1] = 20.0f;
        this.gains.attack = 10.0f;
        this.gains.release = 14.0f;
        // settings.flag is already true above; setFlag(true) is the only setter called here, with
        // no setDelay.
        setFlag(true);
        synchronized (this) {}
    }

    @Override
    public float getScaleFactor() {
        return 0.2f;
    }

    @Override
    public boolean isHighRange() {
        return true;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        BaseDevice session = (BaseDevice) super.createSession();
        Coordinates projection = new Coordinates();
        projection.attach(this);
        session.coordinates = projection;
        session.meterConfig = new ScanBuffer(this.settings.width, 0);
        session.owner = this;
        // Frame size is half of settings.width: 128 gives 64.
        session.setFrameSize(this.settings.width / 2);
        return session;
    }

    @Override
    public float getAngleForIndex(int index) {
        float[] angles = {0.0f, 8.0f, 16.0f, 20.0f, 24.0f, 28.0f, 32.0f, 36.0f};
        // Index 3 returns 20, while -1 or 8 falls through to 0, the same value index 0 returns, so
        // a return of 0 does not tell an out-of-range index from the first entry.
        if (index >= 0 && index < angles.length) {
            return angles[index];
        }
        return 0.0f;
    }

    @Override
    public float getMaxAngle() {
        // This equals, to float precision, the 0.12217305f that St1cProfile passes to configure.
        return 0.122173056f;
    }
}
