package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Fixed 160-sample profile labelled "EXP". Gain limits are read from the stored settings at
 * construction time.
 */
public class ExpProbeConfig extends ModelBase {

    public ExpProbeConfig(String n) {
        super(n);

        setLabel("EXP");

        // ==================================== Channel Config ====================/
        channelParams.angleDeg = 60;
        // Must agree with angleDeg (PI/3 is 60 degrees) and with the 60 and PI/3 passed to the
        // analyzer in createImageFormer.
        channelParams.angleRad = (float) Math.PI / 3;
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
            // Reads entries 1024..1279 of GammaTables.values, each times 256, so that table needs
            // at least 1280 entries.
            newPalette[i] = GammaTables.values[ 1024 + i] * 256;
        }
        channelParams.gammaTable = newPalette;
        channelParams.clockRate = 40000000.0f;
        channelParams.divisors[0] = 9;
        channelParams.divisors[1] = 16;
        channelParams.divisors[2] = 22;
        channelParams.divisors[3] = 31;

        channelConfig.groupCount = 1;
        channelConfig.groupWidth = 1;
        channelConfig.levelsA[0][0] = 20;
        channelConfig.levelsA[1][0] = 40;
        channelConfig.levelsA[2][0] = 60;
        channelConfig.levelsA[3][0] = 80;
        channelConfig.levelsB[0][0] = 20;
        channelConfig.levelsB[1][0] = 40;
        channelConfig.levelsB[2][0] = 60;
        channelConfig.levelsB[3][0] = 80;
        channelConfig.modeCount = 1;
        channelConfig.offsets[0] = 0;
        channelConfig.minGain = 3.5f;
        channelConfig.maxGain = 5.0f;

        // ==================================== Envelope Config ====================/
        envelope.segments = 4;
        envelope.levels[0] = 40;
        envelope.levels[1] = 60;
        envelope.levels[2] = 80;
        envelope.levels[3] = 100;
        envelope.startGain = 10;
        envelope.bufferSize = 16;
        // Integer division: 512 / 3 gives 170.
        envelope.pulseLength = channelParams.depth / 3;
        envelope.windowSize = 16;
        envelope.blockSize = 64;
        envelope.stages = 4;
        envelope.frequencies[0] = 1000;
        envelope.frequencies[1] = 1250;
        envelope.frequencies[2] = 1600;
        envelope.frequencies[3] = 2000;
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

        // Kept after all assignments above so it runs on the finished values. Refresh rate and
        // smoothing are set after it.
        super.applyConfig();
        setRefreshRate(40);
        setSmoothing(false);

        // getInstance(null) never creates the store. SettingsStore must already exist with a
        // context, or the getInt call below has no store to read.
        SettingsStore store = SettingsStore.getInstance(null);
        String name = minGainKey();
        minGain = ViewUtils.readIntPref(channelParams.sampleCount, 2, -30, store, name);

        String name1 = maxGainKey();
        maxGain = ViewUtils.readIntPref(channelParams.sampleCount, 2, 30, store, name1);

        String name2 = defaultGainKey();
        // With 160 samples the default is 80.
        defaultGain = store.getInt(name2, channelParams.sampleCount / 2);

    }

    @Override
    public Analyzer createImageFormer() {

        float[] angleArr = new float[4];
        for (int i = 0; i < 4; i++) {
            angleArr[i] = angleAt(i);
        }

        Analyzer ana = new Analyzer();
        // 0.12217304763960307 is 7 degrees in radians.
        ana.configure(channelParams.sampleCount, channelParams.depth, (double) 60,
                (double) (Math.PI / 3), 0.12217304763960307, angleArr);

        return ana;
    }


    @Override
    public CodecConfig createBeamParams() {
        CodecConfig bp = new CodecConfig();
        bp.active = false;
        bp.mode = 2;
        return bp;
    }

    @Override
    public boolean isLinear() {
        return true;
    }


    @Override
    public Player createScanLineSet() {

        // super.createScanLineSet() must return a ScanDriver here, or the cast throws
        // ClassCastException.
        ScanDriver slSet = (ScanDriver) super.createScanLineSet();
        slSet.owner = this;
        LineDriver driver = new LineDriver(slSet);
        (driver.helper = new LineDriverHelper()).driver = driver;
        slSet.setDriver(driver);
        // 160 / 2 = 80.
        slSet.setOffset(channelParams.sampleCount / 2);

        return slSet;
    }

    @Override
    public FrameBuffer createEnvelopeDetector() {
        // 160 samples by 32.
        FrameBuffer ensemble = new ScanRaster(channelParams.sampleCount, 32);
        return ensemble;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getLineCount() {
        return 2;
    }

}
