/*
 * Holds a profile with two parameter sets, chosen by applyMode and recorded in the standardMode
 * flag. The constructor fills a normal set only when the label starts with "UX-8CA ", and
 * otherwise returns without setting the prefix or running defaults. The flag then picks the
 * session mode, the codec channel count and whether coordinates are built at all. copy rebuilds
 * from spec and reapplies the current flag, and each applyMode or applyDefaults call ends with
 * delay 40 and flag false.
 */
package app.device.profiles;

/**
 * Preset for "UX-8CA " devices, with a normal and a preview parameter set.
 */
public class WapPreset extends ExtendedProfile {

	/**
	 * Overrides the base defaults, so every call, including those from the constructor and
	 * applyMode, leaves delay 40 and flag false after the base values.
	 */
	@Override
	public void applyDefaults(){
		super.applyDefaults();
		setDelay( 40 );
		setFlag(false);
	}

	/**
	 * Leaves every parameter as the base class sets it; no prefix, mode or defaults are applied
	 * here.
	 */
	public WapPreset() {
	}

	public WapPreset(String label) {
		super(label);

    // label must be non-null, since startsWith is called on it; any other name returns here with
    // no prefix, parameters or applyDefaults call.
    if (label.startsWith("UX-8CA "))
			setPrefix("WAP");
        else
            return;
        // Matches applyMode(false) except for channel index 3 and offsets 1 and 2 of -7 and
        // 7. applyMode writes index 0 and only offset 0.
        Codec.Params local = this.settings;
        local.exposure = 45F;
        local.apertureAngle = 0.85346603f;
        local.flag = false;
        local.width = 128;
        local.height = 512;

        // curve gets 512 in all four entries in every set this class writes.
        int[] arr1 = local.curve;
        arr1[0] = 512;
        arr1[1] = 512;
        arr1[2] = 512;
        arr1[3] = 512;

        int[] arr2 = local.thresholds;
        arr2[0] = 90;
        arr2[1] = 160;
        arr2[2] = 220;
        arr2[3] = 305;

        int i = 0;
        // Copies the fifth 256-entry block of Tables.curves (indices 1024 to 1279), each
        // scaled by 256, into a new array per call.
        int[] gammaPtr = new int[256];
        for ( ; i < 256; i++) {
        	int g = Tables.curves[i + 4 * 256];
        	gammaPtr[i] = g * 256;
        }

        local.table = gammaPtr;
        local.scale = 40.0E6f;

        // Each divisor is one tenth of the threshold set above, with 305 giving 31: 90, 160, 220,
        // 305 give 9, 16, 22, 31.
        arr2 = local.divisors;
        arr2[0] = 9;
        arr2[1] = 16;
        arr2[2] = 22;
        arr2[3] = 31;

        // config, cfg and cfgRef all name this.gains, so the writes below land in one object.
        ProfileBase.FilterParams config = this.gains;
        config.mode = 1;
        config.order = 1;

        // Only column 0 of each band row is written; column 1 keeps its earlier value.
        float[][] minPtr = config.bands;
        minPtr[0][0] = 30.0f;
        minPtr[1][0] = 50.0f;
        minPtr[2][0] = 70.0f;
        minPtr[3][0] = 100.0f;

        ProfileBase.FilterParams cfg = this.gains;
        float[][] maxPtr = cfg.rangesB;
        maxPtr[0][0] = 40f;
        maxPtr[1][0] = 60f;
        maxPtr[2][0] = 80f;
        maxPtr[3][0] = 100f;

        ProfileBase.FilterParams cfgRef = this.gains;
        cfgRef.count = 3;

        int[] confPtr = cfgRef.offsets;
        confPtr[0] = 0;
        confPtr[1] = -7;
        confPtr[2] = 7;
        cfgRef.attack = 3.2f;
        cfgRef.release = 5f;

        ProfileBase.Config envConfig = this.ranges;
        envConfig.stageCount = 4;
        float[] envPtr = envConfig.levels;

        envPtr[0] = 40f;
        envPtr[1] = 60f;
        envPtr[2] = 80f;
        envPtr[3] = 100f;

        envConfig.attack = 20;
        envConfig.blockSize = 16;
        // Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204, with the remainder dropped; height
        // must be set before this line.
        envConfig.span = local.height * 2 / 5;
        envConfig.alignment = 16;
        envConfig.maxDepth = 64;
        envConfig.depth = 4;

        int[] envInts = envConfig.frequencies;
        envInts[0] = 1250;
        envInts[1] = 1600;
        envInts[2] = 2500;
        envInts[3] = 3200;
        envConfig.ratio = 2.5f;
        envConfig.taps = 16;
        envConfig.order = 1;
        envConfig.offsets[0] = 0;
        envConfig.enabled = false;
        envConfig.passes = 4;

        int[] cutPtr = envConfig.thresholds;
        cutPtr[0] = 30;
        cutPtr[1] = 50;
        cutPtr[2] = 80;
        cutPtr[3] = 100;
        envConfig.pwPrfCount = 4;

        // These bands share 1250 and 1600 with the frequencies above but continue 2000, 2500
        // instead of 2500, 3200.
        int[] bandPtr = envConfig.bands;
        bandPtr[0] = 1250;
        bandPtr[1] = 1600;
        bandPtr[2] = 2000;
        bandPtr[3] = 2500;

        envConfig.spacing = 8;
        envConfig.scale = 2.5f;
        envConfig.mode = 1;
        envConfig.offsetsB[0] = 0;
        envConfig.levelCount = 3;

        int[] winPtr = envConfig.weights;
        winPtr[0] = 255;
        winPtr[1] = 128;
        winPtr[2] = 64;
        envConfig.active = false;
        synchronized (this) {}
        // Dispatches to the override above, so the constructor ends with delay 40 and flag false.
        applyDefaults();
	}

