package app.device.profiles;

/**
 * Has two layouts switched by setCompact: normal (160 lines, radius 45) and compact (128 lines,
 * radius 0). createConfig returns null in both.
 */
public class WapProfile8 extends BaseProfile {

    public WapProfile8(final String model) {
        super(model);
        // The trailing space means only names continuing after "SX-8CXA " match. Other names skip
        // setup here, but setCompact still fills every field.
        if (model.startsWith("SX-8CXA ")) {
            setTypeCode("WAP");

            // Must match the non-compact branch of setCompact, which rewrites these same fields
            // when copy() or a caller selects normal mode.
            final Params scp = params;
            scp.radius = 45;
            scp.angle = 0.8709193f;
            scp.mirrored = false;
            scp.lineCount = 160;
            scp.sampleCount = 512;
            scp.sampleCounts[0] = 512;
            scp.sampleCounts[1] = 512;
            scp.sampleCounts[2] = 512;
            scp.sampleCounts[3] = 512;
            scp.depths[0] = 90;
            scp.depths[1] = 160;
            scp.depths[2] = 220;
            scp.depths[3] = 305;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.grayMap = tbl;
            scp.sampleRate = 40e6f;
            scp.decimations[0] = 9;
            scp.decimations[1] = 16;
            scp.decimations[2] = 22;
            scp.decimations[3] = 31;

            // Filter parameters.
            final FilterParams sfp = filterParams;
            sfp.compoundMode = 1;
            sfp.bandCount = 1;
            sfp.bands[0][0] = 40;
            sfp.bands[1][0] = 60;
            sfp.bands[2][0] = 80;
            sfp.bands[3][0] = 100;
            sfp.altBands[0][0] = 40;
            sfp.altBands[1][0] = 60;
            sfp.altBands[2][0] = 80;
            sfp.altBands[3][0] = 100;
            sfp.compoundCount = 3;
            sfp.compoundAngles[0] = 0;
            sfp.compoundAngles[1] = -7;
            sfp.compoundAngles[2] = 7;
            sfp.bandWidth = 3.2f;
            sfp.altBandWidth = 5;

            // Configuration parameters.
            final Config ccp = config;
            ccp.bandCount = 4;
            ccp.bands[0] = 40;
            ccp.bands[1] = 60;
            ccp.bands[2] = 80;
            ccp.bands[3] = 100;
            ccp.gateLength = 20;
            ccp.ensembleLength = 16;
            // 512 * 2 / 5 = 1024 / 5 = 204.
            ccp.depthLimit = scp.sampleCount * 2 / 5;
            ccp.lineStep = 16;
            ccp.lineLimit = 64;
            ccp.prfCount = 4;
            ccp.prfs[0] = 1250;
            ccp.prfs[1] = 1600;
            ccp.prfs[2] = 2000;
            ccp.prfs[3] = 2500;
            ccp.scale = 2.5f;
            ccp.filterLength = 16;
            ccp.steerCount = 1;
            ccp.steerAngles[0] = 0;
            ccp.inverted = false;
            ccp.pwBandCount = 4;
            ccp.pwBands[0] = 40;
            ccp.pwBands[1] = 60;
            ccp.pwBands[2] = 80;
            ccp.pwBands[3] = 100;
            ccp.pwPrfCount = 4;
            ccp.pwPrfs[0] = 1250;
            ccp.pwPrfs[1] = 1600;
            ccp.pwPrfs[2] = 2000;
            ccp.pwPrfs[3] = 2500;
            ccp.pwGateLength = 8;
            ccp.pwScale = 2.5f;
            ccp.pwSteerCount = 1;
            ccp.pwSteerAngles[0] = 0;
            ccp.levelCount = 3;
            ccp.levels[0] = 255;
            ccp.levels[1] = 128;
            ccp.levels[2] = 64;
            ccp.pwInverted = false;

            // Calls the override below, so frame rate 40 and auto mode off are applied after the
            // base reset.
            reset();
        }
    }

    @Override
    public boolean isLowLatency() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isCompact() {
        return compact;
    }

