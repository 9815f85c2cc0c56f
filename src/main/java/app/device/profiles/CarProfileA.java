package app.device.profiles;

/**
 * Model settings for names starting with "UX-5CA ", with a simple mode that swaps the whole
 * parameter set. setSimpleMode rewrites every field the constructor sets, so the two paths must be
 * kept in step.
 */
public class CarProfileA extends ExtendedProfile {

    /**
     * Sets nothing here, so every inherited default stays in place.
     */
    public CarProfileA()
    {
    }

    public CarProfileA(String name)
    {
        // name must not be null: the startsWith call below dereferences it right after the super
        // call.
        super(name);

        // Other model names keep the inherited defaults
        if(!name.startsWith("UX-5CA "))
        {
            // Returning here also skips the setup() call at the end of this constructor.
            return;
        }

        setCode("WAP");

        params.rangeLimit = 45.0f;
        params.fieldOfView = 0.85346603f;
        params.flipped = false;
        params.width = 128;
        params.height = 512;
        params.gridSizes[1] = 512;
        params.gridSizes[2] = 512;
        params.gridSizes[3] = 512;
        params.gridSizes[0] = 512;
        params.thresholds[1] = 160;
        params.thresholds[2] = 220;
        params.thresholds[3] = 305;
        params.thresholds[0] = 90;
        // Copies entries 1024 to 1279 of the shared table, each scaled by 256, into a fresh array,
        // so the shared table itself is never changed.
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            newLookup[i] = GammaTables.table[1024+i] * 256;
        }
        params.lookupTable = newLookup;
        params.frequency = 40000000.0f;
        params.steps[2] = 22;
        params.steps[3] = 31;
        params.steps[0] = 9;
        params.steps[1] = 16;
        channelConfig.groupCount = 1;
        channelConfig.channelCount = 1;
        channelConfig.thresholdsA[0][0] = 30.000000f;
        channelConfig.thresholdsA[1][0] = 50.000000f;
        channelConfig.thresholdsA[2][0] = 70.000000f;
        channelConfig.thresholdsA[3][0] = 100.000000f;
        channelConfig.thresholdsB[0][0] = 40.000000f;
        channelConfig.thresholdsB[1][0] = 60.000000f;
        channelConfig.thresholdsB[2][0] = 80.000000f;
        channelConfig.thresholdsB[3][0] = 100.000000f;
        channelConfig.mode = 0;
        channelConfig.levelTable[0] = 0;
        channelConfig.attack = 3.200000f;
        channelConfig.release = 5.000000f;
        envelopeConfig.bands = 4;
        envelopeConfig.levels[1] = 50.000000f;
        envelopeConfig.levels[2] = 70.000000f;
        envelopeConfig.levels[3] = 100.000000f;
        envelopeConfig.levels[0] = 30.000000f;
        envelopeConfig.attack = 20;
        envelopeConfig.release = 16;
        // Reads height, so it must come after height is set. Multiplying before dividing keeps
        // precision in integer math: 512 * 2 / 5 = 204.
        envelopeConfig.holdLength = params.height * 2 / 5;
        envelopeConfig.windowSize = 16;
        envelopeConfig.blockSize = 64;
        envelopeConfig.stride = 4;
        envelopeConfig.frequencies[3] = 3200;
        envelopeConfig.frequencies[2] = 2500;
        envelopeConfig.frequencies[1] = 1600;
        envelopeConfig.frequencies[0] = 1250;
        envelopeConfig.ratio = 2.5f;
        envelopeConfig.minLevel = 16;
        envelopeConfig.maxLevel = 1;
        envelopeConfig.offsets[0] = 0;
        envelopeConfig.enabled = false;
        envelopeConfig.smoothing = 4;
        envelopeConfig.thresholds[3] = 100;
        envelopeConfig.thresholds[1] = 50;
        envelopeConfig.thresholds[0] = 30;
        envelopeConfig.thresholds[2] = 80;
        envelopeConfig.decay = 4;
        envelopeConfig.rates[0] = 1250;
        envelopeConfig.rates[3] = 2500;
        envelopeConfig.rates[2] = 2000;
        envelopeConfig.rates[1] = 1600;
        envelopeConfig.gateTime = 8;
        envelopeConfig.depth = 2.5f;
        envelopeConfig.mode = 1;
        envelopeConfig.offsets2[0] = 0;
        envelopeConfig.order = 3;
        envelopeConfig.weights[0] = 255;
        envelopeConfig.weights[1] = 128;
        envelopeConfig.weights[2] = 64;
        envelopeConfig.inverted = false;

        synchronized (this) {
        }

