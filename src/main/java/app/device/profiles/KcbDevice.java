/*
 * Fills the settings, gains and ranges blocks of a ModelBase profile with fixed values, runs
 * applyDefaults(), then reads the stored left, right and center limits. Three of the four factory
 * methods below build their objects from the width 160 and height 512 kept in settings, so
 * changing those two values reshapes the transform, the coordinates and the scan buffer together.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KcbDevice extends ModelBase {
    public KcbDevice(String name) {
        super(name);
        setPrefix("KCB");
        this.settings.exposure = 60.0f;
        // π/3 (60°); createCoordinates passes the same angle at double precision.
        this.settings.apertureAngle = 1.0471976f;
        this.settings.flag = false;
        // channelParams here and channelParams2 below are both references to this.settings, not
        // copies, so every write through them lands in the same Params object.
        Codec.Params channelParams = this.settings;
        // Width 160 feeds createCoordinates, createScanBuffer and the center fallback (160 / 2 =
        // 80); height 512 feeds span and createTransform.
        channelParams.width = 160;
        channelParams.height = 512;
        // Both stop arrays are written in place, so the existing arrays must already hold at least
        // four slots each.
        int[] xStops = channelParams.curve;
        xStops[0] = 512;
        xStops[1] = 512;
        xStops[2] = 512;
        xStops[3] = 512;
        int[] yStops = channelParams.thresholds;
        yStops[0] = 90;
        yStops[1] = 160;
        yStops[2] = 220;
        yStops[3] = 305;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Reads the fifth 256-entry block (offset 1024), so Tables.curves needs at least
            // 1280 entries. The factor 256 moves each value into the high byte.
            table[i] = Tables.curves[i + 1024] * 256;
        }
        this.settings.table = table;
        Codec.Params channelParams2 = this.settings;
        channelParams2.scale = 4.0E7f;
        // Four divisors, rising from 9 to 31, written into the existing array.
        int[] steps = channelParams2.divisors;
        steps[0] = 9;
        steps[1] = 16;
        steps[2] = 22;
        steps[3] = 31;
        // In gains, bands and rangesB get the same column 0 (40, 60, 80, 100 across rows 0-3), and
        // count 3 matches the three offsets 0, 7 and -7 written below.
        ProfileBase.FilterParams channelConfig = this.gains;
        channelConfig.mode = 1;
        channelConfig.order = 1;
        float[][] lowCurve = channelConfig.bands;
        lowCurve[0][0] = 40.0f;
        lowCurve[1][0] = 60.0f;
        lowCurve[2][0] = 80.0f;
        lowCurve[3][0] = 100.0f;
        float[][] highCurve = channelConfig.rangesB;
        highCurve[0][0] = 40.0f;
        highCurve[1][0] = 60.0f;
        highCurve[2][0] = 80.0f;
        highCurve[3][0] = 100.0f;
        channelConfig.count = 3;
        int[] offsets = channelConfig.offsets;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;
        channelConfig.attack = 3.2f;
        channelConfig.release = 5.0f;
        // In ranges each count matches the array written with it: stageCount 4 for levels,
        // pwPrfCount 4 for bands and levelCount 3 for weights.
        ProfileBase.Config envelopeConfig = this.ranges;
        envelopeConfig.stageCount = 4;
        float[] levels = envelopeConfig.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        envelopeConfig.attack = 20;
        envelopeConfig.blockSize = 16;
        // Integer math: 512 * 2 = 1024, and 1024 / 5 = 204 with the fraction dropped. span is
        // computed from height, so it follows any change to it.
        envelopeConfig.span = (channelParams.height * 2) / 5;
        envelopeConfig.alignment = 16;
        envelopeConfig.maxDepth = 80;
        envelopeConfig.depth = 4;
        int[] frequencies = envelopeConfig.frequencies;
        frequencies[0] = 1000;
        frequencies[1] = 1250;
        frequencies[2] = 1600;
        frequencies[3] = 2000;
        envelopeConfig.ratio = 2.5f;
        envelopeConfig.taps = 16;
        envelopeConfig.order = 3;
        int[] envelopeOffsets = envelopeConfig.offsets;
        envelopeOffsets[0] = 0;
        envelopeOffsets[1] = 7;
        envelopeOffsets[2] = -7;
        envelopeConfig.enabled = false;
        envelopeConfig.passes = 4;
        int[] envelopeSteps = envelopeConfig.thresholds;
        envelopeSteps[0] = 40;
        envelopeSteps[1] = 60;
        envelopeSteps[2] = 80;
        envelopeSteps[3] = 100;
        envelopeConfig.pwPrfCount = 4;
        int[] periods = envelopeConfig.bands;
        periods[0] = 1250;
        periods[1] = 1600;
        periods[2] = 2000;
        periods[3] = 2500;
        envelopeConfig.spacing = 8;
        envelopeConfig.scale = 2.5f;
        envelopeConfig.mode = 1;
        envelopeConfig.offsetsB[0] = 0;
        envelopeConfig.levelCount = 3;
        int[] indices = envelopeConfig.weights;
        indices[0] = 255;
        indices[1] = 128;
        indices[2] = 64;
        envelopeConfig.active = false;
        synchronized (this) {
        }
        // Every field above is set before applyDefaults() is called.
        super.applyDefaults();
        // Both calls come after applyDefaults(), so they override any delay or flag value it
        // assigns.
        setDelay(40);
        setFlag(true);
        SettingsStore factory = SettingsStore.getInstance(null);
        // Stored preferences are read only after applyDefaults(). The left and right arguments differ
        // only in sign (-30 and 30).
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, factory, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, factory, getHighKey());
        // With nothing stored under getCountKey(), the center falls back to width / 2, which is
        // 80.
        this.centerValue = factory.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        // blockSize takes the full height, 512, and rowLength half of it, 256; halfResolution
        // stays off.
        ScanlineTransform dc = new ScanlineTransform();
        dc.blockSize = this.settings.height;
        dc.rowLength = this.settings.height / 2;
        dc.flipEnabled = true;
        dc.cropEnabled = true;
        dc.halfResolution = false;
        return dc;
    }

    @Override
    public CodecState createCodecState() {
        CodecState as = new CodecState();
        as.mode = 2;
        return as;
    }

    @Override
    public Coordinates createCoordinates() {
        // One entry for each index 0-3, taken from getDistance.
        float[] gainCurve = new float[4];
        for (int i = 0; i < 4; i++) {
            gainCurve[i] = getDistance(i);
        }
        Coordinates analyzer = new Coordinates();
        // Width and height come from settings, but 60.0 is a literal, so it does not follow
        // settings.exposure if that is changed.
        analyzer.configure(this.settings.width, this.settings.height, 60.0d, 1.0471975511965976d, 0.12217304763960307d, gainCurve);
        return analyzer;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // The buffer width tracks settings.width, 160 here.
        return new FrameBuffer(this.settings.width, 40);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return 2;
    }
}
