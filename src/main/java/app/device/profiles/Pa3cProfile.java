package app.device.profiles;

/**
 * Profile for names starting with "PA-3C ". It has a normal and a high-rate parameter set, and
 * configure switches between them.
 */
public class Pa3cProfile extends ExtendedProfile {
	public Pa3cProfile(String s) {
		super(s);
		// The prefix includes the trailing space. Any other name keeps the base-class defaults and
		// never gets a code or a layout.
		if (s.startsWith("PA-3C ")) {
			setCode("PAC");
			params.offset = 0;
			params.fovRad = 1.3962634f;
			params.flip = false;
			params.sampleCount = 128;
			params.fftSize = 512;
			params.gains[0] = 512;
			params.gains[1] = 512;
			params.gains[2] = 512;
			params.gains[3] = 512;
			params.thresholds[0] = 90;
			params.thresholds[1] = 160;
			params.thresholds[2] = 200;
			params.thresholds[3] = 240;
			// The table is entries 1024..1279 of GammaTables.LOOKUP (block 4 of 256), each
			// multiplied by 256.
			params.table = new int[256];
			for (int i = 0; i < 256; i++) {
				params.table[i] = GammaTables.LOOKUP[256 * 4 + i] * 256;
			}
			params.maxValue = 40e6f;
			params.steps[0] = 9;
			params.steps[1] = 16;
			params.steps[2] = 20;
			params.steps[3] = 24;
			channelConfig.modeA = 1;
			channelConfig.modeB = 1;
			channelConfig.levelsA[0][0] = 40;
			channelConfig.levelsA[1][0] = 60;
			channelConfig.levelsA[2][0] = 80;
			channelConfig.levelsA[3][0] = 100;
			channelConfig.levelsB[0][0] = 40;
			channelConfig.levelsB[1][0] = 60;
			channelConfig.levelsB[2][0] = 80;
			channelConfig.levelsB[3][0] = 100;
			channelConfig.count = 1;
			channelConfig.order[0] = 0;
			channelConfig.scaleA = 2.2f;
			channelConfig.scaleB = 3.6f;
			envelope.stages = 4;
			envelope.levels[0] = 40f;
			envelope.levels[1] = 60f;
			envelope.levels[2] = 80f;
			envelope.levels[3] = 100f;
			envelope.holdTime = 10;
			envelope.decayRate = 16;
			// Integer division, so this is 512 / 3 = 170. It must come after fftSize is set.
			envelope.blockSize = params.fftSize / 3;
			envelope.lookahead = 16;
			envelope.maxGain = 54;
			envelope.bandCount = 4;
			envelope.bandEdges[0] = 1000;
			envelope.bandEdges[1] = 1250;
			envelope.bandEdges[2] = 1600;
			envelope.bandEdges[3] = 2000;
			envelope.ratio = 2.5f;
			envelope.knee = 16;
			envelope.mode = 1;
			envelope.modeOffsets[0] = 0;
			envelope.enabled = true;
			envelope.orderCount = 4;
			envelope.orderValues[0] = 40;
			envelope.orderValues[1] = 60;
			envelope.orderValues[2] = 80;
			envelope.orderValues[3] = 100;
			envelope.rowCount = 4;
			envelope.rowEdges[0] = 1600;
			envelope.rowEdges[1] = 2500;
			envelope.rowEdges[2] = 3200;
			envelope.rowEdges[3] = 4000;
			envelope.tapCount = 8;
			envelope.slope = 2.5f;
			envelope.phase = 1;
			envelope.phaseOffsets[0] = 0;
			envelope.spacing = 3;
			envelope.weights[0] = 255;
			envelope.weights[1] = 128;
			envelope.weights[2] = 64;
			envelope.invert = true;
			synchronized (this) {}
			// This must run last, because the label defaults read sampleCount and maxGain.
			layoutWidgets();
		}
	}

	/**
	 * Leaves every parameter at the base defaults, with no code set.
	 */
	public Pa3cProfile() {}

