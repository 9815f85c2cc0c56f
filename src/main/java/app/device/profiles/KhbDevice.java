/*
 * Sets up a 128 by 512 profile with prefix KHB in the same order as ShpDevice. It fills fixed
 * settings, runs applySettings, sets the interval to 40, marks the profile ready, and then reads
 * the stored marker positions. The values differ from ShpDevice in the table slice, thresholds,
 * divisors, ranges, frequencies and ratio. newConfig and buildCalibration behave like ShpDevice's.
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
        // Takes Tables.values[1024..1279], each multiplied by 256, the same slice WlpDevice4 uses.
        int startIndex = 1024;
        for (int i = 0; i < 256; i++) {
            table[i] = Tables.values[startIndex + i] * 256;
        }

        settings.table = table;

        // Evenly spaced divisors 2, 4, 6, 8, one per range index.
        settings.divisors[0] = 2;
        settings.divisors[1] = 4;
        settings.divisors[2] = 6;
        settings.divisors[3] = 8;

        rangeSettings.count = 2;
        rangeSettings.rangesA[0][0] = 6f;
        rangeSettings.rangesA[0][1] = 15f;

        rangeSettings.rangesA[1][0] = 9f;
        rangeSettings.rangesA[1][1] = 20f;

        rangeSettings.rangesA[2][0] = 12f;
        rangeSettings.rangesA[2][1] = 25f;

        rangeSettings.rangesA[3][0] = 15f;
        rangeSettings.rangesA[3][1] = 30f;

        rangeSettings.rangesB[0][0] = 4f;
        rangeSettings.rangesB[0][1] = 9f;

        rangeSettings.rangesB[1][0] = 9f;
        rangeSettings.rangesB[1][1] = 15f;

        rangeSettings.rangesB[2][0] = 9f;
        rangeSettings.rangesB[2][1] = 20f;

        rangeSettings.rangesB[3][0] = 12f;
        rangeSettings.rangesB[3][1] = 25f;

        rangeSettings.minThreshold = 10f;
        rangeSettings.maxThreshold = 14f;

        signalSettings.passes = 4;
        signalSettings.levels[0] = 6f;
        signalSettings.levels[1] = 12f;
        signalSettings.levels[2] = 20f;
        signalSettings.levels[3] = 25f;

        signalSettings.minLevel = 10;
        signalSettings.maxLevel = 16;
        // Derived from height: 512 / 2 = 256.
        signalSettings.sampleCount = settings.height / 2;
        signalSettings.windowSize = 4;
        // 1250, 2000, 3200 and 4000 in both frequency lists, with ratio 8.0 in both.
        signalSettings.frequencies[0] = 1250;
        signalSettings.frequencies[1] = 2000;
        signalSettings.frequencies[2] = 3200;
        signalSettings.frequencies[3] = 4000;
        signalSettings.ratio = 8.0f;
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
        signalSettings.thresholdsB[3] = 25;
        // Four rounds here, against three in the other profiles; all four secondFrequencies are
        // filled.
        signalSettings.rounds = 4;
        signalSettings.secondFrequencies[0] = 1250;
        signalSettings.secondFrequencies[1] = 2000;
        signalSettings.secondFrequencies[2] = 3200;
        signalSettings.secondFrequencies[3] = 4000;
        signalSettings.gap = 8;
        signalSettings.secondRatio = 8.0f;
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

        // The default positions are -30 and 30 passed with width 128 and 2; the center falls back
        // to 128 / 2 = 64 when no value is stored.
        SettingsStore storedPreferences = SettingsStore.getInstance(null);
        String aKey = leftPositionKey();
        leftPosition = ViewUtils.readIntPref(settings.width, 2, -30, storedPreferences, aKey);
        String bKey = rightPositionKey();
        rightPosition = ViewUtils.readIntPref(settings.width, 2, 30, storedPreferences, bKey);
        centerPosition = storedPreferences.getInt(centerPositionKey(), (int) (settings.width / 2));

    }

    @Override
    public CodecState newConfig() {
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
    public Coordinates buildCalibration() {
        // Uses the same constants, 0.2f and 0.122173056f, as ShpDevice.
        float[] distances = new float[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = getDistance(i);
        }
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, distances);
    }
}
