package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Fixed settings for model code "ASP", with params and ranges enabled, sessions fed by a stream
 * receiver, and a FrameBuffer for scans.
 */
public class AspProfile extends ProfileBase {
    public AspProfile(String name) {
        super(name);
        setModelCode("ASP");
        this.params.maxValue = 100000.0f;
        // Unlike the other profiles, scale is computed here from 33.6 through Codec.toRadians
        // instead of being given as a literal.
        this.params.scale = Codec.toRadians(33.6f);
        this.params.enabled = true;
        this.params.bufferSize = 160;
        this.params.frameSize = 512;
        this.params.lowTable[0] = 502;
        this.params.lowTable[1] = 502;
        this.params.lowTable[2] = 502;
        this.params.lowTable[3] = 502;
        this.params.highTable[0] = 20;
        this.params.highTable[1] = 40;
        this.params.highTable[2] = 60;
        this.params.highTable[3] = 80;
        this.params.levelTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Curve 4 of Tables.curves, from index 1024, with each entry multiplied by 256.
            this.params.levelTable[i] = Tables.curves[(4 * 256) + i] * 256;
        }
        this.params.threshold = 4.0E7f;
        this.params.stepTable[0] = 2;
        this.params.stepTable[1] = 4;
        this.params.stepTable[2] = 6;
        this.params.stepTable[3] = 8;
        this.gains.mode = 0;
        // Two gain steps per row. Row 0 is 6 and 15; the other rows start at 9 and rise to 20, 25
        // and 30. gainTable and levelTable match.
        this.gains.count = 2;
        this.gains.gainTable[0][0] = 6.0f;
        this.gains.gainTable[0][1] = 15.0f;
        this.gains.gainTable[1][0] = 9.0f;
        this.gains.gainTable[1][1] = 20.0f;
        this.gains.gainTable[2][0] = 9.0f;
        this.gains.gainTable[2][1] = 25.0f;
        this.gains.gainTable[3][0] = 9.0f;
        this.gains.gainTable[3][1] = 30.0f;
        this.gains.levelTable[0][0] = 6.0f;
        this.gains.levelTable[0][1] = 15.0f;
        this.gains.levelTable[1][0] = 9.0f;
        this.gains.levelTable[1][1] = 20.0f;
        this.gains.levelTable[2][0] = 9.0f;
        this.gains.levelTable[2][1] = 25.0f;
        this.gains.levelTable[3][0] = 9.0f;
        this.gains.levelTable[3][1] = 30.0f;
        this.gains.scaleA = 7.5f;
        this.gains.scaleB = 10.0f;
        this.ranges.sizeA = 4;
        this.ranges.valuesA[0] = 9.0f;
        this.ranges.valuesA[1] = 15.0f;
        this.ranges.valuesA[2] = 20.0f;
        this.ranges.valuesA[3] = 30.0f;
        this.ranges.sizeB = 10;
        this.ranges.sizeC = 16;
        // 512 / 2 = 256, where WapProfile7 uses a third.
        this.ranges.span = this.params.frameSize / 2;
        this.ranges.divisor = 4;
        this.ranges.valuesB[0] = 1250;
        this.ranges.valuesB[1] = 2000;
        this.ranges.valuesB[2] = 3200;
        this.ranges.valuesB[3] = 4000;
        this.ranges.ratio = 6.6666665f;
        this.ranges.index = 1;
        this.ranges.limit = 16;
        this.ranges.flags[0] = 0;
        this.ranges.enabled = true;
        this.ranges.depth = 4;
        this.ranges.valuesC[0] = 9;
        this.ranges.valuesC[1] = 15;
        this.ranges.valuesC[2] = 20;
        this.ranges.valuesC[3] = 30;
        this.ranges.steps = 4;
        this.ranges.valuesD[0] = 1600;
        this.ranges.valuesD[1] = 2500;
        this.ranges.valuesD[2] = 4000;
        this.ranges.valuesD[3] = 6400;
        this.ranges.spread = 8;
        this.ranges.ratio2 = 6.6666665f;
        this.ranges.index2 = 1;
        this.ranges.flags2[0] = 0;
        this.ranges.depth2 = 3;
        this.ranges.valuesE[0] = 255;
        this.ranges.valuesE[1] = 128;
        this.ranges.valuesE[2] = 64;
        this.ranges.active = true;
        synchronized (this) {
        }
        super.loadDefaults();
        // These run after loadDefaults, so they replace whatever it left.
        setSensitivity(40);
        setAutoMode(false);
        // Restore the stored level window around half the buffer size
        SettingsStore prefs = SettingsStore.getInstance(null);
        this.lowLevel = ViewUtils.readIntPref(this.params.bufferSize, 2, -30, prefs, getLowLevelKey());
        this.highLevel = ViewUtils.readIntPref(this.params.bufferSize, 2, 30, prefs, getHighLevelKey());
        // With nothing stored, mid level falls back to 160 / 2 = 80.
        this.midLevel = prefs.getInt(getMidLevelKey(), this.params.bufferSize / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform transform = new ScanlineTransform();
        transform.rowLength = this.params.frameSize;
        // Same as WapProfile7's transform, except half resolution stays unset.
        transform.blockSize = transform.rowLength / 2;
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
        // The inherited session must be a CodecPipeline, or the cast throws ClassCastException.
        // The receiver is added to that session rather than to a new wrapper.
        CodecPipeline pipeline = (CodecPipeline) super.createSession();
        pipeline.profile = this;
        StreamReceiver receiver = new StreamReceiver(pipeline);
        (receiver.buffer = new StreamBuffer()).receiver = receiver;
        // host2 is static, so this applies to every StreamReceiver and replaces any value another
        // profile set.
        StreamReceiver.host2 = "203.0.113.8";
        pipeline.setReceiver(receiver);
        pipeline.setMidLevel(this.params.bufferSize / 2);
        return pipeline;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        return new FrameBuffer(this.params.bufferSize, 32);
    }
}
