/*
 * Combines three fixed profiles for model names beginning with "UX-5C " and forwards calls to
 * whichever one the current level selects. setLevel picks the delegate and points settings, gains
 * and ranges at that delegate's objects, so both refer to the same instances. The name, the level
 * limits and the session all come from the delegate. createSession wraps the delegate's session in
 * a new DeviceInfo owned by this object. copy rebuilds the object from spec and restores the level
 * and the lock. The three nested classes each fill their own values in their constructors and
 * differ in codec state, coordinates, transform and level limits.
 */
package app.device.profiles;

public class UxDevice extends DelegatingPreset {
	/**
	 * All three variants stay null unless the constructor's model check passes.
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
		if (!modelName.startsWith("UX-5C ")) return;

		setPrefix("UXC");

		offVariant = new UxPaoOffVariant(modelName);
		onVariant = new UxPaoOnVariant(modelName);
		bVariant = new UxBVariant(modelName);
		
		// Level 0 without the lock makes offVariant the first delegate and takes its settings,
		// gains and ranges references.
		setLevel(0, false);
	}

	@Override
	public void setLevel (int atLevel, boolean atLocked) {
		level = atLevel;
		levelLocked = atLocked;
		// At level 0 the lock decides: unlocked gives offVariant and locked gives onVariant. Any
		// nonzero level gives bVariant. Example: setLevel(2, true) selects bVariant and ignores
		// the lock.
		delegate = atLevel == 0 ? (!atLocked ? offVariant : onVariant) : bVariant;
		// When the chosen variant is null, delegate becomes null but the shared fields keep their
		// previous objects.
		if (delegate != null) {
			settings = delegate.settings;
			gains = delegate.gains;
			ranges = delegate.ranges;
		}
	}

	@Override
	public int maxLevel (int channel, boolean rendering) {
		// Forwards to the delegate. That requires a non-null delegate, which needs the variants
		// created by a matching model.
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
		// The delegate's session is built first and its disconnect listener removed. Only its
		// parts are then copied into the new session.
		DeviceInfo s = (DeviceInfo)delegate.createSession();
		s.removeDisconnectListener();
		DeviceInfo session = new DeviceInfo();
		session.meterConfig = s.meterConfig;
		session.transform = s.transform;
		session.coordinates = s.coordinates;
		session.codecState = s.codecState;
		// The mode is read through getSessionMode on the delegate's session rather than from a
		// field.
		session.sessionMode = s.getSessionMode();
		session.owner = this;
		// Frame size is half the delegate's width. All three variants use a width of 128, which
		// gives 64.
		session.setFrameSize(delegate.settings.width / 2);
		return session;
	}

	@Override
	public ProfileBase copy () {
		// The new instance builds its own three variants. setLevel then restores the same delegate
		// choice this object has.
		UxDevice device = new UxDevice(spec);
		device.setLevel(level, levelLocked);
		return device;
	}

	/**
	 * setLevel selects this variant at level 0 without the lock. Its constructor fills one-column
	 * gain tables and single-entry offset lists and sets gains.count to 0. Its overrides report it
	 * as not switchable but ready, with a two-channel codec state and its own coordinates.
	 */
	public static class UxPaoOffVariant  extends BaseProfile2 {

