package app.device.profiles;

/**
 * The "WXP" profile with two selectable presets.
 */
public class WxpProfile extends IndexedPreset {
    @Override
    public void setIndex(int index) {
        // The index is stored first. Only 0 selects the first preset; every other value, negatives
        // included, selects the second.
        this.index = index;

        if (this.index == 0) {
            params.rate = 100000f;
            params.angle = Codec.toRate(33.6f);

            params.enabled = true;
            params.sampleCount = 160;
            params.blockSize = 512;
            params.blockSizes[0] = 512;
            params.blockSizes[1] = 512;
            params.blockSizes[2] = 512;
            params.blockSizes[3] = 512;
            params.thresholds[0] = 20;
            params.thresholds[1] = 30;
            params.thresholds[2] = 40;
            params.thresholds[3] = 60;
            // Each entry is Tables.table[1280 + i] * 256, the sixth 256-entry block of the shared
            // table scaled by 256. Entry 0 reads Tables.table[1280]. A new array is built on every
            // call.
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                _levelTable[i] = Tables.table[256 * 5 + i] * 256;
            }
            params.levelTable = _levelTable;
            params.limit = 50e6f;
            params.steps[0] = 3;
            params.steps[1] = 4;
            params.steps[2] = 5;
            params.steps[3] = 8;

            // With order 3, each band fills three upper columns, while lower fills only its first
            // two.
            filter.order = 3;

            filter.upper[0][0] =  6.0f;
            filter.upper[0][1] = 15.0f;
            filter.upper[0][2] = 25.0f;

            filter.upper[1][0] = 10.0f;
            filter.upper[1][1] = 20.0f;
            filter.upper[1][2] = 30.0f;

            filter.upper[2][0] = 10.0f;
            filter.upper[2][1] = 25.0f;
            filter.upper[2][2] = 35.0f;

            filter.upper[3][0] = 10.0f;
            filter.upper[3][1] = 25.0f;
            filter.upper[3][2] = 40.0f;

            filter.lower[0][0] =  6.0f;
            filter.lower[0][1] = 15.0f;

            filter.lower[1][0] = 10.0f;
            filter.lower[1][1] = 20.0f;

            filter.lower[2][0] = 10.0f;
            filter.lower[2][1] = 25.0f;

            filter.lower[3][0] = 10.0f;
            filter.lower[3][1] = 35.0f;

            filter.attack = 7.5f;
            filter.release = 10.0f;
        }
        else {
            // This branch writes the same params fields as preset 0. Its filter sets only
            // lower[n][0], so lower[n][1] keeps whatever value it already held.
            params.rate = 60f;
            params.angle = (float)(Math.PI / 3.0);

            params.enabled = false;
            params.sampleCount = 160;
            params.blockSize = 512;
            params.blockSizes[0] = 512;
            params.blockSizes[1] = 512;
            params.blockSizes[2] = 512;
            params.blockSizes[3] = 512;
            params.thresholds[0] = 90;
            params.thresholds[1] = 160;
            params.thresholds[2] = 200;
            params.thresholds[3] = 240;
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                _levelTable[i] = Tables.table[256 * 5 + i] * 256;
            }
            params.levelTable = _levelTable;
            params.limit = 50e6f;
            params.steps[0] = 11;
            params.steps[1] = 20;
            params.steps[2] = 25;
            params.steps[3] = 30;

            filter.order = 3;

            filter.upper[0][0] = 20.0f;
            filter.upper[0][1] = 40.0f;
            filter.upper[0][2] = 60.0f;

            filter.upper[1][0] = 30.0f;
            filter.upper[1][1] = 50.0f;
            filter.upper[1][2] = 70.0f;

            filter.upper[2][0] = 30.0f;
            filter.upper[2][1] = 60.0f;
            filter.upper[2][2] = 80.0f;

            filter.upper[3][0] = 30.0f;
            filter.upper[3][1] = 60.0f;
            filter.upper[3][2] = 100.0f;

            filter.lower[0][0] = 30.0f;

            filter.lower[1][0] = 50.0f;

            filter.lower[2][0] = 60.0f;

            filter.lower[3][0] = 80.0f;

            filter.attack = 3.5f;
            filter.release = 5.0f;
        }
    }

    @Override
    public CameraSessionBase createSession() {
        CameraSessionBase session = super.createSession();

        // The meter is switched on for sessions from either preset.
        session.meterConfig.enabled = true;

        return session;
    }

    /**
     * The name argument goes only to the superclass, and setName then replaces it with TITLE.
     * setIndex(0) makes every new instance start on the first preset.
     */
    public WxpProfile(String name) {
        super(name);
        setName(TITLE);
        setIndex(0);
    }

    private static final String TITLE = "WXP";
}
