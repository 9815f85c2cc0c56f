package app.device.profiles;

/**
 * Preset for "UX-8CA " devices, with a normal and a preview parameter set.
 */
public class WapPreset extends ExtendedProfile {

	/**
	 * Parent defaults run first so the timeout of 40 and auto mode off below override whatever the
	 * parent sets.
	 */
	@Override
	public void applyDefaults(){
		super.applyDefaults();
		setTimeout( 40 );
		setAutoMode(false);
	}

	/**
	 * Sets nothing here, so params keep what the parent constructor left and applyDefaults is not
	 * called.
	 */
	public WapPreset() {
	}

	public WapPreset(String label) {
		super(label);

    // Only labels starting with "UX-8CA " (trailing space included) get the WAP label and the
    // normal parameter set. Any other label returns here, before applyDefaults, keeping the
    // parent's values.
    if (label.startsWith("UX-8CA "))
			setLabel("WAP");
        else
            return;
        // Matches setPreviewMode(false) except for channel index 3 and offsets 1 and 2 of -7 and
        // 7. setPreviewMode writes index 0 and only offset 0.
        ChannelParams local = this.params;
        local.angle = 45F;
        local.focal = 0.85346603f;
        local.mirrored = false;
        local.width = 128;
        local.height = 512;

        int[] arr1 = local.sizes;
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
        // Copies the fifth 256-entry block of GammaTables.values (indices 1024 to 1279), each
        // scaled by 256, into a new array per call.
        int[] gammaPtr = new int[256];
        for ( ; i < 256; i++) {
        	int g = GammaTables.values[i + 4 * 256];
        	gammaPtr[i] = g * 256;
        }

        local.gammaTable = gammaPtr;
        local.maxRate = 40.0E6f;

        arr2 = local.delays;
        arr2[0] = 9;
        arr2[1] = 16;
        arr2[2] = 22;
        arr2[3] = 31;

        ChannelConfig config = this.channelConfig;
        config.count = 1;
        config.channels = 1;

        float[][] minPtr = config.minLevels;
        minPtr[0][0] = 30.0f;
        minPtr[1][0] = 50.0f;
        minPtr[2][0] = 70.0f;
        minPtr[3][0] = 100.0f;

        ChannelConfig cfg = this.channelConfig;
        float[][] maxPtr = cfg.maxLevels;
        maxPtr[0][0] = 40f;
        maxPtr[1][0] = 60f;
        maxPtr[2][0] = 80f;
        maxPtr[3][0] = 100f;

        ChannelConfig cfgRef = this.channelConfig;
        cfgRef.index = 3;

        int[] confPtr = cfgRef.offsets;
        confPtr[0] = 0;
        confPtr[1] = -7;
        confPtr[2] = 7;
        cfgRef.attack = 3.2f;
        cfgRef.release = 5f;

        EnvelopeConfig envConfig = this.envelope;
        envConfig.stages = 4;
        float[] envPtr = envConfig.levels;

        envPtr[0] = 40f;
        envPtr[1] = 60f;
        envPtr[2] = 80f;
        envPtr[3] = 100f;

        envConfig.holdMs = 20;
        envConfig.blockSize = 16;
        // Integer division after height is set: 512 * 2 / 5 = 204.
        envConfig.sampleSpan = local.height * 2 / 5;
        envConfig.overlap = 16;
        envConfig.bins = 64;
        envConfig.depth = 4;

        int[] envInts = envConfig.freqs;
        envInts[0] = 1250;
        envInts[1] = 1600;
        envInts[2] = 2500;
        envInts[3] = 3200;
        envConfig.ratio = 2.5f;
        envConfig.order = 16;
        envConfig.scale = 1;
        envConfig.offsets[0] = 0;
        envConfig.enabled = false;
        envConfig.passes = 4;

        int[] cutPtr = envConfig.cutoffs;
        cutPtr[0] = 30;
        cutPtr[1] = 50;
        cutPtr[2] = 80;
        cutPtr[3] = 100;
        envConfig.taps = 4;

        int[] bandPtr = envConfig.bandEdges;
        bandPtr[0] = 1250;
        bandPtr[1] = 1600;
        bandPtr[2] = 2000;
        bandPtr[3] = 2500;

        envConfig.spacing = 8;
        envConfig.gain = 2.5f;
        envConfig.steps = 1;
        envConfig.delayOffsets[0] = 0;
        envConfig.window = 3;

        int[] winPtr = envConfig.weights;
        winPtr[0] = 255;
        winPtr[1] = 128;
        winPtr[2] = 64;
        envConfig.inverted = false;
        synchronized (this) {}
        // Runs last so the timeout and auto mode hold after all parameter writes.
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

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public int getMode() {
        // Preview maps to mode 0, normal to 1.
        return previewMode ? 0 : 1;
    }

    /**
     * Switches between the preview and the normal parameter set.
     */
    @Override
    public void setPreviewMode(boolean previewMode) {
        // Stored first because getMode, createEncoderConfig and createAnalyzer read it. Both
        // branches rewrite every field, so switching restores a full set whatever the previous
        // state.
        this.previewMode = previewMode;
        // The preview set differs in angle 0, lower thresholds and delays, equal min and max level
        // pairs, and higher freqs and band edges.
        if (previewMode) {
            this.params.angle = 0F;
            this.params.focal = 0.83775806f;
            this.params.mirrored = false;
            this.params.width = 128;
            this.params.height = 512;

            int[] arr1 = this.params.sizes;
            arr1[0] = 512;
            arr1[1] = 512;
            arr1[2] = 512;
            arr1[3] = 512;

            int[] arr2 = this.params.thresholds;
            arr2[0] = 90;
            arr2[1] = 120;
            arr2[2] = 140;
            arr2[3] = 160;

            int i = 0;
            int[] gammaPtr = new int[256];
            for ( ; i < 256; i++) {
                int g = GammaTables.values[i + 4 * 256];
                gammaPtr[i] = g * 256;
            }

            this.params.gammaTable = gammaPtr;
            this.params.maxRate = 40.0E6f;

            arr2 = this.params.delays;
            arr2[0] = 9;
            arr2[1] = 12;
            arr2[2] = 14;
            arr2[3] = 16;

            ChannelConfig config = this.channelConfig;
            config.count = 1;
            config.channels = 1;

            float[][] minPtr = config.minLevels;
            minPtr[0][0] = 50.0F;
            minPtr[1][0] = 50.0F;
            minPtr[2][0] = 80.0F;
            minPtr[3][0] = 80.0F;

            ChannelConfig cfg = this.channelConfig;

            float[][] maxPtr = cfg.maxLevels;
            maxPtr[0][0] = 50.0F;
            maxPtr[1][0] = 50.0F;
            maxPtr[2][0] = 80F;
            maxPtr[3][0] = 80.0F;

            ChannelConfig cfgRef = this.channelConfig;
            cfgRef.index = 0;

            int[] confPtr = cfgRef.offsets;
            confPtr[0] = 0;

            cfgRef.attack = 2.5f;
            cfgRef.release = 5f;

            EnvelopeConfig envConfig = this.envelope;
            envConfig.stages = 4;

            float[] envPtr = envConfig.levels;
            envPtr[0] = 50.0f;
            envPtr[1] = 50.0f;
            envPtr[2] = 80.0f;
            envPtr[3] = 80.0f;

            envConfig.holdMs = 20;
            envConfig.blockSize = 16;
            // Same as above: 512 * 2 / 5 = 204.
            envConfig.sampleSpan = this.params.height * 2 / 5;
            envConfig.overlap = 16;
            envConfig.bins = 64;
            envConfig.depth = 4;

            int[] envInts = envConfig.freqs;
            envInts[0] = 2500;
            envInts[1] = 3200;
            envInts[2] = 4000;
            envInts[3] = 5000;

            envConfig.ratio = 2.5f;
            envConfig.order = 16;
            envConfig.scale = 1;
            envConfig.offsets[0] = 0;
            envConfig.enabled = false;
            envConfig.passes = 4;

            int[] cutPtr = envConfig.cutoffs;
            cutPtr[0] = 50;
            cutPtr[1] = 50;
            cutPtr[2] = 80;
            cutPtr[3] = 80;
            envConfig.taps = 4;

            int[] bandPtr = envConfig.bandEdges;
            bandPtr[0] = 2000;
            bandPtr[1] = 2500;
            bandPtr[2] = 3200;
            bandPtr[3] = 4000;

            envConfig.spacing = 8;
            envConfig.gain = 2.5f;
            envConfig.steps = 1;
            envConfig.delayOffsets[0] = 0;
            envConfig.window = 3;

            int[] winPtr = envConfig.weights;
            winPtr[0] = 255;
            winPtr[1] = 128;
            winPtr[2] = 64;
        } else {
            this.params.angle = 45F;
            this.params.focal = 0.85346603f;
            this.params.mirrored = false;
            this.params.width = 128;
            this.params.height = 512;

            int[] arr1 = this.params.sizes;
            arr1[0] = 512;
            arr1[1] = 512;
            arr1[2] = 512;
            arr1[3] = 512;

            int[] arr2 = this.params.thresholds;
            arr2[0] = 90;
            arr2[1] = 160;
            arr2[2] = 220;
            arr2[3] = 305;

            int i = 0;
            int[] gammaPtr = new int[256];
            for ( ; i < 256; i++) {
                int g = GammaTables.values[i + 4 * 256];
                gammaPtr[i] = g * 256;
            }

            this.params.gammaTable = gammaPtr;
            this.params.maxRate = 40.0E6f;

            arr2 = this.params.delays;
            arr2[0] = 9;
            arr2[1] = 16;
            arr2[2] = 22;
            arr2[3] = 31;

            ChannelConfig config = this.channelConfig;
            config.count = 1;
            config.channels = 1;

            float[][] minPtr = config.minLevels;
            minPtr[0][0] = 30.0F;
            minPtr[1][0] = 50.0F;
            minPtr[2][0] = 70.0F;
            minPtr[3][0] = 100.0F;

            ChannelConfig cfg = this.channelConfig;

            float[][] maxPtr = cfg.maxLevels;
            maxPtr[0][0] = 40.0F;
            maxPtr[1][0] = 60.0F;
            maxPtr[2][0] = 80.0F;
            maxPtr[3][0] = 100.0F;

            ChannelConfig cfgRef = this.channelConfig;
            cfgRef.index = 0;

            int[] confPtr = cfgRef.offsets;
            confPtr[0] = 0;

            cfgRef.attack = 3.2f;
            cfgRef.release = 5f;

            EnvelopeConfig envConfig = this.envelope;
            envConfig.stages = 4;

            float[] envPtr = envConfig.levels;
            envPtr[0] = 30.0f;
            envPtr[1] = 50.0f;
            envPtr[2] = 70.0f;
            envPtr[3] = 100.0f;

            envConfig.holdMs = 20;
            envConfig.blockSize = 16;
            envConfig.sampleSpan = this.params.height * 2 / 5;
            envConfig.overlap = 16;
            envConfig.bins = 64;
            envConfig.depth = 4;

            int[] envInts = envConfig.freqs;
            envInts[0] = 1250;
            envInts[1] = 1600;
            envInts[2] = 2500;
            envInts[3] = 3200;

            envConfig.ratio = 2.5f;
            envConfig.order = 16;
            envConfig.scale = 1;
            envConfig.offsets[0] = 0;
            envConfig.enabled = false;
            envConfig.passes = 4;

            int[] cutPtr = envConfig.cutoffs;
            cutPtr[0] = 30;
            cutPtr[1] = 50;
            cutPtr[2] = 80;
            cutPtr[3] = 100;
            envConfig.taps = 4;

            int[] bandPtr = envConfig.bandEdges;
            bandPtr[0] = 1250;
            bandPtr[1] = 1600;
            bandPtr[2] = 2000;
            bandPtr[3] = 2500;

            envConfig.spacing = 8;
            envConfig.gain = 2.5f;
            envConfig.steps = 1;
            envConfig.delayOffsets[0] = 0;
            envConfig.window = 3;

            int[] winPtr = envConfig.weights;
            winPtr[0] = 255;
            winPtr[1] = 128;
            winPtr[2] = 64;
        }

        // Applies to both branches. applyDefaults runs last so the timeout and auto mode are reset
        // after the writes.
        envelope.inverted = false;
        applyDefaults();
    }

    @Override
	public ModelBase copy() {
		// The constructor only fills parameters for "UX-8CA " names, but setPreviewMode then
		// writes the full set for either mode anyway.
		WapPreset output = new WapPreset( name );
        output.setPreviewMode(previewMode);
		return output;
	}
	
	@Override
	public DynamicSource createOverlay() {
		// This preset has no overlay; callers always get null.
		return null;
	}
	
	@Override
	public CodecConfig createEncoderConfig() {
        // Each call builds a new config. Preview uses three channels, frame length 1 and
        // setEnabled(true, 48). Normal sets only mode and two channels.
        if (previewMode) {
            CodecConfig config = new CodecConfig();
            config.mode = 2;
            config.channelCount = 3;
            config.frameLength = 1;
            config.setEnabled(true, 48);
            return config;
        } else {
            CodecConfig config = new CodecConfig();
            config.mode = 2;
            config.channelCount = 2;
            return config;
        }
    }

    @Override
    public Analyzer createAnalyzer() {
        // No analyzer in preview mode, so callers must handle null.
        if (previewMode)
            return null;

        // One gain per index 0 to 3, taken from gainAt.
        float[] values = new float[4];
        int i = 0;

        while (i < 4) {
        	values[i] = gainAt( i );
        	i++;
        }

        Analyzer analyzer = new Analyzer();
        // Width and height come from params, 128 by 512 once either parameter set has been
        // written.
        analyzer.configure(params.width, params.height, 45.0, 0.8709192967451703, 0.12217304763960307, values);
        return analyzer;
    }
}
