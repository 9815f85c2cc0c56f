/*
 * Configures a device profile with two fixed parameter presets, a standard one and another one,
 * chosen by the standardMode flag. The constructor that takes a name writes the non-standard
 * preset into the inherited settings, gains and ranges objects and then calls applyDefaults.
 * applyMode rewrites the same fields from either preset, clears ranges.active and calls
 * applyDefaults again. getSessionMode, createCodecState and createCoordinates read standardMode
 * each time they are called, so call them after applyMode for the mode you want. copy builds a new
 * instance from the name and replays the current mode on it.
 */
package app.device.profiles;

/**
 * Profile with two complete parameter presets; applyMode overwrites every field below, so
 * the constructor and each branch there must be edited together.
 */
public class WapProfile5 extends BaseProfile {
    /**
     * Writes the same values as applyMode(false) but never assigns standardMode, so that field
     * keeps its earlier value until applyMode is called.
     */
    public WapProfile5(String str) {
        super(str);
        setPrefix("WAP");

        this.settings.exposure = 60.0f;
        // Computed from exposure, so changing exposure above also moves the angle: 60 degrees
        // gives about 1.0472 radians.
        this.settings.apertureAngle = (float) Math.toRadians(this.settings.exposure);
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 160;
        this.settings.thresholds[2] = 220;
        this.settings.thresholds[3] = 305;
        // Copies Tables.curves indices 1024 to 1279, shifting each left by 8 bits, which
        // multiplies it by 256 (an entry of 3 becomes 768); Tables.curves needs at least 1280
        // entries or this throws ArrayIndexOutOfBoundsException.
        int[] iArr = new int[256];
        for (int i = 0; i < 256; i++) {
            iArr[i] = Tables.curves[(4 * 256) + i] << 8;
        }
        this.settings.table = iArr;
        this.settings.scale = 40000000.0f;
        // Each divisor is its settings threshold divided by 10 and rounded: 90 gives 9, 160 gives
        // 16, 220 gives 22, 305 gives 31.
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 16;
        this.settings.divisors[2] = 22;
        this.settings.divisors[3] = 31;

        this.gains.mode = 1;
        this.gains.order = 1;
        // Only column 0 of each bands and rangesB row is written, with gains.order set to 1; the
        // same levels 40, 60, 80 and 100 are also written to ranges.levels and ranges.thresholds.
        this.gains.bands[0][0] = 40.0f;
        this.gains.bands[1][0] = 60.0f;
        this.gains.bands[2][0] = 80.0f;
        this.gains.bands[3][0] = 100.0f;
        this.gains.rangesB[0][0] = 40.0f;
        this.gains.rangesB[1][0] = 60.0f;
        this.gains.rangesB[2][0] = 80.0f;
        this.gains.rangesB[3][0] = 100.0f;
        this.gains.count = 3;
        this.gains.offsets[0] = 0;
        this.gains.offsets[1] = -7;
        this.gains.offsets[2] = 7;
        this.gains.attack = 3.2f;
        this.gains.release = 5.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 40.0f;
        this.ranges.levels[1] = 60.0f;
        this.ranges.levels[2] = 80.0f;
        this.ranges.levels[3] = 100.0f;
        this.ranges.attack = 20;
        this.ranges.blockSize = 16;
        // Integer division: (512 * 2) / 5 = 1024 / 5 = 204, with the remainder dropped; height
        // must already be set when this line runs.
        this.ranges.span = (this.settings.height * 2) / 5;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 1600;
        this.ranges.frequencies[2] = 2000;
        this.ranges.frequencies[3] = 2500;
        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 40;
        this.ranges.thresholds[1] = 60;
        this.ranges.thresholds[2] = 80;
        this.ranges.thresholds[3] = 100;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 1600;
        this.ranges.bands[2] = 2000;
        this.ranges.bands[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;

        // acquire and release this object's monitor once
        synchronized (this) {
        }
        // Runs last, so its delay and flag values are applied on top of both the preset and the
        // superclass defaults.
        applyDefaults();
    }

    /**
     * Does not call setPrefix or applyDefaults, and writes no preset into settings, gains or
     * ranges.
     */
    public WapProfile5() {
    }

    /**
     * Runs the superclass defaults first and then sets delay 40 and flag false, so these two
     * values override whatever the superclass chose.
     */
    @Override
    public void applyDefaults() {
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
    }

    /**
     * Returns true in both modes.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns true in both modes.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * No scanline transform exists in either mode, so callers receive null.
     */
    @Override
    public ScanlineTransform createTransform() {
        return null;
    }

    /**
     * Returns 0 for the standard preset and 1 otherwise.
     */
    @Override
    public int getSessionMode() {
        return this.standardMode ? 0 : 1;
    }

    /**
     * Both modes use codec mode 2. Standard mode adds a third channel, a frame length of 1 and
     * setEnabled(true, 24). The other mode sets only two channels and leaves the remaining fields
     * as a new CodecState has them.
     */
    @Override
    public CodecState createCodecState() {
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

    /**
     * Standard mode yields null. Otherwise this reads getDistance for indexes 0 to 3 and passes
     * the four values, along with the preset's width and height (128 and 512 in both presets).
     */
    @Override
    public Coordinates createCoordinates() {
        if (this.standardMode) {
            return null;
        }
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = getDistance(i);
        }
        Coordinates coordinates = new Coordinates();
        // 1.0471975511965976 is pi / 3, the same 60 degrees passed as 60.0; these are literals and
        // do not follow settings.exposure.
        coordinates.configure(this.settings.width, this.settings.height, 60.0d, 1.0471975511965976d, 0.12217304763960307d, fArr);
        return coordinates;
    }

    @Override
    public ProfileBase copy() {
        // Only the name and mode carry over; the new instance reruns the constructor and then
        // applyMode, so level and active end up at their reset values.
        WapProfile5 wapProfile5 = new WapProfile5(this.spec);
        wapProfile5.applyMode(this.standardMode);
        return wapProfile5;
    }

    /**
     * Overwrites every preset field for the chosen mode. The two branches differ only in exposure,
     * aperture angle, settings thresholds and divisors, gain levels and gains.attack, and in
     * ranges levels, frequencies, thresholds and bands.
     */
    @Override
    public void applyMode(boolean standardMode) {
        // Stored before the parameters and before applyDefaults, so both see the new mode.
        this.standardMode = standardMode;
        if (standardMode) {
            this.settings.exposure = 0.0f;
            // A fixed literal that is not derived from exposure as it is in the other branch;
            // exposure is 0 in this preset.
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            // The divisors below follow these thresholds at one tenth: 120, 140 and 160 give 12,
            // 14 and 16.
            this.settings.thresholds[1] = 120;
            this.settings.thresholds[2] = 140;
            this.settings.thresholds[3] = 160;
            int[] iArr = new int[256];
            for (int i = 0; i < 256; i++) {
                iArr[i] = Tables.curves[(4 * 256) + i] << 8;
            }
            this.settings.table = iArr;
            this.settings.scale = 40000000.0f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 12;
            this.settings.divisors[2] = 14;
            this.settings.divisors[3] = 16;
            this.gains.mode = 1;
            this.gains.order = 1;
            // The values 50, 50, 80 and 80 repeat across gains.bands, gains.rangesB, ranges.levels
            // and ranges.thresholds.
            this.gains.bands[0][0] = 50.0f;
            this.gains.bands[1][0] = 50.0f;
            this.gains.bands[2][0] = 80.0f;
            this.gains.bands[3][0] = 80.0f;
            this.gains.rangesB[0][0] = 50.0f;
            this.gains.rangesB[1][0] = 50.0f;
            this.gains.rangesB[2][0] = 80.0f;
            this.gains.rangesB[3][0] = 80.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            this.gains.offsets[2] = 7;
            this.gains.attack = 2.5f;
            this.gains.release = 5.0f;
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 50.0f;
            this.ranges.levels[1] = 50.0f;
            this.ranges.levels[2] = 80.0f;
            this.ranges.levels[3] = 80.0f;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            // Uses the height set above in this branch: 1024 / 5 = 204.
            this.ranges.span = (this.settings.height * 2) / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            // In this preset frequencies (2500 to 5000) and bands (2000 to 4000) differ, while the
            // other preset uses 1250 to 2500 for both.
            this.ranges.frequencies[0] = 2500;
            this.ranges.frequencies[1] = 3200;
            this.ranges.frequencies[2] = 4000;
            this.ranges.frequencies[3] = 5000;
            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 50;
            this.ranges.thresholds[1] = 50;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 80;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 2000;
            this.ranges.bands[1] = 2500;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        } else {
            // Same values the constructor writes, so calling applyMode(false) right after
            // construction changes no parameter.
            this.settings.exposure = 60.0f;
            this.settings.apertureAngle = (float) Math.toRadians(this.settings.exposure);
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 160;
            this.settings.thresholds[2] = 220;
            this.settings.thresholds[3] = 305;
            int[] iArr2 = new int[256];
            for (int i2 = 0; i2 < 256; i2++) {
                iArr2[i2] = Tables.curves[(4 * 256) + i2] << 8;
            }
            this.settings.table = iArr2;
            this.settings.scale = 40000000.0f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 16;
            this.settings.divisors[2] = 22;
            this.settings.divisors[3] = 31;
            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40.0f;
            this.gains.bands[1][0] = 60.0f;
            this.gains.bands[2][0] = 80.0f;
            this.gains.bands[3][0] = 100.0f;
            this.gains.rangesB[0][0] = 40.0f;
            this.gains.rangesB[1][0] = 60.0f;
            this.gains.rangesB[2][0] = 80.0f;
            this.gains.rangesB[3][0] = 100.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            this.gains.offsets[2] = 7;
            this.gains.attack = 3.2f;
            this.gains.release = 5.0f;
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40.0f;
            this.ranges.levels[1] = 60.0f;
            this.ranges.levels[2] = 80.0f;
            this.ranges.levels[3] = 100.0f;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            this.ranges.span = (this.settings.height * 2) / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1250;
            this.ranges.frequencies[1] = 1600;
            this.ranges.frequencies[2] = 2000;
            this.ranges.frequencies[3] = 2500;
            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 1250;
            this.ranges.bands[1] = 1600;
            this.ranges.bands[2] = 2000;
            this.ranges.bands[3] = 2500;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        }
        // Set outside the branches, so every mode change resets it.
        this.ranges.active = false;
        // Reapplies delay 40 and flag false after the new preset, in the same order the
        // constructor uses.
        applyDefaults();
    }

    /**
     * Reports the flag stored by the most recent applyMode call.
     */
    @Override
    public boolean isStandardMode() {
        return this.standardMode;
    }
}
