package app.device.profiles;

/**
 * The constructor and applyMode(false) write the non-standard set, and applyMode(true) writes the
 * standard set. Neither mode offers a range source.
 */
public class Ss5hsProfile extends ExtendedProfile {

	public Ss5hsProfile(String modelName) {
		super(modelName);
		
		// Names without the "SS-5HS " prefix keep only the superclass setup and skip
		// resetDefaults. A null name throws NullPointerException at startsWith.
		if (!modelName.startsWith("SS-5HS ")) {
			return;
		}
		
		setCode("WAP");
		this.params.startAngle = 60.0f;
		this.params.endAngle = (float) (Math.PI / 3.0d);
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
		thresholds[1] = 160;
		thresholds[2] = 220;
		thresholds[3] = 305;
		
		int[] gamma = new int[256];
		for (int i = 0; i < 256; i++) {
			// Indices 1024 to 1279 of GammaTables.table, each multiplied by 256, so the table
			// needs at least 1280 entries.
			gamma[i] = 256 * GammaTables.table[(4 * 256) + i];
		}
		this.params.lookup = gamma;
		
		this.params.bitrate = 40000000.0f;
		
		int[] bandWidths = this.params.steps;
		bandWidths[0] = 9;
		bandWidths[1] = 16;
		bandWidths[2] = 22;
		bandWidths[3] = 31;
		
		this.channelConfig.type = 1;
		// With one channel, only column 0 of each table is written. Column 1 keeps its earlier
		// contents.
		this.channelConfig.count = 1;
		
		float[][] table = this.channelConfig.primaryTable;
		table[0][0] = 40.0f;
		table[1][0] = 60.0f;
		table[2][0] = 80.0f;
		table[3][0] = 100.0f;
		
		table = this.channelConfig.secondaryTable;
		table[0][0] = 40.0f;
		table[1][0] = 60.0f;
		table[2][0] = 80.0f;
		table[3][0] = 100.0f;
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
		levels[0] = 40.0f;
		levels[1] = 60.0f;
		levels[2] = 80.0f;
		levels[3] = 100.0f;
		envelope.holdTime = 20;
		envelope.releaseTime = 16;
		// Integer arithmetic: 2 * 512 / 5 = 204.
		envelope.blockSize = 2 * this.params.height / 5;
		envelope.minGain = 16;
		envelope.maxGain = 64;
		envelope.order = 4;
		
		int[] freqs = envelope.frequencies;
		freqs[0] = 1250;
		freqs[1] = 1600;
		freqs[2] = 2000;
		freqs[3] = 2500;
		envelope.ratio = 2.5f;
		envelope.knee = 16;
		envelope.mode = 1;
		
		// Only offsets[0] is set; the other entries keep their earlier values.
		envelope.offsets[0] = 0;
		envelope.enabled = false;
		
		envelope.stageCount = 4;
		int[] stageLevels = envelope.stageLevels;
		stageLevels[0] = 40;
		stageLevels[1] = 60;
		stageLevels[2] = 80;
		stageLevels[3] = 100;
		envelope.bandCount = 4;
		freqs = envelope.bands;
		freqs[0] = 1250;
		freqs[1] = 1600;
		freqs[2] = 2000;
		freqs[3] = 2500;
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
		// Entering and leaving the monitor makes the writes above visible to any thread that later
		// synchronizes on this profile.
		synchronized (this) {}
		
		// Runs this class's override: timeout 40, streaming off.
		resetDefaults();
	}

	@Override
	public CodecState createHeader() {
		CodecState result;
		// Standard mode adds a third channel, frameLength 1 and setEnabled(true, 24). The other
		// mode sets only mode and channel count.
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

	@Override
	public Analyzer createGeometry() {
		// Returns null in standard mode. 60 and PI / 3 are passed as literals equal to the
		// non-standard startAngle and endAngle, so editing those params does not move this
		// geometry.
		if (standardMode) {
			return null;
		}
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			angles[i] = getAngle(i);
		}
		Analyzer coordinates;
		coordinates = new Analyzer();
		coordinates.configure(this.params.frameSize, this.params.height, 60f, Math.PI / 3.0d, 0.12217304763960307, angles);
		return coordinates;
	}

