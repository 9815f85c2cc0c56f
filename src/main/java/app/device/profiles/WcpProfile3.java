package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile with type code "WCP". The constructor fills every field, and the factory methods below
 * read those values back.
 */
public class WcpProfile3 extends ProfileBase {

    public WcpProfile3(final String model) {
        super(model);
        setTypeCode("WCP");
        // Scan geometry and sampling.
        final Params scp = params;
        scp.radius = 20;
        // Must stay equal to the angle literal in createWindow, which repeats it at double
        // precision. Radius 20 is repeated there too.
        scp.angle = 1.7435839f;
        scp.mirrored = false;
        scp.lineCount = 160;
        scp.sampleCount = 512;
        scp.sampleCounts[0] = 512;
        scp.sampleCounts[1] = 512;
        scp.sampleCounts[2] = 512;
        scp.sampleCounts[3] = 512;
        scp.depths[0] = 60;
        scp.depths[1] = 90;
        scp.depths[2] = 120;
        scp.depths[3] = 160;
        int[] tbl = new int[256];
        for (int i = 0; i < 256; i++) {
            // Reads curve entries 1024 to 1279 and scales each by 256, so an entry of 3 becomes
            // 768.
            tbl[i] = 256 * Tables.curves[1024 + i];
        }
        scp.grayMap = tbl;
        scp.sampleRate = 40e6f;
        scp.decimations[0] = 6;
        scp.decimations[1] = 9;
        scp.decimations[2] = 12;
        scp.decimations[3] = 16;
        // Filter parameters.
        final FilterParams sfp = filterParams;
        sfp.compoundMode = 1;
        // With one band, only column 0 of each of the four band rows is filled.
        sfp.bandCount = 1;
        sfp.bands[0][0] = 20;
        sfp.bands[1][0] = 40;
        sfp.bands[2][0] = 60;
        sfp.bands[3][0] = 80;
        sfp.altBands[0][0] = 20;
        sfp.altBands[1][0] = 40;
        sfp.altBands[2][0] = 60;
        sfp.altBands[3][0] = 80;
        // Matches the three angles below. The config's steerAngles use the same three values.
        sfp.compoundCount = 3;
        sfp.compoundAngles[0] = 0;
        sfp.compoundAngles[1] = 7;
        sfp.compoundAngles[2] = -7;
        sfp.bandWidth = 5;
        sfp.altBandWidth = 7;
        // Configuration parameters.
        final Config ccp = config;
        ccp.bandCount = 4;
        ccp.bands[0] = 20;
        ccp.bands[1] = 40;
        ccp.bands[2] = 60;
        ccp.bands[3] = 80;
        ccp.gateLength = 20;
        ccp.ensembleLength = 16;
        // 2 * 512 / 5 = 1024 / 5 = 204 after integer truncation.
        ccp.depthLimit = 2 * scp.sampleCount / 5;
        ccp.lineStep = 16;
        ccp.lineLimit = 80;
        ccp.prfCount = 4;
        ccp.prfs[0] = 1250;
        ccp.prfs[1] = 1600;
        ccp.prfs[2] = 2000;
        ccp.prfs[3] = 2500;
        ccp.scale = 5;
        ccp.filterLength = 16;
        ccp.steerCount = 3;
        ccp.steerAngles[0] = 0;
        ccp.steerAngles[1] = 7;
        ccp.steerAngles[2] = -7;
        ccp.inverted = false;
        ccp.pwBandCount = 4;
        ccp.pwBands[0] = 20;
        ccp.pwBands[1] = 40;
        ccp.pwBands[2] = 60;
        ccp.pwBands[3] = 80;
        ccp.pwPrfCount = 4;
        ccp.pwPrfs[0] = 1250;
        ccp.pwPrfs[1] = 1600;
        ccp.pwPrfs[2] = 2000;
        ccp.pwPrfs[3] = 2500;
        ccp.pwGateLength = 8;
        ccp.pwScale = 5;
        ccp.pwSteerCount = 1;
        ccp.pwSteerAngles[0] = 0;
        ccp.levelCount = 3;
        ccp.levels[0] = 255;
        ccp.levels[1] = 128;
        ccp.levels[2] = 64;
        ccp.pwInverted = false;
        // Runs only after geometry, filter and config are all filled in. Frame rate and auto mode
        // are set after it.
        super.reset();
        setFrameRate(40);
        setAutoMode(true);
        // Load settings.
        final SettingsStore pm = SettingsStore.getInstance(null);
        // Gain limits are read after reset, with lineCount 160 as the first argument.
        minGain = ViewUtils.readIntPref(scp.lineCount, 2, -30, pm, getMinGainKey());
        maxGain = ViewUtils.readIntPref(scp.lineCount, 2, 30, pm, getMaxGainKey());
        // The fallback passed is lineCount / 2 = 80.
        defaultGain = pm.getInt(getDefaultGainKey(), scp.lineCount / 2);
    }

    @Override
    public EncoderConfig createConfig() {
        final EncoderConfig r = new EncoderConfig();
        // The inner assignment sets length first, so length is 512 and center is 256.
        r.center = (r.length = params.sampleCount) / 2;
        r.enabled = true;
        r.linked = true;
        r.reversed = false;
        return r;
    }

    @Override
    public CodecState createEncoder() {
        final CodecState r = new CodecState();
        r.mode = 2;
        return r;
    }

    @Override
    public Coordinates createWindow() {
        final float[] agc = new float[3 + 1];
        // One gain per depth index 0 to 3, matching the four depth settings.
        for (int i = 0; i <= 3; i++) agc[i] = getDepthGain(i);
        final Coordinates r = new Coordinates();
        // Radius and angle here must match scp.radius and scp.angle set in the constructor.
        r.setup(params.lineCount, params.sampleCount, 20.0, 1.7435839227423353,
                0.12217304763960307, agc);
        return r;
    }

    @Override
    public FrameBuffer createBuffer() {
        return new FrameBuffer(params.lineCount, 40);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getChannelCount() {
        return 2;
    }

}
