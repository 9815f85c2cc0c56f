package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Same settings as RaceProfileB under code "KLB". Bounds and the main value are read from stored
 * settings during construction.
 */
public class RaceProfileC extends ModelBase {

    public RaceProfileC(String name)
    {
        super(name);

        setCode("KLB");

        params.rangeLimit = 100000.0f;
        params.fieldOfView = ChannelConfig.convert(38.4f);
        params.flipped = true;
        params.width = 128;
        params.height = 512;
        params.gridSizes[1] = 502;
        params.gridSizes[2] = 502;
        params.gridSizes[3] = 502;
        params.gridSizes[0] = 502;
        params.thresholds[0] = 20;
        params.thresholds[1] = 40;
        params.thresholds[2] = 60;
        params.thresholds[3] = 100;
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            newLookup[i] = GammaTables.table[1024+i] * 256;
        }
        params.lookupTable = newLookup;
        params.frequency = 40000000.0f;
        params.steps[0] = 2;
        params.steps[3] = 10;
        params.steps[1] = 4;
        params.steps[2] = 6;
        channelConfig.channelCount = 2;
        channelConfig.thresholdsA[0][0] = 6.000000f;
        channelConfig.thresholdsA[0][1] = 15.000000f;
        channelConfig.thresholdsA[1][0] = 9.000000f;
        channelConfig.thresholdsA[1][1] = 20.000000f;
        channelConfig.thresholdsA[2][0] = 12.000000f;
        channelConfig.thresholdsA[2][1] = 25.000000f;
        channelConfig.thresholdsA[3][0] = 15.000000f;
        channelConfig.thresholdsA[3][1] = 30.000000f;
        channelConfig.thresholdsB[0][0] = 4.000000f;
        channelConfig.thresholdsB[0][1] = 9.000000f;
        channelConfig.thresholdsB[1][0] = 9.000000f;
        channelConfig.thresholdsB[1][1] = 15.000000f;
        channelConfig.thresholdsB[2][0] = 9.000000f;
        channelConfig.thresholdsB[2][1] = 20.000000f;
        channelConfig.thresholdsB[3][0] = 12.000000f;
        channelConfig.thresholdsB[3][1] = 25.000000f;
        channelConfig.attack = 7.500000f;
        channelConfig.release = 10.000000f;
        envelopeConfig.bands = 4;
        envelopeConfig.levels[1] = 12.000000f;
        envelopeConfig.levels[2] = 20.000000f;
        envelopeConfig.levels[3] = 25.000000f;
        envelopeConfig.levels[0] = 6.000000f;
        envelopeConfig.attack = 10;
        envelopeConfig.release = 16;
        // Integer half of height: 512 / 2 = 256. It must follow the height assignment.
        envelopeConfig.holdLength = params.height / 2;
        envelopeConfig.stride = 4;
        envelopeConfig.frequencies[1] = 2000;
        envelopeConfig.frequencies[2] = 3200;
        envelopeConfig.frequencies[3] = 4000;
        envelopeConfig.frequencies[0] = 1250;
        envelopeConfig.ratio = 6.6666665f;
        envelopeConfig.minLevel = 16;
        envelopeConfig.maxLevel = 5;
        // Five offsets, indexes 0 to 4, so this array needs at least five entries, and the same
        // goes for offsets2.
        envelopeConfig.offsets[0] = 0;
        envelopeConfig.offsets[1] = 7;
        envelopeConfig.offsets[2] = 12;
        envelopeConfig.offsets[3] = -7;
        envelopeConfig.offsets[4] = -12;
        envelopeConfig.enabled = true;
        envelopeConfig.smoothing = 4;
        envelopeConfig.thresholds[1] = 12;
        envelopeConfig.thresholds[2] = 20;
        envelopeConfig.thresholds[3] = 25;
        envelopeConfig.thresholds[0] = 6;
        envelopeConfig.decay = 4;
        envelopeConfig.rates[1] = 2000;
        envelopeConfig.rates[2] = 3200;
        envelopeConfig.rates[3] = 4000;
        envelopeConfig.rates[0] = 1250;
        envelopeConfig.gateTime = 8;
        envelopeConfig.depth = 6.6666665f;
        envelopeConfig.mode = 5;
        envelopeConfig.offsets2[0] = 0;
        envelopeConfig.offsets2[1] = 7;
        envelopeConfig.offsets2[2] = 12;
        envelopeConfig.offsets2[3] = -7;
        envelopeConfig.offsets2[4] = -12;
        envelopeConfig.order = 3;
        envelopeConfig.weights[0] = 255;
        envelopeConfig.weights[1] = 128;
        envelopeConfig.weights[2] = 64;
        envelopeConfig.inverted = true;

        synchronized (this) {
        }

        // Runs once every field is set. The timeout and flag follow it so they override whatever
        // super.setup() leaves.
        super.setup();
        setTimeout(40);
        setFlag(true);

        SettingsStore store = SettingsStore.getInstance(null);

        String lowKey = getLowKey();
        // Called after width is set, because width is passed in. The low bound uses -30 and the
        // high bound 30.
        lowBound = ViewUtils.readIntPref(params.width, 2, -30, store, lowKey);

        String highKey = getHighKey();
        highBound = ViewUtils.readIntPref(params.width, 2, 30, store, highKey);

        String defaultKey = getDefaultKey();
        // Without a stored value the main value defaults to the middle of the width, 128 / 2 = 64.
        mainValue = store.getInt(defaultKey, params.width / 2);
    }

    @Override
    public CodecState createPrintConfig() {
        CodecState cs = new CodecState();
        cs.enabled = false;
        cs.mode = 2;
        return cs;
    }

    @Override
    public Coordinates createCurve() {

        // Four offsets, one per index 0 to 3.
        float[] offsets = new float[4];

        for(int i = 0; i < 4; i++) {
            offsets[i] = scaleOffset(i);
        }

        return ViewUtils.createCoordinates(params.width, params.height,
                0.3f, 0.122173056f, offsets);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
