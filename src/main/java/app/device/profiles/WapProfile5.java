package app.device.profiles;

/**
 * Profile with two complete parameter presets; setStandardMode overwrites every field below, so
 * the constructor and each branch there must be edited together.
 */
public class WapProfile5 extends BaseProfile {
    public WapProfile5(String str) {
        super(str);
        setTypeCode("WAP");

        this.params.fovDegrees = 60.0f;
        // Must follow the fovDegrees assignment: 60 degrees gives about 1.0472 radians.
        this.params.fovRadians = (float) Math.toRadians(this.params.fovDegrees);
        this.params.flipped = false;
        this.params.startSize = 128;
        this.params.frameSize = 512;
        this.params.weights[0] = 512;
        this.params.weights[1] = 512;
        this.params.weights[2] = 512;
        this.params.weights[3] = 512;
        this.params.levels[0] = 90;
        this.params.levels[1] = 160;
        this.params.levels[2] = 220;
        this.params.levels[3] = 305;
        // Builds a fresh 256-entry array from Tables.curves[1024..1279], each value shifted left 8
        // (times 256), so a previously handed-out lookup array is never modified.
        int[] iArr = new int[256];
        for (int i = 0; i < 256; i++) {
            iArr[i] = Tables.curves[(4 * 256) + i] << 8;
        }
        this.params.lookup = iArr;
        this.params.scale = 40000000.0f;
        this.params.offsets[0] = 9;
        this.params.offsets[1] = 16;
        this.params.offsets[2] = 22;
        this.params.offsets[3] = 31;

        this.filterParams.rowStep = 1;
        this.filterParams.colStep = 1;
        this.filterParams.rowCurve[0][0] = 40.0f;
        this.filterParams.rowCurve[1][0] = 60.0f;
        this.filterParams.rowCurve[2][0] = 80.0f;
        this.filterParams.rowCurve[3][0] = 100.0f;
        this.filterParams.colCurve[0][0] = 40.0f;
        this.filterParams.colCurve[1][0] = 60.0f;
        this.filterParams.colCurve[2][0] = 80.0f;
        this.filterParams.colCurve[3][0] = 100.0f;
        this.filterParams.tapCount = 3;
        this.filterParams.taps[0] = 0;
        this.filterParams.taps[1] = -7;
        this.filterParams.taps[2] = 7;
        this.filterParams.attack = 3.2f;
        this.filterParams.release = 5.0f;
        this.config.stages = 4;
        this.config.thresholds[0] = 40.0f;
        this.config.thresholds[1] = 60.0f;
        this.config.thresholds[2] = 80.0f;
        this.config.thresholds[3] = 100.0f;
        this.config.window = 20;
        this.config.hopSize = 16;
        // Integer division after frameSize is set: 512 * 2 / 5 = 1024 / 5 = 204, truncated from
        // 204.8.
        this.config.spanSize = (this.params.frameSize * 2) / 5;
        this.config.minimum = 16;
        this.config.maximum = 64;
        this.config.depth = 4;
        this.config.bands[0] = 1250;
        this.config.bands[1] = 1600;
        this.config.bands[2] = 2000;
        this.config.bands[3] = 2500;
        this.config.ratio = 2.5f;
        this.config.history = 16;
        this.config.mode = 1;
        this.config.flags[0] = 0;
        this.config.enabled = false;
        this.config.order = 4;
        this.config.levels[0] = 40;
        this.config.levels[1] = 60;
        this.config.levels[2] = 80;
        this.config.levels[3] = 100;
        this.config.sections = 4;
        this.config.frequencies[0] = 1250;
        this.config.frequencies[1] = 1600;
        this.config.frequencies[2] = 2000;
        this.config.frequencies[3] = 2500;
        this.config.spacing = 8;
        this.config.ratio2 = 2.5f;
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
        // Runs last so that level and active are reset after every parameter is in place.
        resetDefaults();
    }

    /**
     * Sets no type code and none of the parameters above; fields keep whatever the base class
     * gives them.
     */
    public WapProfile5() {
    }

    @Override
    public void resetDefaults() {
        super.resetDefaults();
        // Base reset runs first so that level 40 and inactive win over anything it sets.
        setLevel(40);
        setActive(false);
    }

    @Override
    public boolean isEnabled() {
        // Always true, whatever the mode.
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        // Always null; callers of this profile must cope with having no scanline transform.
        return null;
    }

