/*
 * Configures a device profile with two parameter sets chosen by standardMode. The constructor
 * fills the set used when standardMode is false, but only for specs starting with "PA-3C ".
 * applyMode rewrites settings, gains and ranges for either value and then runs applyDefaults,
 * which derives the limit defaults from width and maxDepth. createSession builds a LimitSettings
 * whose codec state and session mode follow standardMode at call time. LimitSettings reads
 * standardMode back through its owner on every getSpeedLimit call, so a later applyMode also
 * changes its limits.
 */
package app.device.profiles;

public class Pa3cProfile extends ExtendedProfile {
	public Pa3cProfile(String s) {
		super(s);
		// Any other spec leaves every field at its inherited value; the no-argument constructor
		// likewise sets nothing.
		if (s.startsWith("PA-3C ")) {
			setPrefix("PAC");
			settings.exposure = 0;
			settings.apertureAngle = 1.3962634f;
			settings.flag = false;
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			settings.thresholds[0] = 90;
			settings.thresholds[1] = 160;
			settings.thresholds[2] = 200;
			settings.thresholds[3] = 240;
			// The table is entries 1024..1279 of Tables.curves (block 4 of 256), each
			// multiplied by 256.
			settings.table = new int[256];
			for (int i = 0; i < 256; i++) {
				settings.table[i] = Tables.curves[256 * 4 + i] * 256;
			}
			settings.scale = 40e6f;
			settings.divisors[0] = 9;
			settings.divisors[1] = 16;
			settings.divisors[2] = 20;
			settings.divisors[3] = 24;
			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 40;
			gains.bands[1][0] = 60;
			gains.bands[2][0] = 80;
			gains.bands[3][0] = 100;
			gains.rangesB[0][0] = 40;
			gains.rangesB[1][0] = 60;
			gains.rangesB[2][0] = 80;
			gains.rangesB[3][0] = 100;
			gains.count = 1;
			gains.offsets[0] = 0;
			gains.attack = 2.2f;
			gains.release = 3.6f;
			ranges.stageCount = 4;
			ranges.levels[0] = 40f;
			ranges.levels[1] = 60f;
			ranges.levels[2] = 80f;
			ranges.levels[3] = 100f;
			ranges.attack = 10;
			ranges.blockSize = 16;
			// Integer division: 512 / 3 gives 170.
			ranges.span = settings.height / 3;
			ranges.alignment = 16;
			ranges.maxDepth = 54;
			ranges.depth = 4;
			ranges.frequencies[0] = 1000;
			ranges.frequencies[1] = 1250;
			ranges.frequencies[2] = 1600;
			ranges.frequencies[3] = 2000;
			ranges.ratio = 2.5f;
			ranges.taps = 16;
			ranges.order = 1;
			ranges.offsets[0] = 0;
			ranges.enabled = true;
			ranges.passes = 4;
			ranges.thresholds[0] = 40;
			ranges.thresholds[1] = 60;
			ranges.thresholds[2] = 80;
			ranges.thresholds[3] = 100;
			ranges.pwPrfCount = 4;
			ranges.bands[0] = 1600;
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
			ranges.active = true;
			synchronized (this) {}
			// Runs last because the limit defaults read settings.width and ranges.maxDepth, which
			// are set above.
			applyDefaults();
		}
	}

	public Pa3cProfile() {}

