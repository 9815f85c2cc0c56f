package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Sector profile for every code, with dual mode on and two streams.
 */
public class SapProfile extends ProfileBase {

    public SapProfile(String code) {
        super(code);

        setModelCode("SAP");

        config.radius = 60;
        config.angle = 1.0471976f;
        config.linear = false;
        config.lineCount = 160;
        config.sampleCount = 8 * 64;

        config.depthSamples[0] = 8 * 64;
        config.depthSamples[1] = 8 * 64;
        config.depthSamples[2] = 8 * 64;
        config.depthSamples[3] = 8 * 64;

        config.depths[0] = 90;
        config.depths[1] = 160;
        config.depths[2] = 220;
        config.depths[3] = 305;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            int m = n + 4 * 256;
            table[n] = (int)(256 * Tables.grayTables[m]);
        }

        config.grayMap = table;

        config.sampleRate = 40000000;

        // Ticks are the depths divided by ten and rounded, so 305 gives 31.
        config.depthTicks[0] = 9;
        config.depthTicks[1] = 16;
        config.depthTicks[2] = 22;
        config.depthTicks[3] = 31;

        flowSettings.mode =  1;
        // There is only one column, so only entry [i][0] of each range pair is filled.
        flowSettings.columnCount =  1;

        flowSettings.primaryRanges[0][0] =  40;
        flowSettings.primaryRanges[1][0] =  60;
        flowSettings.primaryRanges[2][0] =  80;
        flowSettings.primaryRanges[3][0] = 100;

        flowSettings.secondaryRanges[0][0] =  40;
        flowSettings.secondaryRanges[1][0] =  60;
        flowSettings.secondaryRanges[2][0] =  80;
        flowSettings.secondaryRanges[3][0] = 100;

        flowSettings.angleCount = 3;
        flowSettings.angles[0] =  0;
        flowSettings.angles[1] =  7;
        flowSettings.angles[2] = -7;

        flowSettings.minScale = 3.2f;
        flowSettings.maxScale = 5;

        scanSettings.rangeCount = 4;

        scanSettings.ranges[0] =  40;
        scanSettings.ranges[1] =  60;
        scanSettings.ranges[2] =  80;
        scanSettings.ranges[3] = 100;

        scanSettings.gateSize = 20;
        scanSettings.gateStep = 16;
        // Multiplies before dividing: 512 * 2 / 5 = 204.
        scanSettings.gateDepth = config.sampleCount * 2 / 5;

        // The gate runs from 16 to 80, and the default gateSize of 20 falls inside that range.
        scanSettings.minGate = 16;
        scanSettings.maxGate = 80;
        scanSettings.prfCount = 4;

        scanSettings.prfs[0] = 1000;
        scanSettings.prfs[1] = 1250;
        scanSettings.prfs[2] = 1600;
        scanSettings.prfs[3] = 2000;

        // 50 / 20 = 2.5.
        scanSettings.prfScale = 50.0f / 20.0f;
        scanSettings.filterSize  = 16;
        scanSettings.angleCount = 3;

        scanSettings.angles[0] = 0;
        scanSettings.angles[1] = 7;
        scanSettings.angles[2] = -7;

        scanSettings.steering = false;

        scanSettings.colorRangeCount = 4;

        scanSettings.colorRanges[0] =  40;
        scanSettings.colorRanges[1] =  60;
        scanSettings.colorRanges[2] =  80;
        scanSettings.colorRanges[3] = 100;

        scanSettings.colorPrfCount = 4;

        // The color PRFs run one step above the scan PRFs, from 1250 to 2500.
        scanSettings.colorPrfs[0] = 1250;
        scanSettings.colorPrfs[1] = 1600;
        scanSettings.colorPrfs[2] = 2000;
        scanSettings.colorPrfs[3] = 2500;

        scanSettings.ensembleSize = 8;
        scanSettings.colorPrfScale = (50.0f / 20.0f);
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
        setDualMode(true);

        SettingsStore preferences = SettingsStore.getInstance(null);

        String key = getLeftKey();
        leftLine = ViewUtils.readIntPref(config.lineCount, 2, -30, preferences, key);

        key = getRightKey();
        rightLine = ViewUtils.readIntPref(config.lineCount, 2, 30, preferences, key);

        key = getCenterKey();
        centerLine = preferences.getInt(key, config.lineCount / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ScanlineTransform createOptions() {
        ScanlineTransform options = new ScanlineTransform();
        options.midpoint = (options.length = config.sampleCount) / 2;
        options.interpolate = true;
        options.smooth = true;
        options.invert = false;
        return options;
    }

    @Override
    public ScanBuffer createHistogram() {
        // lineCount by 40, which is 160 by 40.
        return new ScanBuffer(config.lineCount, 40);
    }

    @Override
    public int getStreamCount() {
        return 2;
    }

    @Override
    public CodecState createBurstOptions() {
        CodecState options = new CodecState();
        // looping is not set here, so the CodecState default applies.
        options.frameCount = 2;
        return options;
    }

    @Override
    public Coordinates createMeteringTable() {
        float[] weights = new float[4];

        for (int n = 0; n < weights.length; n++) {
            weights[n] = depthAt(n);
        }

        // For this profile the table is 160 by 512.
        int width = config.lineCount;
        int height = config.sampleCount;

        Coordinates table = new Coordinates();
        // 60.0 and 1.0471975511965976 are config.radius and config.angle in double form.
        // 0.12217304763960307 is the same value that UlcProfile passes as a float.
        table.configure(width, height, 60.0, 1.0471975511965976, 0.12217304763960307, weights);
        return table;
    }
}
