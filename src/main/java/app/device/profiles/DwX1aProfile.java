/*
 * Holds one device profile whose settings, gains and ranges fields switch between two presets,
 * with standardMode as the state they share. The constructor loads a preset only for ids starting
 * "DW-X1A ", then runs applyDefaults. applyMode(enabled) stores the flag, rewrites the settings,
 * gains and ranges values for that branch and runs applyDefaults again. getSessionMode,
 * createCodecState and createCoordinates read standardMode each time they are called, so they
 * follow the most recent applyMode. copy makes a new profile from spec and replays the current
 * mode on it.
 */
package app.device.profiles;

/**
 * Two presets share this profile. standardMode chooses between the curved set (radius 45) and the
 * phased set (radius 0), and getSessionMode, createCodecState and createCoordinates all branch on it.
 */
public class DwX1aProfile extends BaseProfile {

	/**
	 * Calls super(id) before anything else, so the base fields exist before the preset below
	 * writes into them.
	 */
	public DwX1aProfile(String id) {

		super(id);
		// Any id without this prefix keeps the base defaults. No probe code or preset is set, and
		// applyDefaults is not called.
		if (!id.startsWith("DW-X1A ")) return;
		setPrefix("DWP");

		settings.exposure = 45f;
		// applyMode(false) replaces this span with 0.8709193, the value createCoordinates also
		// uses. It also sets steerCount to 0 and gives different color gains, so the state after
		// construction differs from the state after applyMode(false).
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
		settings.table = new int[256];
		for (int i = 0; i < 256; ++i)
			settings.table[i] = Tables.curves[4 * 256 + i] * 256;
		settings.scale = 4e7f;
		settings.divisors[0] = 9;
		settings.divisors[1] = 16;
		settings.divisors[2] = 22;
		settings.divisors[3] = 31;

		gains.mode = 1;
		gains.order = 1;
		gains.bands[0][0] = 30f;
		gains.bands[1][0] = 50f;
		gains.bands[2][0] = 70f;
		gains.bands[3][0] = 100f;
		gains.rangesB[0][0] = 40f;
		gains.rangesB[1][0] = 60f;
		gains.rangesB[2][0] = 80f;
		gains.rangesB[3][0] = 100f;
		// The three offset entries written below (0, -7, 7) line up with this count of 3.
		gains.count = 3;
		gains.offsets[0] = 0;
		gains.offsets[1] = -7;
		gains.offsets[2] = 7;
		gains.attack = 3.2f;
		gains.release = 5.0f;

		ranges.stageCount = 4;
		ranges.levels[0] = 40f;
		ranges.levels[1] = 60f;
		ranges.levels[2] = 80f;
		ranges.levels[3] = 100f;
		ranges.attack = 20;
		ranges.blockSize = 16;
		// ranges.span depends on settings.height, so it must come after height is set: 2 * 512 / 5
		// = 1024 / 5 = 204 with integer division.
		ranges.span = 2 * settings.height / 5;
		ranges.alignment = 16;
		ranges.maxDepth = 64;
		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 1600;
		ranges.frequencies[2] = 2500;
		ranges.frequencies[3] = 3200;
		ranges.ratio = 2.5f;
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
		ranges.scale = 2.5f;
		ranges.mode = 1;
		ranges.offsetsB[0] = 0;
		ranges.levelCount = 3;
		ranges.weights[0] = 255;
		ranges.weights[1] = 128;
		ranges.weights[2] = 64;
		ranges.active = false;
		synchronized (this) {
		}
		// This resolves to the override in this class, so the base defaults run first and then
		// delay 40 and flag false replace the base values.
		applyDefaults();
	}

	/**
	 * Sets nothing itself, so every field keeps whatever the base no-argument constructor leaves.
	 */
	public DwX1aProfile() {}

	@Override
	public boolean supportsColor() {
		return true;
	}

	@Override
	public boolean supportsModeSwitch() {
		return true;
	}

	@Override
	public boolean isStandardMode() {
		// Gives back standardMode unchanged.
		if (standardMode) return true;
		return false;
	}

