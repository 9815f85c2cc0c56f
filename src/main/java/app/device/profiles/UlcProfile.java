package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Linear profile. Beam steering and dual mode are on for every code.
 */
public class UlcProfile extends ProfileBase {

    public UlcProfile(String code) {
        super(code);

        setModelCode("ULC");

        config.radius = 100000.0f;
        config.angle = Codec.angleFor(38.4f);
        config.linear = true;
        config.lineCount = 128;
        config.sampleCount = 8 * 64;

        // 502 samples per depth, ten fewer than sampleCount (512).
        config.depthSamples[0] = 502;
        config.depthSamples[1] = 502;
        config.depthSamples[2] = 502;
        config.depthSamples[3] = 502;

        config.depths[0] = 20;
        config.depths[1] = 40;
        config.depths[2] = 60;
        config.depths[3] = 100;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            int m = n + 4 * 256;
            table[n] = (int)(256 * Tables.grayTables[m]);
        }

        config.grayMap = table;

        config.sampleRate = 40000000;

        // Tick counts are the depths divided by ten, so 100 gives 10.
        config.depthTicks[0] = 2;
        config.depthTicks[1] = 4;
        config.depthTicks[2] = 6;
        config.depthTicks[3] = 10;

        flowSettings.columnCount =  2;

        flowSettings.primaryRanges[0][0] =   6;
        flowSettings.primaryRanges[0][1] =  15;

        flowSettings.primaryRanges[1][0] =   9;
        flowSettings.primaryRanges[1][1] =  20;

        flowSettings.primaryRanges[2][0] =  12;
        flowSettings.primaryRanges[2][1] =  25;

        flowSettings.primaryRanges[3][0] =  15;
        flowSettings.primaryRanges[3][1] =  30;

        flowSettings.secondaryRanges[0][0] =   4;
        flowSettings.secondaryRanges[0][1] =   9;

        flowSettings.secondaryRanges[1][0] =   9;
        flowSettings.secondaryRanges[1][1] =  15;

        flowSettings.secondaryRanges[2][0] =   9;
        flowSettings.secondaryRanges[2][1] =  20;

        flowSettings.secondaryRanges[3][0] =  12;
        flowSettings.secondaryRanges[3][1] =  25;

        flowSettings.minScale = 7.5f;
        flowSettings.maxScale = 10;

        scanSettings.rangeCount = 4;

        scanSettings.ranges[0] = 6;
        scanSettings.ranges[1] = 12;
        scanSettings.ranges[2] = 20;
        scanSettings.ranges[3] = 25;

        scanSettings.gateSize = 10;
        scanSettings.gateStep = 16;
        // 512 / 2 gives 256.
        scanSettings.gateDepth = config.sampleCount / 2;

        scanSettings.prfCount = 4;

        scanSettings.prfs[0] = 1250;
        scanSettings.prfs[1] = 2000;
        scanSettings.prfs[2] = 3200;
        scanSettings.prfs[3] = 4000;

        scanSettings.prfScale = (20.0f/3.0f);
        scanSettings.filterSize  = 16;
        // angleCount matches the five entries set below, which are symmetric about 0.
        scanSettings.angleCount = 5;

        scanSettings.angles[0] = 0;
        scanSettings.angles[1] = 7;
        scanSettings.angles[2] = 12;
        scanSettings.angles[3] = -7;
        scanSettings.angles[4] = -12;

        scanSettings.steering = true;

        scanSettings.colorRangeCount = 4;

        scanSettings.colorRanges[0] = 6;
        scanSettings.colorRanges[1] = 12;
        scanSettings.colorRanges[2] = 20;
        scanSettings.colorRanges[3] = 25;

        scanSettings.colorPrfCount = 4;

        scanSettings.colorPrfs[0] = 1250;
        scanSettings.colorPrfs[1] = 2000;
        scanSettings.colorPrfs[2] = 3200;
        scanSettings.colorPrfs[3] = 4000;

        scanSettings.ensembleSize = 8;
        scanSettings.colorPrfScale = (20.0f / 3.0f);
        // The color set uses the same five angles as the grayscale scan set.
        scanSettings.colorAngleCount = 5;

        scanSettings.colorAngles[0] = 0;
        scanSettings.colorAngles[1] = 7;
        scanSettings.colorAngles[2] = 12;
        scanSettings.colorAngles[3] = -7;
        scanSettings.colorAngles[4] = -12;

        scanSettings.levelCount = 3;

        scanSettings.levels[0] = 255;
        scanSettings.levels[1] = 128;
        scanSettings.levels[2] = 64;

        scanSettings.colorSteering = true;

        synchronized (this) {
        }

        super.loadDefaults();
        setFrameLimit(40);
        setDualMode(true);

        SettingsStore preferences = SettingsStore.getInstance(null);

        String key = getLeftKey();
        leftLine = ViewUtils.readIntPref(config.lineCount, 2, -30, preferences, key);

        key = getRightKey();
        rightLine = ViewUtils.readIntPref(config.lineCount, 2, 30, preferences, key);

        key = getCenterKey();
        // Defaults to 128 / 2 = 64.
        centerLine = preferences.getInt(key, config.lineCount / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Coordinates createMeteringTable() {
        // One weight for each depth index 0 to 3, taken from depthAt, to match the four-entry
        // depth arrays.
        float[] weights = new float[4];

        for (int n = 0; n < weights.length; n++) {
            weights[n] = depthAt(n);
        }

        // 0.122173056f is the same value that SapProfile passes in double form to
        // Coordinates.configure.
        return ViewUtils.createCoordinates(config.lineCount, config.sampleCount, 0.3f, 0.122173056f, weights);
    }


    @Override
    public CodecState createBurstOptions() {
        CodecState options = new CodecState();
        options.looping = false;
        // Two frames per burst, with looping off.
        options.frameCount = 2;
        return options;
    }
}
