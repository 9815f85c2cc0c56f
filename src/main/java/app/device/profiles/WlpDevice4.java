/*
 * Sets up a 128 by 512 profile with prefix WLP. It fills fixed settings, runs applySettings, sets
 * the interval to 40, marks the profile ready, and then loads the saved marker positions. Compared
 * with the other profiles it uses a wider angle (38.4f), larger thresholds and divisors, identical
 * rangesA and rangesB, lower range thresholds, ratio 6.25, and 0.3f in buildCalibration. newConfig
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
                table[i] = Tables.values[startIndex] * 256;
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

        rangeSettings.count = 2;
        rangeSettings.rangesA[0][0] = 4f;
        rangeSettings.rangesA[0][1] = 12f;

        rangeSettings.rangesA[1][0] = 6f;
        rangeSettings.rangesA[1][1] = 15f;

        rangeSettings.rangesA[2][0] = 12f;
        rangeSettings.rangesA[2][1] = 25f;

        rangeSettings.rangesA[3][0] = 15f;
        rangeSettings.rangesA[3][1] = 30f;

        // Here rangesB repeats rangesA row for row.
        rangeSettings.rangesB[0][0] = 4f;
        rangeSettings.rangesB[0][1] = 12f;

        rangeSettings.rangesB[1][0] = 6f;
        rangeSettings.rangesB[1][1] = 15f;

        rangeSettings.rangesB[2][0] = 12f;
        rangeSettings.rangesB[2][1] = 25f;

        rangeSettings.rangesB[3][0] = 15f;
        rangeSettings.rangesB[3][1] = 30f;

        // 7.5 and 10, below the 10 and 14 used by the other profiles.
        rangeSettings.minThreshold = 7.5f;
        rangeSettings.maxThreshold = 10f;

        signalSettings.passes = 4;
        signalSettings.levels[0] = 6f;
        signalSettings.levels[1] = 12f;
        signalSettings.levels[2] = 20f;
        signalSettings.levels[3] = 30f;

        signalSettings.minLevel = 10;
        signalSettings.maxLevel = 16;
        // Derived from height: 512 / 2 = 256.
        signalSettings.sampleCount = settings.height / 2;
        signalSettings.windowSize = 4;
        signalSettings.frequencies[0] = 1000;
        signalSettings.frequencies[1] = 2000;
        signalSettings.frequencies[2] = 4000;
        signalSettings.frequencies[3] = 8000;
        // 6.25 in both ratio fields; only three secondFrequencies are set.
        signalSettings.ratio = 6.25f;
        signalSettings.bitDepth = 16;
        signalSettings.shiftCount = 5;
        signalSettings.offsets[0] = 0;
        signalSettings.offsets[1] = 7;
        signalSettings.offsets[2] = 12;
        signalSettings.offsets[3] = -7;
        signalSettings.offsets[4] = -12;
        signalSettings.enabled = true;
        signalSettings.stepCount = 4;
        signalSettings.thresholdsB[0] = 6;
        signalSettings.thresholdsB[1] = 12;
        signalSettings.thresholdsB[2] = 20;
        signalSettings.thresholdsB[3] = 30;
        signalSettings.rounds = 3;
        signalSettings.secondFrequencies[0] = 1000;
        signalSettings.secondFrequencies[1] = 2000;
        signalSettings.secondFrequencies[2] = 4000;
        signalSettings.gap = 8;
        signalSettings.secondRatio = 6.25f;
        signalSettings.secondShift = 5;
        signalSettings.secondOffsets[0] = 0;
        signalSettings.secondOffsets[1] = 7;
        signalSettings.secondOffsets[2] = 12;
        signalSettings.secondOffsets[3] = -7;
        signalSettings.secondOffsets[4] = -12;
        signalSettings.secondRounds = 3;
        signalSettings.colors[0] = 0xFF;
        signalSettings.colors[1] = 0x80;
        signalSettings.colors[2] = 0x40;
        signalSettings.invert = true;

        synchronized (this) {
        }
        // Runs only after every field above is assigned.
        super.applySettings();
        setInterval(40);
        setReady(true);

        // The default positions are -30 and 30 passed with width 128 and 2; the center defaults to
        // 64 when nothing is stored.
        SettingsStore storedPreferences = SettingsStore.getInstance(null);
        String aKey = leftPositionKey();
        leftPosition = ViewUtils.readIntPref(settings.width, 2, -30, storedPreferences, aKey);
        String bKey = rightPositionKey();
        rightPosition = ViewUtils.readIntPref(settings.width, 2, 30, storedPreferences, bKey);
        centerPosition = storedPreferences.getInt(centerPositionKey(), (int) (settings.width / 2));

    }

    @Override
    public CodecState newConfig() {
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
    public Coordinates buildCalibration() {
        // Collects the four getDistance values; 0.3f replaces the 0.2f used by ShpDevice and
        // KhbDevice.
        float[] distances = new float[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = getDistance(i);
        }
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, distances);
    }
}
