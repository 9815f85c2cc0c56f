package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile with two parameter sets. The constructor and applyMode(false) write the non-standard
 * set, and applyMode(true) writes the standard set. The factory methods read standardMode and
 * whatever this.params currently holds.
 */
public class Kx1cProfile extends ExtendedProfile {
	
	public Kx1cProfile(String modelName) {
		super(modelName);
		
		// Names without the "KX-1C " prefix keep only the superclass setup and skip resetDefaults.
		// A null name throws NullPointerException at startsWith.
		if (!modelName.startsWith("KX-1C ")) {
			return;
		}
		
		setCode("KXA");

		this.params.startAngle = 20.32f;
		this.params.endAngle = 20.32f;
		this.params.flipped = true;
		this.params.frameSize = 160;
		this.params.height = 512;
		
		int[] gains = this.params.gains;
		gains[0] = 512;
		gains[1] = 512;
		gains[2] = 512;
		gains[3] = 512;
		
		int[] thresholds = this.params.thresholds;
		thresholds[0] = 20;
		thresholds[1] = 40;
		thresholds[2] = 60;
		thresholds[3] = 100;
		
		int[] gamma = new int[256];
		for (int i = 0; i < 256; i++) {
			// Reads the fifth 256-entry block of GammaTables.table (indices 1024 to 1279), so the
			// table needs at least 1280 entries. Each entry is scaled by 256, e.g. 200 becomes
			// 51200.
			gamma[i] = 256 * GammaTables.table[(4 * 256) + i];
		}
		this.params.lookup = gamma;
		
		this.params.bitrate = 40000000.0f;
		
		int[] bandWidths = this.params.steps;
		bandWidths[0] = 2;
		bandWidths[1] = 4;
		bandWidths[2] = 6;
		bandWidths[3] = 10;
		
		this.channelConfig.type = 0;
		this.channelConfig.count = 2;
		
		float[][] table = this.channelConfig.primaryTable;
		table[0][0] = 6.0f;
		table[0][1] = 15.0f;
		table[1][0] = 9.0f;
		table[1][1] = 20.0f;
		table[2][0] = 12.0f;
		table[2][1] = 25.0f;
		table[3][0] = 15.0f;
		table[3][1] = 30.0f;

		table = this.channelConfig.secondaryTable;
		table[0][0] = 4.0f;
		table[0][1] = 9.0f;
		table[1][0] = 9.0f;
		table[1][1] = 15.0f;
		table[2][0] = 9.0f;
		table[2][1] = 20.0f;
		table[3][0] = 12.0f;
		table[3][1] = 25.0f;
		
		this.channelConfig.scaleA = 7.5f;
		this.channelConfig.scaleB = 10.0f;
		
		EnvelopeConfig envelope = this.envelope;
		envelope.stages = 4;
		float[] levels = envelope.levelsDb;
		levels[0] = 6.0f;
		levels[1] = 12.0f;
		levels[2] = 20.0f;
		levels[3] = 25.0f;
		envelope.holdTime = 10;
		envelope.releaseTime = 16;
		// Must follow the height assignment: 512 / 2 = 256.
		envelope.blockSize = this.params.height / 2;
		envelope.order = 4;
		
		int[] freqs = envelope.frequencies;
		freqs[0] = 1250;
		freqs[1] = 2000;
		freqs[2] = 3200;
		freqs[3] = 4000;
		envelope.ratio = 6.6666665f;
		envelope.knee = 16;
		envelope.mode = 5;

		int[] offsets = envelope.offsets;
		offsets[0] = 0;
		offsets[1] = 7;
		offsets[2] = 12;
		offsets[3] = -7;
		offsets[4] = 12;
		envelope.enabled = true;
		
		envelope.stageCount = 4;
		int[] stageLevels = envelope.stageLevels;
		stageLevels[0] = 6;
		stageLevels[1] = 12;
		stageLevels[2] = 20;
		stageLevels[3] = 25;
		envelope.bandCount = 4;
		freqs = envelope.bands;
		freqs[0] = 1250;
		freqs[1] = 2000;
		freqs[2] = 3200;
		freqs[3] = 4000;
		envelope.bandSize = 8;
		envelope.bandRatio = 6.6666665f;
		envelope.bandMode = 5;
		offsets = envelope.bandOffsets;
		offsets[0] = 0;
		offsets[1] = 12;
		offsets[2] = 7;
		offsets[3] = -7;
		offsets[4] = -12;
		envelope.channelCount = 3;
		int[] channelLevels = envelope.channelLevels;
		channelLevels[0] = 255;
		channelLevels[1] = 128;
		channelLevels[2] = 64;
		
		envelope.active = true;
		
		// Entering and leaving the monitor makes the writes above visible to any thread that later
		// synchronizes on this profile.
		synchronized (this) {}
		
		// Runs this class's override, which leaves standardMode false to match the non-standard
		// values just written.
		resetDefaults();
	}
	
