/*
 * Configures one model on ModelBase and writes the same values as RaceProfileB apart from its
 * "KLB" prefix. The constructor fills settings, gains and ranges, applies the base defaults and
 * then delay 40 and flag true, and finally reads lowLimit, highLimit and centerValue through
 * SettingsStore. Because those reads take settings.width, they have to follow its assignment.
 * Codec state is always disabled, and coordinates are built through ViewUtils from four distances.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class RaceProfileC extends ModelBase {

    public RaceProfileC(String name)
    {
        super(name);

        setPrefix("KLB");

        settings.exposure = 100000.0f;
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;
        settings.curve[0] = 502;
        settings.thresholds[0] = 20;
        settings.thresholds[1] = 40;
        settings.thresholds[2] = 60;
        settings.thresholds[3] = 100;
        // Reads Tables.curves from index 1024 to 1279 and scales each value by 256 into a new
        // array.
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            newLookup[i] = Tables.curves[1024+i] * 256;
        }
        settings.table = newLookup;
        settings.scale = 40000000.0f;
        settings.divisors[0] = 2;
        settings.divisors[3] = 10;
        settings.divisors[1] = 4;
        settings.divisors[2] = 6;
        gains.order = 2;
        gains.bands[0][0] = 6.000000f;
        gains.bands[0][1] = 15.000000f;
        gains.bands[1][0] = 9.000000f;
        gains.bands[1][1] = 20.000000f;
        gains.bands[2][0] = 12.000000f;
        gains.bands[2][1] = 25.000000f;
        gains.bands[3][0] = 15.000000f;
        gains.bands[3][1] = 30.000000f;
        gains.rangesB[0][0] = 4.000000f;
        gains.rangesB[0][1] = 9.000000f;
        gains.rangesB[1][0] = 9.000000f;
        gains.rangesB[1][1] = 15.000000f;
        gains.rangesB[2][0] = 9.000000f;
        gains.rangesB[2][1] = 20.000000f;
        gains.rangesB[3][0] = 12.000000f;
        gains.rangesB[3][1] = 25.000000f;
        gains.attack = 7.500000f;
        gains.release = 10.000000f;
        ranges.stageCount = 4;
        ranges.levels[1] = 12.000000f;
        ranges.levels[2] = 20.000000f;
        ranges.levels[3] = 25.000000f;
        ranges.levels[0] = 6.000000f;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // 512 / 2 gives 256; height must already be set.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.frequencies[0] = 1250;
        ranges.ratio = 6.6666665f;
        ranges.taps = 16;
        // Five offsets follow this order value, at indices 0 to 4 (0, 7, 12, -7, -12); offsetsB
        // below repeats them for mode 5.
        ranges.order = 5;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = 12;
        ranges.offsets[3] = -7;
        ranges.offsets[4] = -12;
        ranges.enabled = true;
        ranges.passes = 4;
        ranges.thresholds[1] = 12;
        ranges.thresholds[2] = 20;
        ranges.thresholds[3] = 25;
        ranges.thresholds[0] = 6;
        ranges.pwPrfCount = 4;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.bands[0] = 1250;
        ranges.spacing = 8;
        ranges.scale = 6.6666665f;
        ranges.mode = 5;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = 12;
        ranges.offsetsB[3] = -7;
        ranges.offsetsB[4] = -12;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = true;

        synchronized (this) {
        }

        // Runs after the field writes; the delay 40 and flag true set next take effect over any
        // base default for those values.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        SettingsStore store = SettingsStore.getInstance(null);

        String lowKey = getLowKey();
        // Passes the width of 128 set above, with -30 for the low limit and 30 for the high one.
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, store, lowKey);

        String highKey = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, store, highKey);

        String defaultKey = getCountKey();
        // The value passed with the count key is 128 / 2 = 64.
        centerValue = store.getInt(defaultKey, settings.width / 2);
    }

    /**
     * Each call yields a fresh state with enabled false and mode 2.
     */
    @Override
    public CodecState createCodecState() {
        CodecState cs = new CodecState();
        cs.enabled = false;
        cs.mode = 2;
        return cs;
    }

    /**
     * Gathers the four distances for indices 0 to 3 and hands them, with width, height and two
     * fixed constants, to ViewUtils.
     */
    @Override
    public Coordinates createCoordinates() {

        float[] offsets = new float[4];

        for(int i = 0; i < 4; i++) {
            offsets[i] = getDistance(i);
        }

        return ViewUtils.createCoordinates(settings.width, settings.height,
                0.3f, 0.122173056f, offsets);
    }

    /**
     * Reports available unconditionally.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
