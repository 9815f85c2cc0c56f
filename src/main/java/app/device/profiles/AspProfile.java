/*
 * Configures a probe profile with fixed values. The constructor fills the settings, gains and
 * ranges blocks, lets applyDefaults run, overrides delay and flag, and then loads the stored level
 * limits from SettingsStore. The factory overrides build what a session uses. createSession wraps
 * the pipeline from the superclass with a StreamReceiver, while createTransform and
 * createScanBuffer size their objects from settings.height and settings.width. The factories read
 * these fields each time they are called, so changes made to settings after construction show up
 * in sessions created later.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class AspProfile extends ProfileBase {
    public AspProfile(String name) {
        super(name);
        setPrefix("ASP");
        this.settings.exposure = 100000.0f;
        this.settings.apertureAngle = Codec.angleFromRange(33.6f);
        this.settings.flag = true;
        this.settings.width = 160;
        this.settings.height = 512;
        this.settings.curve[0] = 502;
        this.settings.curve[1] = 502;
        this.settings.curve[2] = 502;
        this.settings.curve[3] = 502;
        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 40;
        this.settings.thresholds[2] = 60;
        this.settings.thresholds[3] = 80;
        this.settings.table = new int[256];
        // Copies row 4 of Tables.curves (entries 1024 to 1279, with rows 256 wide) and multiplies
        // each entry by 256, so an entry of 3 becomes 768; the loop bound must match the 256-entry
        // array allocated just above.
        for (int i = 0; i < 256; i++) {
            this.settings.table[i] = Tables.curves[(4 * 256) + i] * 256;
        }
        this.settings.scale = 4.0E7f;
        this.settings.divisors[0] = 2;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 6;
        this.settings.divisors[3] = 8;
        this.gains.mode = 0;
        this.gains.order = 2;
        this.gains.bands[0][0] = 6.0f;
        this.gains.bands[0][1] = 15.0f;
        this.gains.bands[1][0] = 9.0f;
        this.gains.bands[1][1] = 20.0f;
        this.gains.bands[2][0] = 9.0f;
        this.gains.bands[2][1] = 25.0f;
        this.gains.bands[3][0] = 9.0f;
        this.gains.bands[3][1] = 30.0f;
        this.gains.rangesB[0][0] = 6.0f;
        this.gains.rangesB[0][1] = 15.0f;
        this.gains.rangesB[1][0] = 9.0f;
        this.gains.rangesB[1][1] = 20.0f;
        this.gains.rangesB[2][0] = 9.0f;
        this.gains.rangesB[2][1] = 25.0f;
        this.gains.rangesB[3][0] = 9.0f;
        this.gains.rangesB[3][1] = 30.0f;
        this.gains.attack = 7.5f;
        this.gains.release = 10.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 9.0f;
        this.ranges.levels[1] = 15.0f;
        this.ranges.levels[2] = 20.0f;
        this.ranges.levels[3] = 30.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // Derived from settings.height, so height must be assigned before this line; with 512 the
        // span is 256.
        this.ranges.span = this.settings.height / 2;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 6.6666665f;
        this.ranges.order = 1;
        this.ranges.taps = 16;
        this.ranges.offsets[0] = 0;
        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 9;
        this.ranges.thresholds[1] = 15;
        this.ranges.thresholds[2] = 20;
        this.ranges.thresholds[3] = 30;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1600;
        this.ranges.bands[1] = 2500;
        this.ranges.bands[2] = 4000;
        this.ranges.bands[3] = 6400;
        this.ranges.spacing = 8;
        this.ranges.scale = 6.6666665f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = true;
        synchronized (this) {
        }
        super.applyDefaults();
        // These run after applyDefaults, so they replace whatever it left.
        setDelay(40);
        setFlag(false);
        // Restore the stored level window around half the buffer size
        SettingsStore prefs = SettingsStore.getInstance(null);
        // Both limits are computed from settings.width (160), so the width assignment has to stay
        // above this point.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, getHighKey());
        // The fallback passed here is width / 2 = 80, the same half-width that createSession uses
        // as the frame size.
        this.centerValue = prefs.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        // blockSize takes the full height (512) and rowLength half of it (256); WapProfile7
        // assigns these the other way round.
        ScanlineTransform transform = new ScanlineTransform();
        transform.blockSize = this.settings.height;
        transform.rowLength = transform.blockSize / 2;
        transform.flipEnabled = true;
        transform.cropEnabled = true;
        return transform;
    }

    @Override
    public boolean hasRemoteControl() {
        return true;
    }

    @Override
    public boolean usesStreamReceiver() {
        return true;
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean hasShutter() {
        return false;
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast requires the superclass session to be a CodecPipeline; any other type throws
        // ClassCastException here.
        CodecPipeline pipeline = (CodecPipeline) super.createSession();
        pipeline.owner = this;
        StreamReceiver receiver = new StreamReceiver(pipeline);
        (receiver.socket = new StreamBuffer()).listener = receiver;
        // host2 is static, so this assignment affects every StreamReceiver, not just the one
        // created here.
        StreamReceiver.host2 = "203.0.113.8";
        pipeline.attach(receiver);
        // The frame size is half the width: 160 / 2 = 80.
        pipeline.setFrameSize(this.settings.width / 2);
        return pipeline;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        return new FrameBuffer(this.settings.width, 32);
    }
}
