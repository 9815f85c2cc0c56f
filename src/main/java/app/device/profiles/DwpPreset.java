package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwpPreset extends ModelBase {
	
	/**
	 * Unlike WapPreset, this applies its parameters for any label and always sets the label to
	 * "DWP".
	 */
	public DwpPreset( String label ) {
		super(label);
		setLabel("DWP");
		params.angle = 100000F;
		params.focal = ChannelMath.toLevel( 19.2F * 2 );
		params.mirrored = true;
		params.width = 128;
		params.height = 512;

		for ( int i = 0; i < 4; ++i )
			params.sizes[i] = 502;

		params.thresholds[0] = 20;
		params.thresholds[1] = 40;
		params.thresholds[2] = 60;
		params.thresholds[3] = 100;

		int i = 0;
		int[] gammaPtr = new int[256];
		while ( i < 256 ) {
			int g = GammaTables.values[i + 4 * 256];
			gammaPtr[i] = g * 256;
			i++;
		}

		params.gammaTable = gammaPtr;
		params.maxRate = 40.0E6f;
		params.delays[0] = 2;
		params.delays[1] = 4;
		params.delays[2] = 6;
		params.delays[3] = 10;
		// Two channels, so both columns of minLevels and maxLevels are filled.
		channelConfig.channels = 2;
		channelConfig.minLevels[0][0] = 6f;
		channelConfig.minLevels[0][1] = 15f;
		channelConfig.minLevels[1][0] = 9f;
		channelConfig.minLevels[1][1] = 20f;
		channelConfig.minLevels[2][0] = 12f;
		channelConfig.minLevels[2][1] = 25f;
		channelConfig.minLevels[3][0] = 15f;
		channelConfig.minLevels[3][1] = 30f;
		channelConfig.maxLevels[0][0] = 4f;
		channelConfig.maxLevels[0][1] = 9f;
		channelConfig.maxLevels[1][0] = 9f;
		channelConfig.maxLevels[1][1] = 15f;
		channelConfig.maxLevels[2][0] = 9f;
		channelConfig.maxLevels[2][1] = 20f;
		channelConfig.maxLevels[3][0] = 12f;
		channelConfig.maxLevels[3][1] = 25f;
		channelConfig.attack = 7.5F;
		channelConfig.release = 10.0F;
		envelope.stages = 4;
		envelope.levels[0] = 6f;
		envelope.levels[1] = 12f;
		envelope.levels[2] = 20f;
		envelope.levels[3] = 25f;
		envelope.holdMs = 10;
		envelope.blockSize = 16;
		// 512 / 2 = 256.
		envelope.sampleSpan = params.height / 2;
		envelope.depth = 4;
		envelope.freqs[0] = 1250;
		envelope.freqs[1] = 2000;
		envelope.freqs[2] = 3200;
		envelope.freqs[3] = 4000;
		envelope.ratio = 6.6666665f;
		envelope.order = 16;
		envelope.scale = 5;
		// offsets and delayOffsets each get five entries here.
		envelope.offsets[0] = 0;
		envelope.offsets[1] = 7;
		envelope.offsets[2] = 12;
		envelope.offsets[3] = -7;
		envelope.offsets[4] = -12;
		envelope.enabled = true;
		envelope.passes = 4;
		envelope.cutoffs[0] = 6;
		envelope.cutoffs[1] = 12;
		envelope.cutoffs[2] = 20;
		envelope.cutoffs[3] = 25;
		envelope.taps = 4;
		envelope.bandEdges[0] = 1250;
		envelope.bandEdges[1] = 2000;
		envelope.bandEdges[2] = 3200;
		envelope.bandEdges[3] = 4000;
		envelope.spacing = 8;
		envelope.gain = 6.6666665f;
		envelope.steps = 5;
		envelope.delayOffsets[0] = 0;
		envelope.delayOffsets[1] = 7;
		envelope.delayOffsets[2] = 12;
		envelope.delayOffsets[3] = -7;
		envelope.delayOffsets[4] = -12;
		envelope.window = 3;
		envelope.weights[0] = 255;
		envelope.weights[1] = 128;
		envelope.weights[2] = 64;
		envelope.inverted = true;
		synchronized (this) {}
		// Parent defaults run first; the timeout of 40 and auto mode on set after them take
		// effect.
		super.applyDefaults();
		setTimeout(40);
		setAutoMode(true);

		// The pref reads and image load must follow the params.width assignment, since both take
		// it. The image size is 128 / 2 = 64.
		ImageFactory imageFactory = ImageFactory.create(null);

		String key1 = minKey();
		minPref = ViewUtils.readIntPref(params.width, 2, -30, imageFactory, key1);
		key1 = maxKey();
		maxPref = ViewUtils.readIntPref(params.width, 2, 30, imageFactory, key1);
		this.image = imageFactory.load(imageKey(), params.width / 2 );

	}

	@Override
	public CodecConfig createEncoderConfig() {
		CodecConfig output = new CodecConfig();
		// The encoder is created inactive; only mode 2 is set besides.
		output.active = false;
		output.mode = 2;
		return output;
	}

	@Override
	public Analyzer createAnalyzer() {
		float[] values = new float[ 4 ];
		for( int i = 0; i < 4; i ++ )
			values[ i ] = gainAt( i );
		// Gains come from gainAt for indices 0 to 3; width and height come from params.
		return ViewUtils.createCoordinates(params.width, params.height, 0.3f, 0.122173056f, values);
	}

	@Override
	public boolean supportsFlash() {
		return true;
	}
}