	@Override
	public void applyDefaults() {
		super.applyDefaults();
		setDelay(40);
		setFlag(true);
		// This local shadows the settings field, so the width below has to be read through
		// this.settings.
		SettingsStore settings = SettingsStore.getInstance(null);
		// Stored values win. Without them, width 128 and maxDepth 54 give low = 64 - 27 - 1 = 36
		// and high = 64 + 27 - 1 = 90, while maxDepth 48 gives 39 and 87; center defaults to 64.
		lowLimit = settings.getInt(getLowKey(), this.settings.width / 2 - ranges.maxDepth / 2 - 1);
		highLimit = settings.getInt(getHighKey(), this.settings.width / 2 + ranges.maxDepth / 2 - 1);
		centerValue = settings.getInt(getCountKey(), this.settings.width / 2);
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
	public int getSessionMode() {
		// Mode 0 is high rate and mode 1 is normal. createSession copies this into sessionMode.
		return standardMode ? 0 : 1;
	}

	/**
	 * The owner must be a Pa3cProfile or the cast throws ClassCastException. Indices 4..7 are
	 * overridden only in high-rate mode; every other case comes from getBaseSpeed.
	 */
	public static class LimitSettings extends PaSettingsHandler {
		@Override
		public int getSpeedLimit() {
			Pa3cProfile profile = (Pa3cProfile) owner;
			int index = getSpeedStep();
			// high-rate mode extends the upper limit steps
			if (profile.standardMode) {
				// Example: with standardMode true, step 5 returns 8000 and step 3 falls through to
				// getBaseSpeed(3); with it false, step 5 also goes to getBaseSpeed(5).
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
			return profile.getBaseSpeed(index);
		}
	}

	@Override
	public Coordinates createCoordinates() {
		// Returns null; createSession sets the session's coordinates to null itself and does not
		// call this.
		return null;
	}

	@Override
	public CodecState createCodecState() {
		// Only the standardMode set gets a third channel, a frame length of 1 and setEnabled(true,
		// 48); otherwise just mode 2 and two channels are set.
		if (standardMode) {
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
	public void applyMode(boolean enabled) {
		standardMode = enabled;
		// This branch assigns the same values as the constructor, so switching back restores the
		// constructor's set.
		if (!standardMode) {
			settings.exposure = 0;
			settings.apertureAngle = 1.3962634f;
			settings.flag = false;
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			settings.thresholds[0] = 90;
			settings.thresholds[1] = 160;
			settings.thresholds[2] = 200;
			settings.thresholds[3] = 240;
			settings.table = new int[256];
			for (int i = 0; i < 256; i++) {
				settings.table[i] = Tables.curves[256 * 4 + i] * 256;
			}
			settings.scale = 40e6f;
			settings.divisors[0] = 9;
			settings.divisors[1] = 16;
			settings.divisors[2] = 20;
			settings.divisors[3] = 24;
			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 40;
			gains.bands[1][0] = 60;
			gains.bands[2][0] = 80;
			gains.bands[3][0] = 100;
			gains.rangesB[0][0] = 40;
			gains.rangesB[1][0] = 60;
			gains.rangesB[2][0] = 80;
			gains.rangesB[3][0] = 100;
			gains.count = 1;
			gains.offsets[0] = 0;
			gains.attack = 2.2f;
			gains.release = 3.6f;
			ranges.stageCount = 4;
			ranges.levels[0] = 40f;
			ranges.levels[1] = 60f;
			ranges.levels[2] = 80f;
			ranges.levels[3] = 100f;
			ranges.attack = 10;
			ranges.blockSize = 16;
			ranges.span = settings.height / 3;
			ranges.alignment = 16;
			ranges.maxDepth = 54;
			ranges.depth = 4;
			ranges.frequencies[0] = 1000;
			ranges.frequencies[1] = 1250;
			ranges.frequencies[2] = 1600;
			ranges.frequencies[3] = 2000;
			ranges.ratio = 2.5f;
			ranges.taps = 16;
			ranges.order = 1;
			ranges.offsets[0] = 0;
			ranges.enabled = true;
			ranges.passes = 4;
			ranges.thresholds[0] = 40;
			ranges.thresholds[1] = 60;
			ranges.thresholds[2] = 80;
			ranges.thresholds[3] = 100;
			ranges.pwPrfCount = 4;
			ranges.bands[0] = 1600;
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
		} else {
			settings.exposure = 0;
			settings.apertureAngle = 1.3962634f;
			settings.flag = false;
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			settings.thresholds[0] = 90;
			settings.thresholds[1] = 130;
			settings.thresholds[2] = 160;
			settings.thresholds[3] = 200;
			settings.table = new int[256];
			for (int i = 0; i < 256; i++) {
				settings.table[i] = Tables.curves[256 * 4 + i] * 256;
			}
			settings.scale = 40e6f;
			settings.divisors[0] = 9;
			settings.divisors[1] = 13;
			settings.divisors[2] = 16;
			settings.divisors[3] = 20;
			gains.mode = 1;
			gains.order = 1;
			gains.bands[0][0] = 40;
			gains.bands[1][0] = 60;
			gains.bands[2][0] = 80;
			gains.bands[3][0] = 100;
			gains.rangesB[0][0] = 40;
			gains.rangesB[1][0] = 60;
			gains.rangesB[2][0] = 80;
			gains.rangesB[3][0] = 100;
			gains.count = 1;
			gains.offsets[0] = 0;
			gains.attack = 2.2f;
			gains.release = 3.6f;
			ranges.stageCount = 4;
			ranges.levels[0] = 40f;
			ranges.levels[1] = 60f;
			ranges.levels[2] = 80f;
			ranges.levels[3] = 100f;
			ranges.attack = 20;
			ranges.blockSize = 16;
			ranges.span = settings.height * 2 / 5;
			ranges.alignment = 16;
			ranges.maxDepth = 48;
			ranges.depth = 4;
			ranges.frequencies[0] = 2000;
			ranges.frequencies[1] = 2500;
			ranges.frequencies[2] = 3200;
			ranges.frequencies[3] = 4000;
			ranges.ratio = 2.5f;
			ranges.taps = 16;
			ranges.order = 1;
			ranges.offsets[0] = 0;
			ranges.enabled = true;
			ranges.passes = 4;
			ranges.thresholds[0] = 40;
			ranges.thresholds[1] = 60;
			ranges.thresholds[2] = 80;
			ranges.thresholds[3] = 100;
			// pwPrfCount matches the eight band entries written below.
			ranges.pwPrfCount = 8;
			ranges.bands[0] = 2000;
			ranges.bands[1] = 2500;
			ranges.bands[2] = 3200;
			ranges.bands[3] = 4000;
			ranges.bands[4] = 6000;
			ranges.bands[5] = 8000;
			ranges.bands[6] = 2500;
			ranges.bands[7] = 4000;
			ranges.spacing = 8;
			ranges.scale = 2.5f;
			ranges.mode = 1;
			ranges.offsetsB[0] = 0;
			ranges.levelCount = 3;
			ranges.weights[0] = 255;
			ranges.weights[1] = 128;
			ranges.weights[2] = 64;
		}
		// Both modes set this and rerun applyDefaults, so the label defaults follow the new
		// maxGain.
		ranges.active = true;
		// Must follow the maxDepth assignment in either branch, since the limit defaults are
		// computed from it.
		applyDefaults();
	}

	@Override
	public CameraSessionBase createSession() {
		// The owner is set to this so that getLimit can cast back. The codec config and sessionMode
		// reflect standardMode at the time of the call.
		LimitSettings limit = new LimitSettings();
		// createScanBuffer is not overridden in this class, so the inherited buffer is used.
		limit.meterConfig = createScanBuffer();
		limit.coordinates = null;
		limit.codecState = createCodecState();
		limit.transform = new ScanlineTransform();
		limit.owner = this;
		limit.sessionMode = getSessionMode();
		return limit;
	}

	@Override
	public ProfileBase copy() {
		// The constructor applies the normal set, then configure reapplies the source's standardMode,
		// so the copy matches its current mode.
		Pa3cProfile profile = new Pa3cProfile(spec);
		// applyMode also reruns applyDefaults, so the copy's limits are read again from
		// SettingsStore for the copied mode. It sets the full parameter set even when spec lacks
		// the "PA-3C " prefix.
		profile.applyMode(standardMode);
		return profile;
	}
}
