package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Reports itself compact. Fields are filled only for the two model prefixes below.
 */
public class WxpProfile3 extends ProfileBase {

    public WxpProfile3(final String model) {
        super(model);
        // Only the SX-2CB and SX-2CTB models are configured here.
        if (model.startsWith("SX-2CB ") || model.startsWith("SX-2CTB ")) {
            setTypeCode("WXP");
            // Scan geometry and sampling.
            final Params scp = params;
            scp.radius = 10;
            scp.angle = 2.5399776f;
            scp.mirrored = false;
            scp.lineCount = 128;
            scp.sampleCount = 512;
            scp.sampleCounts[0] = 512;
            scp.sampleCounts[1] = 512;
            scp.sampleCounts[2] = 512;
            scp.sampleCounts[3] = 512;
            scp.depths[0] = 30;
            scp.depths[1] = 60;
            scp.depths[2] = 90;
            scp.depths[3] = 120;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.grayMap = tbl;
            scp.sampleRate = 40e6f;
            scp.decimations[0] = 3;
            scp.decimations[1] = 6;
            scp.decimations[2] = 9;
            scp.decimations[3] = 12;
            // Filter parameters.
            final FilterParams sfp = filterParams;
            // Two bands fill columns 0 and 1 of each row, in both band tables.
            sfp.bandCount = 2;
            sfp.bands[0][0] = 10;
            sfp.bands[0][1] = 20;
            sfp.bands[1][0] = 10;
            sfp.bands[1][1] = 30;
            sfp.bands[2][0] = 15;
            sfp.bands[2][1] = 40;
            sfp.bands[3][0] = 15;
            sfp.bands[3][1] = 60;
            sfp.altBands[0][0] = 10;
            sfp.altBands[0][1] = 20;
            sfp.altBands[1][0] = 10;
            sfp.altBands[1][1] = 25;
            sfp.altBands[2][0] = 15;
            sfp.altBands[2][1] = 30;
            sfp.altBands[3][0] = 15;
            sfp.altBands[3][1] = 40;
            sfp.bandWidth = 6;
            sfp.altBandWidth = 8;
            // Configuration parameters.
            final Config ccp = config;
            ccp.bandCount = 4;
            ccp.bands[0] = 10;
            ccp.bands[1] = 20;
            ccp.bands[2] = 30;
            ccp.bands[3] = 40;
            ccp.gateLength = 10;
            ccp.ensembleLength = 16;
            // Integer division: 512 / 3 = 170.
            ccp.depthLimit = scp.sampleCount / 3;
            ccp.prfCount = 4;
            ccp.prfs[0] = 1250;
            ccp.prfs[1] = 2000;
            ccp.prfs[2] = 3200;
            ccp.prfs[3] = 4000;
            // Float division gives about 6.6667. pwScale uses the same value.
            ccp.scale = 200.0f / 30.0f;
            ccp.filterLength = 16;
            ccp.steerCount = 1;
            ccp.steerAngles[0] = 0;
            ccp.inverted = false;
            ccp.pwBandCount = 4;
            ccp.pwBands[0] = 10;
            ccp.pwBands[1] = 20;
            ccp.pwBands[2] = 30;
            ccp.pwBands[3] = 40;
            ccp.pwPrfCount = 4;
            ccp.pwPrfs[0] = 1250;
            ccp.pwPrfs[1] = 2000;
            ccp.pwPrfs[2] = 3200;
            ccp.pwPrfs[3] = 4000;
            ccp.pwGateLength = 8;
            ccp.pwScale = 200.0f / 30.0f;
            ccp.pwSteerCount = 1;
            ccp.pwSteerAngles[0] = 0;
            ccp.levelCount = 3;
            ccp.levels[0] = 255;
            ccp.levels[1] = 128;
            ccp.levels[2] = 64;
            ccp.pwInverted = false;
            // Runs only after all fields above are set. Auto mode is turned off after it.
            super.reset();
            setFrameRate(40);
            setAutoMode(false);
            // Load settings.
            final SettingsStore pm = SettingsStore.getInstance(null);
            // Gains are read only for matching models. Otherwise minGain, maxGain and defaultGain
            // keep their base values.
            minGain = ViewUtils.readIntPref(params.lineCount, 2, -30, pm, getMinGainKey());
            maxGain = ViewUtils.readIntPref(params.lineCount, 2, 30, pm, getMaxGainKey());
            // The fallback passed is lineCount / 2 = 64.
            defaultGain = pm.getInt(getDefaultGainKey(), params.lineCount / 2);
        }
    }

    @Override
    public boolean isCompact() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public EncoderConfig createConfig() {
        final EncoderConfig result = new EncoderConfig();
        // Gives length 512 and center 256 for matching models. Other models use whatever
        // sampleCount the base set.
        result.center = (result.length = params.sampleCount) / 2;
        result.enabled = true;
        result.linked = true;
        result.reversed = false;
        return result;
    }

}