		public UxPaoOffVariant (String modelName) {
			super(modelName);
			if (!modelName.startsWith("UX-5C ")) return;

			setPrefix("UXC");

			settings.exposure = 45;
			settings.apertureAngle = 0.85346603f;
			settings.flag = false;
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;

			settings.thresholds[0] = 90;
			settings.thresholds[1] = 160;
			settings.thresholds[2] = 220;
			settings.thresholds[3] = 305;

			// Fifth gamma table, scaled by 256.
			int[] lookup = new int[256];
			for (int i = 0; i < 256; i++) {
				lookup[i] = 256 * Tables.curves[256 * 4 + i];
			}
			settings.table = lookup;

			settings.scale = 4E7f;

			settings.divisors[0] = 9;
			settings.divisors[1] = 16;
			settings.divisors[2] = 22;
			settings.divisors[3] = 31;

			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 30;
			gains.bands[1][0] = 50;
			gains.bands[2][0] = 70;
			gains.bands[3][0] = 100;
			gains.rangesB[0][0] = 40;
			gains.rangesB[1][0] = 60;
			gains.rangesB[2][0] = 80;
			gains.rangesB[3][0] = 100;
			gains.count = 0;
			gains.offsets[0] = 0;
			gains.attack = 3.2f;
			gains.release = 5.0f;

			ranges.stageCount = 4;
			ranges.levels[0] = 30;
			ranges.levels[1] = 50;
			ranges.levels[2] = 70;
			ranges.levels[3] = 100;

			ranges.attack = 20;
			ranges.blockSize = 16;
			
			// Integer arithmetic: 512 * 2 / 5 gives 204.
			ranges.span = (settings.height * 2 / 5);
			
			// Of the profiles in this document, only this variant and UxPaoOnVariant set alignment
			// and maxDepth.
			ranges.alignment = 16;
			ranges.maxDepth = 64;
			ranges.depth = 4;
			ranges.frequencies[0] = 1250;
			ranges.frequencies[1] = 1600;
			ranges.frequencies[2] = 2500;
			ranges.frequencies[3] = 3200;
			// 6250 / 2500 gives 2.5, and the same value is set as ranges.scale.
			ranges.ratio = 6250f / 2500f;
			
			ranges.taps = 16;
			ranges.order = 1;
			ranges.offsets[0] = 0;

			ranges.enabled = false;
			ranges.passes = 4;
			ranges.thresholds[0] = 30;
			ranges.thresholds[1] = 50;
			ranges.thresholds[2] = 80;
			ranges.thresholds[3] = 100;

			ranges.pwPrfCount = 4;
			ranges.bands[0] = 1250;
			ranges.bands[1] = 1600;
			ranges.bands[2] = 2000;
			ranges.bands[3] = 2500;
			ranges.spacing = 8;
			ranges.scale = 6250f / 2500f;
			ranges.mode = 1;
			ranges.offsetsB[0] = 0;

			ranges.levelCount = 3;
			ranges.weights[0] = 0xff;
			ranges.weights[1] = 0x80;
			ranges.weights[2] = 0x40;

			ranges.active = false;

			// Acquire and release the monitor before initialising.
			synchronized (this) {}
			super.applyDefaults();
			setDelay(40);
			setFlag(false);
		    
		}

		@Override
		public boolean isSwitchable() {
			return false;
		}

		@Override
		public CodecState createCodecState () {
			CodecState options = new CodecState();
			// Two channels with mode 2. The locked variant uses three.
			options.mode = 2;
			options.channelCount = 2;
		    return options;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public Coordinates createCoordinates () {
			float[] angles = new float[4];
			for (int i = 0; i < 4; i++) {
				angles[i] = getDistance(i);
			}
			Coordinates coordinates = new Coordinates();
			// Coordinates are configured directly from width, height, the four distances and fixed
			// numbers, not through ViewUtils.
			coordinates.configure(settings.width, settings.height, 45.0, 0.8709192967451703, 0.12217304763960307, angles);
		    return coordinates;
		}

		@Override
		public int maxLevel (int channel, boolean rendering) {
			// Channels 0 and 1 return 88 whatever the rendering flag is. All other channels return
			// 151.
			if (channel == 0 || channel == 1) {
				return 88;
			}
			return 151;
		}

		@Override
		public ScanBuffer createScanBuffer () {
			return super.createScanBuffer();
		}

		@Override
		public ScanlineTransform createTransform () {
			return null;
		}

		@Override
		public int getSessionMode() {
			return 1;
		}

		@Override
		public String getName() {
			return "UX-5CA_PAOFF";
		}
	}

	/**
	 * setLevel selects this variant at level 0 when the lock is set.
	 */
	public static class UxPaoOnVariant extends BaseProfile2 {
		
