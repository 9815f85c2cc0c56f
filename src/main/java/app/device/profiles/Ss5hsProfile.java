/*
 * Configures a camera profile for model names beginning with "SS-5HS ", with a non-standard and a
 * standard set of settings, gains and ranges values. The constructor writes the non-standard set.
 * applyMode writes either set, then marks ranges inactive and reapplies the defaults. The factory
 * methods check standardMode when called: createCodecState adds codec options only in standard
 * mode, createCoordinates returns null in standard mode, and createTransform never builds a
 * transform. copy rebuilds the profile from spec and replays only the mode.
 */
package app.device.profiles;

public class Ss5hsProfile extends ExtendedProfile {

	public Ss5hsProfile(String modelName) {
		super(modelName);
		
		// Names without the "SS-5HS " prefix keep only the superclass setup and skip
		// applyDefaults. A null name throws NullPointerException at startsWith.
		if (!modelName.startsWith("SS-5HS ")) {
			return;
		}
		
		// From here to applyDefaults the values repeat the non-standard branch of applyMode. Keep
		// the two in step, or a new profile and one switched with applyMode(false) will differ.
		setPrefix("WAP");
		this.settings.exposure = 60.0f;
		// Math.PI / 3.0 is computed as a double and then narrowed to float.
		this.settings.apertureAngle = (float) (Math.PI / 3.0d);
		this.settings.flag = false;
		this.settings.width = 128;
		this.settings.height = 512;
		
		int[] gains = this.settings.curve;
		gains[0] = 512;
		gains[1] = 512;
		gains[2] = 512;
		gains[3] = 512;
		
		int[] thresholds = this.settings.thresholds;
		thresholds[0] = 90;
		thresholds[1] = 160;
		thresholds[2] = 220;
		thresholds[3] = 305;
		
		int[] gamma = new int[256];
		for (int i = 0; i < 256; i++) {
			// Indices 1024 to 1279 of Tables.curves, each multiplied by 256, so the table
			// needs at least 1280 entries.
			gamma[i] = 256 * Tables.curves[(4 * 256) + i];
		}
		this.settings.table = gamma;
		
		this.settings.scale = 40000000.0f;
		
		int[] bandWidths = this.settings.divisors;
		bandWidths[0] = 9;
		bandWidths[1] = 16;
		bandWidths[2] = 22;
		bandWidths[3] = 31;
		
		this.gains.mode = 1;
		this.gains.order = 1;
		
		// Only column 0 of each row is written, here and in both branches of applyMode. Any other
		// column keeps its earlier contents.
		float[][] table = this.gains.bands;
		table[0][0] = 40.0f;
		table[1][0] = 60.0f;
		table[2][0] = 80.0f;
		table[3][0] = 100.0f;
		
		table = this.gains.rangesB;
		table[0][0] = 40.0f;
		table[1][0] = 60.0f;
		table[2][0] = 80.0f;
		table[3][0] = 100.0f;
		this.gains.count = 3;
		
		int[] offsets = this.gains.offsets;
		offsets[0] = 0;
		offsets[1] = -7;
		offsets[2] = 7;

		this.gains.attack = 3.2f;
		this.gains.release = 5.0f;
		
		ProfileBase.Config envelope = this.ranges;
		envelope.stageCount = 4;
		float[] levels = envelope.levels;
		levels[0] = 40.0f;
		levels[1] = 60.0f;
		levels[2] = 80.0f;
		levels[3] = 100.0f;
		envelope.attack = 20;
		envelope.blockSize = 16;
		// Integer arithmetic: 2 * 512 = 1024, and 1024 / 5 = 204 with the remainder dropped.
		envelope.span = 2 * this.settings.height / 5;
		envelope.alignment = 16;
		envelope.maxDepth = 64;
		envelope.depth = 4;
		
		int[] freqs = envelope.frequencies;
		freqs[0] = 1250;
		freqs[1] = 1600;
		freqs[2] = 2000;
		freqs[3] = 2500;
		envelope.ratio = 2.5f;
		envelope.taps = 16;
		envelope.order = 1;
		
		envelope.offsets[0] = 0;
		envelope.enabled = false;
		
		envelope.passes = 4;
		int[] stageLevels = envelope.thresholds;
		stageLevels[0] = 40;
		stageLevels[1] = 60;
		stageLevels[2] = 80;
		stageLevels[3] = 100;
		envelope.pwPrfCount = 4;
		freqs = envelope.bands;
		freqs[0] = 1250;
		freqs[1] = 1600;
		freqs[2] = 2000;
		freqs[3] = 2500;
		envelope.spacing = 8;
		envelope.scale = 2.5f;
		envelope.mode = 1;
		envelope.offsetsB[0] = 0;
		envelope.levelCount = 3;
		int[] channelLevels = envelope.weights;
		channelLevels[0] = 255;
		channelLevels[1] = 128;
		channelLevels[2] = 64;
		
		envelope.active = false;
		synchronized (this) {}
		
		// This class's applyDefaults does not assign standardMode, and the constructor does not
		// set it either.
		applyDefaults();
	}

