package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Configured only for names with a specific prefix; other names keep only the base class state.
 */
public class WcpProfile extends ProfileBase {
    public WcpProfile(String str) {
        super(str);
        // Case-sensitive prefix check including the trailing space; a null name throws here. On a
        // mismatch the type code, parameters, limits and count are all left unset.
        if (!str.startsWith("SX-5CA ")) {
            return;
        }
        setTypeCode("WCP");

        this.params.fovDegrees = 20.0f;
        this.params.fovRadians = 1.7453293f;
        this.params.flipped = false;
        this.params.startSize = 160;
        this.params.frameSize = 512;
        this.params.weights[0] = 512;
        this.params.weights[1] = 512;
        this.params.weights[2] = 512;
        this.params.weights[3] = 512;
        this.params.levels[0] = 60;
        this.params.levels[1] = 90;
        this.params.levels[2] = 120;
        this.params.levels[3] = 160;
        int[] iArr = new int[256];
        for (int i = 0; i < 256; i++) {
            iArr[i] = Tables.curves[(4 * 256) + i] << 8;
        }
        this.params.lookup = iArr;
        this.params.scale = 40000000.0f;
        this.params.offsets[0] = 6;
        this.params.offsets[1] = 9;
        this.params.offsets[2] = 12;
        this.params.offsets[3] = 16;

        // rowStep is not set here and keeps its base value.
        this.filterParams.colStep = 2;
        // Each curve row uses two columns, the second twice the first: 20/40, 30/60, 40/80,
        // 50/100.
        this.filterParams.rowCurve[0][0] = 20.0f;
        this.filterParams.rowCurve[0][1] = 40.0f;
        this.filterParams.rowCurve[1][0] = 30.0f;
        this.filterParams.rowCurve[1][1] = 60.0f;
        this.filterParams.rowCurve[2][0] = 40.0f;
        this.filterParams.rowCurve[2][1] = 80.0f;
        this.filterParams.rowCurve[3][0] = 50.0f;
        this.filterParams.rowCurve[3][1] = 100.0f;
        this.filterParams.colCurve[0][0] = 20.0f;
        this.filterParams.colCurve[0][1] = 40.0f;
        this.filterParams.colCurve[1][0] = 30.0f;
        this.filterParams.colCurve[1][1] = 60.0f;
        this.filterParams.colCurve[2][0] = 40.0f;
        this.filterParams.colCurve[2][1] = 80.0f;
        this.filterParams.colCurve[3][0] = 50.0f;
        this.filterParams.colCurve[3][1] = 100.0f;
        this.filterParams.attack = 5.0f;
        this.filterParams.release = 7.0f;
        this.config.stages = 4;
        this.config.thresholds[0] = 20.0f;
        this.config.thresholds[1] = 40.0f;
        this.config.thresholds[2] = 60.0f;
        this.config.thresholds[3] = 80.0f;
        this.config.window = 10;
        this.config.hopSize = 16;
        // Integer division: 512 / 3 = 170, truncated from 170.67.
        this.config.spanSize = this.params.frameSize / 3;
        this.config.depth = 4;
        this.config.bands[0] = 1000;
        this.config.bands[1] = 1250;
        this.config.bands[2] = 1600;
        this.config.bands[3] = 2000;
        this.config.ratio = 5.0f;
        this.config.history = 16;
        this.config.mode = 1;
        this.config.flags[0] = 0;
        this.config.enabled = false;
        this.config.order = 4;
        this.config.levels[0] = 20;
        this.config.levels[1] = 40;
        this.config.levels[2] = 60;
        this.config.levels[3] = 80;
        this.config.sections = 4;
        this.config.frequencies[0] = 1250;
        this.config.frequencies[1] = 1600;
        this.config.frequencies[2] = 2000;
        this.config.frequencies[3] = 2500;
        this.config.spacing = 8;
        this.config.ratio2 = 5.0f;
        this.config.variant = 1;
        this.config.zeros[0] = 0;
        this.config.taps = 3;
        this.config.weights[0] = 255;
        this.config.weights[1] = 128;
        this.config.weights[2] = 64;
        this.config.verbose = false;

        // acquire and release this object's monitor once
        synchronized (this) {
        }
        // Base reset, then level 40 and inactive, all before the stored limits are read.
        super.resetDefaults();
        setLevel(40);
        setActive(false);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        String lowKey = getLowLimitKey();
        // Reads depend on startSize, so startSize must already be 160 at this point; -30 and 30
        // are passed for the low and high limits.
        this.lowLimit = ViewUtils.readIntPref(this.params.startSize, 2, -30, settingsStore, lowKey);
        String highKey = getHighLimitKey();
        this.highLimit = ViewUtils.readIntPref(this.params.startSize, 2, 30, settingsStore, highKey);
        // Passes startSize / 2 = 160 / 2 = 80 with the count key.
        this.count = settingsStore.getInt(getCountKey(), this.params.startSize / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform scanlineTransform = new ScanlineTransform();
        // rowLength is half the block: 512 / 2 = 256.
        scanlineTransform.blockSize = this.params.frameSize;
        scanlineTransform.rowLength = scanlineTransform.blockSize / 2;
        scanlineTransform.flipEnabled = true;
        scanlineTransform.cropEnabled = true;
        scanlineTransform.halfResolution = true;
        return scanlineTransform;
    }

    @Override
    public CodecState createOptions() {
        CodecState codecState = new CodecState();
        // Only active is set; every other option keeps its CodecState default.
        codecState.active = true;
        return codecState;
    }

    @Override
    public boolean isEnabled() {
        // Always true, even for names that skipped configuration.
        return true;
    }
}