	@Override
	public void applyMode(boolean standard) {
		this.standardMode = standard;
		
		// Declared outside the branches so that envelope.active can be set once after either of
		// them.
		EnvelopeConfig envelope;
		
		if (!standard) {
			this.params.startAngle = 60.0f;
			this.params.endAngle = (float) (Math.PI / 3.0d);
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
			thresholds[1] = 160;
			thresholds[2] = 220;
			thresholds[3] = 305;
			
			int[] gamma = new int[256];
			for (int i = 0; i < 256; i++) {
				gamma[i] = 256 * GammaTables.table[(4 * 256) + i];
			}
			this.params.lookup = gamma;
			
			this.params.bitrate = 40000000.0f;
			
			int[] bandWidths = this.params.steps;
			bandWidths[0] = 9;
			bandWidths[1] = 16;
			bandWidths[2] = 22;
			bandWidths[3] = 31;
			
			this.channelConfig.type = 1;
			this.channelConfig.count = 1;
			
			float[][] table = this.channelConfig.primaryTable;
			table[0][0] = 40.0f;
			table[1][0] = 60.0f;
			table[2][0] = 80.0f;
			table[3][0] = 100.0f;
			
			table = this.channelConfig.secondaryTable;
			table[0][0] = 40.0f;
			table[1][0] = 60.0f;
			table[2][0] = 80.0f;
			table[3][0] = 100.0f;
			this.channelConfig.shiftCount = 3;
			
			int[] offsets = this.channelConfig.offsets;
			offsets[0] = 0;
			offsets[1] = -7;
			offsets[2] = 7;

			this.channelConfig.scaleA = 3.2f;
			this.channelConfig.scaleB = 5.0f;
			
			envelope = this.envelope;
			envelope.stages = 4;
			float[] levels = envelope.levelsDb;
			levels[0] = 40.0f;
			levels[1] = 60.0f;
			levels[2] = 80.0f;
			levels[3] = 100.0f;
			envelope.holdTime = 20;
			envelope.releaseTime = 16;
			envelope.blockSize = 2 * this.params.height / 5;
			envelope.minGain = 16;
			envelope.maxGain = 64;
			envelope.order = 4;
			
			int[] freqs = envelope.frequencies;
			freqs[0] = 1250;
			freqs[1] = 1600;
			freqs[2] = 2000;
			freqs[3] = 2500;
			envelope.ratio = 2.5f;
			envelope.knee = 16;
			envelope.mode = 1;
			
			envelope.offsets[0] = 0;
			envelope.enabled = false;
			
			envelope.stageCount = 4;
			int[] stageLevels = envelope.stageLevels;
			stageLevels[0] = 40;
			stageLevels[1] = 60;
			stageLevels[2] = 80;
			stageLevels[3] = 100;
			envelope.bandCount = 4;
			freqs = envelope.bands;
			freqs[0] = 1250;
			freqs[1] = 1600;
			freqs[2] = 2000;
			freqs[3] = 2500;
			envelope.bandSize = 8;
			envelope.bandRatio = 2.5f;
			envelope.bandMode = 1;
			envelope.bandOffsets[0] = 0;
			envelope.channelCount = 3;
			int[] channelLevels = envelope.channelLevels;
			channelLevels[0] = 255;
			channelLevels[1] = 128;
			channelLevels[2] = 64;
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
			
			this.channelConfig.type = 1;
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
			
			envelope = this.envelope;
			envelope.stages = 4;
			float[] levels = envelope.levelsDb;
			levels[0] = 50.0f;
			levels[1] = 50.0f;
			levels[2] = 80.0f;
			levels[3] = 80.0f;
			envelope.holdTime = 20;
			envelope.releaseTime = 16;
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
		}

		// The envelope ends inactive in both modes.
		envelope.active = false;
		// Reapplies timeout 40 and streaming off after every mode switch.
		resetDefaults();
	}

	@Override
	public void resetDefaults() {
		super.resetDefaults();
		setTimeout(40);
		setStreaming(false);
	}

	@Override
	public DynamicSource createRange() {
		// Returns null in every mode.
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
	public int getModeIndex() {
		// 0 for standard mode, 1 otherwise.
		return standardMode ? 0 : 1;
	}

	@Override
	public ModelBase duplicate() {
		// The constructor runs first, then applyMode writes the source's full mode set, even if
		// the constructor skipped setup.
		Ss5hsProfile clone = new Ss5hsProfile(this.name);
		clone.applyMode(this.standardMode);
		return clone;
	}

}
