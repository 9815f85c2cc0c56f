package app.device.profiles;

/**
 * Preset that forwards to one of three variants, chosen by level and lock. Its params, filter and
 * envelope mirror the chosen variant.
 */
public class UxDevice extends DelegatingPreset {
	/**
	 * All three stay null when the model name does not start with "UX-5C ".
	 */
	public UxPaoOffVariant offVariant = null;
	public UxPaoOnVariant onVariant = null;
	public UxBVariant bVariant = null;
	
	/**
	 * Initialize all preset variants.
	 * @param modelName the current model name
	 */
	public UxDevice (String modelName) {
		super(modelName);
		// On a mismatch no variant is built and setLevel is not called, so delegate keeps whatever
		// the base set.
		if (!modelName.startsWith("UX-5C ")) return;

		setCode("UXC");

		offVariant = new UxPaoOffVariant(modelName);
		onVariant = new UxPaoOnVariant(modelName);
		bVariant = new UxBVariant(modelName);
		
		// Starts on the off variant and takes its params, filter and envelope.
		setLevel(0, false);
	}

	@Override
	public void setLevel (int atLevel, boolean atLocked) {
		level = atLevel;
		levelLocked = atLocked;
		// Level 0 picks the off variant when unlocked and the on variant when locked. Any nonzero
		// level picks the B variant and ignores the lock.
		delegate = atLevel == 0 ? (!atLocked ? offVariant : onVariant) : bVariant;
		// When the delegate is null, params, filter and envelope keep the previously selected
		// variant's objects, while level and lock are still updated.
		if (delegate != null) {
			// These are reference assignments, so the objects are shared with the variant. A
			// change made through either side is seen by both.
			params = delegate.params;
			filter = delegate.filter;
			envelope = delegate.envelope;
		}
	}

