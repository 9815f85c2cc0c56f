/*
 * Fills one fixed parameter set for a 160 by 512 profile and does not check the name. It then
 * applies the base defaults, delay 40 and flag false, and reads low, high and center limits from
 * SettingsStore using the keys from getLowKey, getHighKey and getCountKey. createSession takes the
 * base Session2 and wires a StreamReceiver and StreamBuffer into it before attaching them. The
 * scan buffer and the frame size both follow settings.width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class MtcProfile extends ProfileBase {
    public MtcProfile(String name) {
        super(name);
        setPrefix("MTC");
        this.settings.exposure = 30.0f;
        this.settings.apertureAngle = 1.7453293f;
        this.settings.flag = false;
        this.settings.width = 160;
        this.settings.height = 512;
        int[] lengths = this.settings.curve;
        lengths[0] = 512;
        lengths[1] = 512;
        lengths[2] = 512;
        lengths[3] = 512;
        int[] thresh = this.settings.thresholds;
        thresh[0] = 90;
        thresh[1] = 160;
        thresh[2] = 200;
        thresh[3] = 240;
        int i = 0;
        int[] lut = new int[256];
        while (i < 256) {
            // Each entry is a Tables.curves entry from offset 1024 shifted left 8, which
            // multiplies it by 256, so Tables.curves needs at least 1280 entries.
            lut[i] = Tables.curves[1024 + i] << 8;
            i++;
        }
        this.settings.table = lut;
        this.settings.scale = 4.0E7f;
        int[] delays = this.settings.divisors;
        delays[0] = 9;
        delays[1] = 16;
        delays[2] = 20;
        delays[3] = 24;
        this.gains.mode = 1;
        this.gains.order = 1;
        // Only column 0 of each gain row is written, to match gains.order = 1; profiles with order
        // 2 fill two columns.
        float[][] expHigh = this.gains.bands;
        expHigh[0][0] = 20.0f;
        expHigh[1][0] = 40.0f;
        expHigh[2][0] = 60.0f;
        expHigh[3][0] = 80.0f;
        float[][] expLow = this.gains.rangesB;
        expLow[0][0] = 20.0f;
        expLow[1][0] = 40.0f;
        expLow[2][0] = 60.0f;
        expLow[3][0] = 80.0f;
        // One offset entry is written, to match gains.count = 1.
        this.gains.count = 1;
        this.gains.offsets[0] = 0;
        this.gains.attack = 3.3f;
        this.gains.release = 4.0f;
        this.ranges.stageCount = 4;
        float[] levels = this.ranges.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        ProfileBase.Config config = this.ranges;
        // Integer division: 512 / 3 gives 170, not 170.67.
        config.span = this.settings.height / 3;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 48;
        this.ranges.depth = 4;
        int[] freqs = this.ranges.frequencies;
        freqs[0] = 800;
        freqs[1] = 1250;
        freqs[2] = 1600;
        freqs[3] = 2000;
        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;
        // As with gains, one offsets entry is written for order 1 and, further down, one offsetsB
        // entry for mode 1.
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        int[] boundsLow = this.ranges.thresholds;
        boundsLow[0] = 40;
        boundsLow[1] = 60;
        boundsLow[2] = 80;
        boundsLow[3] = 100;
        this.ranges.pwPrfCount = 4;
        int[] boundsHigh = this.ranges.bands;
        boundsHigh[0] = 1250;
        boundsHigh[1] = 1600;
        boundsHigh[2] = 2000;
        boundsHigh[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        int[] weights = this.ranges.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.ranges.active = false;
        synchronized (this) {}
        // setDelay and setFlag run after super.applyDefaults, so theirs are the last values this
        // constructor writes.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
        SettingsStore settings = SettingsStore.getInstance(null);
        String key = getLowKey();
        // The limits are read only after settings.width is set to 160 and the defaults are
        // applied, so 160 is the width passed in.
        int width = this.settings.width;
        this.lowLimit = ViewUtils.readIntPref(width, 2, -30, settings, key);
        String key2 = getHighKey();
        int width2 = this.settings.width;
        this.highLimit = ViewUtils.readIntPref(width2, 2, 30, settings, key2);
        String key3 = getCountKey();
        // The second argument is width / 2, which is 80 for width 160.
        this.centerValue = settings.getInt(key3, this.settings.width / 2);
    }

    @Override
    public CameraSessionBase createSession() {
        Session2 session = (Session2) super.createSession();
        session.owner = this;
        // The receiver and the buffer point at each other, through cb.listener and driver.socket,
        // before the receiver is attached to the session.
        StreamReceiver driver = new StreamReceiver(session);
        StreamBuffer cb = new StreamBuffer();
        cb.listener = driver;
        driver.socket = cb;
        session.attach(driver);
        // Frame size is half of settings.width: 160 gives 80.
        session.setFrameSize(this.settings.width / 2);
        return session;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // Buffer width follows settings.width, 160 here, and 32 is the second argument.
        return new FrameBuffer(this.settings.width, 32);
    }

    @Override
    public boolean supportsAutoFocus() {
        return false;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }
}
