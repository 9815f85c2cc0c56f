/*
 * Sets up a 128 by 512 profile with prefix KHB in the same order as ShpDevice. It fills fixed
 * settings, runs applyDefaults, sets the interval to 40, marks the profile ready, and then reads
 * the stored marker positions. The values differ from ShpDevice in the table slice, thresholds,
 * divisors, ranges, frequencies and ratio. createCodecState and createCoordinates behave like ShpDevice's.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KhbDevice extends ProfileBase {

    public KhbDevice(String serialPort) {
        super(serialPort);
        setPrefix("KHB");

        // Width and height come before sampleCount and the position defaults, which are derived
        // from them.
        settings.exposure = 100000f;
        settings.apertureAngle = Codec.angleFromRange(25.6f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        // Steps of 20 per range index 0..3, wider than ShpDevice's 20, 30, 40, 55.
        settings.thresholds[0] = 20;
        settings.thresholds[1] = 40;
        settings.thresholds[2] = 60;
        settings.thresholds[3] = 80;

        settings.scale = 4.0E7f;
        int[] table = new int[256];
        // Takes Tables.curves[1024..1279], each multiplied by 256, the same slice WlpDevice4 uses.
        int startIndex = 1024;
        for (int i = 0; i < 256; i++) {
            table[i] = Tables.curves[startIndex + i] * 256;
        }

        settings.table = table;

        // Evenly spaced divisors 2, 4, 6, 8, one per range index.
        settings.divisors[0] = 2;
        settings.divisors[1] = 4;
        settings.divisors[2] = 6;
        settings.divisors[3] = 8;

        gains.order = 2;
        gains.bands[0][0] = 6f;
        gains.bands[0][1] = 15f;

        gains.bands[1][0] = 9f;
        gains.bands[1][1] = 20f;

        gains.bands[2][0] = 12f;
        gains.bands[2][1] = 25f;

        gains.bands[3][0] = 15f;
        gains.bands[3][1] = 30f;

        gains.rangesB[0][0] = 4f;
        gains.rangesB[0][1] = 9f;

        gains.rangesB[1][0] = 9f;
        gains.rangesB[1][1] = 15f;

        gains.rangesB[2][0] = 9f;
        gains.rangesB[2][1] = 20f;

        gains.rangesB[3][0] = 12f;
        gains.rangesB[3][1] = 25f;

        gains.attack = 10f;
        gains.release = 14f;

        ranges.stageCount = 4;
        ranges.levels[0] = 6f;
        ranges.levels[1] = 12f;
        ranges.levels[2] = 20f;
        ranges.levels[3] = 25f;

        ranges.attack = 10;
        ranges.blockSize = 16;
        // Derived from height: 512 / 2 = 256.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        // 1250, 2000, 3200 and 4000 in both frequency lists, with ratio 8.0 in both.
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 8.0f;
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
        ranges.thresholds[3] = 25;
        // Four rounds here, against three in the other profiles; all four secondFrequencies are
        // filled.
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 8.0f;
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
        // Runs only after every field above is assigned.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        // The default positions are -30 and 30 passed with width 128 and 2; the center falls back
        // to 128 / 2 = 64 when no value is stored.
        SettingsStore storedPreferences = SettingsStore.getInstance(null);
        String aKey = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, storedPreferences, aKey);
        String bKey = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, storedPreferences, bKey);
        centerValue = storedPreferences.getInt(getCountKey(), (int) (settings.width / 2));

    }

    @Override
    public CodecState createCodecState() {
        // A fresh inactive config in mode 2 on every call.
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
        // Uses the same constants, 0.2f and 0.122173056f, as ShpDevice.
        float[] distances = new float[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = getDistance(i);
        }
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, distances);
    }
}
