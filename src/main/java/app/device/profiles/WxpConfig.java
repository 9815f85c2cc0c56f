/*
 * Configures the "WXP" profile and supplies its own transform, coordinates, session and buffer.
 * The constructor assigns settings, gains and ranges, calls applyDefaults, sets delay and flag,
 * and then reads the limits and centre value from SettingsStore. createSession takes the
 * CodecPipeline built by the base class and connects a StreamReceiver whose StreamBuffer reports
 * back to that receiver. It then sets the frame size to half the width. createScanBuffer returns a
 * FrameBuffer rather than a plain ScanBuffer.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WxpConfig extends ProfileBase {
    public WxpConfig(String version) {
        super(version);
        setPrefix("WXP");

        settings.exposure = 60;
        // 60 degrees in radians, the same angle that createCoordinates passes in double precision.
        settings.apertureAngle = 60 * ((float)Math.PI / 180);
        settings.flag = false;

        settings.width = 160;
        settings.height = 512;

        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;

        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;

        settings.table = new int[256];
        for (int i = 0; i < 256; i ++) {
            settings.table[i] = 256 * (Tables.curves[1024 + i]);
        }

        settings.scale = 40000000;

        settings.divisors[0] = 9;
        settings.divisors[1] = 16;
        settings.divisors[2] = 22;
        settings.divisors[3] = 31;

        gains.mode = 1;
        gains.order = 1;

        // Bands and rangesB use only column 0, matching gains.order = 1, while gains.count = 3
        // pairs with the three offsets 0, -7 and 7.
        gains.bands[0][0] = 40;
        gains.bands[1][0] = 60;
        gains.bands[2][0] = 80;
        gains.bands[3][0] = 100;

        gains.rangesB[0][0] = 40;
        gains.rangesB[1][0] = 60;
        gains.rangesB[2][0] = 80;
        gains.rangesB[3][0] = 100;

        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = -7;
        gains.offsets[2] = 7;

        gains.attack = 3.2f;
        gains.release = 5;

        ranges.stageCount = 4;
        ranges.levels[0] = 40;
        ranges.levels[1] = 60;
        ranges.levels[2] = 80;
        ranges.levels[3] = 100;

        ranges.attack = 20;
        ranges.blockSize = 16;
        // 512 * 2 / 5 = 204 by integer division.
        ranges.span = settings.height * 2 / 5;
        ranges.alignment = 16;
        ranges.maxDepth = 80;
        ranges.depth = 4;
        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 1250;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 2000;
        ranges.ratio = 2.5f;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
        ranges.enabled = false;
        ranges.passes = 4;
        ranges.thresholds[0] = 40;
        ranges.thresholds[1] = 60;
        ranges.thresholds[2] = 80;
        ranges.thresholds[3] = 100;
        ranges.pwPrfCount = 4;
        // These bands do not repeat the frequencies above: they run from 1250 to 2500, against
        // 1000 to 2000.
        ranges.bands[0] = 1250;
        ranges.bands[1] = 1600;
        ranges.bands[2] = 2000;
        ranges.bands[3] = 2500;
        ranges.spacing = 8;
        ranges.scale = 2.5f;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = false;

        synchronized (this) {
        }

        super.applyDefaults();
        setDelay(40);
        setFlag(false);

        SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, prefs, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, prefs, getHighKey());
        // The centre defaults to 160 / 2 = 80, and the bounds default to -30 and 30.
        centerValue = prefs.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return 2;
    }

    @Override
    public boolean isLowLatency() {
        return true;
    }

    @Override
    public CodecState createCodecState() {
        CodecState options = new CodecState();
        options.mode = 2;
        return options;
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform w = new ScanlineTransform();

        // The block size is the full height, 512, and each row is half of it, 256.
        w.blockSize = settings.height;
        w.rowLength = settings.height / 2;
        w.flipEnabled = true;
        w.cropEnabled = true;
        w.halfResolution = false;

        return w;
    }

    @Override
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i ++) {
            angles[i] = getDistance(i);
        }

        int width = settings.width;
        int height = settings.height;
        Coordinates c = new Coordinates();
        // Unlike PlcConfig and WrpConfig, the coordinates are built directly. 60 and 60 * PI / 180
        // match the constructor's aperture, and 7 degrees is passed as its own angle.
        c.configure(width, height, 60, 60 * Math.PI / 180, 7 * Math.PI / 180, angles);
        return c;
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast requires the base class to return a CodecPipeline; any other type throws
        // ClassCastException.
        CodecPipeline pipeline = (CodecPipeline)super.createSession();
        pipeline.owner = this;
        StreamReceiver receiver = new StreamReceiver(pipeline);
        receiver.socket = new StreamBuffer();
        // The buffer's listener points back at the receiver that owns it, and the receiver is
        // attached to the pipeline before the frame size, 160 / 2 = 80, is set.
        receiver.socket.listener = receiver;
        pipeline.attach(receiver);
        pipeline.setFrameSize(settings.width / 2);
        return pipeline;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // FrameBuffer is returned where a ScanBuffer is declared, built from the width and 32
        // without the third argument the other profiles pass.
        return new FrameBuffer(settings.width, 32);
    }
}
