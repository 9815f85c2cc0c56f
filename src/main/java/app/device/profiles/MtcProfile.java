package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class MtcProfile extends ProfileBase {
    public MtcProfile(String name) {
        super(name);
        setModelName("MTC");
        this.params.range = 30.0f;
        this.params.angle = 1.7453293f;
        this.params.mirror = false;
        this.params.width = 160;
        this.params.height = 512;
        int[] lengths = this.params.scanLengths;
        lengths[0] = 512;
        lengths[1] = 512;
        lengths[2] = 512;
        lengths[3] = 512;
        int[] thresh = this.params.thresholds;
        thresh[0] = 90;
        thresh[1] = 160;
        thresh[2] = 200;
        thresh[3] = 240;
        int i = 0;
        int[] lut = new int[256];
        while (i < 256) {
            // Each entry is a Tables.values entry from offset 1024 shifted left 8, which
            // multiplies it by 256, so Tables.values needs at least 1280 entries.
            lut[i] = Tables.values[1024 + i] << 8;
            i++;
        }
        this.params.lut = lut;
        this.params.clock = 4.0E7f;
        int[] delays = this.params.delays;
        delays[0] = 9;
        delays[1] = 16;
        delays[2] = 20;
        delays[3] = 24;
        this.exposureConfig.type = 1;
        this.exposureConfig.count = 1;
        float[][] expHigh = this.exposureConfig.highTable;
        expHigh[0][0] = 20.0f;
        expHigh[1][0] = 40.0f;
        expHigh[2][0] = 60.0f;
        expHigh[3][0] = 80.0f;
        float[][] expLow = this.exposureConfig.lowTable;
        expLow[0][0] = 20.0f;
        expLow[1][0] = 40.0f;
        expLow[2][0] = 60.0f;
        expLow[3][0] = 80.0f;
        this.exposureConfig.style = 1;
        this.exposureConfig.indexes[0] = 0;
        this.exposureConfig.attack = 3.3f;
        this.exposureConfig.release = 4.0f;
        this.meterConfig.stages = 4;
        float[] levels = this.meterConfig.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        this.meterConfig.window = 10;
        this.meterConfig.step = 16;
        Config config = this.meterConfig;
        // Integer division of the height set above, so 512 / 3 gives 170.
        config.limit = this.params.height / 3;
        this.meterConfig.depth = 16;
        this.meterConfig.span = 48;
        this.meterConfig.divisions = 4;
        int[] freqs = this.meterConfig.frequencies;
        freqs[0] = 800;
        freqs[1] = 1250;
        freqs[2] = 1600;
        freqs[3] = 2000;
        this.meterConfig.ratio = 2.5f;
        this.meterConfig.samples = 16;
        this.meterConfig.order = 1;
        this.meterConfig.offsets[0] = 0;
        this.meterConfig.enabled = false;
        this.meterConfig.passes = 4;
        int[] boundsLow = this.meterConfig.boundsLow;
        boundsLow[0] = 40;
        boundsLow[1] = 60;
        boundsLow[2] = 80;
        boundsLow[3] = 100;
        this.meterConfig.rounds = 4;
        int[] boundsHigh = this.meterConfig.boundsHigh;
        boundsHigh[0] = 1250;
        boundsHigh[1] = 1600;
        boundsHigh[2] = 2000;
        boundsHigh[3] = 2500;
        this.meterConfig.taps = 8;
        this.meterConfig.gamma = 2.5f;
        this.meterConfig.phase = 1;
        this.meterConfig.shifts[0] = 0;
        this.meterConfig.mask = 3;
        int[] weights = this.meterConfig.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        this.meterConfig.invert = false;
        synchronized (this) {}
        super.applyDefaults();
        // These run after applyDefaults, so the timeout of 40 and the inactive state are the last
        // values written.
        setTimeout(40);
        setActive(false);
        SettingsStore settings = SettingsStore.getInstance(null);
        String key = getLowerLabel();
        int width = this.params.width;
        this.lowLimit = ViewUtils.readIntPref(width, 2, -30, settings, key);
        String key2 = getUpperLabel();
        int width2 = this.params.width;
        this.highLimit = ViewUtils.readIntPref(width2, 2, 30, settings, key2);
        String key3 = getCenterLabel();
        // Falls back to half the width, 160 / 2 = 80.
        this.centerValue = settings.getInt(key3, this.params.width / 2);
    }

    @Override
    public CameraSessionBase createSession() {
        // Expects the superclass session to be a Session2, and any other type throws
        // ClassCastException here.
        Session2 session = (Session2) super.createSession();
        session.owner = this;
        ScanDriver driver = new ScanDriver(session);
        ScanCallback cb = new ScanCallback();
        // The driver and callback point at each other, and both links are set before the driver is
        // given to the session.
        cb.driver = driver;
        driver.callback = cb;
        session.setDriver(driver);
        // 160 / 2 gives a frame size of 80.
        session.setFrameSize(this.params.width / 2);
        return session;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }

    @Override
    public ScanBuffer createRaster() {
        return new FrameBuffer(this.params.width, 32);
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
