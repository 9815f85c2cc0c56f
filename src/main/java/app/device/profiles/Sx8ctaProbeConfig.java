package app.device.profiles;

/**
 * Holds two parameter sets switched by setAlternate. The constructor loads the normal set, and
 * setAlternate(false) writes the same values again, so both copies must change together.
 */
public class Sx8ctaProbeConfig extends ExtendedProfile {

    public Sx8ctaProbeConfig(String m) {
        super(m);
        // Three model prefixes, each with a trailing space, share this setup. Any other name keeps
        // the base values and skips applyConfig.
        if ((m.startsWith("SX-8CTA ")) || (m.startsWith("KX-1CTA ")) ||
                (m.startsWith("UX-1CA "))) {
            setLabel("WAP");

            // ==================================== Channel Config ====================/
            channelParams.angleDeg = 45;
            channelParams.angleRad = 0.8709193f;
            channelParams.inverted = false;
            channelParams.sampleCount = 160;
            channelParams.depth = 512;
            channelParams.gains[0] = 512 ;
            channelParams.gains[1] = 512;
            channelParams.gains[2] = 512;
            channelParams.gains[3] = 512;
            channelParams.thresholds[0] = 90;
            channelParams.thresholds[1] = 160;
            channelParams.thresholds[2] = 220;
            channelParams.thresholds[3] = 305;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                newPalette[i] = GammaTables.values[ 256 * 4 + i] * 256;
            }
            channelParams.gammaTable = newPalette;
            channelParams.clockRate = 40000000.0f;
            channelParams.divisors[0] = 9;
            channelParams.divisors[1] = 16;
            channelParams.divisors[2] = 22;
            channelParams.divisors[3] = 31;

            channelConfig.groupCount = 1;
            channelConfig.groupWidth = 1;
            channelConfig.levelsA[0][0] = 40;
            channelConfig.levelsA[1][0] = 60;
            channelConfig.levelsA[2][0] = 80;
            channelConfig.levelsA[3][0] = 100;
            channelConfig.levelsB[0][0] = 40;
            channelConfig.levelsB[1][0] = 60;
            channelConfig.levelsB[2][0] = 80;
            channelConfig.levelsB[3][0] = 100;
            channelConfig.modeCount = 3;
            channelConfig.offsets[0] = 0;
            channelConfig.offsets[1] = -7;
            channelConfig.offsets[2] = 7;
            channelConfig.minGain = 3.2f;
            channelConfig.maxGain = 5.0f;

            // ==================================== Envelope Config ====================/
            envelope.segments = 4;
            envelope.levels[0] = 40;
            envelope.levels[1] = 60;
            envelope.levels[2] = 80;
            envelope.levels[3] = 100;
            envelope.startGain = 20;
            envelope.bufferSize = 16;
            // 512 * 2 / 5 = 204.
            envelope.pulseLength = channelParams.depth * 2 / 5;
            envelope.windowSize = 16;
            envelope.blockSize = 64;
            envelope.stages = 4;
            envelope.frequencies[0] = 1250;
            envelope.frequencies[1] = 1600;
            envelope.frequencies[2] = 2000;
            envelope.frequencies[3] = 2500;
            envelope.coefficient = 2.5f;
            envelope.taps = 16;
            envelope.phaseMode = 1;
            envelope.phaseOffsets[0] = 0;
            envelope.flipped = false;
            envelope.passes = 4;
            envelope.thresholds[0] = 40;
            envelope.thresholds[1] = 60;
            envelope.thresholds[2] = 80;
            envelope.thresholds[3] = 100;
            envelope.decimation = 4;
            envelope.bandEdges[0] = 1250;
            envelope.bandEdges[1] = 1600;
            envelope.bandEdges[2] = 2000;
            envelope.bandEdges[3] = 2500;
            envelope.bandCount = 8;
            envelope.ratio = 2.5f;
            envelope.direction = 1;
            envelope.tapOffsets[0] = 0;
            envelope.rank = 3;
            envelope.weights[0] = 255;
            envelope.weights[1] = 128;
            envelope.weights[2] = 64;
            envelope.locked = false;

            synchronized (this) {
            }

            // Dispatches to this class's override, so refresh rate 40 and smoothing off are
            // applied as well.
            applyConfig();
        }
    }

    @Override
    public void applyConfig() {
        // Base step first, so the refresh rate and smoothing below are always the last values set.
        super.applyConfig();
        setRefreshRate(40);
        setSmoothing(false);
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Scheme findScheme() {
        // Always null; callers get no scheme from this profile.
        return null;
    }

    @Override
    public Analyzer createImageFormer() {

        // The alternate set has no analyzer, so callers must accept null here.
        if (alternate) {
            return null;
        }
        float[] angleArr = new float[4];
        for (int i = 0; i < 4; i++) {
            angleArr[i] = angleAt(i);
        }

        Analyzer ana = new Analyzer();
        ana.configure(channelParams.sampleCount, channelParams.depth, (double) 45,
                0.8709192967451703, 0.12217304763960307, angleArr);

        return ana;
    }


    @Override
    public CodecConfig createBeamParams() {
        // Alternate mode uses three channels, frame length 1 and setEnabled(true, 48). Normal mode
        // sets only mode and two channels.
        if (alternate) {
            CodecConfig bp = new CodecConfig();
            bp.mode = 2;
            bp.channelCount = 3;
            bp.frameLength = 1;
            bp.setEnabled(true, 48);
            return bp;
        }
        CodecConfig bp = new CodecConfig();
        bp.mode = 2;
        bp.channelCount = 2;
        return bp;
    }

    @Override
    public boolean isAlternate() {
        return alternate ? true : false;
    }

    @Override
    public void setAlternate(boolean alternate) {
        // Stored first, so createImageFormer, createBeamParams and getLineCount follow the new
        // mode once this returns.
        this.alternate = alternate;

        // Same values as the constructor's normal set.
        if (!alternate) {
            // ==================================== Channel Config
            channelParams.angleDeg = 45;
            channelParams.angleRad = 0.8709193f;
            channelParams.inverted = false;
            channelParams.sampleCount = 160;
            channelParams.depth = 512;
            channelParams.gains[0] = 512;
            channelParams.gains[1] = 512;
            channelParams.gains[2] = 512;
            channelParams.gains[3] = 512;
            channelParams.thresholds[0] = 90;
            channelParams.thresholds[1] = 160;
            channelParams.thresholds[2] = 220;
            channelParams.thresholds[3] = 305;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                newPalette[i] = GammaTables.values[256 * 4 + i] * 256;
            }
            channelParams.gammaTable = newPalette;
            channelParams.clockRate = 40000000.0f;
            channelParams.divisors[0] = 9;
            channelParams.divisors[1] = 16;
            channelParams.divisors[2] = 22;
            channelParams.divisors[3] = 31;

            channelConfig.groupCount = 1;
            channelConfig.groupWidth = 1;
            channelConfig.levelsA[0][0] = 40;
            channelConfig.levelsA[1][0] = 60;
            channelConfig.levelsA[2][0] = 80;
            channelConfig.levelsA[3][0] = 100;
            channelConfig.levelsB[0][0] = 40;
            channelConfig.levelsB[1][0] = 60;
            channelConfig.levelsB[2][0] = 80;
            channelConfig.levelsB[3][0] = 100;
            channelConfig.modeCount = 3;
            channelConfig.offsets[0] = 0;
            channelConfig.offsets[1] = -7;
            channelConfig.offsets[2] = 7;
            channelConfig.minGain = 3.2f;
            channelConfig.maxGain = 5.0f;

            // ================================== Envelope Config
            envelope.segments = 4;
            envelope.levels[0] = 40;
            envelope.levels[1] = 60;
            envelope.levels[2] = 80;
            envelope.levels[3] = 100;
            envelope.startGain = 20;
            envelope.bufferSize = 16;
            envelope.pulseLength = channelParams.depth * 2 / 5;
            envelope.windowSize = 16;
            envelope.blockSize = 64;
            envelope.stages = 4;
            envelope.frequencies[0] = 1250;
            envelope.frequencies[1] = 1600;
            envelope.frequencies[2] = 2000;
            envelope.frequencies[3] = 2500;
            envelope.coefficient = 2.5f;
            envelope.taps = 16;
            envelope.phaseMode = 1;
            envelope.phaseOffsets[0] = 0;
            envelope.flipped = false;
            envelope.passes = 4;
            envelope.thresholds[0] = 40;
            envelope.thresholds[1] = 60;
            envelope.thresholds[2] = 80;
            envelope.thresholds[3] = 100;
            envelope.decimation = 4;
            envelope.bandEdges[0] = 1250;
            envelope.bandEdges[1] = 1600;
            envelope.bandEdges[2] = 2000;
            envelope.bandEdges[3] = 2500;
            envelope.bandCount = 8;
            envelope.ratio = 2.5f;
            envelope.direction = 1;
            envelope.tapOffsets[0] = 0;
            envelope.rank = 3;
            envelope.weights[0] = 255;
            envelope.weights[1] = 128;
            envelope.weights[2] = 64;
            envelope.locked = false;

        } else {

            // Alternate set: 128 samples, angleDeg 0, and envelope frequencies of 2500 to 5000
            // instead of 1250 to 2500.
            channelParams.angleDeg = 0f;
            channelParams.angleRad = 1.1868238f;
            channelParams.inverted = false;
            channelParams.sampleCount = 128;
            channelParams.depth = 512;
            channelParams.gains[0] = 512 ;
            channelParams.gains[1] = 512;
            channelParams.gains[2] = 512;
            channelParams.gains[3] = 512;
            channelParams.thresholds[0] = 90;
            channelParams.thresholds[1] = 120;
            channelParams.thresholds[2] = 140;
            channelParams.thresholds[3] = 160;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                newPalette[i] = GammaTables.values[ 256 * 4 + i] * 256;
            }
            channelParams.gammaTable = newPalette;
            channelParams.clockRate = 40000000.0f;
            channelParams.divisors[0] = 9;
            channelParams.divisors[1] = 12;
            channelParams.divisors[2] = 14;
            channelParams.divisors[3] = 16;

            channelConfig.groupCount = 1;
            channelConfig.groupWidth = 1;
            channelConfig.levelsA[0][0] = 50;
            channelConfig.levelsA[1][0] = 50;
            channelConfig.levelsA[2][0] = 80;
            channelConfig.levelsA[3][0] = 80;
            channelConfig.levelsB[0][0] = 50;
            channelConfig.levelsB[1][0] = 50;
            channelConfig.levelsB[2][0] = 80;
            channelConfig.levelsB[3][0] = 80;
            channelConfig.modeCount = 3;
            channelConfig.offsets[0] = 0;
            channelConfig.offsets[1] = -7;
            channelConfig.offsets[2] = 7;
            channelConfig.minGain = 2.5f;
            channelConfig.maxGain = 5.0f;

            envelope.segments = 4;
            envelope.levels[0] = 50;
            envelope.levels[1] = 50;
            envelope.levels[2] = 80;
            envelope.levels[3] = 80;
            envelope.startGain = 20;
            envelope.bufferSize = 16;
            // Also 204, since depth stays 512.
            envelope.pulseLength = channelParams.depth * 2 / 5;
            envelope.windowSize = 16;
            envelope.blockSize = 64;
            envelope.stages = 4;
            envelope.frequencies[0] = 2500;
            envelope.frequencies[1] = 3200;
            envelope.frequencies[2] = 4000;
            envelope.frequencies[3] = 5000;
            envelope.coefficient = 2.5f;
            envelope.taps = 16;
            envelope.phaseMode = 1;
            envelope.phaseOffsets[0] = 0;
            envelope.flipped = false;
            envelope.passes = 4;
            envelope.thresholds[0] = 50;
            envelope.thresholds[1] = 50;
            envelope.thresholds[2] = 80;
            envelope.thresholds[3] = 80;
            envelope.decimation = 4;
            envelope.bandEdges[0] = 2000;
            envelope.bandEdges[1] = 2500;
            envelope.bandEdges[2] = 3200;
            envelope.bandEdges[3] = 4000;
            envelope.bandCount = 8;
            envelope.ratio = 2.5f;
            envelope.direction = 1;
            envelope.tapOffsets[0] = 0;
            envelope.rank = 3;
            envelope.weights[0] = 255;
            envelope.weights[1] = 128;
            envelope.weights[2] = 64;
            envelope.locked = false;
        }
        // Runs for both branches, so either set ends with refresh rate 40 and smoothing off.
        this.applyConfig();
    }

    /**
     * Sets no parameters and does not call applyConfig.
     */
    public Sx8ctaProbeConfig() {
    }

    @Override
    public ModelBase copy() {
        // Builds a new instance from modelName, then setAlternate rewrites every parameter it
        // covers for the current mode. Those fields come from its fixed values, not from this
        // instance.
        Sx8ctaProbeConfig dev2 =  new Sx8ctaProbeConfig(modelName);
        dev2.setAlternate(alternate);
        return dev2;
    }

    @Override
    public int getLineCount() {
        // No lines in alternate mode, one otherwise.
        if (alternate)
            return 0;
        return 1;
    }
}