    @Override
    public boolean supportsZoom() {
        return true;
    }

    @Override
    public boolean supportsFlash() {
        return true;
    }

    /**
     * No constructor here writes standardMode; applyMode is its only writer in this class.
     */
    @Override
    public boolean isStandardMode() {
        return standardMode;
    }

    /**
     * Maps the flag to a session mode: true gives 0, false gives 1.
     */
    @Override
    public int getSessionMode() {
        return standardMode ? 0 : 1;
    }

    /**
     * Switches between the preview and the normal parameter set.
     */
    @Override
    public void applyMode(boolean previewMode) {
        // Stored first because getSessionMode, createCodecState and createCoordinates read it. Both
        // branches rewrite every field, so switching restores a full set whatever the previous
        // state.
        this.standardMode = previewMode;
        // A true argument selects the zero-exposure set with angle 0.83775806f, thresholds 90 to
        // 160, and equal min and max bands (50, 50, 80, 80).
        if (previewMode) {
            this.settings.exposure = 0F;
            this.settings.apertureAngle = 0.83775806f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;

            int[] arr1 = this.settings.curve;
            arr1[0] = 512;
            arr1[1] = 512;
            arr1[2] = 512;
            arr1[3] = 512;

            int[] arr2 = this.settings.thresholds;
            arr2[0] = 90;
            arr2[1] = 120;
            arr2[2] = 140;
            arr2[3] = 160;

            int i = 0;
            // A new 256-entry table is built on every call, so the previous table array is
            // replaced, not edited.
            int[] gammaPtr = new int[256];
            for ( ; i < 256; i++) {
                int g = Tables.curves[i + 4 * 256];
                gammaPtr[i] = g * 256;
            }

            this.settings.table = gammaPtr;
            this.settings.scale = 40.0E6f;

            // Divisors again are one tenth of these thresholds: 90, 120, 140, 160 give 9, 12, 14,
            // 16.
            arr2 = this.settings.divisors;
            arr2[0] = 9;
            arr2[1] = 12;
            arr2[2] = 14;
            arr2[3] = 16;

            ProfileBase.FilterParams config = this.gains;
            config.mode = 1;
            config.order = 1;

            float[][] minPtr = config.bands;
            minPtr[0][0] = 50.0F;
            minPtr[1][0] = 50.0F;
            minPtr[2][0] = 80.0F;
            minPtr[3][0] = 80.0F;

            ProfileBase.FilterParams cfg = this.gains;

            float[][] maxPtr = cfg.rangesB;
            maxPtr[0][0] = 50.0F;
            maxPtr[1][0] = 50.0F;
            maxPtr[2][0] = 80F;
            maxPtr[3][0] = 80.0F;

            ProfileBase.FilterParams cfgRef = this.gains;
            // count is 0 in both branches and only offset 0 is written; later offsets keep what
            // the constructor or an earlier call left.
            cfgRef.count = 0;

            int[] confPtr = cfgRef.offsets;
            confPtr[0] = 0;

            cfgRef.attack = 2.5f;
            cfgRef.release = 5f;

            ProfileBase.Config envConfig = this.ranges;
            envConfig.stageCount = 4;

            float[] envPtr = envConfig.levels;
            envPtr[0] = 50.0f;
            envPtr[1] = 50.0f;
            envPtr[2] = 80.0f;
            envPtr[3] = 80.0f;

            envConfig.attack = 20;
            envConfig.blockSize = 16;
            // Same integer result as in the constructor: 512 * 2 / 5 = 204.
            envConfig.span = this.settings.height * 2 / 5;
            envConfig.alignment = 16;
            envConfig.maxDepth = 64;
            envConfig.depth = 4;

            // The preview set moves frequencies and bands up, starting at 2500 and 2000 instead of
            // 1250.
            int[] envInts = envConfig.frequencies;
            envInts[0] = 2500;
            envInts[1] = 3200;
            envInts[2] = 4000;
            envInts[3] = 5000;

            envConfig.ratio = 2.5f;
            envConfig.taps = 16;
            envConfig.order = 1;
            envConfig.offsets[0] = 0;
            envConfig.enabled = false;
            envConfig.passes = 4;

            int[] cutPtr = envConfig.thresholds;
            cutPtr[0] = 50;
            cutPtr[1] = 50;
            cutPtr[2] = 80;
            cutPtr[3] = 80;
            envConfig.pwPrfCount = 4;

            int[] bandPtr = envConfig.bands;
            bandPtr[0] = 2000;
            bandPtr[1] = 2500;
            bandPtr[2] = 3200;
            bandPtr[3] = 4000;

            envConfig.spacing = 8;
            envConfig.scale = 2.5f;
            envConfig.mode = 1;
            envConfig.offsetsB[0] = 0;
            envConfig.levelCount = 3;

            int[] winPtr = envConfig.weights;
            winPtr[0] = 255;
            winPtr[1] = 128;
            winPtr[2] = 64;
        } else {
            // The false branch is the normal set: exposure 45, thresholds 90 to 305, and distinct
            // min and max bands.
            this.settings.exposure = 45F;
            this.settings.apertureAngle = 0.85346603f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;

            int[] arr1 = this.settings.curve;
            arr1[0] = 512;
            arr1[1] = 512;
            arr1[2] = 512;
            arr1[3] = 512;

            int[] arr2 = this.settings.thresholds;
            arr2[0] = 90;
            arr2[1] = 160;
            arr2[2] = 220;
            arr2[3] = 305;

            int i = 0;
            int[] gammaPtr = new int[256];
            for ( ; i < 256; i++) {
                int g = Tables.curves[i + 4 * 256];
                gammaPtr[i] = g * 256;
            }

            this.settings.table = gammaPtr;
            this.settings.scale = 40.0E6f;

            arr2 = this.settings.divisors;
            arr2[0] = 9;
            arr2[1] = 16;
            arr2[2] = 22;
            arr2[3] = 31;

            ProfileBase.FilterParams config = this.gains;
            config.mode = 1;
            config.order = 1;

            // Min bands 30, 50, 70, 100 and max bands 40, 60, 80, 100 differ per row here, while
            // the preview branch uses equal pairs.
            float[][] minPtr = config.bands;
            minPtr[0][0] = 30.0F;
            minPtr[1][0] = 50.0F;
            minPtr[2][0] = 70.0F;
            minPtr[3][0] = 100.0F;

            ProfileBase.FilterParams cfg = this.gains;

            float[][] maxPtr = cfg.rangesB;
            maxPtr[0][0] = 40.0F;
            maxPtr[1][0] = 60.0F;
            maxPtr[2][0] = 80.0F;
            maxPtr[3][0] = 100.0F;

            ProfileBase.FilterParams cfgRef = this.gains;
            cfgRef.count = 0;

            int[] confPtr = cfgRef.offsets;
            confPtr[0] = 0;

            cfgRef.attack = 3.2f;
            cfgRef.release = 5f;

            ProfileBase.Config envConfig = this.ranges;
            envConfig.stageCount = 4;

            // Here the levels 30, 50, 70, 100 mirror the min bands above.
            float[] envPtr = envConfig.levels;
            envPtr[0] = 30.0f;
            envPtr[1] = 50.0f;
            envPtr[2] = 70.0f;
            envPtr[3] = 100.0f;

            envConfig.attack = 20;
            envConfig.blockSize = 16;
            envConfig.span = this.settings.height * 2 / 5;
            envConfig.alignment = 16;
            envConfig.maxDepth = 64;
            envConfig.depth = 4;

            int[] envInts = envConfig.frequencies;
            envInts[0] = 1250;
            envInts[1] = 1600;
            envInts[2] = 2500;
            envInts[3] = 3200;

            envConfig.ratio = 2.5f;
            envConfig.taps = 16;
            envConfig.order = 1;
            envConfig.offsets[0] = 0;
            envConfig.enabled = false;
            envConfig.passes = 4;

            int[] cutPtr = envConfig.thresholds;
            cutPtr[0] = 30;
            cutPtr[1] = 50;
            cutPtr[2] = 80;
            cutPtr[3] = 100;
            envConfig.pwPrfCount = 4;

            int[] bandPtr = envConfig.bands;
            bandPtr[0] = 1250;
            bandPtr[1] = 1600;
            bandPtr[2] = 2000;
            bandPtr[3] = 2500;

            envConfig.spacing = 8;
            envConfig.scale = 2.5f;
            envConfig.mode = 1;
            envConfig.offsetsB[0] = 0;
            envConfig.levelCount = 3;

            int[] winPtr = envConfig.weights;
            winPtr[0] = 255;
            winPtr[1] = 128;
            winPtr[2] = 64;
        }

        // Set after either branch, so ranges.active is false whichever set is chosen;
        // applyDefaults then runs the override above.
        ranges.active = false;
        applyDefaults();
    }