	@Override
	public void applyMode(boolean enabled) {

		// The flag is stored before branching, so both the preset chosen here and the later
		// getters see the new value.
		standardMode = enabled;
		// Non-standard branch: exposure 45 and the same span that createCoordinates passes as a
		// literal. ranges.levels here (30/50/70/100) match gains.bands.
		if (!standardMode) {
			settings.exposure = 45f;
			settings.apertureAngle = 0.8709193f;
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
			settings.table = new int[256];
			for (int i = 0; i < 256; ++i)
				settings.table[i] = Tables.curves[4 * 256 + i] * 256;
			settings.scale = 4e7f;
			settings.divisors[0] = 9;
			settings.divisors[1] = 16;
			settings.divisors[2] = 22;
			settings.divisors[3] = 31;

			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 30f;
			gains.bands[1][0] = 50f;
			gains.bands[2][0] = 70f;
			gains.bands[3][0] = 100f;
			gains.rangesB[0][0] = 40f;
			gains.rangesB[1][0] = 60f;
			gains.rangesB[2][0] = 80f;
			gains.rangesB[3][0] = 100f;
			// gains.offsets[1] and [2] are not written in either branch, so after construction the
			// values -7 and 7 remain with count 0.
			gains.count = 0;
			gains.offsets[0] = 0;
			gains.attack = 3.2f;
			gains.release = 5.0f;

			ranges.stageCount = 4;
			ranges.levels[0] = 30f;
			ranges.levels[1] = 50f;
			ranges.levels[2] = 70f;
			ranges.levels[3] = 100f;
			ranges.attack = 20;
			ranges.blockSize = 16;
			ranges.span = 2 * settings.height / 5;
			ranges.alignment = 16;
			ranges.maxDepth = 64;
			ranges.depth = 4;
			ranges.frequencies[0] = 1250;
			ranges.frequencies[1] = 1600;
			ranges.frequencies[2] = 2500;
			ranges.frequencies[3] = 3200;
			ranges.ratio = 2.5f;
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
			ranges.scale = 2.5f;
			ranges.mode = 1;
			ranges.offsetsB[0] = 0;
			ranges.levelCount = 3;
			ranges.weights[0] = 255;
			ranges.weights[1] = 128;
			ranges.weights[2] = 64;
			ranges.active = false;
		} else {
			settings.exposure = 0f;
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
			settings.table = new int[256];
			for (int i = 0; i < 256; ++i)
				settings.table[i] = Tables.curves[4 * 256 + i] * 256;
			settings.scale = 4e7f;
			settings.divisors[0] = 9;
			settings.divisors[1] = 12;
			settings.divisors[2] = 14;
			settings.divisors[3] = 16;

			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 50f;
			gains.bands[1][0] = 50f;
			gains.bands[2][0] = 80f;
			gains.bands[3][0] = 80f;
			gains.rangesB[0][0] = 50f;
			gains.rangesB[1][0] = 50f;
			gains.rangesB[2][0] = 80f;
			gains.rangesB[3][0] = 80f;
			gains.count = 0;
			gains.offsets[0] = 0;
			gains.attack = 2.5f;
			gains.release = 5.0f;

			ranges.stageCount = 4;
			ranges.levels[0] = 50f;
			ranges.levels[1] = 50f;
			ranges.levels[2] = 80f;
			ranges.levels[3] = 80f;
			ranges.attack = 20;
			ranges.blockSize = 16;
			// Same integer result as in the constructor: 204.
			ranges.span = 2 * settings.height / 5;
			ranges.alignment = 16;
			ranges.maxDepth = 64;
			ranges.depth = 4;
			ranges.frequencies[0] = 2500;
			ranges.frequencies[1] = 3200;
			ranges.frequencies[2] = 4000;
			ranges.frequencies[3] = 5000;
			ranges.ratio = 2.5f;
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
			ranges.scale = 2.5f;
			ranges.mode = 1;
			ranges.offsetsB[0] = 0;
			ranges.levelCount = 3;
			ranges.weights[0] = 255;
			ranges.weights[1] = 128;
			ranges.weights[2] = 64;
			ranges.active = false;
		}
		// Runs after either branch, so delay and flag are reset to 40 and false on every mode
		// switch.
		applyDefaults();
	}


	@Override
	public ProfileBase copy() {

		// The copy is built from deviceName and then put through applyMode. It therefore
		// always holds the applyMode preset, even when the source still has the constructor
		// values.
		DwX1aProfile profile = new DwX1aProfile(spec);
		// The new profile's constructor has already run applyDefaults, and this call runs it once
		// more after loading the preset.
		profile.applyMode(standardMode);
		return profile;
	}

	@Override
	public int getSessionMode() {

		// Standard mode maps to session mode 0 and the other mode to 1.
		if (standardMode) return 0;
		return 1;
	}

	@Override
	public CodecState createCodecState() {

		if (standardMode) {

			final CodecState state = new CodecState();
			state.mode = 2;
			state.channelCount = 3;
			state.frameLength = 1;
			// Only the standard codec gets three channels, frameLength 1 and setEnabled(true, 48).
			// The other branch sets two channels and leaves the rest as CodecState creates it.
			state.setEnabled(true, 48);
			return state;
		} else {
			final CodecState state = new CodecState();
			state.mode = 2;
			state.channelCount = 2;
			return state;
		}
	}

	@Override
	public ScanlineTransform createTransform() {

		// Returns null in both modes, so any caller that uses the result has to check for null.
		return null;
	}

	@Override
	public void applyDefaults() {
		super.applyDefaults();
		// These come after super.applyDefaults so that they override the base delay and flag.
		setDelay(40);
		setFlag(false);
	}

	@Override
	public Coordinates createCoordinates() {

		// In standard mode no coordinates are built and null is returned.
		if (standardMode) return null;

		float[] tilt = new float[4];
		for (int channel = 0; channel < 4; ++channel)
			tilt[channel] = getDistance(channel);
		final int width = settings.width;
		final int height = settings.height;
		final Coordinates coordinates = new Coordinates();
		// The radius and span are literals, not settings.exposure and settings.apertureAngle. They match the
		// non-phased preset only, so any change to that preset must be repeated here.
		coordinates.configure(width, height, 45.0,
				0.8709192967451703, 0.12217304763960307, tilt);
		return coordinates;
	}
}
