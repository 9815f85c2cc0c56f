/*
 * Configures a camera profile for model names beginning with "KX-1C ", switching the shared
 * settings, gains and ranges objects between a non-standard and a standard set of values. The
 * constructor and applyMode(false) write the same non-standard values, and applyMode(true) writes
 * the standard ones. createTransform, createCodecState, createCoordinates and createScanBuffer
 * check standardMode each time they are called, while createSession builds coordinates in every
 * mode. Because applyDefaults clears standardMode, applyMode assigns the flag again after calling
 * it. copy rebuilds the profile from spec and replays only the mode.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Kx1cProfile extends ExtendedProfile {
	
	public Kx1cProfile(String modelName) {
		super(modelName);
		
		// Names without the "KX-1C " prefix keep only the superclass setup and skip applyDefaults.
		// A null name throws NullPointerException at startsWith.
		if (!modelName.startsWith("KX-1C ")) {
			return;
		}
		
		// Everything from here to applyDefaults repeats the non-standard branch of applyMode value
		// for value. A change to one must be copied to the other, or a new profile and one
		// switched back with applyMode(false) will differ.
		setPrefix("KXA");

		this.settings.exposure = 20.32f;
		this.settings.apertureAngle = 20.32f;
		this.settings.flag = true;
		this.settings.width = 160;
		this.settings.height = 512;
		
		// curve, thresholds and divisors belong to settings and are written in place, so each must
		// already hold at least four entries.
		int[] gains = this.settings.curve;
		gains[0] = 512;
		gains[1] = 512;
		gains[2] = 512;
		gains[3] = 512;
		
		int[] thresholds = this.settings.thresholds;
		thresholds[0] = 20;
		thresholds[1] = 40;
		thresholds[2] = 60;
		thresholds[3] = 100;
		
		int[] gamma = new int[256];
		for (int i = 0; i < 256; i++) {
			// Reads the fifth 256-entry block of Tables.curves (indices 1024 to 1279), so the
			// table needs at least 1280 entries. Each entry is scaled by 256, e.g. 200 becomes
			// 51200.
			gamma[i] = 256 * Tables.curves[(4 * 256) + i];
		}
		this.settings.table = gamma;
		
		this.settings.scale = 40000000.0f;
		
		int[] bandWidths = this.settings.divisors;
		bandWidths[0] = 2;
		bandWidths[1] = 4;
		bandWidths[2] = 6;
		bandWidths[3] = 10;
		
		this.gains.mode = 0;
		this.gains.order = 2;
		
		// Each row here gets a pair. The standard branch of applyMode writes only column 0, so
		// column 1 keeps these values after a switch.
		float[][] table = this.gains.bands;
		table[0][0] = 6.0f;
		table[0][1] = 15.0f;
		table[1][0] = 9.0f;
		table[1][1] = 20.0f;
		table[2][0] = 12.0f;
		table[2][1] = 25.0f;
		table[3][0] = 15.0f;
		table[3][1] = 30.0f;

		table = this.gains.rangesB;
		table[0][0] = 4.0f;
		table[0][1] = 9.0f;
		table[1][0] = 9.0f;
		table[1][1] = 15.0f;
		table[2][0] = 9.0f;
		table[2][1] = 20.0f;
		table[3][0] = 12.0f;
		table[3][1] = 25.0f;
		
		this.gains.attack = 7.5f;
		this.gains.release = 10.0f;
		
		// envelope is an alias of this.ranges, so every write below changes the profile's own
		// Config.
		ProfileBase.Config envelope = this.ranges;
		envelope.stageCount = 4;
		float[] levels = envelope.levels;
		levels[0] = 6.0f;
		levels[1] = 12.0f;
		levels[2] = 20.0f;
		levels[3] = 25.0f;
		envelope.attack = 10;
		envelope.blockSize = 16;
		// Uses the height set above: 512 / 2 = 256.
		envelope.span = this.settings.height / 2;
		envelope.depth = 4;
		
		int[] freqs = envelope.frequencies;
		freqs[0] = 1250;
		freqs[1] = 2000;
		freqs[2] = 3200;
		freqs[3] = 4000;
		envelope.ratio = 6.6666665f;
		envelope.taps = 16;
		envelope.order = 5;

		// offsets needs at least five entries. offsetsB below gets the same values with 7 and 12
		// swapped.
		int[] offsets = envelope.offsets;
		offsets[0] = 0;
		offsets[1] = 7;
		offsets[2] = 12;
		offsets[3] = -7;
		offsets[4] = -12;
		envelope.enabled = true;
		
		envelope.passes = 4;
		int[] stageLevels = envelope.thresholds;
		stageLevels[0] = 6;
		stageLevels[1] = 12;
		stageLevels[2] = 20;
		stageLevels[3] = 25;
		envelope.pwPrfCount = 4;
		freqs = envelope.bands;
		freqs[0] = 1250;
		freqs[1] = 2000;
		freqs[2] = 3200;
		freqs[3] = 4000;
		envelope.spacing = 8;
		envelope.scale = 6.6666665f;
		envelope.mode = 5;
		offsets = envelope.offsetsB;
		offsets[0] = 0;
		offsets[1] = 12;
		offsets[2] = 7;
		offsets[3] = -7;
		offsets[4] = -12;
		envelope.levelCount = 3;
		int[] channelLevels = envelope.weights;
		channelLevels[0] = 255;
		channelLevels[1] = 128;
		channelLevels[2] = 64;
		
		envelope.active = true;
		
		synchronized (this) {}
		
		// Runs after every field is set and ends with standardMode false, so a new profile starts
		// in non-standard mode.
		applyDefaults();
	}
	
	/**
	 * Only standard mode gets a transform. rowLength is half the current height, so 512 gives 256.
	 */
	@Override
	public ScanlineTransform createTransform() {
		if (!standardMode) {
			return null;
		}
		
		ScanlineTransform source = new ScanlineTransform();
		source.blockSize = this.settings.height;
		source.rowLength = source.blockSize / 2;

		source.flipEnabled = true;
		source.cropEnabled = true;
		source.halfResolution = false;
		
		return source;
	}
	
	/**
	 * Both modes use codec mode 2. Only channelCount differs: 3 in standard mode, 2 otherwise.
	 */
	@Override
	public CodecState createCodecState() {
		CodecState state;
		if (standardMode) {
			state = new CodecState();
			state.mode = 2;
			state.channelCount = 3;
			return state;
		} else {
			state = new CodecState();
			state.mode = 2;
			state.channelCount = 2;
			return state;
		}
	}
	
	/**
	 * Returns null in standard mode. Otherwise it reads getDistance for indices 0 to 3 and passes
	 * those values, the current width and height (160 by 512 after the constructor) and two fixed
	 * constants to ViewUtils.createCoordinates.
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
		Coordinates coordinates = ViewUtils.createCoordinates(this.settings.width, this.settings.height, 0.127f, 0.122173056f, angles);
		return coordinates;
	}
	
	/**
	 * params is the profile's own settings object. In standard mode this call therefore rewrites
	 * settings with the standard values before it sizes the buffer, and it leaves the table, gains
	 * and ranges alone. The buffer width follows settings.width: 128 in standard mode, or the
	 * current width otherwise (160 after the constructor).
	 */
	@Override
	public FrameBuffer createScanBuffer() {
		Codec.Params params = this.settings;
		if (standardMode) {
			params.exposure = 0.0f;
			params.apertureAngle = 1.3962634f;
			params.flag = false;
			params.width = 128;
			params.height = 512;
			
			int[] gains = params.curve;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = params.thresholds;
			thresholds[0] = 90;
			thresholds[1] = 120;
			thresholds[2] = 140;
			thresholds[3] = 160;

			params.scale = 40000000.0f;
			
			int[] bandWidths = params.divisors;
			bandWidths[0] = 9;
			bandWidths[1] = 12;
			bandWidths[2] = 14;
			bandWidths[3] = 16;
		}

		return new FrameBuffer(params.width, 32);
	}
	
	/**
	 * The branches write the scalar fields they share. Some arrays are only partly written,
	 * though, so the result can also depend on which mode was set before.
	 */
	@Override
	public void applyMode(boolean standard) {
		this.standardMode = standard;
		
		if (!standard) {
			this.settings.exposure = 20.32f;
			this.settings.apertureAngle = 20.32f;
			this.settings.flag = true;
			this.settings.width = 160;
			this.settings.height = 512;
			
			int[] gains = this.settings.curve;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = this.settings.thresholds;
			thresholds[0] = 20;
			thresholds[1] = 40;
			thresholds[2] = 60;
			thresholds[3] = 100;
			
			int[] gamma = new int[256];
			for (int i = 0; i < 256; i++) {
				gamma[i] = 256 * Tables.curves[(4 * 256) + i];
			}
			this.settings.table = gamma;
			
			this.settings.scale = 40000000.0f;
			
			int[] bandWidths = this.settings.divisors;
			bandWidths[0] = 2;
			bandWidths[1] = 4;
			bandWidths[2] = 6;
			bandWidths[3] = 10;
			
			this.gains.mode = 0;
			this.gains.order = 2;
			
			float[][] table = this.gains.bands;
			table[0][0] = 6.0f;
			table[0][1] = 15.0f;
			table[1][0] = 9.0f;
			table[1][1] = 20.0f;
			table[2][0] = 12.0f;
			table[2][1] = 25.0f;
			table[3][0] = 15.0f;
			table[3][1] = 30.0f;
			
			table = this.gains.rangesB;
			table[0][0] = 4.0f;
			table[0][1] = 9.0f;
			table[1][0] = 9.0f;
			table[1][1] = 15.0f;
			table[2][0] = 9.0f;
			table[2][1] = 20.0f;
			table[3][0] = 12.0f;
			table[3][1] = 25.0f;
			
			this.gains.attack = 7.5f;
			this.gains.release = 10.0f;
			
			ProfileBase.Config envelope = this.ranges;
			envelope.stageCount = 4;
			float[] levels = envelope.levels;
			levels[0] = 6.0f;
			levels[1] = 12.0f;
			levels[2] = 20.0f;
			levels[3] = 25.0f;
			envelope.attack = 10;
			envelope.blockSize = 16;
			envelope.span = this.settings.height / 2;
			envelope.depth = 4;
			
			int[] freqs = envelope.frequencies;
			freqs[0] = 1250;
			freqs[1] = 2000;
			freqs[2] = 3200;
			freqs[3] = 4000;
			envelope.ratio = 6.6666665f;
			envelope.taps = 16;
			envelope.order = 5;

			int[] offsets = envelope.offsets;
			offsets[0] = 0;
			offsets[1] = 7;
			offsets[2] = 12;
			offsets[3] = -7;
			offsets[4] = -12;
			envelope.enabled = true;
			
			envelope.passes = 4;
			int[] stageLevels = envelope.thresholds;
			stageLevels[0] = 6;
			stageLevels[1] = 12;
			stageLevels[2] = 20;
			stageLevels[3] = 25;
			envelope.pwPrfCount = 4;
			freqs = envelope.bands;
			freqs[0] = 1250;
			freqs[1] = 2000;
			freqs[2] = 3200;
			freqs[3] = 4000;
			envelope.spacing = 8;
			envelope.scale = 6.6666665f;
			envelope.mode = 5;
			offsets = envelope.offsetsB;
			offsets[0] = 0;
			offsets[1] = 12;
			offsets[2] = 7;
			offsets[3] = -7;
			offsets[4] = -12;
			envelope.levelCount = 3;
			int[] channelLevels = envelope.weights;
			channelLevels[0] = 255;
			channelLevels[1] = 128;
			channelLevels[2] = 64;
			
			envelope.active = true;
		} else {
			// Standard branch. It leaves column 1 of gains.bands and gains.rangesB, and entries 1
			// to 4 of offsets and offsetsB, as the previous mode left them. alignment, maxDepth,
			// gains.count and gains.offsets are written only here, so they keep these values after
			// a later switch back to non-standard mode.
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
			
			this.settings.scale = 4.0E7f;
			
			int[] bandWidths = this.settings.divisors;
			bandWidths[0] = 9;
			bandWidths[1] = 12;
			bandWidths[2] = 14;
			bandWidths[3] = 16;
			
			this.gains.mode = 0;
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
			
			ProfileBase.Config envelope = this.ranges;
			envelope.stageCount = 4;
			float[] levels = envelope.levels;
			levels[0] = 50.0f;
			levels[1] = 50.0f;
			levels[2] = 80.0f;
			levels[3] = 80.0f;
			envelope.attack = 20;
			envelope.blockSize = 16;
			// Integer arithmetic: 2 * 512 = 1024, and 1024 / 5 = 204 with the remainder dropped.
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
			
			envelope.active = false;
		}
		
		applyDefaults();
		// applyDefaults has just set standardMode to false. This line restores the requested mode.
		// Without it, getSessionMode and the factory methods would see non-standard mode even
		// after applyMode(true).
		this.standardMode = standard;
	}
	
	/**
	 * Starts from the superclass session, which must be a Session2 or the cast throws
	 * ClassCastException, and then replaces its codec state and coordinates.
	 */
	@Override
	public CameraSessionBase createSession() {
		Session2 other = (Session2) super.createSession();
		
		// A fresh CodecState, not the one createCodecState builds for the current mode.
		other.codecState = new CodecState();
		
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			angles[i] = getDistance(i);
		}
		// Same constants as createCoordinates, but built in every mode, including standard, where
		// createCoordinates returns null.
		other.coordinates = ViewUtils.createCoordinates(this.settings.width, this.settings.height, 0.127f, 0.122173056f, angles);
		
		return other;
	}

	/**
	 * Adds delay 40 and a set flag to the superclass defaults, then clears standardMode. A caller
	 * that wants standard mode must set it afterwards, as applyMode does.
	 */
	@Override
	public void applyDefaults() {
		super.applyDefaults();
		setDelay(40);
		setFlag(true);
		
		this.standardMode = false;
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
	 * The constructor leaves the clone in non-standard mode, and applyMode then rewrites the
	 * mode's fixed values. Edits made directly to this profile's settings, gains or ranges are not
	 * copied.
	 */
	@Override
	public ProfileBase copy() {
		Kx1cProfile clone = new Kx1cProfile(this.spec);
		clone.applyMode(this.standardMode);
		return clone;
	}
}