    @Override
    public int getStreamCount() {
        // No streams in standard mode, one otherwise.
        return this.standardMode ? 0 : 1;
    }

    @Override
    public CodecState createOptions() {
        // Standard mode sets three channels, frame length 1 and enables with 24; the other branch
        // sets only mode and two channels, leaving everything else at CodecState defaults.
        if (this.standardMode) {
            CodecState codecState = new CodecState();
            codecState.mode = 2;
            codecState.channelCount = 3;
            codecState.frameLength = 1;
            codecState.setEnabled(true, 24);
            return codecState;
        }
        CodecState codecState2 = new CodecState();
        codecState2.mode = 2;
        codecState2.channelCount = 2;
        return codecState2;
    }

    @Override
    public Coordinates createCoordinates() {
        // Standard mode has no coordinates, so callers must handle null.
        if (this.standardMode) {
            return null;
        }
        // One value per level index 0 to 3, read at call time.
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = getLevelValue(i);
        }
        Coordinates coordinates = new Coordinates();
        // 1.0471975511965976 is pi / 3, the same 60 degrees passed as 60.0; these are literals and
        // do not follow params.fovDegrees.
        coordinates.configure(this.params.startSize, this.params.frameSize, 60.0d, 1.0471975511965976d, 0.12217304763960307d, fArr);
        return coordinates;
    }

    @Override
    public ProfileBase copy() {
        // Only the name and mode carry over; the new instance reruns the constructor and then
        // setStandardMode, so level and active end up at their reset values.
        WapProfile5 wapProfile5 = new WapProfile5(this.name);
        wapProfile5.setStandardMode(this.standardMode);
        return wapProfile5;
    }

    @Override
    public void setStandardMode(boolean standardMode) {
        // Stored before the parameters and before resetDefaults, so both see the new mode.
        this.standardMode = standardMode;
        if (standardMode) {
            this.params.fovDegrees = 0.0f;
            this.params.fovRadians = 1.3962634f;
            this.params.flipped = false;
            this.params.startSize = 128;
            this.params.frameSize = 512;
            this.params.weights[0] = 512;
            this.params.weights[1] = 512;
            this.params.weights[2] = 512;
            this.params.weights[3] = 512;
            this.params.levels[0] = 90;
            this.params.levels[1] = 120;
            this.params.levels[2] = 140;
            this.params.levels[3] = 160;
            int[] iArr = new int[256];
            for (int i = 0; i < 256; i++) {
                iArr[i] = Tables.curves[(4 * 256) + i] << 8;
            }
            this.params.lookup = iArr;
            this.params.scale = 40000000.0f;
            this.params.offsets[0] = 9;
            this.params.offsets[1] = 12;
            this.params.offsets[2] = 14;
            this.params.offsets[3] = 16;
            this.filterParams.rowStep = 1;
            this.filterParams.colStep = 1;
            this.filterParams.rowCurve[0][0] = 50.0f;
            this.filterParams.rowCurve[1][0] = 50.0f;
            this.filterParams.rowCurve[2][0] = 80.0f;
            this.filterParams.rowCurve[3][0] = 80.0f;
            this.filterParams.colCurve[0][0] = 50.0f;
            this.filterParams.colCurve[1][0] = 50.0f;
            this.filterParams.colCurve[2][0] = 80.0f;
            this.filterParams.colCurve[3][0] = 80.0f;
            this.filterParams.tapCount = 3;
            this.filterParams.taps[0] = 0;
            this.filterParams.taps[1] = -7;
            this.filterParams.taps[2] = 7;
            this.filterParams.attack = 2.5f;
            this.filterParams.release = 5.0f;
            this.config.stages = 4;
            this.config.thresholds[0] = 50.0f;
            this.config.thresholds[1] = 50.0f;
            this.config.thresholds[2] = 80.0f;
            this.config.thresholds[3] = 80.0f;
            this.config.window = 20;
            this.config.hopSize = 16;
            // Same derivation as the constructor: 512 * 2 / 5 = 204.
            this.config.spanSize = (this.params.frameSize * 2) / 5;
            this.config.minimum = 16;
            this.config.maximum = 64;
            this.config.depth = 4;
            this.config.bands[0] = 2500;
            this.config.bands[1] = 3200;
            this.config.bands[2] = 4000;
            this.config.bands[3] = 5000;
            this.config.ratio = 2.5f;
            this.config.history = 16;
            this.config.mode = 1;
            this.config.flags[0] = 0;
            this.config.enabled = false;
            this.config.order = 4;
            this.config.levels[0] = 50;
            this.config.levels[1] = 50;
            this.config.levels[2] = 80;
            this.config.levels[3] = 80;
            this.config.sections = 4;
            this.config.frequencies[0] = 2000;
            this.config.frequencies[1] = 2500;
            this.config.frequencies[2] = 3200;
            this.config.frequencies[3] = 4000;
            this.config.spacing = 8;
            this.config.ratio2 = 2.5f;
            this.config.variant = 1;
            this.config.zeros[0] = 0;
            this.config.taps = 3;
            this.config.weights[0] = 255;
            this.config.weights[1] = 128;
            this.config.weights[2] = 64;
        } else {
            // Mirrors the constructor values exactly so that leaving standard mode restores the
            // freshly constructed state.
            this.params.fovDegrees = 60.0f;
            this.params.fovRadians = (float) Math.toRadians(this.params.fovDegrees);
            this.params.flipped = false;
            this.params.startSize = 128;
            this.params.frameSize = 512;
            this.params.weights[0] = 512;
            this.params.weights[1] = 512;
            this.params.weights[2] = 512;
            this.params.weights[3] = 512;
            this.params.levels[0] = 90;
            this.params.levels[1] = 160;
            this.params.levels[2] = 220;
            this.params.levels[3] = 305;
            int[] iArr2 = new int[256];
            // Rebuilt as a new array, as in the constructor.
            for (int i2 = 0; i2 < 256; i2++) {
                iArr2[i2] = Tables.curves[(4 * 256) + i2] << 8;
            }
            this.params.lookup = iArr2;
            this.params.scale = 40000000.0f;
            this.params.offsets[0] = 9;
            this.params.offsets[1] = 16;
            this.params.offsets[2] = 22;
            this.params.offsets[3] = 31;
            this.filterParams.rowStep = 1;
            this.filterParams.colStep = 1;
            this.filterParams.rowCurve[0][0] = 40.0f;
            this.filterParams.rowCurve[1][0] = 60.0f;
            this.filterParams.rowCurve[2][0] = 80.0f;
            this.filterParams.rowCurve[3][0] = 100.0f;
            this.filterParams.colCurve[0][0] = 40.0f;
            this.filterParams.colCurve[1][0] = 60.0f;
            this.filterParams.colCurve[2][0] = 80.0f;
            this.filterParams.colCurve[3][0] = 100.0f;
            this.filterParams.tapCount = 3;
            this.filterParams.taps[0] = 0;
            this.filterParams.taps[1] = -7;
            this.filterParams.taps[2] = 7;
            this.filterParams.attack = 3.2f;
            this.filterParams.release = 5.0f;
            this.config.stages = 4;
            this.config.thresholds[0] = 40.0f;
            this.config.thresholds[1] = 60.0f;
            this.config.thresholds[2] = 80.0f;
            this.config.thresholds[3] = 100.0f;
            this.config.window = 20;
            this.config.hopSize = 16;
            this.config.spanSize = (this.params.frameSize * 2) / 5;
            this.config.minimum = 16;
            this.config.maximum = 64;
            this.config.depth = 4;
            this.config.bands[0] = 1250;
            this.config.bands[1] = 1600;
            this.config.bands[2] = 2000;
            this.config.bands[3] = 2500;
            this.config.ratio = 2.5f;
            this.config.history = 16;
            this.config.mode = 1;
            this.config.flags[0] = 0;
            this.config.enabled = false;
            this.config.order = 4;
            this.config.levels[0] = 40;
            this.config.levels[1] = 60;
            this.config.levels[2] = 80;
            this.config.levels[3] = 100;
            this.config.sections = 4;
            this.config.frequencies[0] = 1250;
            this.config.frequencies[1] = 1600;
            this.config.frequencies[2] = 2000;
            this.config.frequencies[3] = 2500;
            this.config.spacing = 8;
            this.config.ratio2 = 2.5f;
            this.config.variant = 1;
            this.config.zeros[0] = 0;
            this.config.taps = 3;
            this.config.weights[0] = 255;
            this.config.weights[1] = 128;
            this.config.weights[2] = 64;
        }
        // Cleared in both modes.
        this.config.verbose = false;
        // Every mode switch resets level to 40 and active to false.
        resetDefaults();
    }

    @Override
    public boolean isStandardMode() {
        return this.standardMode;
    }
}
