package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Linear profile (params.linear is true). Unlike the other presets it checks no product prefix, so
 * every constructor call configures it and runs applySettings. A null productVendor therefore is
 * not rejected here.
 */
public class UlcPreset2 extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public UlcPreset2(String productVendor) {
        super(productVendor);
        super.setProbeType("ULC");
        super.params.radius = 100000.0f;
        super.params.angle = Codec.toAngle(25.6f);
        super.params.linear = true;
        super.params.lineCount = 128;
        super.params.sampleCount = 512;
        super.params.samplesPerDepth[0] = 502;
        super.params.samplesPerDepth[1] = 502;
        super.params.samplesPerDepth[2] = 502;
        super.params.samplesPerDepth[3] = 502;
        super.params.depths[0] = 20;
        super.params.depths[1] = 40;
        super.params.depths[2] = 60;
        super.params.depths[3] = 100;
        // 256-entry curve from the shared tables, scaled by 256
        int[] grayMap = new int[256];
        for (int da = 0; da < 256; da++) {
            grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
        }
        super.params.grayMap = grayMap;
        super.params.sampleRate = 40000000.0f;
        // decimation[i] equals depths[i] / 10 exactly, for example 100 gives 10.
        super.params.decimation[0] = 2;
        super.params.decimation[1] = 4;
        super.params.decimation[2] = 6;
        super.params.decimation[3] = 10;
        super.filterParams.filterMode = 0;
        // There are two gain columns, so every primary and secondary row fills both [i][0] and
        // [i][1].
        super.filterParams.columnCount = 2;
        super.filterParams.primaryGains[0][0] = 6.0f;
        super.filterParams.primaryGains[0][1] = 15.0f;
        super.filterParams.primaryGains[1][0] = 9.0f;
        super.filterParams.primaryGains[1][1] = 20.0f;
        super.filterParams.primaryGains[2][0] = 12.0f;
        super.filterParams.primaryGains[2][1] = 25.0f;
        super.filterParams.primaryGains[3][0] = 15.0f;
        super.filterParams.primaryGains[3][1] = 30.0f;
        super.filterParams.lowFrequency = 10.0f;
        super.filterParams.highFrequency = 14.0f;
        super.filterParams.secondaryGains[0][0] = 4.0f;
        super.filterParams.secondaryGains[0][1] = 9.0f;
        super.filterParams.secondaryGains[1][0] = 9.0f;
        super.filterParams.secondaryGains[1][1] = 15.0f;
        super.filterParams.secondaryGains[2][0] = 9.0f;
        super.filterParams.secondaryGains[2][1] = 20.0f;
        super.filterParams.secondaryGains[3][0] = 12.0f;
        super.filterParams.secondaryGains[3][1] = 25.0f;
        super.config.levelCount = 4;
        super.config.levels[0] = 6.0f;
        super.config.levels[1] = 12.0f;
        super.config.levels[2] = 20.0f;
        super.config.levels[3] = 25.0f;
        super.config.colorLineCount = 10;
        super.config.colorEnsemble = 16;
        // 512 / 2 = 256 and must follow the sampleCount assignment.
        super.config.colorDepth = super.params.sampleCount / 2;
        super.config.prfCount = 4;
        super.config.prfValues[0] = 1250;
        super.config.prfValues[1] = 2000;
        super.config.prfValues[2] = 3200;
        super.config.prfValues[3] = 4000;
        super.config.colorFrequency = 8.0f;
        super.config.colorFilterTaps = 16;
        // steerCount 5 covers steerAngles[0..4], so the count and the filled entries must match.
        // pwSteerCount and pwSteerAngles repeat the same five angles.
        super.config.steerCount = 5;
        super.config.steerAngles[0] = 0;
        super.config.steerAngles[1] = 7;
        super.config.steerAngles[2] = 12;
        super.config.steerAngles[3] = -7;
        super.config.steerAngles[4] = -12;
        super.config.steerable = true;
        super.config.pwLevelCount = 4;
        super.config.pwLevels[0] = 6;
        super.config.pwLevels[1] = 12;
        super.config.pwLevels[2] = 20;
        super.config.pwLevels[3] = 25;
        super.config.pwPrfCount = 4;
        super.config.pwPrfValues[0] = 1250;
        super.config.pwPrfValues[1] = 2000;
        super.config.pwPrfValues[2] = 3200;
        super.config.pwPrfValues[3] = 4000;
        super.config.pwFilterTaps = 8;
        super.config.pwFrequency = 8.0f;
        super.config.pwSteerCount = 5;
        super.config.pwSteerAngles[0] = 0;
        super.config.pwSteerAngles[1] = 7;
        super.config.pwSteerAngles[2] = 12;
        super.config.pwSteerAngles[3] = -7;
        super.config.pwSteerAngles[4] = -12;
        super.config.wallFilterCount = 3;
        super.config.wallFilters[0] = 255;
        super.config.wallFilters[1] = 128;
        super.config.wallFilters[2] = 64;
        super.config.pwSteerable = true;
        synchronized (this) {
        }
        // Runs only after every field above has been set.
        super.applySettings();
        super.setFrameRate(40);
        super.setCompoundEnabled(true);
        SettingsStore settings = SettingsStore.getInstance(null);
        super.lowLimit = ViewUtils.readIntPref(super.params.lineCount, 2, -30, settings, super.getLowLimitKey());
        super.highLimit = ViewUtils.readIntPref(super.params.lineCount, 2, 30, settings, super.getHighLimitKey());
        // The fallback depth limit is 128 / 2 = 64.
        super.depthLimit = settings.getInt(super.getDepthLimitKey(), super.params.lineCount / 2);
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createBlockOptions() {
        CodecState opts = new CodecState();
        opts.active = false;
        opts.mode = 2;
        return opts;
    }

    @Override // app.device.profiles.ProfileBase
    public Coordinates createWindow() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = super.depthValue(i);
        }
        // 0.122173056f equals 7π/180 in float precision. Line and sample counts are read from
        // params, so they follow any change above.
        return ViewUtils.createCoordinates(super.params.lineCount, super.params.sampleCount,
                0.2f, 0.122173056f, angles);
    }
}
