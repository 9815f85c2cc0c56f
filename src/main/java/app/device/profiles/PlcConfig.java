package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for "PLC". It is configured only when the version string starts with "PL-1C ".
 */
public class PlcConfig extends BaseProfile2 {
    public PlcConfig(String version) {
        super(version);
        // The trailing space is part of the match. Any other version returns here with the name
        // unset, no views set up and no preferences read.
        if (!version.startsWith("PL-1C ")) return;

        setName("PLC");

        params.limit = 100000;
        params.angle = Codec.convert(38.4f);
        params.enabled = true;

        params.width = 192;
        params.height = 512;

        params.gains[0] = 502;
        params.gains[1] = 502;
        params.gains[2] = 502;
        params.gains[3] = 502;

        params.thresholds[0] = 20;
        params.thresholds[1] = 30;
        params.thresholds[2] = 40;
        params.thresholds[3] = 60;

        params.lut = new int[256];

        for (int i = 0; i < 256; i++) {
            params.lut[i] = 256 * (Tables.values[1024 + i]);
        }

        params.scale = 40000000;

        params.steps[0] = 2;
        params.steps[1] = 3;
        params.steps[2] = 4;
        params.steps[3] = 6;

        filter.kind = 1;
        // Order 2: each coefficient row fills columns 0 and 1.
        filter.order = 2;

        filter.lowCoeffs[0][0] = 6;
        filter.lowCoeffs[0][1] = 9;
        filter.lowCoeffs[1][0] = 6;
        filter.lowCoeffs[1][1] = 12;
        filter.lowCoeffs[2][0] = 9;
        filter.lowCoeffs[2][1] = 15;
        filter.lowCoeffs[3][0] = 12;
        filter.lowCoeffs[3][1] = 20;

        filter.highCoeffs[0][0] = 6;
        filter.highCoeffs[0][1] = 9;
        filter.highCoeffs[1][0] = 6;
        filter.highCoeffs[1][1] = 12;
        filter.highCoeffs[2][0] = 9;
        filter.highCoeffs[2][1] = 15;
        filter.highCoeffs[3][0] = 12;
        filter.highCoeffs[3][1] = 20;

        // count 3 matches the three offsets 0, 7 and -7.
        filter.count = 3;
        filter.offsets[0] = 0;
        filter.offsets[1] = 7;
        filter.offsets[2] = -7;

        filter.lowCutoff = 10;
        filter.highCutoff = 14;

        config.count = 4;
        config.angles[0] = 6;
        config.angles[1] = 12;
        config.angles[2] = 20;
        config.angles[3] = 25;

        config.dim1 = 20;
        config.dim2 = 16;
        // 512 * 2 / 5 = 1024 / 5 = 204 after integer division.
        config.sampleCount = params.height * 2 / 5;
        config.dim3 = 16;
        config.dim4 = 64;
        config.group = 4;
        config.freqs[0] = 2500;
        config.freqs[1] = 4000;
        config.freqs[2] = 6400;
        config.freqs[3] = 8000;
        config.rate = 8.0f;
        config.dim5 = 16;
        // mode 5 matches the five offsets set below; modeB and offsetsB follow the same rule.
        config.mode = 5;
        config.offsets[0] = 0;
        config.offsets[1] = 7;
        config.offsets[2] = 12;
        config.offsets[3] = -7;
        config.offsets[4] = -12;
        config.enabled = true;
        config.levels = 4;
        config.levelAngles[0] = 6;
        config.levelAngles[1] = 12;
        config.levelAngles[2] = 20;
        config.levelAngles[3] = 25;
        // levelCount 8 matches the eight freqsB entries, two runs of four.
        config.levelCount = 8;
        config.freqsB[0] = 1250;
        config.freqsB[1] = 2000;
        config.freqsB[2] = 3200;
        config.freqsB[3] = 4000;
        config.freqsB[4] = 2500;
        config.freqsB[5] = 4000;
        config.freqsB[6] = 6400;
        config.freqsB[7] = 8000;
        config.dimB = 8;
        config.rateB = 6.66667f;
        config.modeB = 5;
        config.offsetsB[0] = 0;
        config.offsetsB[1] = 7;
        config.offsetsB[2] = 12;
        config.offsetsB[3] = -7;
        config.offsetsB[4] = -12;
        config.groupB = 3;
        config.weights[0] = 255;
        config.weights[1] = 128;
        config.weights[2] = 64;
        config.flag = true;

        synchronized (this) {
        }

        super.setupViews();
        setSampleRate(40);
        setLive(true);

        // Preferences are read after setupViews. The bounds default to -30 and 30, and the centre
        // defaults to 192 / 2 = 96.
        SettingsStore prefs = SettingsStore.getInstance(null);
        lowValue = ViewUtils.readIntPref(params.width, 2, -30, prefs, lowKey());
        highValue = ViewUtils.readIntPref(params.width, 2, 30, prefs, highKey());
        centerValue = prefs.getInt(centerKey(), params.width / 2);
    }

    @Override
    public CodecState createOptions() {
        CodecState options = new CodecState();
        options.mode = 2;
        return options;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Coordinates createRenderer() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i ++) {
            angles[i] = computeAngle(i);
        }
        Coordinates c = ViewUtils.createCoordinates(params.width, params.height, 0.2f, 0.122173056f, angles);
        c.configure(true, true);
        return c;
    }

    @Override
    public int extractField(byte b) {
        // Keeps bits 4 to 6, giving 0 to 7. The mask drops the sign bits a negative byte gains on
        // promotion, so the result is never negative.
        return (b & 0x70) >> 4;
    }

    @Override
    public int maxLevel(int depth, boolean test) {
        // For depths 0 and 1 the cap is 77 when test is true, otherwise 59.
        if (depth == 0 || depth == 1) {
            return test ? 77 : 59;
        }
        // This parses as (depth is neither 5 nor 6) || variant != 0. So depth 5 or 6 gets 140 only
        // when variant is 0; everything else gets 111.
        if (depth != 5 && depth != 6 || variant != 0) {
            return 111;
        } else {
            return 140;
        }
    }

    @Override
    public CameraSessionBase createPipeline() {
        // The base pipeline must be a DeviceController, or the cast throws ClassCastException.
        DeviceController pl = (DeviceController)super.createPipeline();

        // One sector per column: 192.
        pl.sectorCount = params.width;
        pl.extraSectorCount = 40;

        return pl;
    }

    @Override
    public ScanBuffer createBuffer() {
        return new ScanBuffer(params.width, 40, 1);
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
