/*
 * Sets one model's parameters on BaseMode and, in filter, overwrites the first height bytes of a
 * buffer with the bytes that follow them. The constructor writes settings and part of the gains
 * and ranges, then reads lowLimit, highLimit and centerValue through SettingsStore after width is
 * set. It makes no applyDefaults call.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class RaceProfileD extends BaseMode {

    public RaceProfileD(String name)
    {
        super(name);

        setPrefix("WLP");

        settings.exposure = 100000.0f;
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 20;
        settings.thresholds[1] = 30;
        settings.thresholds[2] = 40;
        settings.thresholds[3] = 55;
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            // The lookup starts at Tables.curves index 1280, and each value is multiplied by 256.
            newLookup[i] = Tables.curves[1280 + i] * 256;
        }
        settings.table = newLookup;
        settings.scale = 50000000.0f;
        settings.divisors[3] = 7;
        settings.divisors[0] = 3;
        settings.divisors[1] = 4;
        settings.divisors[2] = 5;
        gains.order = 2;
        gains.bands[0][0] = 8.000000f;
        gains.bands[0][1] = 15.000000f;
        gains.bands[1][0] = 10.000000f;
        gains.bands[1][1] = 20.000000f;
        gains.bands[2][0] = 10.000000f;
        gains.bands[2][1] = 25.000000f;
        gains.bands[3][0] = 10.000000f;
        gains.bands[3][1] = 30.000000f;
        // Only column 0 of each rangesB row is set here, while bands receives both columns above.
        gains.rangesB[0][0] = 8.000000f;
        gains.rangesB[1][0] = 15.000000f;
        gains.rangesB[2][0] = 20.000000f;
        gains.rangesB[3][0] = 25.000000f;
        gains.attack = 7.500000f;
        gains.release = 10.000000f;
        ranges.stageCount = 4;
        ranges.levels[1] = 15.000000f;
        ranges.levels[2] = 20.000000f;
        ranges.levels[3] = 25.000000f;
        ranges.levels[0] = 8.000000f;
        ranges.frequencies[1] = 4000;
        ranges.frequencies[2] = 4000;
        ranges.frequencies[3] = 4000;
        ranges.frequencies[0] = 4000;
        ranges.ratio = 6.250000f;

        SettingsStore store = SettingsStore.getInstance(null);

        String lowKey = getLowKey();
        // Both limits use width 128 from above, with -16 for the low one and 16 for the high one.
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -16, store, lowKey);

        String highKey = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 16, store, highKey);

        String defaultKey = getCountKey();
        centerValue = store.getInt(defaultKey, settings.width / 2);

        synchronized (this) {
        }
    }

    /**
     * Works in place on the caller's array and returns that same array. With height 512,
     * data[0..511] receive data[512..1023]. data must hold at least 2 * height bytes, or the loop
     * throws ArrayIndexOutOfBoundsException; bytes beyond that are left untouched.
     */
    @Override
    public byte[] filter(byte[] data) {

        int height = settings.height;
        for(int i = 0; i < height; ++i) {
            data[i] = data[i + height];
        }
        return data;
    }
}
