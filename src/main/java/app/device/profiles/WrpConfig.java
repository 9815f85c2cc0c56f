package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for "WRP". It extends ProfileBase and leaves filter.kind, config.dim3 and config.dim4 at
 * their inherited values.
 */
public class WrpConfig extends ProfileBase {
    public WrpConfig(String version) {
        super(version);
        setName("WRP");

        params.limit = 100000;
        params.angle = Codec.convert(64.128f);
        params.enabled = true;

        params.width = 128;
        params.height = 512;

        params.gains[0] = 502;
        params.gains[1] = 502;
        params.gains[2] = 502;
        params.gains[3] = 502;

        params.thresholds[0] = 40;
        params.thresholds[1] = 60;
        params.thresholds[2] = 80;
        params.thresholds[3] = 100;

        params.lut = new int[256];
        // Same table range as the other profiles: entries 1024 to 1279, each times 256.
        for (int i = 0; i < 256; i++) {
            params.lut[i] = 256 * (Tables.values[1024+i]);
        }

        params.scale = 40000000;

        params.steps[0] = 4;
        params.steps[1] = 6;
        params.steps[2] = 8;
        params.steps[3] = 10;

        // Order 2: each coefficient row fills columns 0 and 1. The high side's second column
        // differs from the low side's.
        filter.order = 2;

        filter.lowCoeffs[0][0] = 10;
        filter.lowCoeffs[0][1] = 20;
        filter.lowCoeffs[1][0] = 10;
        filter.lowCoeffs[1][1] = 30;
        filter.lowCoeffs[2][0] = 15;
        filter.lowCoeffs[2][1] = 40;
        filter.lowCoeffs[3][0] = 15;
        filter.lowCoeffs[3][1] = 70;

        filter.highCoeffs[0][0] = 10;
        filter.highCoeffs[0][1] = 20;
        filter.highCoeffs[1][0] = 10;
        filter.highCoeffs[1][1] = 25;
        filter.highCoeffs[2][0] = 15;
        filter.highCoeffs[2][1] = 30;
        filter.highCoeffs[3][0] = 15;
        filter.highCoeffs[3][1] = 40;

        filter.lowCutoff = 6.5f;
        filter.highCutoff = 8;

        config.count = 4;
        config.angles[0] = 10;
        config.angles[1] = 20;
        config.angles[2] = 30;
        config.angles[3] = 50;

        config.dim1 = 10;
        config.dim2 = 16;
        // 512 / 2 = 256.
        config.sampleCount = params.height / 2;
        config.group = 4;
        config.freqs[0] = 1250;
        config.freqs[1] = 2000;
        config.freqs[2] = 3200;
        config.freqs[3] = 4000;
        config.rate = 20.0f / 3.0f;
        config.dim5 = 16;
        // mode 3 matches the three offsets 0, 7 and -7; modeB and offsetsB mirror them.
        config.mode = 3;
        config.offsets[0] = 0;
        config.offsets[1] = 7;
        config.offsets[2] = -7;
        config.enabled = true;
        config.levels = 4;
        config.levelAngles[0] = 10;
        config.levelAngles[1] = 20;
        config.levelAngles[2] = 30;
        config.levelAngles[3] = 50;
        config.levelCount = 4;
        config.freqsB[0] = 1250;
        config.freqsB[1] = 2000;
        config.freqsB[2] = 3200;
        config.freqsB[3] = 4000;
        config.dimB = 8;
        config.rateB = 20.0f / 3.0f;
        config.modeB = 3;
        config.offsetsB[0] = 0;
        config.offsetsB[1] = 7;
        config.offsetsB[2] = -7;
        config.groupB = 3;
        config.weights[0] = 255;
        config.weights[1] = 128;
        config.weights[2] = 64;
        config.flag = true;

        synchronized (this) {
        }

        super.setupViews();
        setSampleRate(40);
        setLive(false);

        // The bounds default to -30 and 30, and the centre defaults to 128 / 2 = 64.
        SettingsStore prefs = SettingsStore.getInstance(null);
        lowValue = ViewUtils.readIntPref(params.width, 2, -30, prefs, lowKey());
        highValue = ViewUtils.readIntPref(params.width, 2, 30, prefs, highKey());
        centerValue = prefs.getInt(centerKey(), params.width / 2);
    }

    @Override
    public CodecState createOptions() {
        // No fields are set, so the options keep the CodecState defaults, unlike the profiles that
        // set mode 2.
        return new CodecState();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Coordinates createRenderer() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i ++) {
            angles[i] = computeAngle(i);
        }
        // Each call builds a new Coordinates from the current computeAngle values.
        return ViewUtils.createCoordinates(params.width, params.height, 0.3f, 0.122173056f, angles);
    }
}
