package app.device.profiles;

import app.device.profiles.ChannelSettings.ChannelConfig;
import app.device.profiles.ProbeSpec.ChannelParams;
import app.ui.helpers.ViewUtils;

/**
 * Same configuration as KcbDevice, reported under the model name WAP.
 */
public class WapDevice2 extends ModelBase {
    public WapDevice2(String name) {
        super(name);
        setModelName("WAP");
        this.params.rate = 60.0f;
        this.params.angle = 1.0471976f;
        this.params.invert = false;
        ChannelParams channelParams = this.params;
        channelParams.width = 160;
        channelParams.height = 512;
        int[] xStops = channelParams.xStops;
        xStops[0] = 512;
        xStops[1] = 512;
        xStops[2] = 512;
        xStops[3] = 512;
        int[] yStops = channelParams.yStops;
        yStops[0] = 90;
        yStops[1] = 160;
        yStops[2] = 220;
        yStops[3] = 305;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Uses the 256-entry block starting at 1024, so the shared table must hold at least
            // 1280 values. Multiplying by 256 places each value in the high byte.
            table[i] = GammaTables.values[i + 1024] * 256;
        }
        this.params.lut = table;
        ChannelParams channelParams2 = this.params;
        channelParams2.scale = 4.0E7f;
        int[] steps = channelParams2.steps;
        steps[0] = 9;
        steps[1] = 16;
        steps[2] = 22;
        steps[3] = 31;
        ChannelConfig channelConfig = this.channelConfig;
        channelConfig.rows = 1;
        channelConfig.cols = 1;
        float[][] lowCurve = channelConfig.lowCurve;
        // Low and high curves hold the same four points, one per step.
        lowCurve[0][0] = 40.0f;
        lowCurve[1][0] = 60.0f;
        lowCurve[2][0] = 80.0f;
        lowCurve[3][0] = 100.0f;
        float[][] highCurve = channelConfig.highCurve;
        highCurve[0][0] = 40.0f;
        highCurve[1][0] = 60.0f;
        highCurve[2][0] = 80.0f;
        highCurve[3][0] = 100.0f;
        channelConfig.count = 3;
        int[] offsets = channelConfig.offsets;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;
        channelConfig.gainLow = 3.2f;
        channelConfig.gainHigh = 5.0f;
        EnvelopeConfig envelopeConfig = this.envelope;
        envelopeConfig.depth = 4;
        float[] levels = envelopeConfig.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        envelopeConfig.threshold = 20;
        envelopeConfig.smoothing = 16;
        // Integer division gives 512 * 2 / 5 = 204.
        envelopeConfig.window = (channelParams.height * 2) / 5;
        envelopeConfig.holdTime = 16;
        envelopeConfig.releaseTime = 80;
        envelopeConfig.ratio = 4;
        int[] frequencies = envelopeConfig.frequencies;
        frequencies[0] = 1000;
        frequencies[1] = 1250;
        frequencies[2] = 1600;
        frequencies[3] = 2000;
        envelopeConfig.knee = 2.5f;
        envelopeConfig.gateLevel = 16;
        envelopeConfig.order = 3;
        int[] envelopeOffsets = envelopeConfig.offsets;
        envelopeOffsets[0] = 0;
        envelopeOffsets[1] = 7;
        envelopeOffsets[2] = -7;
        envelopeConfig.enabled = false;
        envelopeConfig.skip = 4;
        int[] envelopeSteps = envelopeConfig.steps;
        envelopeSteps[0] = 40;
        envelopeSteps[1] = 60;
        envelopeSteps[2] = 80;
        envelopeSteps[3] = 100;
        envelopeConfig.divider = 4;
        int[] periods = envelopeConfig.periods;
        periods[0] = 1250;
        periods[1] = 1600;
        periods[2] = 2000;
        periods[3] = 2500;
        envelopeConfig.rate = 8;
        envelopeConfig.peakGain = 2.5f;
        envelopeConfig.mode = 1;
        envelopeConfig.zeros[0] = 0;
        envelopeConfig.stages = 3;
        int[] indices = envelopeConfig.indices;
        indices[0] = 255;
        indices[1] = 128;
        indices[2] = 64;
        envelopeConfig.locked = false;
        synchronized (this) {
        }
        // initialize() runs only after all the settings above are in place.
        super.initialize();
        setInterval(40);
        setReady(true);
        ImageFactory factory = ImageFactory.create(null);
        // Preferences are read after initialize(). Left and right use -30 and 30, the same
        // magnitude with opposite sign.
        this.leftPref = ViewUtils.readIntPref(this.params.width, 2, -30, factory, leftText());
        this.rightPref = ViewUtils.readIntPref(this.params.width, 2, 30, factory, rightText());
        // Half the width, 80, is passed as the fallback.
        this.defaultPref = factory.readInt(defaultKey(), this.params.width / 2);
    }

    @Override
    public DynamicSource createFilterParams() {
        DynamicSource dc = new DynamicSource();
        dc.blockSize = this.params.height;
        // 256, half of the 512 block.
        dc.rowLength = this.params.height / 2;
        dc.flipEnabled = true;
        dc.cropEnabled = true;
        dc.halfResolution = false;
        return dc;
    }

    @Override
    public CodecState createFilterState() {
        CodecState as = new CodecState();
        as.mode = 2;
        return as;
    }

    @Override
    public Analyzer createDecoder() {
        float[] gainCurve = new float[4];
        for (int i = 0; i < 4; i++) {
            gainCurve[i] = curveAt(i);
        }
        Analyzer processor = new Analyzer();
        // The angles are π/3 (60°) and 7° in radians. gainCurve holds curveAt(0) to curveAt(3).
        processor.configure(this.params.width, this.params.height, 60.0d, 1.0471975511965976d, 0.12217304763960307d, gainCurve);
        return processor;
    }

    @Override
    public FrameBuffer createOutputBuffer() {
        return new FrameBuffer(this.params.width, 40);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getChannelCount() {
        return 2;
    }
}
