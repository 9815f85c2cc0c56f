/*
 * Fills in settings, two-column gains and ranges only for model names that start with "SX-2CB " or
 * "SX-2CTB ". It then resets, sets delay and flag, and reads the stored limits. For any other name
 * the constructor leaves everything as the base class set it. isCompact, isEnabled and
 * createTransform do not check the model, so they give the same answer for every name.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WxpProfile3 extends ProfileBase {

    public WxpProfile3(final String model) {
        super(model);
        // Only the SX-2CB and SX-2CTB models are configured here.
        if (model.startsWith("SX-2CB ") || model.startsWith("SX-2CTB ")) {
            setPrefix("WXP");
            // Scan geometry and sampling.
            final Codec.Params scp = settings;
            scp.exposure = 10;
            scp.apertureAngle = 2.5399776f;
            scp.flag = false;
            scp.width = 128;
            scp.height = 512;
            scp.curve[0] = 512;
            scp.curve[1] = 512;
            scp.curve[2] = 512;
            scp.curve[3] = 512;
            scp.thresholds[0] = 30;
            scp.thresholds[1] = 60;
            scp.thresholds[2] = 90;
            scp.thresholds[3] = 120;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                // Reads indices 1024 through 1279 of Tables.curves, each multiplied by 256, into a
                // freshly built array.
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.table = tbl;
            scp.scale = 40e6f;
            scp.divisors[0] = 3;
            scp.divisors[1] = 6;
            scp.divisors[2] = 9;
            scp.divisors[3] = 12;
            // Filter parameters.
            final ProfileBase.FilterParams sfp = gains;
            // Order 2 goes with two columns in each bands and rangesB row.
            sfp.order = 2;
            sfp.bands[0][0] = 10;
            sfp.bands[0][1] = 20;
            sfp.bands[1][0] = 10;
            sfp.bands[1][1] = 30;
            sfp.bands[2][0] = 15;
            sfp.bands[2][1] = 40;
            sfp.bands[3][0] = 15;
            sfp.bands[3][1] = 60;
            sfp.rangesB[0][0] = 10;
            sfp.rangesB[0][1] = 20;
            sfp.rangesB[1][0] = 10;
            sfp.rangesB[1][1] = 25;
            sfp.rangesB[2][0] = 15;
            sfp.rangesB[2][1] = 30;
            sfp.rangesB[3][0] = 15;
            sfp.rangesB[3][1] = 40;
            sfp.attack = 6;
            sfp.release = 8;
            // Configuration parameters.
            final ProfileBase.Config ccp = ranges;
            ccp.stageCount = 4;
            ccp.levels[0] = 10;
            ccp.levels[1] = 20;
            ccp.levels[2] = 30;
            ccp.levels[3] = 40;
            ccp.attack = 10;
            ccp.blockSize = 16;
            // Integer division: 512 / 3 = 170.
            ccp.span = scp.height / 3;
            ccp.depth = 4;
            ccp.frequencies[0] = 1250;
            ccp.frequencies[1] = 2000;
            ccp.frequencies[2] = 3200;
            ccp.frequencies[3] = 4000;
            // Float division: 200 / 30 is about 6.6667. The scale below uses the same quotient.
            ccp.ratio = 200.0f / 30.0f;
            ccp.taps = 16;
            ccp.order = 1;
            ccp.offsets[0] = 0;
            ccp.enabled = false;
            ccp.passes = 4;
            ccp.thresholds[0] = 10;
            ccp.thresholds[1] = 20;
            ccp.thresholds[2] = 30;
            ccp.thresholds[3] = 40;
            ccp.pwPrfCount = 4;
            ccp.bands[0] = 1250;
            ccp.bands[1] = 2000;
            ccp.bands[2] = 3200;
            ccp.bands[3] = 4000;
            ccp.spacing = 8;
            ccp.scale = 200.0f / 30.0f;
            ccp.mode = 1;
            ccp.offsetsB[0] = 0;
            ccp.levelCount = 3;
            ccp.weights[0] = 255;
            ccp.weights[1] = 128;
            ccp.weights[2] = 64;
            ccp.active = false;
            // Delay and flag are set after the base reset, so the reset does not overwrite them.
            super.applyDefaults();
            setDelay(40);
            setFlag(false);
            // Load settings.
            final SettingsStore pm = SettingsStore.getInstance(null);
            // Gains are read only for matching models. Otherwise lowLimit, highLimit and centerValue
            // keep their base values.
            lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, pm, getLowKey());
            // Both limits and centerValue are read with width 128, so centerValue is passed 128 /
            // 2 = 64.
            highLimit = ViewUtils.readIntPref(settings.width, 2, 30, pm, getHighKey());
            centerValue = pm.getInt(getCountKey(), settings.width / 2);
        }
    }

    @Override
    public boolean isCompact() {
        // Fixed true for every model name, including names the constructor skipped.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        final ScanlineTransform result = new ScanlineTransform();
        // blockSize takes the full height and rowLength half of it: 512 and 256 for a matching
        // name. For a non-matching name, height is whatever the base class left.
        result.rowLength = (result.blockSize = settings.height) / 2;
        result.flipEnabled = true;
        result.cropEnabled = true;
        result.halfResolution = false;
        return result;
    }

}