	@Override
	public void layoutWidgets() {
		super.layoutWidgets();
		setTextSize(40);
		setVisible(true);
		SettingsStore settings = SettingsStore.getInstance(null);
		// With stored values missing, the defaults are 64 - 27 - 1 = 36 and 64 + 27 - 1 = 90 in
		// normal mode (maxGain 54), and 39 and 87 in high-rate mode (maxGain 48).
		labelA = settings.getInt(getLabelA(), params.sampleCount / 2 - envelope.maxGain / 2 - 1);
		labelB = settings.getInt(getLabelB(), params.sampleCount / 2 + envelope.maxGain / 2 - 1);
		labelC = settings.getInt(getLabelC(), params.sampleCount / 2);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public int getMode() {
		// Mode 0 is high rate and mode 1 is normal. createState copies this into streamMode.
		return highRate ? 0 : 1;
	}

	/**
	 * The owner must be a Pa3cProfile or the cast throws ClassCastException. Indices 4..7 are
	 * overridden only in high-rate mode; every other case comes from limitAt.
	 */
	public static class LimitSettings extends LimitBase {
		@Override
		public int getLimit() {
			Pa3cProfile profile = (Pa3cProfile) owner;
			int index = getIndex();
			// high-rate mode extends the upper limit steps
			if (profile.highRate) {
				if (index == 4) {
					return 6000;
				} else if (index == 5) {
					return 8000;
				} else if (index == 6) {
					return 10000;
				} else if (index == 7) {
					return 20000;
				}
			}
			return profile.limitAt(index);
		}
	}

	@Override
	public Analyzer createCodec() {
		return null;
	}

	@Override
	public CodecState createConfig() {
		// High rate uses three channels, frame length 1 and setEnabled(true, 48). Normal uses two
		// channels and leaves the other fields at their CodecState defaults.
		if (highRate) {
			CodecState settings = new CodecState();
			settings.mode = 2;
			settings.channelCount = 3;
			settings.frameLength = 1;
			settings.setEnabled(true, 48);
			return settings;
		} else {
			CodecState settings = new CodecState();
			settings.mode = 2;
			settings.channelCount = 2;
			return settings;
		}
	}

	@Override
	public void configure(boolean enabled) {
		highRate = enabled;
		if (!highRate) {
			params.offset = 0;
			params.fovRad = 1.3962634f;
			params.flip = false;
			params.sampleCount = 128;
			params.fftSize = 512;
			params.gains[0] = 512;
			params.gains[1] = 512;
			params.gains[2] = 512;
			params.gains[3] = 512;
			params.thresholds[0] = 90;
			params.thresholds[1] = 160;
			params.thresholds[2] = 200;
			params.thresholds[3] = 240;
			params.table = new int[256];
			for (int i = 0; i < 256; i++) {
				params.table[i] = GammaTables.LOOKUP[256 * 4 + i] * 256;
			}
			params.maxValue = 40e6f;
			params.steps[0] = 9;
			params.steps[1] = 16;
			params.steps[2] = 20;
			params.steps[3] = 24;
			channelConfig.modeA = 1;
			channelConfig.modeB = 1;
			channelConfig.levelsA[0][0] = 40;
			channelConfig.levelsA[1][0] = 60;
			channelConfig.levelsA[2][0] = 80;
			channelConfig.levelsA[3][0] = 100;
			channelConfig.levelsB[0][0] = 40;
			channelConfig.levelsB[1][0] = 60;
			channelConfig.levelsB[2][0] = 80;
			channelConfig.levelsB[3][0] = 100;
			channelConfig.count = 1;
			channelConfig.order[0] = 0;
			channelConfig.scaleA = 2.2f;
			channelConfig.scaleB = 3.6f;
			envelope.stages = 4;
			envelope.levels[0] = 40f;
			envelope.levels[1] = 60f;
			envelope.levels[2] = 80f;
			envelope.levels[3] = 100f;
			envelope.holdTime = 10;
			envelope.decayRate = 16;
			// 512 / 3 = 170, as in the constructor.
			envelope.blockSize = params.fftSize / 3;
			envelope.lookahead = 16;
			envelope.maxGain = 54;
			envelope.bandCount = 4;
			envelope.bandEdges[0] = 1000;
			envelope.bandEdges[1] = 1250;
			envelope.bandEdges[2] = 1600;
			envelope.bandEdges[3] = 2000;
			envelope.ratio = 2.5f;
			envelope.knee = 16;
			envelope.mode = 1;
			envelope.modeOffsets[0] = 0;
			envelope.enabled = true;
			envelope.orderCount = 4;
			envelope.orderValues[0] = 40;
			envelope.orderValues[1] = 60;
			envelope.orderValues[2] = 80;
			envelope.orderValues[3] = 100;
			envelope.rowCount = 4;
			envelope.rowEdges[0] = 1600;
			envelope.rowEdges[1] = 2500;
			envelope.rowEdges[2] = 3200;
			envelope.rowEdges[3] = 4000;
			envelope.tapCount = 8;
			envelope.slope = 2.5f;
			envelope.phase = 1;
			envelope.phaseOffsets[0] = 0;
			envelope.spacing = 3;
			envelope.weights[0] = 255;
			envelope.weights[1] = 128;
			envelope.weights[2] = 64;
		} else {
			// High rate differs from normal in thresholds (90/130/160/200), steps, holdTime 20,
			// blockSize, maxGain 48, doubled bandEdges and eight rowEdges.
			params.offset = 0;
			params.fovRad = 1.3962634f;
			params.flip = false;
			params.sampleCount = 128;
			params.fftSize = 512;
			params.gains[0] = 512;
			params.gains[1] = 512;
			params.gains[2] = 512;
			params.gains[3] = 512;
			params.thresholds[0] = 90;
			params.thresholds[1] = 130;
			params.thresholds[2] = 160;
			params.thresholds[3] = 200;
			params.table = new int[256];
			for (int i = 0; i < 256; i++) {
				params.table[i] = GammaTables.LOOKUP[256 * 4 + i] * 256;
			}
			params.maxValue = 40e6f;
			params.steps[0] = 9;
			params.steps[1] = 13;
			params.steps[2] = 16;
			params.steps[3] = 20;
			channelConfig.modeA = 1;
			channelConfig.modeB = 1;
			channelConfig.levelsA[0][0] = 40;
			channelConfig.levelsA[1][0] = 60;
			channelConfig.levelsA[2][0] = 80;
			channelConfig.levelsA[3][0] = 100;
			channelConfig.levelsB[0][0] = 40;
			channelConfig.levelsB[1][0] = 60;
			channelConfig.levelsB[2][0] = 80;
			channelConfig.levelsB[3][0] = 100;
			channelConfig.count = 1;
			channelConfig.order[0] = 0;
			channelConfig.scaleA = 2.2f;
			channelConfig.scaleB = 3.6f;
			envelope.stages = 4;
			envelope.levels[0] = 40f;
			envelope.levels[1] = 60f;
			envelope.levels[2] = 80f;
			envelope.levels[3] = 100f;
			envelope.holdTime = 20;
			envelope.decayRate = 16;
			// 512 * 2 / 5 = 1024 / 5 = 204 after integer division.
			envelope.blockSize = params.fftSize * 2 / 5;
			envelope.lookahead = 16;
			envelope.maxGain = 48;
			envelope.bandCount = 4;
			envelope.bandEdges[0] = 2000;
			envelope.bandEdges[1] = 2500;
			envelope.bandEdges[2] = 3200;
			envelope.bandEdges[3] = 4000;
			envelope.ratio = 2.5f;
			envelope.knee = 16;
			envelope.mode = 1;
			envelope.modeOffsets[0] = 0;
			envelope.enabled = true;
			envelope.orderCount = 4;
			envelope.orderValues[0] = 40;
			envelope.orderValues[1] = 60;
			envelope.orderValues[2] = 80;
			envelope.orderValues[3] = 100;
			// Eight rows are written here, so rowEdges must hold at least 8 entries.
			envelope.rowCount = 8;
			envelope.rowEdges[0] = 2000;
			envelope.rowEdges[1] = 2500;
			envelope.rowEdges[2] = 3200;
			envelope.rowEdges[3] = 4000;
			envelope.rowEdges[4] = 6000;
			envelope.rowEdges[5] = 8000;
			envelope.rowEdges[6] = 2500;
			envelope.rowEdges[7] = 4000;
			envelope.tapCount = 8;
			envelope.slope = 2.5f;
			envelope.phase = 1;
			envelope.phaseOffsets[0] = 0;
			envelope.spacing = 3;
			envelope.weights[0] = 255;
			envelope.weights[1] = 128;
			envelope.weights[2] = 64;
		}
		// Both modes set this and rerun layoutWidgets, so the label defaults follow the new
		// maxGain.
		envelope.invert = true;
		layoutWidgets();
	}

	@Override
	public CameraSessionBase createState() {
		// The owner is set to this so that getLimit can cast back. The codec config and streamMode
		// reflect highRate at the time of the call.
		LimitSettings limit = new LimitSettings();
		limit.meterConfig = createMeterConfig();
		limit.extraData = null;
		limit.codecState = createConfig();
		limit.source = new DynamicSource();
		limit.owner = this;
		limit.streamMode = getMode();
		return limit;
	}

	@Override
	public ModelBase copy() {
		// The constructor applies the normal set, then configure reapplies the source's highRate,
		// so the copy matches its current mode.
		Pa3cProfile profile = new Pa3cProfile(name);
		profile.configure(highRate);
		return profile;
	}
}
