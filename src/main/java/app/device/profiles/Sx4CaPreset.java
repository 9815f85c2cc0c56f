package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * This has the same radius, angle, line count and depths as the SX-1CSA preset, but one channel,
 * compounding off and half-resolution frames. createWindow and createOutputBuffer are not
 * overridden, so ProfileBase's versions apply.
 */
public class Sx4CaPreset extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public Sx4CaPreset(String productVendor) {
        super(productVendor);
        // The trailing space is part of the prefix, and a null productVendor throws here. On a
        // mismatch the whole setup, applySettings and the limit reads are skipped.
        if (productVendor.startsWith("SX-4CA ")) {
            super.setProbeType("WAP");
            super.params.radius = 60.0f;
            super.params.angle = 1.0471976f;
            super.params.linear = false;
            super.params.lineCount = 160;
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
                // Reads entries 1024..1279 of Tables.curves, and a shorter table throws.
                grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
            }
            super.params.grayMap = grayMap;
            super.params.sampleRate = 40000000.0f;
            // decimation[i] is depths[i] / 10 rounded up, for example 305 gives 31. Keep each pair
            // in step.
            super.params.decimation[0] = 9;
            super.params.decimation[1] = 16;
            super.params.decimation[2] = 22;
            super.params.decimation[3] = 31;
            // filterMode and the filterParams steering are not assigned here, so they keep
            // ProfileBase's values.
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
            super.config.levelCount = 4;
            super.config.levels[0] = 40.0f;
            super.config.levels[1] = 60.0f;
            super.config.levels[2] = 80.0f;
            super.config.levels[3] = 100.0f;
            super.config.colorLineCount = 10;
            super.config.colorEnsemble = 16;
            // 512 / 3 truncates to 170. This depends on sampleCount being set above.
            super.config.colorDepth = super.params.sampleCount / 3;
            super.config.prfCount = 4;
            super.config.prfValues[0] = 1000;
            super.config.prfValues[1] = 1250;
            super.config.prfValues[2] = 1600;
            super.config.prfValues[3] = 2000;
            super.config.colorFrequency = 3.3333333f;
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
            super.config.pwFrequency = 3.3333333f;
            super.config.pwSteerCount = 1;
            super.config.pwSteerAngles[0] = 0;
            super.config.wallFilterCount = 3;
            super.config.wallFilters[0] = 255;
            super.config.wallFilters[1] = 128;
            super.config.wallFilters[2] = 64;
            super.config.pwSteerable = false;
            synchronized (this) {
            }
            // Must follow every field assignment above so that the applied settings include them.
            super.applySettings();
            super.setFrameRate(40);
            super.setCompoundEnabled(false);
            SettingsStore settings = SettingsStore.getInstance(null);
            super.lowLimit = ViewUtils.readIntPref(super.params.lineCount, 2, -30, settings, super.getLowLimitKey());
            super.highLimit = ViewUtils.readIntPref(super.params.lineCount, 2, 30, settings, super.getHighLimitKey());
            // The fallback depth limit is 160 / 2 = 80.
            super.depthLimit = settings.getInt(super.getDepthLimitKey(), super.params.lineCount / 2);
        }
    }

    @Override // app.device.profiles.ProfileBase
    public int getChannelCount() {
        return 1;
    }

    /**
     * Only active is set, so mode keeps the CodecState default.
     */
    @Override // app.device.profiles.ProfileBase
    public CodecState createBlockOptions() {
        CodecState opts = new CodecState();
        opts.active = true;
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
        transform.halfResolution = true;
        return transform;
    }
}
