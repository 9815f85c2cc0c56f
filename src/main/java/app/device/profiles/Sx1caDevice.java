package app.device.profiles;

import app.device.profiles.ChannelSettings.ChannelConfig;
import app.device.profiles.ProbeSpec.ChannelParams;
import app.ui.helpers.ViewUtils;

public class Sx1caDevice extends ModelBase {
    public Sx1caDevice(String name) {
        super(name);
        // Any other name leaves every field at the ModelBase defaults and skips initialize(),
        // setInterval and the preference reads.
        if (!name.startsWith("SX-1CA ")) {
            return;
        }
        // Reports the model name WAP even though the name prefix differs.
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
            // Same block as offset 1024 in the two-channel profiles.
            table[i] = GammaTables.values[(256 * 4) + i] * 256;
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
        // rows and count are not set here, unlike in the two-channel profiles.
        channelConfig.cols = 1;
        float[][] lowCurve = channelConfig.lowCurve;
        lowCurve[0][0] = 40.0f;
        lowCurve[1][0] = 60.0f;
        lowCurve[2][0] = 80.0f;
        lowCurve[3][0] = 100.0f;
        ChannelConfig channelConfig2 = this.channelConfig;
        float[][] highCurve = channelConfig2.highCurve;
        highCurve[0][0] = 40.0f;
        highCurve[1][0] = 60.0f;
        highCurve[2][0] = 80.0f;
        highCurve[3][0] = 100.0f;
        channelConfig2.gainLow = 3.2f;
        channelConfig2.gainHigh = 5.0f;
        EnvelopeConfig envelopeConfig = this.envelope;
        envelopeConfig.depth = 4;
        float[] levels = envelopeConfig.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;
        envelopeConfig.threshold = 10;
        envelopeConfig.smoothing = 16;
        // Integer division: 512 / 3 = 170.
        envelopeConfig.window = channelParams.height / 3;
        envelopeConfig.ratio = 4;
        int[] frequencies = envelopeConfig.frequencies;
        frequencies[0] = 1000;
        frequencies[1] = 1250;
        frequencies[2] = 1600;
        frequencies[3] = 2000;
        // knee and peakGain are both 10/3 here, not 2.5.
        envelopeConfig.knee = 3.3333333f;
        envelopeConfig.gateLevel = 16;
        envelopeConfig.order = 1;
        // Only the first offset is set, which matches order 1.
        envelopeConfig.offsets[0] = 0;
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
        envelopeConfig.peakGain = 3.3333333f;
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
        super.initialize();
        setInterval(40);
        // Unlike the two-channel profiles, this profile reports not ready.
        setReady(false);
        ImageFactory factory = ImageFactory.create(null);
        this.leftPref = ViewUtils.readIntPref(this.params.width, 2, -30, factory, leftText());
        this.rightPref = ViewUtils.readIntPref(this.params.width, 2, 30, factory, rightText());
        this.defaultPref = factory.readInt(defaultKey(), this.params.width / 2);
    }

    @Override
    public DynamicSource createFilterParams() {
        DynamicSource dc = new DynamicSource();
        dc.blockSize = this.params.height;
        dc.rowLength = this.params.height / 2;
        dc.flipEnabled = true;
        dc.cropEnabled = true;
        // Half resolution is turned on only in this single-channel profile.
        dc.halfResolution = true;
        return dc;
    }

    @Override
    public CodecState createFilterState() {
        CodecState as = new CodecState();
        // Sets active instead of mode, so mode stays at the CodecState default.
        as.active = true;
        return as;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getChannelCount() {
        return 1;
    }
}
