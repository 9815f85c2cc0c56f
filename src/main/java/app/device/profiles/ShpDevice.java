/*
 * Sets up a 128 by 512 profile with prefix SHP. The constructor fills settings, rangeSettings and
 * signalSettings with fixed values, runs applyDefaults, sets a 40 interval and marks the profile
 * ready. Only then does it load the saved left, right and center positions. createCodecState returns a
 * fresh inactive CodecState in mode 2, and createCoordinates turns the four getDistance values into
 * Coordinates.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class ShpDevice extends ProfileBase {

    public ShpDevice(String serialPort) {
        super(serialPort);

        setPrefix("SHP");

        // Width and height are set early because sampleCount and the position defaults below
        // derive from them.
        settings.exposure = 100000f;
        settings.apertureAngle = Codec.angleFromRange(25.6f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;
        // Four entries each, for indexes 0..3, like divisors, rangesA, rangesB and levels.
        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        settings.thresholds[0] = 20;
        settings.thresholds[1] = 30;
        settings.thresholds[2] = 40;
        settings.thresholds[3] = 55;

        // Copies the 256 entries of Tables.curves starting at index 256, each multiplied by 256;
        // KhbDevice and WlpDevice4 read from 1024 instead.
        int[] table = new int[256];
        int startIndex = 256;
        for (int i = 0; i < 256; i++) {
            table[i] = Tables.curves[startIndex + i] * 256;
        }

        settings.table = table;
        settings.scale = 5.0E7f;

        settings.divisors[0] = 3;
        settings.divisors[1] = 4;
        settings.divisors[2] = 5;
        settings.divisors[3] = 7;

        gains.order = 2;
        gains.bands[0][0] = 6f;
        gains.bands[0][1] = 12f;

        gains.bands[1][0] = 9f;
        gains.bands[1][1] = 15f;

        gains.bands[2][0] = 9f;
        gains.bands[2][1] = 20f;

        gains.bands[3][0] = 9f;
        gains.bands[3][1] = 25f;

        gains.rangesB[0][0] = 4f;
        gains.rangesB[0][1] = 9f;

        gains.rangesB[1][0] = 6f;
        gains.rangesB[1][1] = 12f;

        gains.rangesB[2][0] = 9f;
        gains.rangesB[2][1] = 15f;

        gains.rangesB[3][0] = 9f;
        gains.rangesB[3][1] = 20f;

        gains.attack = 10f;
        gains.release = 14f;

        ranges.stageCount = 4;
        ranges.levels[0] = 6f;
        ranges.levels[1] = 12f;
        ranges.levels[2] = 20f;
        ranges.levels[3] = 30f;

        ranges.attack = 10;
        ranges.blockSize = 16;
        // Derived from height: 512 / 2 = 256.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 4000;
        ranges.frequencies[3] = 8000;
        ranges.ratio = 7.142857f;
        ranges.taps = 16;
        ranges.order = 5;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = 12;
        ranges.offsets[3] = -7;
        ranges.offsets[4] = -12;
        ranges.enabled = true;
        ranges.passes = 4;
        ranges.thresholds[0] = 6;
        ranges.thresholds[1] = 12;
        ranges.thresholds[2] = 20;
        ranges.thresholds[3] = 30;
        ranges.pwPrfCount = 3;
        // Only three secondFrequencies are set here, against four frequencies.
        ranges.bands[0] = 1000;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 4000;
        ranges.spacing = 8;
        ranges.scale = 7.142857f;
        ranges.mode = 5;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = 12;
        ranges.offsetsB[3] = -7;
        ranges.offsetsB[4] = -12;
        ranges.levelCount = 3;
        ranges.weights[0] = 0xFF;
        ranges.weights[1] = 0x80;
        ranges.weights[2] = 0x40;
        ranges.active = true;

        synchronized (this) {
        }
        // Runs only after every field above is assigned; the interval and ready flag come after
        // it.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        // The default positions are -30 and 30 passed with width 128 and 2; the center defaults to
        // 128 / 2 = 64 when nothing is stored under getCountKey().
        SettingsStore storedPreferences = SettingsStore.getInstance(null);
        String aKey = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, storedPreferences, aKey);
        String bKey = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, storedPreferences, bKey);
        centerValue = storedPreferences.getInt(getCountKey(), (int) (settings.width / 2));

    }

    @Override
    public CodecState createCodecState() {
        // Each call builds a new object, so callers never share one config.
        CodecState config = new CodecState();
        config.active = false;
        config.mode = 2;
        return config;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {
        // Gathers getDistance for indexes 0..3 and passes them with constants 0.2f and
        // 0.122173056f; WlpDevice4 uses 0.3f.
        float[] distances = new float[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = getDistance(i);
        }
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, distances);
    }

}