        // Runs last so setup sees the finished parameter set.
        setup();
    }

    @Override
    public void setSimpleMode(boolean mode) {

        // Stored before the fields are rewritten, so setup() and the getters below see the new
        // mode.
        simpleMode = mode;

        // These values match the constructor's exactly, so passing false restores the constructor
        // configuration.
        if(!mode) {
            params.rangeLimit = 45.0f;
            params.fieldOfView = 0.85346603f;
            params.flipped = false;
            params.width = 128;
            params.height = 512;
            params.gridSizes[1] = 512;
            params.gridSizes[2] = 512;
            params.gridSizes[3] = 512;
            params.gridSizes[0] = 512;
            params.thresholds[1] = 160;
            params.thresholds[2] = 220;
            params.thresholds[3] = 305;
            params.thresholds[0] = 90;
            int[] newLookup = new int[256];
            for (int i = 0; i < 256; ++i) {
                newLookup[i] = GammaTables.table[1024+i] * 256;
            }
            params.lookupTable = newLookup;
            params.frequency = 40000000.0f;
            params.steps[2] = 22;
            params.steps[3] = 31;
            params.steps[0] = 9;
            params.steps[1] = 16;
            channelConfig.groupCount = 1;
            channelConfig.channelCount = 1;
            channelConfig.thresholdsA[0][0] = 30.000000f;
            channelConfig.thresholdsA[1][0] = 50.000000f;
            channelConfig.thresholdsA[2][0] = 70.000000f;
            channelConfig.thresholdsA[3][0] = 100.000000f;
            channelConfig.thresholdsB[0][0] = 40.000000f;
            channelConfig.thresholdsB[1][0] = 60.000000f;
            channelConfig.thresholdsB[2][0] = 80.000000f;
            channelConfig.thresholdsB[3][0] = 100.000000f;
            channelConfig.mode = 0;
            channelConfig.levelTable[0] = 0;
            channelConfig.attack = 3.200000f;
            channelConfig.release = 5.000000f;
            envelopeConfig.bands = 4;
            envelopeConfig.levels[1] = 50.000000f;
            envelopeConfig.levels[2] = 70.000000f;
            envelopeConfig.levels[3] = 100.000000f;
            envelopeConfig.levels[0] = 30.000000f;
            envelopeConfig.attack = 20;
            envelopeConfig.release = 16;
            // Same integer result as the constructor, 204 for a height of 512.
            envelopeConfig.holdLength = params.height * 2 / 5;
            envelopeConfig.windowSize = 16;
            envelopeConfig.blockSize = 64;
            envelopeConfig.stride = 4;
            envelopeConfig.frequencies[3] = 3200;
            envelopeConfig.frequencies[2] = 2500;
            envelopeConfig.frequencies[1] = 1600;
            envelopeConfig.frequencies[0] = 1250;
            envelopeConfig.ratio = 2.5f;
            envelopeConfig.minLevel = 16;
            envelopeConfig.maxLevel = 1;
            envelopeConfig.offsets[0] = 0;
            envelopeConfig.enabled = false;
            envelopeConfig.smoothing = 4;
            envelopeConfig.thresholds[3] = 100;
            envelopeConfig.thresholds[1] = 50;
            envelopeConfig.thresholds[0] = 30;
            envelopeConfig.thresholds[2] = 80;
            envelopeConfig.decay = 4;
            envelopeConfig.rates[0] = 1250;
            envelopeConfig.rates[3] = 2500;
            envelopeConfig.rates[2] = 2000;
            envelopeConfig.rates[1] = 1600;
            envelopeConfig.gateTime = 8;
            envelopeConfig.depth = 2.5f;
            envelopeConfig.mode = 1;
            envelopeConfig.offsets2[0] = 0;
            envelopeConfig.order = 3;
            envelopeConfig.weights[0] = 255;
            envelopeConfig.weights[1] = 128;
            envelopeConfig.weights[2] = 64;
        }
        else
        {
            // Simple mode sets rangeLimit to 0 and uses lower thresholds, steps and channel
            // levels, plus higher envelope frequencies and rates.
            params.rangeLimit = 0.0f;
            params.fieldOfView = 0.83775806f;
            params.flipped = false;
            params.width = 128;
            params.height = 512;
            params.gridSizes[1] = 512;
            params.gridSizes[2] = 512;
            params.gridSizes[3] = 512;
            params.gridSizes[0] = 512;
            params.thresholds[1] = 120;
            params.thresholds[2] = 140;
            params.thresholds[3] = 160;
            params.thresholds[0] = 90;
            int[] newLookup = new int[256];
            for (int i = 0; i < 256; ++i) {
                newLookup[i] = GammaTables.table[1024+i] * 256;
            }
            params.lookupTable = newLookup;
            params.frequency = 40000000.0f;
            params.steps[2] = 14;
            params.steps[3] = 16;
            params.steps[0] = 9;
            params.steps[1] = 12;
            channelConfig.groupCount = 1;
            channelConfig.channelCount = 1;
            channelConfig.thresholdsA[0][0] = 50.000000f;
            channelConfig.thresholdsA[1][0] = 50.000000f;
            channelConfig.thresholdsA[2][0] = 80.000000f;
            channelConfig.thresholdsA[3][0] = 80.000000f;
            channelConfig.thresholdsB[0][0] = 50.000000f;
            channelConfig.thresholdsB[1][0] = 50.000000f;
            channelConfig.thresholdsB[2][0] = 80.000000f;
            channelConfig.thresholdsB[3][0] = 80.000000f;
            channelConfig.mode = 0;
            channelConfig.levelTable[0] = 0;
            channelConfig.attack = 2.500000f;
            channelConfig.release = 5.000000f;
            envelopeConfig.bands = 4;
            envelopeConfig.levels[1] = 50.000000f;
            envelopeConfig.levels[2] = 80.000000f;
            envelopeConfig.levels[3] = 80.000000f;
            envelopeConfig.levels[0] = 50.000000f;
            envelopeConfig.attack = 20;
            envelopeConfig.release = 16;
            envelopeConfig.holdLength = params.height * 2 / 5;
            envelopeConfig.windowSize = 16;
            envelopeConfig.blockSize = 64;
            envelopeConfig.stride = 4;
            envelopeConfig.frequencies[3] = 5000;
            envelopeConfig.frequencies[2] = 4000;
            envelopeConfig.frequencies[1] = 3200;
            envelopeConfig.frequencies[0] = 2500;
            envelopeConfig.ratio = 2.5f;
            envelopeConfig.minLevel = 16;
            envelopeConfig.maxLevel = 1;
            envelopeConfig.offsets[0] = 0;
            envelopeConfig.enabled = false;
            envelopeConfig.smoothing = 4;
            envelopeConfig.thresholds[3] = 80;
            envelopeConfig.thresholds[1] = 50;
            envelopeConfig.thresholds[0] = 50;
            envelopeConfig.thresholds[2] = 80;
            envelopeConfig.decay = 4;
            envelopeConfig.rates[0] = 2000;
            envelopeConfig.rates[3] = 4000;
            envelopeConfig.rates[2] = 3200;
            envelopeConfig.rates[1] = 2500;
            envelopeConfig.gateTime = 8;
            envelopeConfig.depth = 2.5f;
            envelopeConfig.mode = 1;
            envelopeConfig.offsets2[0] = 0;
            envelopeConfig.order = 3;
            envelopeConfig.weights[0] = 255;
            envelopeConfig.weights[1] = 128;
            envelopeConfig.weights[2] = 64;
        }

        // Set after both branches because the value does not depend on the mode.
        envelopeConfig.inverted = false;

        // Called on every mode change, so anything derived in setup is rebuilt from the new
        // fields.
        setup();
    }

    @Override
    public void setup() {

        super.setup();

        // Set after super.setup() so these values win over anything it assigns.
        setTimeout(40);
        setFlag(false);
    }

    @Override
    public DynamicSource createEngine() {
        return null;
    }

    @Override
    public boolean isSimpleMode() {
        return simpleMode;
    }

    @Override
    public CodecState createPrintConfig() {

        CodecState result;

        // Each call returns a new object, so callers may change the result freely. Simple mode
        // gets three channels, frame length 1 and enabling with 48. The other mode gets two
        // channels and leaves the remaining fields at their defaults.
        if(simpleMode) {
            result = new CodecState();
            result.mode = 2;
            result.channelCount = 3;
            result.frameLength = 1;
            result.setEnabled(true, 48);

            return result;
        }

        result = new CodecState();
        result.mode = 2;
        result.channelCount = 2;

        return result;
    }

    @Override
    public Coordinates createCurve() {

        if(simpleMode) {
            // Simple mode has no curve, so callers must handle null.
            return null;
        }

        // One offset per index 0 to 3, matching the four-entry per-index arrays set above.
        float[] offsets = new float[4];

        for (int i = 0; i < 4; i++) {
            offsets[i] = scaleOffset(i);
        }

        Coordinates result = new Coordinates();
        result.init(params.width, params.height, 45.0, 0.8709192967451703, 0.12217304763960307, offsets);

        return result;
    }

    @Override
    public int getModeIndex() {
        // Simple mode maps to 0 and the other mode to 1.
        return simpleMode ? 0 : 1;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public ModelBase copy() {

        // The constructor restores the name-based defaults, then the current mode is applied
        // again. Fields changed directly after construction are not copied.
        CarProfileA m = new CarProfileA(name);
        m.setSimpleMode(simpleMode);
        return m;
    }
}
