package app.device.profiles;

public class Sa1cProbeConfig extends ModelBase {

    public Sa1cProbeConfig(String m) {
        super(m);

        // Only names starting with "SA-1C " (trailing space included) get this setup. Any other
        // name keeps the base values and never reaches applyConfig.
        if (m.startsWith("SA-1C ")) {
            setLabel("WAP");

            // ==================================== Channel Config ====================/
            channelParams.angleDeg = -360.0f;
            channelParams.angleRad = 0.20018926f;
            channelParams.inverted = false;
            channelParams.sampleCount = 256;
            channelParams.depth = 512;
            channelParams.gains[0] = 512 ;
            channelParams.gains[1] = 512;
            channelParams.gains[2] = 512;
            channelParams.gains[3] = 512;
            channelParams.thresholds[0] = 20;
            channelParams.thresholds[1] = 40;
            channelParams.thresholds[2] = 60;
            channelParams.thresholds[3] = 100;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                // 256 * 4 = 1024, so this takes entries 1024..1279, the same slice ExpProbeConfig
                // uses.
                newPalette[i] = GammaTables.values[256 * 4 + i] * 256;
            }
            channelParams.gammaTable = newPalette;
            channelParams.clockRate = 40000000.0f;
            channelParams.divisors[0] = 2;
            channelParams.divisors[1] = 4;
            channelParams.divisors[2] = 6;
            channelParams.divisors[3] = 10;

            channelConfig.groupCount = 1;
            // Each levelsA and levelsB row fills two columns, indices 0 and 1, to match this
            // width.
            channelConfig.groupWidth = 2;
            channelConfig.levelsA[0][0] = 10;
            channelConfig.levelsA[0][1] = 20;
            channelConfig.levelsA[1][0] = 10;
            channelConfig.levelsA[1][1] = 25;
            channelConfig.levelsA[2][0] = 15;
            channelConfig.levelsA[2][1] = 30;
            channelConfig.levelsA[3][0] = 15;
            channelConfig.levelsA[3][1] = 40;
            channelConfig.levelsB[0][0] = 10;
            channelConfig.levelsB[0][1] = 20;
            channelConfig.levelsB[1][0] = 10;
            channelConfig.levelsB[1][1] = 25;
            channelConfig.levelsB[2][0] = 15;
            channelConfig.levelsB[2][1] = 30;
            channelConfig.levelsB[3][0] = 15;
            channelConfig.levelsB[3][1] = 35;
            // Three modes with offsets 0, 7 and -7. The envelope's phaseOffsets and tapOffsets
            // repeat the same three values.
            channelConfig.modeCount = 3;
            channelConfig.offsets[0] = 0;
            channelConfig.offsets[1] = 7;
            channelConfig.offsets[2] = - 7;
            channelConfig.minGain = 7.5f;
            channelConfig.maxGain = 10.0f;

            // ==================================== Envelope Config ====================/
            envelope.segments = 4;
            envelope.levels[0] = 10;
            envelope.levels[1] = 20;
            envelope.levels[2] = 30;
            envelope.levels[3] = 40;
            envelope.startGain = 20;
            envelope.bufferSize = 16;
            // Multiplies before dividing: 512 * 2 / 5 = 1024 / 5 = 204.
            envelope.pulseLength = channelParams.depth * 2 / 5;
            envelope.windowSize = 16;
            envelope.blockSize = 64;
            envelope.stages = 4;
            envelope.frequencies[0] = 1250;
            envelope.frequencies[1] = 2000;
            envelope.frequencies[2] = 3200;
            envelope.frequencies[3] = 4000;
            envelope.coefficient = 6.666667f;
            envelope.taps = 16;
            envelope.phaseMode = 3;
            envelope.phaseOffsets[0] = 0;
            envelope.phaseOffsets[1] = 7;
            envelope.phaseOffsets[2] = -7;
            envelope.flipped = false;
            envelope.passes = 4;
            envelope.thresholds[0] = 10;
            envelope.thresholds[1] = 20;
            envelope.thresholds[2] = 30;
            envelope.thresholds[3] = 40;
            envelope.decimation = 4;
            envelope.bandEdges[0] = 1250;
            envelope.bandEdges[1] = 2000;
            envelope.bandEdges[2] = 3200;
            envelope.bandEdges[3] = 4000;
            envelope.bandCount = 8;
            envelope.ratio = 6.666667f;
            envelope.direction = 3;
            envelope.tapOffsets[0] = 0;
            envelope.tapOffsets[1] = 7;
            envelope.tapOffsets[2] = -7;
            envelope.rank = 3;
            envelope.weights[0] = 255;
            envelope.weights[1] = 128;
            envelope.weights[2] = 64;
            envelope.locked = false;

            synchronized (this) {
            }

            // Runs after every field above is set, and only for matching names.
            super.applyConfig();
            setRefreshRate(40);
            setSmoothing(true);
        }
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public Analyzer createImageFormer() {

        float[] angleArr = new float[4];
        for (int i = 0; i < 4; i++) {
            angleArr[i] = angleAt(i);
        }

        Analyzer ana = new Analyzer();
        ana.configure(channelParams.sampleCount, channelParams.depth,
                (double) -360, (double) (0.20018928f), 0.12217304763960307, angleArr);

        return ana;
    }


    @Override
    public CodecConfig createBeamParams() {
        CodecConfig bp = new CodecConfig();
        bp.mode = 2;
        return bp;
    }

    @Override
    public int getLineCount() {
        return 2;
    }


    @Override
    public FrameBuffer createEnvelopeDetector() {
        FrameBuffer ensemble = new FrameBuffer(channelParams.sampleCount, 32, 1);
        return ensemble;
    }

    @Override
    public int getModeBits(byte bi) {
        // Takes bits 4 to 6, giving 0 to 7: 0x5A gives 5. The mask is applied after the byte
        // widens, so negative bytes also work: 0xF0 gives 7.
        return (bi & 0x70) >> 4;
    }

}
