/*
 * Configures a single-mode profile with a 160-wide, 512-high frame, setting every value in the
 * constructor whatever the spec's prefix. createSession takes the pipeline session from
 * ProfileBase, links a StreamReceiver and its StreamBuffer to it, and sets the frame size to half
 * the width. createScanBuffer supplies a FrameBuffer in place of a plain ScanBuffer.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class ExposureDevice extends ProfileBase {
    public ExposureDevice(String str) {
        super(str);
        setPrefix("EXP");
        this.settings.exposure = 60.0f;
        this.settings.apertureAngle = 1.0471976f;
        this.settings.flag = false;
        this.settings.width = 160;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 140;
        this.settings.thresholds[2] = 160;
        this.settings.thresholds[3] = 180;
        this.settings.table = new int[256];
        // This needs Tables.curves to hold at least 1280 entries.
        for (int i = 0; i < 256; i++) {
            this.settings.table[i] = Tables.curves[i + 1024] * 256;
        }
        this.settings.scale = 4.0E7f;
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 14;
        this.settings.divisors[2] = 16;
        // Scale 4.0E7 over divisors 9, 14, 16 and 18 gives getDistance values 0.1755, 0.273, 0.312
        // and 0.351.
        this.settings.divisors[3] = 18;
        this.gains.mode = 1;
        // gains.order is 1, and only the first column of each band row is filled.
        this.gains.order = 1;
        this.gains.bands[0][0] = 20.0f;
        this.gains.bands[1][0] = 40.0f;
        this.gains.bands[2][0] = 60.0f;
        this.gains.bands[3][0] = 80.0f;
        this.gains.rangesB[0][0] = 20.0f;
        this.gains.rangesB[1][0] = 40.0f;
        this.gains.rangesB[2][0] = 60.0f;
        this.gains.rangesB[3][0] = 80.0f;
        this.gains.count = 1;
        this.gains.offsets[0] = 0;
        this.gains.attack = 3.5f;
        this.gains.release = 5.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 40.0f;
        this.ranges.levels[1] = 60.0f;
        this.ranges.levels[2] = 80.0f;
        this.ranges.levels[3] = 100.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // 512 / 3 is 170 by integer division.
        this.ranges.span = this.settings.height / 3;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1000;
        this.ranges.frequencies[1] = 1250;
        this.ranges.frequencies[2] = 1600;
        this.ranges.frequencies[3] = 2000;
        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 40;
        this.ranges.thresholds[1] = 60;
        this.ranges.thresholds[2] = 80;
        this.ranges.thresholds[3] = 100;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 1600;
        this.ranges.bands[2] = 2000;
        this.ranges.bands[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
        SettingsStore store = SettingsStore.getInstance(null);
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, store, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, store, getHighKey());
        // With width 160 the center falls back to 80.
        this.centerValue = store.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean isHeld() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public CameraSessionBase createSession() {
        // super.createSession must return a CodecPipeline or the cast throws.
        CodecPipeline session = (CodecPipeline) super.createSession();
        session.owner = this;
        StreamReceiver helper = new StreamReceiver(session);
        // The receiver holds the buffer as its socket, and the buffer reports back to the receiver
        // as its listener.
        helper.socket = new StreamBuffer();
        helper.socket.listener = helper;
        session.attach(helper);
        // Half the width: 80.
        session.setFrameSize(this.settings.width / 2);
        return session;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // A FrameBuffer of the same width with 32, where the dual-mode presets build a ScanBuffer.
        return new FrameBuffer(this.settings.width, 32);
    }
}
