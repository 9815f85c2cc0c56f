package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile filled only when the product string starts with "SX-1CSA ". Any other string leaves
 * every inherited field as ProfileBase set it.
 */
public class Sx1CsaPreset extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public Sx1CsaPreset(String productVendor) {
        super(productVendor);
        // The trailing space is part of the prefix, so "SX-1CSA" alone does not match.
        // productVendor must be non-null because startsWith is called on it. On a mismatch nothing
        // below runs, including applySettings and the limit reads.
        if (!productVendor.startsWith("SX-1CSA ")) {
            return;
        }
        super.setProbeType("WAP");
        params.radius = 60;
        params.angle = 1.0471976f;
        // This local is an alias of the same super.params object the two lines above wrote to, not
        // a copy.
        Codec.Params params = super.params;
        params.linear = false;
        params.lineCount = 160;
        super.params.sampleCount = 512;
        super.params.samplesPerDepth[0] = 512;
        super.params.samplesPerDepth[1] = 512;
        super.params.samplesPerDepth[2] = 512;
        super.params.samplesPerDepth[3] = 512;
        super.params.depths[0] = 90;
        super.params.depths[1] = 160;
        super.params.depths[2] = 220;
        super.params.depths[3] = 305;
        // 256-entry curve from the shared tables, scaled by 256
        int[] grayMap = new int[256];
        for (int da = 0; da < 256; da++) {
            // Reads entries 1024..1279 of Tables.curves, so the table must hold at least 1280
            // values or this throws ArrayIndexOutOfBoundsException.
            grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
        }
        super.params.grayMap = grayMap;
        super.params.sampleRate = 40000000.0f;
        // Each decimation is depths[i] / 10 rounded up, for example 305 gives 31. Change each pair
        // together.
        super.params.decimation[0] = 9;
        super.params.decimation[1] = 16;
        super.params.decimation[2] = 22;
        super.params.decimation[3] = 31;
        super.filterParams.filterMode = 1;
        // There is one gain column, so only index [i][0] of each gain row is filled.
        super.filterParams.columnCount = 1;
        super.filterParams.primaryGains[0][0] = 40.0f;
        super.filterParams.primaryGains[1][0] = 60.0f;
        super.filterParams.primaryGains[2][0] = 80.0f;
        super.filterParams.primaryGains[3][0] = 100.0f;
        super.filterParams.lowFrequency = 3.2f;
        super.filterParams.highFrequency = 5.0f;
        super.filterParams.secondaryGains[0][0] = 40.0f;
        super.filterParams.secondaryGains[1][0] = 60.0f;
        super.filterParams.secondaryGains[2][0] = 80.0f;
        super.filterParams.secondaryGains[3][0] = 100.0f;
        super.filterParams.steerCount = 3;
        super.filterParams.steerAngles[0] = 0;
        super.filterParams.steerAngles[1] = -7;
        super.filterParams.steerAngles[2] = 7;
        super.config.levelCount = 4;
        super.config.levels[0] = 40.0f;
        super.config.levels[1] = 60.0f;
        super.config.levels[2] = 80.0f;
        super.config.levels[3] = 100.0f;
        super.config.colorLineCount = 20;
        super.config.colorEnsemble = 16;
        // Integer division gives 512 * 2 / 5 = 204, not 204.8. This line must stay after
        // sampleCount is assigned.
        super.config.colorDepth = (super.params.sampleCount * 2) / 5;
        super.config.colorBoxStart = 16;
        super.config.colorBoxSize = 80;
        super.config.prfCount = 4;
        super.config.prfValues[0] = 1000;
        super.config.prfValues[1] = 1250;
        super.config.prfValues[2] = 1600;
        super.config.prfValues[3] = 2000;
        super.config.colorFrequency = 2.5f;
        super.config.colorFilterTaps = 16;
        super.config.steerCount = 1;
        super.config.steerAngles[0] = 0;
        super.config.steerable = false;
        super.config.pwLevelCount = 4;
        super.config.pwLevels[0] = 40;
        super.config.pwLevels[1] = 60;
        super.config.pwLevels[2] = 80;
        super.config.pwLevels[3] = 100;
        super.config.pwPrfCount = 4;
        super.config.pwPrfValues[0] = 1250;
        super.config.pwPrfValues[1] = 1600;
        super.config.pwPrfValues[2] = 2000;
        super.config.pwPrfValues[3] = 2500;
        super.config.pwFilterTaps = 8;
        super.config.pwFrequency = 2.5f;
        super.config.pwSteerCount = 1;
        super.config.pwSteerAngles[0] = 0;
        super.config.wallFilterCount = 3;
        super.config.wallFilters[0] = 255;
        super.config.wallFilters[1] = 128;
        super.config.wallFilters[2] = 64;
        super.config.pwSteerable = false;

        synchronized (this) {
        }
        // Called only after every params, filterParams and config field is set, so it sees the
        // values above.
        super.applySettings();

        super.setFrameRate(40);
        super.setCompoundEnabled(true);

        SettingsStore settings = SettingsStore.getInstance(null);
        super.lowLimit = ViewUtils.readIntPref(super.params.lineCount, 2, -30, settings, super.getLowLimitKey());
        super.highLimit = ViewUtils.readIntPref(super.params.lineCount, 2, 30, settings, super.getHighLimitKey());
        // lineCount / 2 = 80 is the fallback passed to getInt.
        super.depthLimit = settings.getInt(super.getDepthLimitKey(), super.params.lineCount / 2);
    }

    @Override // app.device.profiles.ProfileBase
    public int getChannelCount() {
        return 2;
    }

    @Override // app.device.profiles.ProfileBase
    public Coordinates createWindow() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = super.depthValue(i);
        }
        Codec.Params params = super.params;
        int channels = params.lineCount;
        int windowSize = params.sampleCount;
        Coordinates win = new Coordinates();
        // 60.0 and 1.0471975511965976 (π/3) repeat params.radius and params.angle as literals, so
        // update them together. 0.12217304763960307 equals 7π/180.
        win.configure(channels, windowSize,
                60.0, 1.0471975511965976, 0.12217304763960307,
                angles);
        return win;
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createBlockOptions() {
        CodecState opts = new CodecState();
        opts.mode = 2;
        return opts;
    }

    @Override // app.device.profiles.ProfileBase
    public ScanlineTransform createFrameOptions() {
        ScanlineTransform transform = new ScanlineTransform();
        transform.blockSize = super.params.sampleCount;
        // A 512-sample block gives 256 per row.
        transform.rowLength = transform.blockSize / 2;
        transform.flipEnabled = true;
        transform.cropEnabled = true;
        transform.halfResolution = false;
        return transform;
    }

    @Override // app.device.profiles.ProfileBase
    public ScanBuffer createOutputBuffer() {
        return new ScanBuffer(super.params.lineCount, 40);
    }
}
