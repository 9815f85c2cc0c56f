package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Sector profile for the SX-2CSB and SX-7CB codes. isWideSector and isSupported return true
 * whatever the code.
 */
public class SxProfile extends ProfileBase {

    public SxProfile(String code) {
        super(code);

        // The trailing space is part of each prefix, so "SX-7CBX" does not match. For any other
        // code, every field below keeps its ProfileBase state.
        if (code.startsWith("SX-2CSB ") || code.startsWith("SX-7CB ")) {
            // This is the same model code that WapProfile uses.
            setModelCode("WAP");

            config.radius = 10;
            config.angle = 2.5399776f;
            config.linear = false;
            config.lineCount = 128;
            config.sampleCount = 8 * 64;

            config.depthSamples[0] = 8 * 64;
            config.depthSamples[1] = 8 * 64;
            config.depthSamples[2] = 8 * 64;
            config.depthSamples[3] = 8 * 64;

            config.depths[0] = 30;
            config.depths[1] = 60;
            config.depths[2] = 90;
            config.depths[3] = 120;

            int[] table = new int[256];

            for (int n = 0; n < table.length; n++) {
                // Reads the fifth 256-entry block of grayTables (offsets 1024 to 1279) and scales
                // each entry by 256.
                int m = n + 4 * 256;
                table[n] = (int)(256 * Tables.grayTables[m]);
            }

            config.grayMap = table;

            config.sampleRate = 40000000;

            // Each tick count is the matching depth divided by ten, so 30 gives 3.
            config.depthTicks[0] = 3;
            config.depthTicks[1] = 6;
            config.depthTicks[2] = 9;
            config.depthTicks[3] = 12;

            flowSettings.mode =  0;
            flowSettings.columnCount =  2;

            flowSettings.primaryRanges[0][0] = 10;
            flowSettings.primaryRanges[0][1] = 20;

            flowSettings.primaryRanges[1][0] = 10;
            flowSettings.primaryRanges[1][1] = 30;

            flowSettings.primaryRanges[2][0] = 15;
            flowSettings.primaryRanges[2][1] = 40;

            flowSettings.primaryRanges[3][0] = 15;
            flowSettings.primaryRanges[3][1] = 60;

            flowSettings.secondaryRanges[0][0] = 10;
            flowSettings.secondaryRanges[0][1] = 20;

            flowSettings.secondaryRanges[1][0] = 10;
            flowSettings.secondaryRanges[1][1] = 25;

            flowSettings.secondaryRanges[2][0] = 15;
            flowSettings.secondaryRanges[2][1] = 30;

            flowSettings.secondaryRanges[3][0] = 15;
            flowSettings.secondaryRanges[3][1] = 40;

            flowSettings.minScale = 6;
            flowSettings.maxScale = 8;

            scanSettings.rangeCount = 4;

            scanSettings.ranges[0] = 10;
            scanSettings.ranges[1] = 20;
            scanSettings.ranges[2] = 30;
            scanSettings.ranges[3] = 40;

            scanSettings.gateSize = 10;
            scanSettings.gateStep = 16;
            // Integer division, so 512 / 3 gives 170.
            scanSettings.gateDepth = config.sampleCount / 3;

            scanSettings.prfCount = 4;

            scanSettings.prfs[0] = 1250;
            scanSettings.prfs[1] = 2000;
            scanSettings.prfs[2] = 3200;
            scanSettings.prfs[3] = 4000;

            // 20 / 3 is about 6.67.
            scanSettings.prfScale = (20.0f/3.0f);
            scanSettings.filterSize  = 16;
            scanSettings.angleCount = 1;

            scanSettings.angles[0] = 0;

            scanSettings.steering = false;

            scanSettings.colorRangeCount = 4;

            scanSettings.colorRanges[0] = 10;
            scanSettings.colorRanges[1] = 20;
            scanSettings.colorRanges[2] = 30;
            scanSettings.colorRanges[3] = 40;

            scanSettings.colorPrfCount = 4;

            scanSettings.colorPrfs[0] = 1250;
            scanSettings.colorPrfs[1] = 2000;
            scanSettings.colorPrfs[2] = 3200;
            scanSettings.colorPrfs[3] = 4000;

            scanSettings.ensembleSize = 8;
            scanSettings.colorPrfScale = (20.0f / 3.0f);
            scanSettings.colorAngleCount = 1;

            scanSettings.colorAngles[0] = 0;

            scanSettings.levelCount = 3;

            scanSettings.levels[0] = 255;
            scanSettings.levels[1] = 128;
            scanSettings.levels[2] = 64;

            scanSettings.colorSteering = false;

            synchronized (this) {
            }

            super.loadDefaults();
            setFrameLimit(40);
            setDualMode(false);

            SettingsStore preferences = SettingsStore.getInstance(null);

            // These reads take config.lineCount, so lineCount must be assigned before them.
            String key = getLeftKey();
            leftLine = ViewUtils.readIntPref(config.lineCount, 2, -30, preferences, key);

            key = getRightKey();
            rightLine = ViewUtils.readIntPref(config.lineCount, 2, 30, preferences, key);

            key = getCenterKey();
            // Falls back to the middle line, 128 / 2 = 64.
            centerLine = preferences.getInt(key, config.lineCount / 2);
        }
    }

    @Override
    public boolean isWideSector() {
        return true;
    }

    @Override
    public boolean isSupported()  {
        return true;
    }

    @Override
    public ScanlineTransform createOptions() {
        ScanlineTransform options = new ScanlineTransform();
        // length is assigned first, so midpoint is half of sampleCount: 512 gives 256.
        options.midpoint = (options.length = config.sampleCount) / 2;
        options.interpolate = true;
        options.smooth = true;
        options.invert = false;
        return options;
    }
}