		public UxPaoOnVariant (String modelName) {
			super(modelName);

			if (!modelName.startsWith("UX-5C ")) return;

			setPrefix("UXC");

			settings.exposure = 0;
			settings.apertureAngle = 0.83775806f;
			settings.flag = false;
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			
			settings.thresholds[0] = 90;
			settings.thresholds[1] = 120;
			settings.thresholds[2] = 140;
			settings.thresholds[3] = 160;

			// Fifth gamma table, scaled by 256.
			int[] lookup = new int[256];
			for (int i = 0; i < 256; i++) {
				lookup[i] = 256 * Tables.curves[256 * 4 + i];
			}
			settings.table = lookup;

			settings.scale = 4E7f;
			
			settings.divisors[0] = 9;
			settings.divisors[1] = 12;
			settings.divisors[2] = 14;
			settings.divisors[3] = 16;

			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 50;
			gains.bands[1][0] = 50;
			gains.bands[2][0] = 80;
			gains.bands[3][0] = 80;
			gains.rangesB[0][0] = 50;
			gains.rangesB[1][0] = 50;
			gains.rangesB[2][0] = 80;
			gains.rangesB[3][0] = 80;
			gains.count = 0;
			gains.offsets[0] = 0;
			gains.attack = 2.5f;
			gains.release = 5.0f;
			
			ranges.stageCount = 4;
			ranges.levels[0] = 50;
			ranges.levels[1] = 50;
			ranges.levels[2] = 80;
			ranges.levels[3] = 80;

			ranges.attack = 20;
			ranges.blockSize = 16;
			
			// The same span of 204 as the unlocked variant.
			ranges.span = (settings.height * 2 / 5);
			
			ranges.alignment = 16;
			ranges.maxDepth = 64;
			ranges.depth = 4;
			ranges.frequencies[0] = 2500;
			ranges.frequencies[1] = 3200;
			ranges.frequencies[2] = 4000;
			ranges.frequencies[3] = 5000;
			ranges.ratio = 6250f / 2500f;
			
			ranges.taps = 16;
			ranges.order = 1;
			ranges.offsets[0] = 0;

			ranges.enabled = false;
			ranges.passes = 4;
			ranges.thresholds[0] = 50;
			ranges.thresholds[1] = 50;
			ranges.thresholds[2] = 80;
			ranges.thresholds[3] = 80;

			ranges.pwPrfCount = 4;
			ranges.bands[0] = 2000;
			ranges.bands[1] = 2500;
			ranges.bands[2] = 3200;
			ranges.bands[3] = 4000;
			ranges.spacing = 8;
			ranges.scale = 6250f / 2500f;
			ranges.mode = 1;
			ranges.offsetsB[0] = 0;

			ranges.levelCount = 3;
			ranges.weights[0] = 0xff;
			ranges.weights[1] = 0x80;
			ranges.weights[2] = 0x40;

			ranges.active = false;

			super.applyDefaults();
			setDelay(40);
			setFlag(false);
		    
		}

		@Override
		public boolean isSwitchable() {
			return false;
		}

		@Override
		public CodecState createCodecState () {
			CodecState options = new CodecState();
			options.mode = 2;
			options.channelCount = 3;
			options.frameLength = 1;
			// Three channels and a frame length of 1 are set first. setEnabled then receives true
			// together with 48.
			options.setEnabled(true, 48);
			return options;
		}

		@Override
		public ScanlineTransform createTransform () {
			return null;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public Coordinates createCoordinates () {
			// This variant builds no coordinates, so callers receive null.
			return null;
		}

		@Override
		public int maxLevel (int channel, boolean rendering) {
			if (channel == 0 || channel == 1) {
				// Channels 0 and 1 return 68 when rendering and 47 otherwise. All other channels
				// return 111.
				return rendering ? 68 : 47;
			}
			return 111;
		}

		@Override
		public ScanBuffer createScanBuffer () {
			return super.createScanBuffer();
		}

		@Override
		public int getSessionMode() {
			// Session mode 0, where the unlocked variant returns 1.
			return 0;
		}

		@Override
		public String getName() {
			return "UX-5CA_PAON";
		}
	}

	/**
	 * setLevel selects this variant for any nonzero level, whatever the lock is. Unlike the two
	 * level-0 variants, it fills two gain columns, three gain offsets and five-entry range offset
	 * lists.
	 */
	public static class UxBVariant extends BaseProfile2 {

