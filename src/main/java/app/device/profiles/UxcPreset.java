package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile filled only for product strings starting with "UX-5CB ", with the trailing space
 * included. Other strings leave ProfileBase's values, and applySettings is never called.
 */
public class UxcPreset extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public UxcPreset(String productVendor) {
        super(productVendor);
        // productVendor must be non-null because startsWith is called on it.
        if (productVendor.startsWith("UX-5CB ")) {
            super.setProbeType("UXC");
            super.params.radius = 10.0f;
            // 2.1118484 radians equals 121°. createWindow repeats this value as a double literal,
            // so change both.
            super.params.angle = 2.1118484f;
            super.params.linear = false;
            super.params.lineCount = 128;
            super.params.sampleCount = 512;
            super.params.samplesPerDepth[0] = 512;
            super.params.samplesPerDepth[1] = 512;
            super.params.samplesPerDepth[2] = 512;
            super.params.samplesPerDepth[3] = 512;
            super.params.depths[0] = 40;
            super.params.depths[1] = 60;
            super.params.depths[2] = 80;
            super.params.depths[3] = 100;
            // 256-entry curve from the shared tables, scaled by 256
            int[] grayMap = new int[256];
            for (int da = 0; da < 256; da++) {
                // Reads Tables.curves entries 1024..1279, so the table must hold at least 1280
                // values.
                grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
            }
            super.params.grayMap = grayMap;
            super.params.sampleRate = 40000000.0f;
            super.params.decimation[0] = 2;
            super.params.decimation[1] = 4;
            super.params.decimation[2] = 6;
            super.params.decimation[3] = 10;
            super.filterParams.filterMode = 1;
            super.filterParams.columnCount = 2;
            super.filterParams.primaryGains[0][0] = 10.0f;
            super.filterParams.primaryGains[0][1] = 20.0f;
            super.filterParams.primaryGains[1][0] = 10.0f;
            super.filterParams.primaryGains[1][1] = 30.0f;
            super.filterParams.primaryGains[2][0] = 15.0f;
            super.filterParams.primaryGains[2][1] = 40.0f;
            super.filterParams.primaryGains[3][0] = 15.0f;
            super.filterParams.primaryGains[3][1] = 60.0f;
            super.filterParams.lowFrequency = 6.5f;
            super.filterParams.highFrequency = 8.0f;
            super.filterParams.secondaryGains[0][0] = 10.0f;
            super.filterParams.secondaryGains[0][1] = 20.0f;
            super.filterParams.secondaryGains[1][0] = 10.0f;
            super.filterParams.secondaryGains[1][1] = 25.0f;
            super.filterParams.secondaryGains[2][0] = 15.0f;
            super.filterParams.secondaryGains[2][1] = 30.0f;
            super.filterParams.secondaryGains[3][0] = 15.0f;
            super.filterParams.secondaryGains[3][1] = 40.0f;
            // These three filter steering angles are separate from the five in config.steerAngles
            // below.
            super.filterParams.steerCount = 3;
            super.filterParams.steerAngles[0] = 0;
            super.filterParams.steerAngles[1] = 7;
            super.filterParams.steerAngles[2] = -7;
            super.config.levelCount = 4;
            super.config.levels[0] = 10.0f;
            super.config.levels[1] = 20.0f;
            super.config.levels[2] = 30.0f;
            super.config.levels[3] = 50.0f;
            super.config.colorLineCount = 16;
            super.config.colorEnsemble = 16;
            // 512 / 3 truncates to 170.
            super.config.colorDepth = super.params.sampleCount / 3;
            super.config.prfCount = 4;
            super.config.prfValues[0] = 1250;
            super.config.prfValues[1] = 2000;
            super.config.prfValues[2] = 3200;
            super.config.prfValues[3] = 4000;
            super.config.colorFrequency = 5.0f;
            super.config.colorFilterTaps = 16;
            super.config.steerCount = 5;
            super.config.steerAngles[0] = 0;
            super.config.steerAngles[1] = 7;
            super.config.steerAngles[2] = 12;
            super.config.steerAngles[3] = -7;
            super.config.steerAngles[4] = -12;
            super.config.steerable = true;
            super.config.pwLevelCount = 4;
            super.config.pwLevels[0] = 10;
            super.config.pwLevels[1] = 20;
            super.config.pwLevels[2] = 30;
            super.config.pwLevels[3] = 50;
            // Eight entries are used, so pwPrfValues needs at least 8 slots. Entries 4..7 are
            // twice entries 0..3 (1250 gives 2500, 4000 gives 8000), so the list is not in
            // ascending order.
            super.config.pwPrfCount = 8;
            super.config.pwPrfValues[0] = 1250;
            super.config.pwPrfValues[1] = 2000;
            super.config.pwPrfValues[2] = 3200;
            super.config.pwPrfValues[3] = 4000;
            super.config.pwPrfValues[4] = 2500;
            super.config.pwPrfValues[5] = 4000;
            super.config.pwPrfValues[6] = 6400;
            super.config.pwPrfValues[7] = 8000;
            super.config.pwFilterTaps = 8;
            super.config.pwFrequency = 5.0f;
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
            // Must follow all of the assignments above.
            super.applySettings();
            super.setFrameRate(40);
            super.setCompoundEnabled(false);
            SettingsStore settings = SettingsStore.getInstance(null);
            super.lowLimit = ViewUtils.readIntPref(super.params.lineCount, 2, -30, settings, super.getLowLimitKey());
            super.highLimit = ViewUtils.readIntPref(super.params.lineCount, 2, 30, settings, super.getHighLimitKey());
            // The fallback depth limit is 128 / 2 = 64.
            super.depthLimit = settings.getInt(super.getDepthLimitKey(), super.params.lineCount / 2);
        }
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createBlockOptions() {
        // Every CodecState field keeps its default.
        return new CodecState();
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
        // 10.0 and 2.111848394913139 repeat params.radius and params.angle, so keep them in step.
        // 0.12217304763960307 equals 7π/180.
        win.configure(channels, windowSize,
                10.0, 2.111848394913139, 0.12217304763960307,
                angles);
        return win;
    }
}
