/*
 * Sets up a 128 by 512 profile with prefix WLP. It fills fixed settings, runs applyDefaults, sets
 * the interval to 40, marks the profile ready, and then loads the saved marker positions. Compared
 * with the other profiles it uses a wider angle (38.4f), larger thresholds and divisors, identical
 * rangesA and rangesB, lower range thresholds, ratio 6.25, and 0.3f in createCoordinates. createCodecState
 * returns a new inactive CodecState in mode 2.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WlpDevice4 extends ProfileBase {

    public WlpDevice4(String serialPort) {
        super(serialPort);

        setPrefix("WLP");

        settings.exposure = 100000f;
        // 38.4f, against 25.6f in ShpDevice and KhbDevice.
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        // Thresholds rise to 100 for range index 3.
        settings.thresholds[0] = 20;
        settings.thresholds[1] = 40;
        settings.thresholds[2] = 60;
        settings.thresholds[3] = 100;

        settings.scale = 5.0E7f;
        int[] table = new int[256];
        int startIndex = 1024;
        // Walks startIndex from 1024 to 1279, storing at startIndex - 1024 (0..255) the table
        // value times 256. The loop ends when startIndex reaches 1280, so table is filled exactly
        // once with the same slice as KhbDevice.
        while (true) {
            if (startIndex < 1280) {
                int i = startIndex - 1024;
                table[i] = Tables.curves[startIndex] * 256;
                startIndex++;
            } else {
                break;
            }
        }
        settings.table = table;

        // Divisors 3, 5, 8, 13, one per range index.
        settings.divisors[0] = 3;
        settings.divisors[1] = 5;
        settings.divisors[2] = 8;
        settings.divisors[3] = 13;

        gains.order = 2;
        gains.bands[0][0] = 4f;
        gains.bands[0][1] = 12f;

        gains.bands[1][0] = 6f;
        gains.bands[1][1] = 15f;

        gains.bands[2][0] = 12f;
        gains.bands[2][1] = 25f;

        gains.bands[3][0] = 15f;
        gains.bands[3][1] = 30f;

        // Here rangesB repeats rangesA row for row.
        gains.rangesB[0][0] = 4f;
        gains.rangesB[0][1] = 12f;

        gains.rangesB[1][0] = 6f;
        gains.rangesB[1][1] = 15f;

        gains.rangesB[2][0] = 12f;
        gains.rangesB[2][1] = 25f;

        gains.rangesB[3][0] = 15f;
        gains.rangesB[3][1] = 30f;

        // 7.5 and 10, below the 10 and 14 used by the other profiles.
        gains.attack = 7.5f;
        gains.release = 10f;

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
        // 6.25 in both ratio fields; only three secondFrequencies are set.
        ranges.ratio = 6.25f;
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
        ranges.bands[0] = 1000;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 4000;
        ranges.spacing = 8;
        ranges.scale = 6.25f;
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

        // The default positions are -30 and 30 passed with width 128 and 2; the center defaults to
        // 64 when nothing is stored.
        SettingsStore storedPreferences = SettingsStore.getInstance(null);
        String aKey = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, storedPreferences, aKey);
        String bKey = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, storedPreferences, bKey);
        centerValue = storedPreferences.getInt(getCountKey(), (int) (settings.width / 2));

    }

    @Override
    public CodecState createCodecState() {
        // Each call returns a new config, so no state is shared between callers.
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
        // Collects the four getDistance values; 0.3f replaces the 0.2f used by ShpDevice and
        // KhbDevice.
        float[] distances = new float[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = getDistance(i);
        }
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, distances);
    }
}
