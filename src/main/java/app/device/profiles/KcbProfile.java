package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Sector profile for every code. Its createOptions is the only one among these profiles that
 * inverts.
 */
public class KcbProfile extends ProfileBase {

    public KcbProfile(String code) {
        super(code);

        setModelCode("KCB");

        config.radius = 20;
        config.angle = 1.7453293f;
        config.linear = false;
        config.lineCount = 160;
        config.sampleCount = 8 * 64;

        config.depthSamples[0] = 8 * 64;
        config.depthSamples[1] = 8 * 64;
        config.depthSamples[2] = 8 * 64;
        config.depthSamples[3] = 8 * 64;

        config.depths[0] = 60;
        config.depths[1] = 90;
        config.depths[2] = 120;
        config.depths[3] = 160;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            int m = n + 4 * 256;
            table[n] = (int)(256 * Tables.grayTables[m]);
        }

        config.grayMap = table;

        config.sampleRate = 40000000;

        // Ticks are the depths divided by ten, so 160 gives 16.
        config.depthTicks[0] =  6;
        config.depthTicks[1] =  9;
        config.depthTicks[2] = 12;
        config.depthTicks[3] = 16;

        // There are two columns, so both entries of each range pair are filled.
        flowSettings.columnCount =  2;

        flowSettings.primaryRanges[0][0] =  20;
        flowSettings.primaryRanges[0][1] =  40;

        flowSettings.primaryRanges[1][0] =  30;
        flowSettings.primaryRanges[1][1] =  60;

        flowSettings.primaryRanges[2][0] =  40;
        flowSettings.primaryRanges[2][1] =  80;

        flowSettings.primaryRanges[3][0] =  50;
        flowSettings.primaryRanges[3][1] = 100;

        flowSettings.secondaryRanges[0][0] =  20;
        flowSettings.secondaryRanges[0][1] =  40;

        flowSettings.secondaryRanges[1][0] =  30;
        flowSettings.secondaryRanges[1][1] =  60;

        flowSettings.secondaryRanges[2][0] =  40;
        flowSettings.secondaryRanges[2][1] =  80;

        flowSettings.secondaryRanges[3][0] =  50;
        flowSettings.secondaryRanges[3][1] = 100;

        flowSettings.minScale = 5.0f;
        flowSettings.maxScale = 7.0f;

        scanSettings.rangeCount = 4;

        // The grayscale ranges stop at 80, while the flow ranges reach 100.
        scanSettings.ranges[0] =  20;
        scanSettings.ranges[1] =  40;
        scanSettings.ranges[2] =  60;
        scanSettings.ranges[3] =  80;

        scanSettings.gateSize = 10;
        scanSettings.gateStep = 16;
        // Integer division, so 512 / 3 gives 170.
        scanSettings.gateDepth = config.sampleCount / 3;

        scanSettings.prfCount = 4;

        scanSettings.prfs[0] = 1000;
        scanSettings.prfs[1] = 1250;
        scanSettings.prfs[2] = 1600;
        scanSettings.prfs[3] = 2000;

        // 50 / 10 = 5.
        scanSettings.prfScale = (50.0f/10.0f);
        scanSettings.filterSize  = 16;
        scanSettings.angleCount = 1;

        scanSettings.angles[0] = 0;

        scanSettings.steering = false;

        scanSettings.colorRangeCount = 4;

        scanSettings.colorRanges[0] =  20;
        scanSettings.colorRanges[1] =  40;
        scanSettings.colorRanges[2] =  60;
        scanSettings.colorRanges[3] =  80;

        scanSettings.colorPrfCount = 4;

        // The color PRFs start one step above the scan PRFs.
        scanSettings.colorPrfs[0] = 1250;
        scanSettings.colorPrfs[1] = 1600;
        scanSettings.colorPrfs[2] = 2000;
        scanSettings.colorPrfs[3] = 2500;

        scanSettings.ensembleSize = 8;
        scanSettings.colorPrfScale = (50.0f / 10.0f);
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

        String key = getLeftKey();
        leftLine = ViewUtils.readIntPref(config.lineCount, 2, -30, preferences, key);

        key = getRightKey();
        rightLine = ViewUtils.readIntPref(config.lineCount, 2, 30, preferences, key);

        key = getCenterKey();
        // Defaults to 160 / 2 = 80.
        centerLine = preferences.getInt(key, config.lineCount / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ScanlineTransform createOptions() {
        ScanlineTransform options = new ScanlineTransform();
        // midpoint is half of the just-assigned length, which is 256.
        options.midpoint = (options.length = config.sampleCount) / 2;
        options.interpolate = true;
        options.smooth = true;
        options.invert = true;
        return options;
    }

    @Override
    public CodecState createBurstOptions() {
        CodecState options = new CodecState();
        // The burst loops, and frameCount is left at the CodecState default.
        options.looping = true;
        return options;
    }


}