    /**
     * Rewrites geometry, filter and config in full for either layout, then resets. Switching back
     * and forth therefore leaves no values from the other layout.
     */
    @Override
    public void setCompact(boolean value) {
        compact = value;
        if (compact) {
            Params scp = params;
            scp.radius = 0;
            // In compact mode createWindow returns null, so this geometry is never passed to a
            // Coordinates setup.
            scp.angle = 1.1868238f;
            scp.mirrored = false;
            scp.lineCount = 128;
            scp.sampleCount = 512;
            scp.sampleCounts[0] = 512;
            scp.sampleCounts[1] = 512;
            scp.sampleCounts[2] = 512;
            scp.sampleCounts[3] = 512;
            scp.depths[0] = 90;
            scp.depths[1] = 120;
            scp.depths[2] = 140;
            scp.depths[3] = 160;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.grayMap = tbl;
            scp.sampleRate = 40e6f;
            scp.decimations[0] = 9;
            scp.decimations[1] = 12;
            scp.decimations[2] = 14;
            scp.decimations[3] = 16;

            // Filter parameters.
            final FilterParams sfp = filterParams;
            sfp.compoundMode = 1;
            sfp.bandCount = 1;
            sfp.bands[0][0] = 50;
            sfp.bands[1][0] = 50;
            sfp.bands[2][0] = 80;
            sfp.bands[3][0] = 80;
            sfp.altBands[0][0] = 50;
            sfp.altBands[1][0] = 50;
            sfp.altBands[2][0] = 80;
            sfp.altBands[3][0] = 80;
            sfp.compoundCount = 3;
            sfp.compoundAngles[0] = 0;
            sfp.compoundAngles[1] = -7;
            sfp.compoundAngles[2] = 7;
            sfp.bandWidth = 2.5f;
            sfp.altBandWidth = 5;

            // Configuration parameters.
            final Config ccp = config;
            ccp.bandCount = 4;
            ccp.bands[0] = 50;
            ccp.bands[1] = 50;
            ccp.bands[2] = 80;
            ccp.bands[3] = 80;
            ccp.gateLength = 20;
            ccp.ensembleLength = 16;
            ccp.depthLimit = scp.sampleCount * 2 / 5;
            ccp.lineStep = 16;
            ccp.lineLimit = 64;
            ccp.prfCount = 4;
            // Compact PRFs run from 2500 to 5000, while pwPrfs run from 2000 to 4000. In normal
            // mode the two lists are equal.
            ccp.prfs[0] = 2500;
            ccp.prfs[1] = 3200;
            ccp.prfs[2] = 4000;
            ccp.prfs[3] = 5000;
            ccp.scale = 2.5f;
            ccp.filterLength = 16;
            ccp.steerCount = 1;
            ccp.steerAngles[0] = 0;
            ccp.inverted = false;
            ccp.pwBandCount = 4;
            ccp.pwBands[0] = 50;
            ccp.pwBands[1] = 50;
            ccp.pwBands[2] = 80;
            ccp.pwBands[3] = 80;
            ccp.pwPrfCount = 4;
            ccp.pwPrfs[0] = 2000;
            ccp.pwPrfs[1] = 2500;
            ccp.pwPrfs[2] = 3200;
            ccp.pwPrfs[3] = 4000;
            ccp.pwGateLength = 8;
            ccp.pwScale = 2.5f;
            ccp.pwSteerCount = 1;
            ccp.pwSteerAngles[0] = 0;
            ccp.levelCount = 3;
            ccp.levels[0] = 255;
            ccp.levels[1] = 128;
            ccp.levels[2] = 64;
            ccp.pwInverted = false;
        }
        else {
            Params scp = params;
            // Same values as the constructor's setup. Change both together.
            scp.radius = 45;
            scp.angle = 0.8709193f;
            scp.mirrored = false;
            scp.lineCount = 160;
            scp.sampleCount = 512;
            scp.sampleCounts[0] = 512;
            scp.sampleCounts[1] = 512;
            scp.sampleCounts[2] = 512;
            scp.sampleCounts[3] = 512;
            scp.depths[0] = 90;
            scp.depths[1] = 160;
            scp.depths[2] = 220;
            scp.depths[3] = 305;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.grayMap = tbl;
            scp.sampleRate = 40e6f;
            scp.decimations[0] = 9;
            scp.decimations[1] = 16;
            scp.decimations[2] = 22;
            scp.decimations[3] = 31;

            // Filter parameters.
            final FilterParams sfp = filterParams;
            sfp.compoundMode = 1;
            sfp.bandCount = 1;
            sfp.bands[0][0] = 40;
            sfp.bands[1][0] = 60;
            sfp.bands[2][0] = 80;
            sfp.bands[3][0] = 100;
            sfp.altBands[0][0] = 40;
            sfp.altBands[1][0] = 60;
            sfp.altBands[2][0] = 80;
            sfp.altBands[3][0] = 100;
            sfp.compoundCount = 3;
            sfp.compoundAngles[0] = 0;
            sfp.compoundAngles[1] = -7;
            sfp.compoundAngles[2] = 7;
            sfp.bandWidth = 3.2f;
            sfp.altBandWidth = 5;

            // Configuration parameters.
            final Config ccp = config;
            ccp.bandCount = 4;
            ccp.bands[0] = 40;
            ccp.bands[1] = 60;
            ccp.bands[2] = 80;
            ccp.bands[3] = 100;
            ccp.gateLength = 20;
            ccp.ensembleLength = 16;
            ccp.depthLimit = scp.sampleCount * 2 / 5;
            ccp.lineStep = 16;
            ccp.lineLimit = 64;
            ccp.prfCount = 4;
            ccp.prfs[0] = 1250;
            ccp.prfs[1] = 1600;
            ccp.prfs[2] = 2000;
            ccp.prfs[3] = 2500;
            ccp.scale = 2.5f;
            ccp.filterLength = 16;
            ccp.steerCount = 1;
            ccp.steerAngles[0] = 0;
            ccp.inverted = false;
            ccp.pwBandCount = 4;
            ccp.pwBands[0] = 40;
            ccp.pwBands[1] = 60;
            ccp.pwBands[2] = 80;
            ccp.pwBands[3] = 100;
            ccp.pwPrfCount = 4;
            ccp.pwPrfs[0] = 1250;
            ccp.pwPrfs[1] = 1600;
            ccp.pwPrfs[2] = 2000;
            ccp.pwPrfs[3] = 2500;
            ccp.pwGateLength = 8;
            ccp.pwScale = 2.5f;
            ccp.pwSteerCount = 1;
            ccp.pwSteerAngles[0] = 0;
            ccp.levelCount = 3;
            ccp.levels[0] = 255;
            ccp.levels[1] = 128;
            ccp.levels[2] = 64;
            ccp.pwInverted = false;
        }
        // Runs for both layouts, through the override below.
        reset();
    }

