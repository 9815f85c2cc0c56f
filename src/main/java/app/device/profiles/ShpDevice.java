/*
 * Sets up a 128 by 512 profile with prefix SHP. The constructor fills settings, rangeSettings and
 * signalSettings with fixed values, runs applySettings, sets a 40 interval and marks the profile
 * ready. Only then does it load the saved left, right and center positions. newConfig returns a
 * fresh inactive CodecState in mode 2, and buildCalibration turns the four getDistance values into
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

        // Copies the 256 entries of Tables.values starting at index 256, each multiplied by 256;
        // KhbDevice and WlpDevice4 read from 1024 instead.
        int[] table = new int[256];
        int startIndex = 256;
        for (int i = 0; i < 256; i++) {
            table[i] = Tables.values[startIndex + i] * 256;
        }

        settings.table = table;
        settings.scale = 5.0E7f;

        settings.divisors[0] = 3;
        settings.divisors[1] = 4;
        settings.divisors[2] = 5;
        settings.divisors[3] = 7;

        rangeSettings.count = 2;
        rangeSettings.rangesA[0][0] = 6f;
        rangeSettings.rangesA[0][1] = 12f;

        rangeSettings.rangesA[1][0] = 9f;
        rangeSettings.rangesA[1][1] = 15f;

        rangeSettings.rangesA[2][0] = 9f;
        rangeSettings.rangesA[2][1] = 20f;

        rangeSettings.rangesA[3][0] = 9f;
        rangeSettings.rangesA[3][1] = 25f;

        rangeSettings.rangesB[0][0] = 4f;
        rangeSettings.rangesB[0][1] = 9f;

        rangeSettings.rangesB[1][0] = 6f;
        rangeSettings.rangesB[1][1] = 12f;

        rangeSettings.rangesB[2][0] = 9f;
        rangeSettings.rangesB[2][1] = 15f;

        rangeSettings.rangesB[3][0] = 9f;
        rangeSettings.rangesB[3][1] = 20f;

        rangeSettings.minThreshold = 10f;
        rangeSettings.maxThreshold = 14f;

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
        signalSettings.ratio = 7.142857f;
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
        // Only three secondFrequencies are set here, against four frequencies.
        signalSettings.secondFrequencies[0] = 1000;
        signalSettings.secondFrequencies[1] = 2000;
        signalSettings.secondFrequencies[2] = 4000;
        signalSettings.gap = 8;
        signalSettings.secondRatio = 7.142857f;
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
        // Runs only after every field above is assigned; the interval and ready flag come after
        // it.
        super.applySettings();
        setInterval(40);
        setReady(true);

        // The default positions are -30 and 30 passed with width 128 and 2; the center defaults to
        // 128 / 2 = 64 when nothing is stored under centerPositionKey().
        SettingsStore storedPreferences = SettingsStore.getInstance(null);
        String aKey = leftPositionKey();
        leftPosition = ViewUtils.readIntPref(settings.width, 2, -30, storedPreferences, aKey);
        String bKey = rightPositionKey();
        rightPosition = ViewUtils.readIntPref(settings.width, 2, 30, storedPreferences, bKey);
        centerPosition = storedPreferences.getInt(centerPositionKey(), (int) (settings.width / 2));

    }

    @Override
    public CodecState newConfig() {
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
    public Coordinates buildCalibration() {
        // Gathers getDistance for indexes 0..3 and passes them with constants 0.2f and
        // 0.122173056f; WlpDevice4 uses 0.3f.
        float[] distances = new float[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = getDistance(i);
        }
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, distances);
    }

}
