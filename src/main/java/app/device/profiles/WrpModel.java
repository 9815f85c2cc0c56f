package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for the "WRP" model. Every tuning value is fixed in the constructor; the low, high and
 * blend values are read from stored preferences.
 */
public class WrpModel extends ProfileBase {

    @Override
    public CameraSessionBase createState() {
        // The cast requires the base class to return a CodecPipeline. Any other session type
        // throws a ClassCastException here.
        CodecPipeline state = (CodecPipeline) super.createState();
        state.codecState = new CodecState();
        float[] fractions = new float[4];
        // One fraction per index, 0 through 3, passed to createCoordinates in index order.
        for (int i = 0; i < 4; i++) {
            fractions[i] = getFraction(i);
        }
        state.coords = ViewUtils.createCoordinates(this.params.width, this.params.height, 0.501f, 0.122173056f, fractions);
        return state;
    }

    @Override
    public CodecState createSettings() {
        return new CodecState();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public WrpModel(String modelName) {
        super(modelName);
        // The stored model name becomes "WRP" whatever name was passed in.
        setModelName("WRP");
        this.params.threshold = 100000.0f;
        this.params.scale = Codec.encode(64.128f);
        this.params.enabled = true;
        this.params.width = 128;
        this.params.height = 512;
        this.params.counts[0] = 502;
        this.params.counts[1] = 502;
        this.params.counts[2] = 502;
        this.params.counts[3] = 502;
        this.params.levels[0] = 40;
        this.params.levels[1] = 60;
        this.params.levels[2] = 80;
        this.params.levels[3] = 100;
        this.params.table = new int[256];
        // Fills 256 entries from Tables.values[1024] through Tables.values[1279], each multiplied
        // by 256.
        for (int i = 0; i < 256; i++) {
            this.params.table[i] = Tables.values[1024 + i] * 256;
        }
        this.params.rate = 40000000.0f;
        this.params.steps[0] = 4;
        this.params.steps[1] = 6;
        this.params.steps[2] = 8;
        this.params.steps[3] = 10;
        this.filter.mode = 0;
        this.filter.order = 2;
        this.filter.lowPoints[0][0] = 10.0f;
        this.filter.lowPoints[0][1] = 20.0f;
        this.filter.lowPoints[1][0] = 10.0f;
        this.filter.lowPoints[1][1] = 30.0f;
        this.filter.lowPoints[2][0] = 15.0f;
        this.filter.lowPoints[2][1] = 40.0f;
        this.filter.lowPoints[3][0] = 15.0f;
        this.filter.lowPoints[3][1] = 70.0f;
        this.filter.highPoints[0][0] = 10.0f;
        this.filter.highPoints[0][1] = 20.0f;
        this.filter.highPoints[1][0] = 10.0f;
        this.filter.highPoints[1][1] = 25.0f;
        this.filter.highPoints[2][0] = 15.0f;
        this.filter.highPoints[2][1] = 30.0f;
        this.filter.highPoints[3][0] = 15.0f;
        this.filter.highPoints[3][1] = 40.0f;
        this.filter.lowScale = 6.5f;
        this.filter.highScale = 8.0f;
        this.envelope.stageCount = 4;
        this.envelope.gains[0] = 10.0f;
        this.envelope.gains[1] = 20.0f;
        this.envelope.gains[2] = 30.0f;
        this.envelope.gains[3] = 50.0f;
        this.envelope.attack = 10;
        this.envelope.release = 16;
        // Derived from height, so it must come after height is assigned: 512 / 2 = 256.
        this.envelope.window = this.params.height / 2;
        this.envelope.order = 4;
        this.envelope.freqs[0] = 1250;
        this.envelope.freqs[1] = 2000;
        this.envelope.freqs[2] = 3200;
        this.envelope.freqs[3] = 4000;
        this.envelope.slope = 6.6666665f;
        this.envelope.decay = 16;
        this.envelope.passes = 5;
        this.envelope.offsets[0] = 0;
        this.envelope.offsets[1] = 7;
        this.envelope.offsets[2] = 12;
        this.envelope.offsets[3] = -7;
        this.envelope.offsets[5] = -12;
        this.envelope.enabled = true;
        this.envelope.subOrder = 4;
        this.envelope.subGains[0] = 10;
        this.envelope.subGains[1] = 20;
        this.envelope.subGains[2] = 30;
        this.envelope.subGains[3] = 50;
        this.envelope.subStages = 4;
        this.envelope.subFreqs[0] = 1250;
        this.envelope.subFreqs[1] = 2000;
        this.envelope.subFreqs[2] = 3200;
        this.envelope.subFreqs[3] = 4000;
        this.envelope.subAttack = 8;
        this.envelope.subSlope = 6.6666665f;
        this.envelope.subPasses = 5;
        this.envelope.subOffsets[0] = 0;
        this.envelope.subOffsets[1] = 7;
        this.envelope.subOffsets[2] = 7;
        this.envelope.subOffsets[3] = -7;
        this.envelope.subOffsets[4] = -7;
        this.envelope.tapCount = 3;
        this.envelope.tapWeights[0] = 255;
        this.envelope.tapWeights[1] = 128;
        this.envelope.tapWeights[2] = 64;
        this.envelope.tapEnabled = true;
        synchronized (this) {}
        // Runs only after every params, filter and envelope field above is set, so base
        // initialization works on this model's values.
        super.initialize();
        setDelay(40);
        setSymmetric(false);
        SettingsStore prefs = SettingsStore.getInstance(null);
        // The preference reads come last because they depend on params.width, which is 128 here.
        this.lowValue = ViewUtils.readIntPref(this.params.width, 2, -30, prefs, getLowKey());
        this.highValue = ViewUtils.readIntPref(this.params.width, 2, 30, prefs, getHighKey());
        // The default passed for the blend value is width / 2, which is 64 for this width.
        this.blendValue = prefs.getInt(getBlendKey(), this.params.width / 2);
    }
}