		public UxBVariant (String modelName) {
			super(modelName);
			if (!modelName.startsWith("UX-5C ")) return;

			setPrefix("UXC");

			settings.exposure = 10;
			settings.apertureAngle = 2.1118484f;
			settings.flag = false;
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;

			settings.thresholds[0] = 40;
			settings.thresholds[1] = 60;
			settings.thresholds[2] = 80;
			settings.thresholds[3] = 100;

			// Fifth gamma table, scaled by 256.
			int[] lookup = new int[256];
			for (int i = 0; i < 256; i++) {
				lookup[i] = 256 * Tables.curves[256 * 4 + i];
			}
			settings.table = lookup;

			settings.scale = 4E7f;

			settings.divisors[0] = 2;
			settings.divisors[1] = 4;
			settings.divisors[2] = 6;
			settings.divisors[3] = 10;

			gains.mode = 1;
			gains.order = 2;
			gains.bands[0][0] = 10;
			gains.bands[0][1] = 20;
			gains.bands[1][0] = 10;
			gains.bands[1][1] = 30;
			gains.bands[2][0] = 15;
			gains.bands[2][1] = 40;
			gains.bands[3][0] = 15;
			gains.bands[3][1] = 60;
			gains.rangesB[0][0] = 10;
			gains.rangesB[0][1] = 20;
			gains.rangesB[1][0] = 10;
			gains.rangesB[1][1] = 25;
			gains.rangesB[2][0] = 15;
			gains.rangesB[2][1] = 30;
			gains.rangesB[3][0] = 15;
			gains.rangesB[3][1] = 40;
			gains.count = 3;
			gains.offsets[0] = 0;
			gains.offsets[1] = 7;
			gains.offsets[2] = -7;
			gains.attack = 6.5f;
			gains.release = 8.0f;

			ranges.stageCount = 4;
			ranges.levels[0] = 10;
			ranges.levels[1] = 20;
			ranges.levels[2] = 30;
			ranges.levels[3] = 50;

			ranges.attack = 16;
			ranges.blockSize = 16;

			// Integer division: 512 / 3 gives 170.
			ranges.span = (settings.height / 3);
			
			ranges.depth = 4;
			ranges.frequencies[0] = 1250;
			ranges.frequencies[1] = 2000;
			ranges.frequencies[2] = 3200;
			ranges.frequencies[3] = 4000;
			// Float division, giving 5.0.
			ranges.ratio = 10000f / 2000f;
			
			ranges.taps = 16;
			ranges.order = 5;
			ranges.offsets[0] = 0;
			ranges.offsets[1] = 7;
			ranges.offsets[2] = 12;

			ranges.offsets[3] = -7;
			ranges.offsets[4] = -12;

			ranges.enabled = true;
			ranges.passes = 4;
			ranges.thresholds[0] = 10;
			ranges.thresholds[1] = 20;
			ranges.thresholds[2] = 30;
			ranges.thresholds[3] = 50;

			ranges.pwPrfCount = 8;
			ranges.bands[0] = 1250;
			ranges.bands[1] = 2000;
			ranges.bands[2] = 3200;

			ranges.bands[3] = 4000;
			ranges.bands[4] = 2500;
			ranges.bands[5] = 4000;
			ranges.bands[6] = 6400;
			ranges.bands[7] = 8000;
			ranges.spacing = 8;
			ranges.scale = 10000f / 2000f;
			ranges.mode = 5;
			ranges.offsetsB[0] = 0;
			ranges.offsetsB[1] = 7;
			ranges.offsetsB[2] = 12;
			
			ranges.offsetsB[3] = -7;
			ranges.offsetsB[4] = -12;

			ranges.levelCount = 3;
			ranges.weights[0] = 0xff;
			ranges.weights[1] = 0x80;
			ranges.weights[2] = 0x40;

			ranges.active = true;

			// Acquire and release the monitor before initialising.
			synchronized (this) {}
			super.applyDefaults();
			setDelay(40);
			setFlag(false);
		    
		}

		@Override
		public CodecState createCodecState () {
			// Returns a CodecState with no fields changed.
			return new CodecState();
		}

		@Override
		public Coordinates createCoordinates () {
			float[] angles = new float[4];
			for (int i = 0; i < 4; i++) {
				angles[i] = getDistance(i);
			}
			Coordinates coordinates = new Coordinates();
			coordinates.configure(settings.width, settings.height, 10.0, 2.111848394913139, 0.12217304763960307, angles);
		    return coordinates;
		}

		@Override
		public int maxLevel (int channel, boolean rendering) {
			// Channels 0 and 1 both return 79.
			if (channel == 0) {
				return 79;
			}
			else if (channel == 1) {
				return 79;
			}
			else if (channel == 7 &&
				((DeviceInfo)CameraCallback.getInstance(null).device).getCode() > 3) {

				// Reached only for channel 7 when the DeviceInfo held by the CameraCallback
				// instance reports a code above 3. Because && short-circuits, that instance is
				// looked up only for channel 7.
				return 80;
			}
			else {
				// Every other channel gets 142, and so does channel 7 when the code is 3 or less.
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
