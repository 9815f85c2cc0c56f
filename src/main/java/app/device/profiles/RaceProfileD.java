package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Settings for code "WLP", using the 1280-based lookup range and a 50,000,000 frequency.
 */
public class RaceProfileD extends BaseMode {

    public RaceProfileD(String name)
    {
        super(name);

        setCode("WLP");

        params.rangeLimit = 100000.0f;
        params.fieldOfView = ChannelConfig.convert(38.4f);
        params.flipped = true;
        params.width = 128;
        params.height = 512;
        params.gridSizes[0] = 512;
        params.gridSizes[1] = 512;
        params.gridSizes[2] = 512;
        params.gridSizes[3] = 512;
        params.thresholds[0] = 20;
        params.thresholds[1] = 30;
        params.thresholds[2] = 40;
        params.thresholds[3] = 55;
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Copies entries 1280 to 1535 of the shared table, each scaled by 256, into a fresh
            // array.
            newLookup[i] = GammaTables.table[1280 + i] * 256;
        }
        params.lookupTable = newLookup;
        params.frequency = 50000000.0f;
        params.steps[3] = 7;
        params.steps[0] = 3;
        params.steps[1] = 4;
        params.steps[2] = 5;
        channelConfig.channelCount = 2;
        channelConfig.thresholdsA[0][0] = 8.000000f;
        channelConfig.thresholdsA[0][1] = 15.000000f;
        channelConfig.thresholdsA[1][0] = 10.000000f;
        channelConfig.thresholdsA[1][1] = 20.000000f;
        channelConfig.thresholdsA[2][0] = 10.000000f;
        channelConfig.thresholdsA[2][1] = 25.000000f;
        channelConfig.thresholdsA[3][0] = 10.000000f;
        channelConfig.thresholdsA[3][1] = 30.000000f;
        channelConfig.thresholdsB[0][0] = 8.000000f;
        channelConfig.thresholdsB[1][0] = 15.000000f;
        channelConfig.thresholdsB[2][0] = 20.000000f;
        channelConfig.thresholdsB[3][0] = 25.000000f;
        channelConfig.attack = 7.500000f;
        channelConfig.release = 10.000000f;
        levelParams.bands = 4;
        levelParams.levels[1] = 15.000000f;
        levelParams.levels[2] = 20.000000f;
        levelParams.levels[3] = 25.000000f;
        levelParams.levels[0] = 8.000000f;
        levelParams.spans[1] = 4000;
        levelParams.spans[2] = 4000;
        levelParams.spans[3] = 4000;
        levelParams.spans[0] = 4000;
        levelParams.ratio = 6.250000f;

        SettingsStore store = SettingsStore.getInstance(null);

        String lowKey = getLowKey();
        // Bounds use -16 and 16, narrower than the 30 used by the race profiles above.
        lowBound = ViewUtils.readIntPref(params.width, 2, -16, store, lowKey);

        String highKey = getHighKey();
        highBound = ViewUtils.readIntPref(params.width, 2, 16, store, highKey);

        String defaultKey = getDefaultKey();
        mainValue = store.getInt(defaultKey, params.width / 2);

        synchronized (this) {
        }
    }

    @Override
    public byte[] moveSecondHalfToFront(byte[] data) {

        int height = params.height;
        for(int i = 0; i < height; ++i) {
            data[i] = data[i + height];
        }
        return data;
    }
}