	@Override
	public DynamicSource createRange() {
		// Only standard mode has a range source, so callers must handle null.
		if (!standardMode) {
			return null;
		}
		
		DynamicSource source = new DynamicSource();
		source.blockSize = this.params.height;
		// Half of blockSize: 512 gives 256.
		source.rowLength = source.blockSize / 2;

		source.flipEnabled = true;
		source.cropEnabled = true;
		source.halfResolution = false;
		
		return source;
	}
	
	@Override
	public CodecState createHeader() {
		CodecState state;
		// Both modes use mode 2. Only the channel count differs: 3 in standard, 2 otherwise.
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
	
	@Override
	public Analyzer createGeometry() {
		// Geometry exists only outside standard mode and uses the current frameSize and height,
		// 160 by 512 after the non-standard setup.
		if (standardMode) {
			return null;
		}
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			angles[i] = getAngle(i);
		}
		Analyzer coordinates = ViewUtils.createCoordinates(this.params.frameSize, this.params.height, 0.127f, 0.122173056f, angles);
		return coordinates;
	}
	
	@Override
	public FrameBuffer createBuffer() {
		// params aliases this.params, so the standard branch rewrites the profile's own settings,
		// not a copy. lookup, channelConfig and envelope are left untouched.
		ChannelConfig.ChannelParams params = this.params;
		if (standardMode) {
			params.startAngle = 0.0f;
			params.endAngle = 1.186824f;
			params.flipped = false;
			params.frameSize = 128;
			params.height = 512;
			
			int[] gains = params.gains;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = params.thresholds;
			thresholds[0] = 90;
			thresholds[1] = 120;
			thresholds[2] = 140;
			thresholds[3] = 160;

			params.bitrate = 40000000.0f;
			
			int[] bandWidths = params.steps;
			bandWidths[0] = 9;
			bandWidths[1] = 12;
			bandWidths[2] = 14;
			bandWidths[3] = 16;
		}

		// The width follows frameSize as it stands now: 128 after the standard branch, otherwise
		// the last value set, e.g. 160.
		return new FrameBuffer(params.frameSize, 32);
	}
	