    @Override
	public ProfileBase copy() {
		// The constructor only fills parameters for "UX-8CA " names, but applyMode then
		// writes the full set for either mode anyway.
		WapPreset output = new WapPreset( spec );
        // Passing standardMode reproduces the current set, since the stored flag and the branch
        // taken are the same value.
        output.applyMode(standardMode);
		return output;
	}
	
	@Override
	public ScanlineTransform createTransform() {
		// No transform is built for this profile in either mode; callers receive null.
		return null;
	}
	
	@Override
	public CodecState createCodecState() {
        // True gives a three-channel state with frame length 1 and setEnabled(true, 48); false
        // gives two channels and no frameLength or setEnabled call.
        if (standardMode) {
            CodecState config = new CodecState();
            config.mode = 2;
            config.channelCount = 3;
            config.frameLength = 1;
            config.setEnabled(true, 48);
            return config;
        } else {
            CodecState config = new CodecState();
            config.mode = 2;
            config.channelCount = 2;
            return config;
        }
    }

    @Override
    public Coordinates createCoordinates() {
        // While standardMode is true no Coordinates are built and callers get null.
        if (standardMode)
            return null;

        // One gain per index 0 to 3, taken from getDistance.
        float[] values = new float[4];
        int i = 0;

        while (i < 4) {
        	values[i] = getDistance( i );
        	i++;
        }

        Coordinates analyzer = new Coordinates();
        // Width 128 and height 512 come from settings as the last applyMode or constructor left
        // them; the other three numbers are fixed.
        analyzer.configure(settings.width, settings.height, 45.0, 0.8709192967451703, 0.12217304763960307, values);
        return analyzer;
    }
}