	@Override
	public int maxLevel (int channel, boolean rendering) {
		// Requires a selected delegate. With none, this throws NullPointerException; getName and
		// createSession have the same rule.
		return delegate.maxLevel(channel, rendering);
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public CameraSessionBase createSession() {
		// The delegate's session must be a CameraSession, or the cast throws. Only the fields
		// copied below carry over to the new sensor.
		CameraSession s = (CameraSession)delegate.createSession();
		AutoModeSensor session = new AutoModeSensor();
		session.mode = s.mode;
		session.baseline = s.baseline;
		session.offset = s.offset;
		session.limit = s.limit;
		session.config = s.getConfig();
		// The owner is this wrapper, not the variant that built the session.
		session.owner = this;
		// All three variants use 128 columns, so the frame size is 64.
		session.setFrameSize(delegate.params.columns / 2);
		return session;
	}

	@Override
	public ProfileBase copy () {
		// A fresh constructor rebuilds all three variants and starts at level 0, unlocked.
		// setLevel then restores this instance's level and lock.
		UxDevice device = new UxDevice(modelName);
		device.setLevel(level, levelLocked);
		return device;
	}

	/**
	 * Variant selected at level 0 when unlocked.
	 */
	public static class UxPaoOffVariant  extends BaseProfile2 {

		public UxPaoOffVariant (String modelName) {
			super(modelName);
			if (!modelName.startsWith("UX-5C ")) return;

			setCode("UXC");

			params.gainScale = 45;
			params.angle = 0.85346603f;
			params.inverted = false;
			params.columns = 128;
			params.rows = 512;
			params.weights[0] = 512;
			params.weights[1] = 512;
			params.weights[2] = 512;
			params.weights[3] = 512;

			params.bounds[0] = 90;
			params.bounds[1] = 160;
			params.bounds[2] = 220;
			params.bounds[3] = 305;

			// Fifth gamma table, scaled by 256.
			int[] lookup = new int[256];
			for (int i = 0; i < 256; i++) {
				lookup[i] = 256 * Tables.gamma[256 * 4 + i];
			}
			params.lookup = lookup;

			params.maxValue = 4E7f;

			params.limits[0] = 9;
			params.limits[1] = 16;
			params.limits[2] = 22;
			params.limits[3] = 31;

			filter.channelCount = 1;
			filter.sampleCount = 1;
			filter.primaryTable[0][0] = 30;
			filter.primaryTable[1][0] = 50;
			filter.primaryTable[2][0] = 70;
			filter.primaryTable[3][0] = 100;
			filter.secondaryTable[0][0] = 40;
			filter.secondaryTable[1][0] = 60;
			filter.secondaryTable[2][0] = 80;
			filter.secondaryTable[3][0] = 100;
			filter.shape = 0;
			filter.offsets[0] = 0;
			filter.minLevel = 3.2f;
			filter.maxLevel = 5.0f;

			envelope.stageCount = 4;
			envelope.levelValues[0] = 30;
			envelope.levelValues[1] = 50;
			envelope.levelValues[2] = 70;
			envelope.levelValues[3] = 100;

			envelope.attackTime = 20;
			envelope.decayTime = 16;
			
			// 512 * 2 / 5 = 1024 / 5, truncated to 204.
			envelope.bufferSize = (params.rows * 2 / 5);
			
			envelope.holdTime = 16;
			envelope.releaseTime = 64;
			envelope.pointCount = 4;
			envelope.frequencies[0] = 1250;
			envelope.frequencies[1] = 1600;
			envelope.frequencies[2] = 2500;
			envelope.frequencies[3] = 3200;
			// 6250 / 2500 = 2.5.
			envelope.ratio = 6250f / 2500f;
			
			envelope.windowSize = 16;
			envelope.sweepCount = 1;
			envelope.offsets[0] = 0;

			envelope.enabled = false;
			envelope.order = 4;
			envelope.thresholds[0] = 30;
			envelope.thresholds[1] = 50;
			envelope.thresholds[2] = 80;
			envelope.thresholds[3] = 100;

			envelope.gridSize = 4;
			envelope.timings[0] = 1250;
			envelope.timings[1] = 1600;
			envelope.timings[2] = 2000;
			envelope.timings[3] = 2500;
			envelope.stepCount = 8;
			envelope.stepRatio = 6250f / 2500f;
			envelope.repeatCount = 1;
			envelope.phaseOffsets[0] = 0;

			envelope.channelCount = 3;
			envelope.gains[0] = 0xff;
			envelope.gains[1] = 0x80;
			envelope.gains[2] = 0x40;

			envelope.reversed = false;

			// Acquire and release the monitor before initialising.
			synchronized (this) {}
			super.init();
			setDelay(40);
			setDynamic(false);
		    
		}

		@Override
		public boolean isSwitchable() {
			return false;
		}

		@Override
		public CodecState createCodec () {
			CodecState options = new CodecState();
			options.mode = 2;
			options.channelCount = 2;
		    return options;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public Coordinates createCurve () {
			float[] angles = new float[4];
			for (int i = 0; i < 4; i++) {
				angles[i] = getAngle(i);
			}
			Coordinates coordinates = new Coordinates();
			coordinates.setup(params.columns, params.rows, 45.0, 0.8709192967451703, 0.12217304763960307, angles);
		    return coordinates;
		}

		@Override
		public int maxLevel (int channel, boolean rendering) {
			if (channel == 0 || channel == 1) {
				// Channels 0 and 1 get 88 whether rendering or not. All other channels get 151.
				return 88;
			}
			return 151;
		}

		@Override
		public ScanBuffer createBuffer () {
			return super.createBuffer();
		}

		@Override
		public ScanlineTransform createOptions () {
			// This variant has no scanline transform, so callers receive null.
			return null;
		}

		@Override
		public int getStreamCount() {
			return 1;
		}

		@Override
		public String getName() {
			return "UX-5CA_PAOFF";
		}
	}

	/**
	 * Variant selected at level 0 when locked.
	 */
	public static class UxPaoOnVariant extends BaseProfile2 {
		
		public UxPaoOnVariant (String modelName) {
			super(modelName);

			if (!modelName.startsWith("UX-5C ")) return;

			setCode("UXC");

			params.gainScale = 0;
			params.angle = 0.83775806f;
			params.inverted = false;
			params.columns = 128;
			params.rows = 512;
			params.weights[0] = 512;
			params.weights[1] = 512;
			params.weights[2] = 512;
			params.weights[3] = 512;
			
			params.bounds[0] = 90;
			params.bounds[1] = 120;
			params.bounds[2] = 140;
			params.bounds[3] = 160;

			// Fifth gamma table, scaled by 256.
			int[] lookup = new int[256];
			for (int i = 0; i < 256; i++) {
				lookup[i] = 256 * Tables.gamma[256 * 4 + i];
			}
			params.lookup = lookup;

			params.maxValue = 4E7f;
			
			params.limits[0] = 9;
			params.limits[1] = 12;
			params.limits[2] = 14;
			params.limits[3] = 16;

			filter.sampleCount = 1;
			filter.channelCount = 1;
			filter.primaryTable[0][0] = 50;
			filter.primaryTable[1][0] = 50;
			filter.primaryTable[2][0] = 80;
			filter.primaryTable[3][0] = 80;
			filter.secondaryTable[0][0] = 50;
			filter.secondaryTable[1][0] = 50;
			filter.secondaryTable[2][0] = 80;
			filter.secondaryTable[3][0] = 80;
			filter.shape = 0;
			filter.offsets[0] = 0;
			filter.minLevel = 2.5f;
			filter.maxLevel = 5.0f;
			
			envelope.stageCount = 4;
			envelope.levelValues[0] = 50;
			envelope.levelValues[1] = 50;
			envelope.levelValues[2] = 80;
			envelope.levelValues[3] = 80;

			envelope.attackTime = 20;
			envelope.decayTime = 16;
			
			// 512 * 2 / 5 is truncated to 204.
			envelope.bufferSize = (params.rows * 2 / 5);
			
			envelope.holdTime = 16;
			envelope.releaseTime = 64;
			envelope.pointCount = 4;
			envelope.frequencies[0] = 2500;
			envelope.frequencies[1] = 3200;
			envelope.frequencies[2] = 4000;
			envelope.frequencies[3] = 5000;
			envelope.ratio = 6250f / 2500f;
			
			envelope.windowSize = 16;
			envelope.sweepCount = 1;
			envelope.offsets[0] = 0;

			envelope.enabled = false;
			envelope.order = 4;
			envelope.thresholds[0] = 50;
			envelope.thresholds[1] = 50;
			envelope.thresholds[2] = 80;
			envelope.thresholds[3] = 80;

			envelope.gridSize = 4;
			envelope.timings[0] = 2000;
			envelope.timings[1] = 2500;
			envelope.timings[2] = 3200;
			envelope.timings[3] = 4000;
			envelope.stepCount = 8;
			envelope.stepRatio = 6250f / 2500f;
			envelope.repeatCount = 1;
			envelope.phaseOffsets[0] = 0;

			envelope.channelCount = 3;
			envelope.gains[0] = 0xff;
			envelope.gains[1] = 0x80;
			envelope.gains[2] = 0x40;

			envelope.reversed = false;

			super.init();
			setDelay(40);
			setDynamic(false);
		    
		}

		@Override
		public boolean isSwitchable() {
			return false;
		}

		@Override
		public CodecState createCodec () {
			CodecState options = new CodecState();
			options.mode = 2;
			options.channelCount = 3;
			options.subMode = 1;
			options.configure(true, 48);
			return options;
		}

		@Override
		public ScanlineTransform createOptions () {
			return null;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public Coordinates createCurve () {
			// This variant has no curve, so callers receive null.
			return null;
		}

		@Override
		public int maxLevel (int channel, boolean rendering) {
			if (channel == 0 || channel == 1) {
				// Channels 0 and 1 get 68 while rendering and 47 otherwise. Other channels get
				// 111.
				return rendering ? 68 : 47;
			}
			return 111;
		}

		@Override
		public ScanBuffer createBuffer () {
			return super.createBuffer();
		}

		@Override
		public int getStreamCount() {
			// Reports zero streams, where the off variant reports one.
			return 0;
		}

		@Override
		public String getName() {
			return "UX-5CA_PAON";
		}
	}

	/**
	 * Variant selected for any nonzero level, locked or not.
	 */
	public static class UxBVariant extends BaseProfile2 {

		public UxBVariant (String modelName) {
			super(modelName);
			if (!modelName.startsWith("UX-5C ")) return;

			setCode("UXC");

			params.gainScale = 10;
			params.angle = 2.1118484f;
			params.inverted = false;
			params.columns = 128;
			params.rows = 512;
			params.weights[0] = 512;
			params.weights[1] = 512;
			params.weights[2] = 512;
			params.weights[3] = 512;

			params.bounds[0] = 40;
			params.bounds[1] = 60;
			params.bounds[2] = 80;
			params.bounds[3] = 100;

			// Fifth gamma table, scaled by 256.
			int[] lookup = new int[256];
			for (int i = 0; i < 256; i++) {
				lookup[i] = 256 * Tables.gamma[256 * 4 + i];
			}
			params.lookup = lookup;

			params.maxValue = 4E7f;

			params.limits[0] = 2;
			params.limits[1] = 4;
			params.limits[2] = 6;
			params.limits[3] = 10;

			filter.sampleCount = 1;
			filter.channelCount = 2;
			filter.primaryTable[0][0] = 10;
			filter.primaryTable[0][1] = 20;
			filter.primaryTable[1][0] = 10;
			filter.primaryTable[1][1] = 30;
			filter.primaryTable[2][0] = 15;
			filter.primaryTable[2][1] = 40;
			filter.primaryTable[3][0] = 15;
			filter.primaryTable[3][1] = 60;
			filter.secondaryTable[0][0] = 10;
			filter.secondaryTable[0][1] = 20;
			filter.secondaryTable[1][0] = 10;
			filter.secondaryTable[1][1] = 25;
			filter.secondaryTable[2][0] = 15;
			filter.secondaryTable[2][1] = 30;
			filter.secondaryTable[3][0] = 15;
			filter.secondaryTable[3][1] = 40;
			filter.shape = 3;
			filter.offsets[0] = 0;
			filter.offsets[1] = 7;
			filter.offsets[2] = -7;
			filter.minLevel = 6.5f;
			filter.maxLevel = 8.0f;

			envelope.stageCount = 4;
			envelope.levelValues[0] = 10;
			envelope.levelValues[1] = 20;
			envelope.levelValues[2] = 30;
			envelope.levelValues[3] = 50;

			envelope.attackTime = 16;
			envelope.decayTime = 16;

			// 512 / 3 = 170 after truncation.
			envelope.bufferSize = (params.rows / 3);
			
			envelope.pointCount = 4;
			envelope.frequencies[0] = 1250;
			envelope.frequencies[1] = 2000;
			envelope.frequencies[2] = 3200;
			envelope.frequencies[3] = 4000;
			// 10000 / 2000 = 5.0.
			envelope.ratio = 10000f / 2000f;
			
			envelope.windowSize = 16;
			envelope.sweepCount = 5;
			envelope.offsets[0] = 0;
			envelope.offsets[1] = 7;
			envelope.offsets[2] = 12;

			envelope.offsets[3] = -7;
			envelope.offsets[4] = -12;

			envelope.enabled = true;
			envelope.order = 4;
			envelope.thresholds[0] = 10;
			envelope.thresholds[1] = 20;
			envelope.thresholds[2] = 30;
			envelope.thresholds[3] = 50;

			envelope.gridSize = 8;
			envelope.timings[0] = 1250;
			envelope.timings[1] = 2000;
			envelope.timings[2] = 3200;

			envelope.timings[3] = 4000;
			envelope.timings[4] = 2500;
			envelope.timings[5] = 4000;
			envelope.timings[6] = 6400;
			envelope.timings[7] = 8000;
			envelope.stepCount = 8;
			envelope.stepRatio = 10000f / 2000f;
			envelope.repeatCount = 5;
			envelope.phaseOffsets[0] = 0;
			envelope.phaseOffsets[1] = 7;
			envelope.phaseOffsets[3] = 12;
			
			envelope.phaseOffsets[4] = -7;
			envelope.phaseOffsets[5] = -12;

			envelope.channelCount = 3;
			envelope.gains[0] = 0xff;
			envelope.gains[1] = 0x80;
			envelope.gains[2] = 0x40;

			envelope.reversed = true;

			// Acquire and release the monitor before initialising.
			synchronized (this) {}
			super.init();
			setDelay(40);
			setDynamic(false);
		    
		}

		@Override
		public CodecState createCodec () {
			// A codec state with no field changed from its defaults.
			return new CodecState();
		}

		@Override
		public Coordinates createCurve () {
			float[] angles = new float[4];
			for (int i = 0; i < 4; i++) {
				angles[i] = getAngle(i);
			}
			Coordinates coordinates = new Coordinates();
			coordinates.setup(params.columns, params.rows, 10.0, 2.111848394913139, 0.12217304763960307, angles);
		    return coordinates;
		}

		@Override
		public int maxLevel (int channel, boolean rendering) {
			// Channels 0 and 1 both get 79, and every other channel gets 142. Channel 7 gets 80
			// only on a controller version above 3. Because && short-circuits, the controller
			// lookup and cast run only for channel 7.
			if (channel == 0) {
				return 79;
			}
			else if (channel == 1) {
				return 79;
			}
			else if (channel == 7 &&
				((DeviceController)CameraCallback.getInstance(null).device).getVersion() > 3) {

				return 80;
			}
			else {
				return 142;
			}
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
		
		@Override
		public String getName() {
			return "UX-5CB";
		}
	}
}