	/**
	 * Both modes use codec mode 2. Standard mode adds a third channel, frameLength 1 and
	 * setEnabled(true, 24).
	 */
	@Override
	public CodecState createCodecState() {
		CodecState result;
		if (this.standardMode) {
			result = new CodecState();
			result.mode = 2;
			result.channelCount = 3;
			result.frameLength = 1;
			result.setEnabled(true, 24);
		} else {
			result = new CodecState();
			result.mode = 2;
			result.channelCount = 2;
		}
		return result;
	}

	/**
	 * Returns null in standard mode. The 60f and Math.PI / 3.0 arguments match the non-standard
	 * exposure and apertureAngle, but they are literals, so changes to those settings do not reach
	 * the coordinates. Only width, height and the four getDistance values follow the profile.
	 */
	@Override
	public Coordinates createCoordinates() {
		if (standardMode) {
			return null;
		}
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			angles[i] = getDistance(i);
		}
		Coordinates coordinates;
		coordinates = new Coordinates();
		coordinates.configure(this.settings.width, this.settings.height, 60f, Math.PI / 3.0d, 0.12217304763960307, angles);
		return coordinates;
	}

	/**
	 * The two branches share width 128, height 512, the curve values, the gamma source, gains
	 * mode, order, attack and release, and most envelope sizes. They differ in exposure,
	 * apertureAngle, thresholds, divisors, gains and envelope levels, and the frequency arrays.
	 */
	@Override
	public void applyMode(boolean standard) {
		this.standardMode = standard;
		
		// Declared outside the branches so that ranges.active can be set once after either of
		// them.
		ProfileBase.Config envelope;
		
		if (!standard) {
			this.settings.exposure = 60.0f;
			this.settings.apertureAngle = (float) (Math.PI / 3.0d);
			this.settings.flag = false;
			this.settings.width = 128;
			this.settings.height = 512;
			
			int[] gains = this.settings.curve;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = this.settings.thresholds;
			thresholds[0] = 90;
			thresholds[1] = 160;
			thresholds[2] = 220;
			thresholds[3] = 305;
			
			int[] gamma = new int[256];
			for (int i = 0; i < 256; i++) {
				gamma[i] = 256 * Tables.curves[(4 * 256) + i];
			}
			this.settings.table = gamma;
			
			this.settings.scale = 40000000.0f;
			
			int[] bandWidths = this.settings.divisors;
			bandWidths[0] = 9;
			bandWidths[1] = 16;
			bandWidths[2] = 22;
			bandWidths[3] = 31;
			
			this.gains.mode = 1;
			this.gains.order = 1;
			
			float[][] table = this.gains.bands;
			table[0][0] = 40.0f;
			table[1][0] = 60.0f;
			table[2][0] = 80.0f;
			table[3][0] = 100.0f;
			
			table = this.gains.rangesB;
			table[0][0] = 40.0f;
			table[1][0] = 60.0f;
			table[2][0] = 80.0f;
			table[3][0] = 100.0f;
			this.gains.count = 3;
			
			int[] offsets = this.gains.offsets;
			offsets[0] = 0;
			offsets[1] = -7;
			offsets[2] = 7;

			this.gains.attack = 3.2f;
			this.gains.release = 5.0f;
			
			envelope = this.ranges;
			envelope.stageCount = 4;
			float[] levels = envelope.levels;
			levels[0] = 40.0f;
			levels[1] = 60.0f;
			levels[2] = 80.0f;
			levels[3] = 100.0f;
			envelope.attack = 20;
			envelope.blockSize = 16;
			envelope.span = 2 * this.settings.height / 5;
			envelope.alignment = 16;
			envelope.maxDepth = 64;
			envelope.depth = 4;
			
			int[] freqs = envelope.frequencies;
			freqs[0] = 1250;
			freqs[1] = 1600;
			freqs[2] = 2000;
			freqs[3] = 2500;
			envelope.ratio = 2.5f;
			envelope.taps = 16;
			envelope.order = 1;
			
			envelope.offsets[0] = 0;
			envelope.enabled = false;
			
			envelope.passes = 4;
			int[] stageLevels = envelope.thresholds;
			stageLevels[0] = 40;
			stageLevels[1] = 60;
			stageLevels[2] = 80;
			stageLevels[3] = 100;
			envelope.pwPrfCount = 4;
			freqs = envelope.bands;
			freqs[0] = 1250;
			freqs[1] = 1600;
			freqs[2] = 2000;
			freqs[3] = 2500;
			envelope.spacing = 8;
			envelope.scale = 2.5f;
			envelope.mode = 1;
			envelope.offsetsB[0] = 0;
			envelope.levelCount = 3;
			int[] channelLevels = envelope.weights;
			channelLevels[0] = 255;
			channelLevels[1] = 128;
			channelLevels[2] = 64;
		} else {
			// Standard branch. Apart from the fields listed above, it matches the non-standard
			// branch line for line, including the one-entry writes to offsets and offsetsB.
			this.settings.exposure = 0.0f;
			this.settings.apertureAngle = 1.3962634f;
			this.settings.flag = false;
			this.settings.width = 128;
			this.settings.height = 512;
			
			int[] gains = this.settings.curve;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = this.settings.thresholds;
			thresholds[0] = 90;
			thresholds[1] = 120;
			thresholds[2] = 140;
			thresholds[3] = 160;
			
			int[] gamma = new int[256];
			for (int i = 0; i < 256; i++) {
				gamma[i] = 256 * Tables.curves[(4 * 256) + i];
			}
			this.settings.table = gamma;
			
			// 4.0E7f is the same value as the 40000000.0f in the other branch.
			this.settings.scale = 4.0E7f;
			
			int[] bandWidths = this.settings.divisors;
			bandWidths[0] = 9;
			bandWidths[1] = 12;
			bandWidths[2] = 14;
			bandWidths[3] = 16;
			
			this.gains.mode = 1;
			this.gains.order = 1;
			
			float[][] table = this.gains.bands;
			table[0][0] = 50.0f;
			table[1][0] = 50.0f;
			table[2][0] = 80.0f;
			table[3][0] = 80.0f;
			
			table = this.gains.rangesB;
			table[0][0] = 50.0f;
			table[1][0] = 50.0f;
			table[2][0] = 80.0f;
			table[3][0] = 80.0f;
			this.gains.count = 3;
			
			int[] offsets = this.gains.offsets;
			offsets[0] = 0;
			offsets[1] = -7;
			offsets[2] = 7;
			
			this.gains.attack = 3.2f;
			this.gains.release = 5.0f;
			
			envelope = this.ranges;
			envelope.stageCount = 4;
			float[] levels = envelope.levels;
			levels[0] = 50.0f;
			levels[1] = 50.0f;
			levels[2] = 80.0f;
			levels[3] = 80.0f;
			envelope.attack = 20;
			envelope.blockSize = 16;
			envelope.span = 2 * this.settings.height / 5;
			envelope.alignment = 16;
			envelope.maxDepth = 64;
			envelope.depth = 4;
			
			int[] freqs = envelope.frequencies;
			freqs[0] = 2500;
			freqs[1] = 3200;
			freqs[2] = 4000;
			freqs[3] = 5000;
			envelope.ratio = 2.5f;
			envelope.taps = 16;
			envelope.order = 1;
			
			envelope.offsets[0] = 0;
			envelope.enabled = false;
			
			envelope.passes = 4;
			int[] stageLevels = envelope.thresholds;
			stageLevels[0] = 50;
			stageLevels[1] = 50;
			stageLevels[2] = 80;
			stageLevels[3] = 80;
			envelope.pwPrfCount = 4;
			freqs = envelope.bands;
			freqs[0] = 2000;
			freqs[1] = 2500;
			freqs[2] = 3200;
			freqs[3] = 4000;
			envelope.spacing = 8;
			envelope.scale = 2.5f;
			envelope.mode = 1;
			envelope.offsetsB[0] = 0;
			envelope.levelCount = 3;
			int[] channelLevels = envelope.weights;
			channelLevels[0] = 255;
			channelLevels[1] = 128;
			channelLevels[2] = 64;
		}

		// Runs after either branch, so ranges ends up inactive in both modes.
		envelope.active = false;
		applyDefaults();
	}

	/**
	 * Adds delay 40 and a cleared flag to the superclass defaults, and leaves standardMode
	 * unchanged.
	 */
	@Override
	public void applyDefaults() {
		super.applyDefaults();
		setDelay(40);
		setFlag(false);
	}

	/**
	 * No transform in either mode.
	 */
	@Override
	public ScanlineTransform createTransform() {
		return null;
	}

	@Override
	public boolean isSupported() {
		return true;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public int getSessionMode() {
		return standardMode ? 0 : 1;
	}

	/**
	 * The clone is built from spec, which runs the non-standard setup if the prefix matches, and
	 * applyMode then rewrites the mode values. Direct edits to this profile's fields are not
	 * copied.
	 */
	@Override
	public ProfileBase copy() {
		Ss5hsProfile clone = new Ss5hsProfile(this.spec);
		clone.applyMode(this.standardMode);
		return clone;
	}

}
