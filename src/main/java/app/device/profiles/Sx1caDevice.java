/*
 * Configures a ModelBase profile for names beginning with "SX-1CA ". It fills settings, gains and
 * ranges with fixed values, runs applyDefaults(), then reads the stored left, right and center
 * limits. Its transform runs at half resolution, its codec state is marked active instead of being
 * given a mode, and it reports session mode 1.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx1caDevice extends ModelBase {
    public Sx1caDevice(String name) {
        // name must be non-null, because startsWith is called on it next. The trailing space in
        // the prefix is required, so plain "SX-1CA" fails the check.
        super(name);
        // Any other name leaves every field at the ModelBase defaults and skips applyDefaults(),
        // setDelay and the preference reads.
        if (!name.startsWith("SX-1CA ")) {
            return;
        }
        setPrefix("WAP");
        this.settings.exposure = 60.0f;
        this.settings.apertureAngle = 1.0471976f;
        this.settings.flag = false;
        Codec.Params channelParams = this.settings;
        channelParams.width = 160;
        channelParams.height = 512;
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
            // 256 * 4 = 1024, so this reads entries 1024 to 1279 of Tables.curves and multiplies
            // each by 256.
            table[i] = Tables.curves[(256 * 4) + i] * 256;
        }
        this.settings.table = table;
        Codec.Params channelParams2 = this.settings;
        channelParams2.scale = 4.0E7f;
        int[] steps = channelParams2.divisors;
        steps[0] = 9;
        steps[1] = 16;
        steps[2] = 22;
        steps[3] = 31;
        // Only order, the two curves, attack and release are written to gains here; its mode,
        // count and offsets are not touched.
        ProfileBase.FilterParams channelConfig = this.gains;
        channelConfig.order = 1;
        float[][] lowCurve = channelConfig.bands;
        lowCurve[0][0] = 40.0f;
        lowCurve[1][0] = 60.0f;
        lowCurve[2][0] = 80.0f;
        lowCurve[3][0] = 100.0f;
        // channelConfig2 is the same gains object again, not a second one.
        ProfileBase.FilterParams channelConfig2 = this.gains;
        float[][] highCurve = channelConfig2.rangesB;
        highCurve[0][0] = 40.0f;
        highCurve[1][0] = 60.0f;
        highCurve[2][0] = 80.0f;
        highCurve[3][0] = 100.0f;
        channelConfig2.attack = 3.2f;
        channelConfig2.release = 5.0f;
        ProfileBase.Config envelopeConfig = this.ranges;
        envelopeConfig.stageCount = 4;
        float[] levels = envelopeConfig.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        envelopeConfig.attack = 10;
        envelopeConfig.blockSize = 16;
        // Integer math: 512 / 3 = 170.
        envelopeConfig.span = channelParams.height / 3;
        envelopeConfig.depth = 4;
        int[] frequencies = envelopeConfig.frequencies;
        frequencies[0] = 1000;
        frequencies[1] = 1250;
        frequencies[2] = 1600;
        frequencies[3] = 2000;
        envelopeConfig.ratio = 3.3333333f;
        envelopeConfig.taps = 16;
        envelopeConfig.order = 1;
        envelopeConfig.offsets[0] = 0;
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
        envelopeConfig.scale = 3.3333333f;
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
        super.applyDefaults();
        setDelay(40);
        // Both calls come after applyDefaults(), so they override any delay or flag value it
        // assigns.
        setFlag(false);
        SettingsStore factory = SettingsStore.getInstance(null);
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, factory, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, factory, getHighKey());
        // With no stored value, the center defaults to 160 / 2 = 80.
        this.centerValue = factory.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform dc = new ScanlineTransform();
        dc.blockSize = this.settings.height;
        dc.rowLength = this.settings.height / 2;
        dc.flipEnabled = true;
        dc.cropEnabled = true;
        // halfResolution is on here; blockSize is 512 and rowLength is 256.
        dc.halfResolution = true;
        return dc;
    }

    @Override
    public CodecState createCodecState() {
        CodecState as = new CodecState();
        // Only active is set; mode keeps the value CodecState starts with.
        as.active = true;
        return as;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return 1;
    }
}