    @Override
    public int getChannelCount() {
        // Compact mode reports no channels, normal mode one.
        return compact ? 0 : 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public EncoderConfig createConfig() {
        // Always null, whatever the layout.
        return null;
    }

    @Override
    public CodecState createEncoder() {
        // The compact encoder has three channels and frame length 1, and is enabled with 48.
        // Normal mode sets only mode 2 and two channels.
        if (compact) {
            CodecState result = new CodecState();
            result.mode = 2;
            result.channelCount = 3;
            result.frameLength = 1;
            result.setEnabled(true, 48);
            return result;
        }
        CodecState result = new CodecState();
        result.mode = 2;
        result.channelCount = 2;
        return result;
    }

    @Override
    public Coordinates createWindow() {
        // No window in compact mode.
        if (compact) {
            return null;
        }
        final float[] agc = new float[3 + 1];
        for (int i = 0; i <= 3; i++) agc[i] = getDepthGain(i);
        final Coordinates result = new Coordinates();
        // These literals repeat the normal radius 45 and angle 0.8709193f at double precision and
        // must change with them.
        result.setup(params.lineCount, params.sampleCount, 45.0, 0.8709192967451703,
                0.12217304763960307, agc);
        return result;
    }

    @Override
    public FrameBuffer createBuffer() {
        // Reads lineCount at call time, so the buffer has 128 or 160 lines depending on the layout
        // current at that moment.
        return new SubFrameBuffer(params.lineCount, 32);
    }

    @Override
    public ProfileBase copy() {
        // For a matching name the constructor sets normal values and resets. setCompact then
        // applies this profile's layout, rewriting every field and resetting again.
        WapProfile8 result = new WapProfile8(this.name);
        result.setCompact(this.compact);
        return result;
    }

    @Override
    public void reset() {
        // Frame rate and auto mode are set after the base reset on every reset, including those
        // from the constructor and setCompact.
        super.reset();
        setFrameRate(40);
        setAutoMode(false);
    }
}