	@Override
	public void applyMode(boolean standard) {
		this.standardMode = standard;
		
		if (!standard) {
			this.params.startAngle = 20.32f;
			this.params.endAngle = 20.32f;
			this.params.flipped = true;
			this.params.frameSize = 160;
			this.params.height = 512;
			
			int[] gains = this.params.gains;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = this.params.thresholds;
			thresholds[0] = 20;
			thresholds[1] = 40;
			thresholds[2] = 60;
			thresholds[3] = 100;
			
			int[] gamma = new int[256];
			for (int i = 0; i < 256; i++) {
				gamma[i] = 256 * GammaTables.table[(4 * 256) + i];
			}
			this.params.lookup = gamma;
			
			this.params.bitrate = 40000000.0f;
			
			int[] bandWidths = this.params.steps;
			bandWidths[0] = 2;
			bandWidths[1] = 4;
			bandWidths[2] = 6;
			bandWidths[3] = 10;
			
			this.channelConfig.type = 0;
			this.channelConfig.count = 2;
			
			float[][] table = this.channelConfig.primaryTable;
			table[0][0] = 6.0f;
			table[0][1] = 15.0f;
			table[1][0] = 9.0f;
			table[1][1] = 20.0f;
			table[2][0] = 12.0f;
			table[2][1] = 25.0f;
			table[3][0] = 15.0f;
			table[3][1] = 30.0f;
			
			table = this.channelConfig.secondaryTable;
			table[0][0] = 4.0f;
			table[0][1] = 9.0f;
			table[1][0] = 9.0f;
			table[1][1] = 15.0f;
			table[2][0] = 9.0f;
			table[2][1] = 20.0f;
			table[3][0] = 12.0f;
			table[3][1] = 25.0f;
			
			this.channelConfig.scaleA = 7.5f;
			this.channelConfig.scaleB = 10.0f;
			
			EnvelopeConfig envelope = this.envelope;
			envelope.stages = 4;
			float[] levels = envelope.levelsDb;
			levels[0] = 6.0f;
			levels[1] = 12.0f;
			levels[2] = 20.0f;
			levels[3] = 25.0f;
			envelope.holdTime = 10;
			envelope.releaseTime = 16;
			envelope.blockSize = this.params.height / 2;
			envelope.order = 4;
			
			int[] freqs = envelope.frequencies;
			freqs[0] = 1250;
			freqs[1] = 2000;
			freqs[2] = 3200;
			freqs[3] = 4000;
			envelope.ratio = 6.6666665f;
			envelope.knee = 16;
			envelope.mode = 5;

			int[] offsets = envelope.offsets;
			offsets[0] = 0;
			offsets[1] = 7;
			offsets[2] = 12;
			offsets[3] = -7;
			offsets[4] = 12;
			envelope.enabled = true;
			
			envelope.stageCount = 4;
			int[] stageLevels = envelope.stageLevels;
			stageLevels[0] = 6;
			stageLevels[1] = 12;
			stageLevels[2] = 20;
			stageLevels[3] = 25;
			envelope.bandCount = 4;
			freqs = envelope.bands;
			freqs[0] = 1250;
			freqs[1] = 2000;
			freqs[2] = 3200;
			freqs[3] = 4000;
			envelope.bandSize = 8;
			envelope.bandRatio = 6.6666665f;
			envelope.bandMode = 5;
			offsets = envelope.bandOffsets;
			offsets[0] = 0;
			offsets[1] = 12;
			offsets[2] = 7;
			offsets[3] = -7;
			offsets[4] = -12;
			envelope.channelCount = 3;
			int[] channelLevels = envelope.channelLevels;
			channelLevels[0] = 255;
			channelLevels[1] = 128;
			channelLevels[2] = 64;
			
			envelope.active = true;
		} else {
			this.params.startAngle = 0.0f;
			this.params.endAngle = 1.3962634f;
			this.params.flipped = false;
			this.params.frameSize = 128;
			this.params.height = 512;
			
			int[] gains = this.params.gains;
			gains[0] = 512;
			gains[1] = 512;
			gains[2] = 512;
			gains[3] = 512;
			
			int[] thresholds = this.params.thresholds;
			thresholds[0] = 90;
			thresholds[1] = 120;
			thresholds[2] = 140;
			thresholds[3] = 160;
			
			int[] gamma = new int[256];
			for (int i = 0; i < 256; i++) {
				gamma[i] = 256 * GammaTables.table[(4 * 256) + i];
			}
			this.params.lookup = gamma;
			
			this.params.bitrate = 4.0E7f;
			
			int[] bandWidths = this.params.steps;
			bandWidths[0] = 9;
			bandWidths[1] = 12;
			bandWidths[2] = 14;
			bandWidths[3] = 16;
			
			this.channelConfig.type = 0;
			// With one channel, only column 0 of each table is written. Column 1 keeps whatever
			// the non-standard set left there.
			this.channelConfig.count = 1;
			
			float[][] table = this.channelConfig.primaryTable;
			table[0][0] = 50.0f;
			table[1][0] = 50.0f;
			table[2][0] = 80.0f;
			table[3][0] = 80.0f;
			
			table = this.channelConfig.secondaryTable;
			table[0][0] = 50.0f;
			table[1][0] = 50.0f;
			table[2][0] = 80.0f;
			table[3][0] = 80.0f;
			this.channelConfig.shiftCount = 3;
			
			int[] offsets = this.channelConfig.offsets;
			offsets[0] = 0;
			offsets[1] = -7;
			offsets[2] = 7;

			this.channelConfig.scaleA = 3.2f;
			this.channelConfig.scaleB = 5.0f;
			
			EnvelopeConfig envelope = this.envelope;
			envelope.stages = 4;
			float[] levels = envelope.levelsDb;
			levels[0] = 50.0f;
			levels[1] = 50.0f;
			levels[2] = 80.0f;
			levels[3] = 80.0f;
			envelope.holdTime = 20;
			envelope.releaseTime = 16;
			// Integer arithmetic: 2 * 512 = 1024, and 1024 / 5 = 204 with the fraction dropped.
			envelope.blockSize = 2 * this.params.height / 5;
			envelope.minGain = 16;
			envelope.maxGain = 64;
			envelope.order = 4;
			
			int[] freqs = envelope.frequencies;
			freqs[0] = 2500;
			freqs[1] = 3200;
			freqs[2] = 4000;
			freqs[3] = 5000;
			envelope.ratio = 2.5f;
			envelope.knee = 16;
			envelope.mode = 1;
			
			// Only the first offset is reset. Entries 1 to 4 keep their earlier values, and the
			// same holds for bandOffsets below.
			envelope.offsets[0] = 0;
			envelope.enabled = false;
			
			envelope.stageCount = 4;
			int[] stageLevels = envelope.stageLevels;
			stageLevels[0] = 50;
			stageLevels[1] = 50;
			stageLevels[2] = 80;
			stageLevels[3] = 80;
			envelope.bandCount = 4;
			freqs = envelope.bands;
			freqs[0] = 2000;
			freqs[1] = 2500;
			freqs[2] = 3200;
			freqs[3] = 4000;
			envelope.bandSize = 8;
			envelope.bandRatio = 2.5f;
			envelope.bandMode = 1;
			envelope.bandOffsets[0] = 0;
			envelope.channelCount = 3;
			int[] channelLevels = envelope.channelLevels;
			channelLevels[0] = 255;
			channelLevels[1] = 128;
			channelLevels[2] = 64;
			
			envelope.active = false;
		}
		
		resetDefaults();
	}
	
	@Override
	public CameraSessionBase createSession() {
		// Throws ClassCastException if the superclass session is not a Session2.
		Session2 other = (Session2) super.createSession();
		
		// A fresh CodecState, not the one createHeader builds for the current mode.
		other.codecState = new CodecState();
		
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			angles[i] = getAngle(i);
		}
		// Same constants as createGeometry, but built in every mode, including standard, where
		// createGeometry returns null.
		other.analyzer = ViewUtils.createCoordinates(this.params.frameSize, this.params.height, 0.127f, 0.122173056f, angles);
		
		return other;
	}

	/**
	 * Called at the end of the constructor and of applyMode, so timeout 40 and streaming are
	 * reapplied after every setup.
	 */
	@Override
	public void resetDefaults() {
		super.resetDefaults();
		setTimeout(40);
		setStreaming(true);
		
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
	public int getModeIndex() {
		// 0 for standard mode, 1 otherwise.
		return standardMode ? 0 : 1;
	}

	@Override
	public ModelBase duplicate() {
		// A name without the prefix skips the constructor setup, but applyMode below still writes
		// a full parameter set.
		Kx1cProfile clone = new Kx1cProfile(this.name);
		clone.applyMode(this.standardMode);
		return clone;
	}
}
