/*
 * Configures the parameter set for a model string starting with "DW-X1B ": it fills the inherited
 * settings, gains and ranges objects, then calls applyDefaults, sets delay and flag, and loads
 * lowLimit, highLimit and centerValue through the SettingsStore. The overrides build a mode-2
 * CodecState and a Coordinates object from settings.width, settings.height and four getDistance
 * values, and report the profile as supported.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwX1bProfile extends ProfileBase {

	public DwX1bProfile(String model1) {
		super(model1);

		// Any other model string returns right after the base constructor, so none of the values,
		// applyDefaults or the stored limits below are applied.
		if (!model1.startsWith("DW-X1B ")) {
			return;
		}

		setPrefix("DWP");
		
		settings.exposure = 100000.0f;
		settings.apertureAngle = Codec.angleFromRange(25.6f);
		settings.flag = true;
		// 1024 / 8 gives 128; the preference reads below and createCoordinates all take this
		// width.
		settings.width = 1024 / 8;
		settings.height = 512;
		// Each of the four curve entries is 512 - 10 = 502.
		settings.curve[0] = 512 - 10;
		settings.curve[1] = 512 - 10;
		settings.curve[2] = 512 - 10;
		settings.curve[3] = 512 - 10;
		settings.thresholds[0] = 20;
		settings.thresholds[1] = 40;
		settings.thresholds[2] = 60;
		settings.thresholds[3] = 100;
		settings.divisors[0] = 2;
		settings.divisors[1] = 4;
		settings.divisors[2] = 6;
		settings.divisors[3] = 10;

		settings.table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Reads the fifth 256-value block of Tables.curves (offsets 1024 to 1279) and scales
			// each value by 256.
			settings.table[i] = Tables.curves[i + 256 * 4] * 256;
		}

		settings.scale = 40000000f;

		// filter parameters
		gains.order = 2;

		gains.bands[0][0] = 6f;
		gains.bands[0][1] = 15f;
		gains.bands[1][0] = 10f;
		gains.bands[1][1] = 20f;
		gains.bands[2][0] = 15f;
		gains.bands[2][1] = 30f;
		gains.bands[3][0] = 20f;
		gains.bands[3][1] = 40f;

		gains.rangesB[0][0] = 6f;
		gains.rangesB[0][1] = 10f;
		gains.rangesB[1][0] = 10f;
		gains.rangesB[1][1] = 20f;
		gains.rangesB[2][0] = 15f;
		gains.rangesB[2][1] = 25f;
		gains.rangesB[3][0] = 15f;
		gains.rangesB[3][1] = 30f;

		gains.attack = 7.5f;
		gains.release = 10f;

		// envelope parameters
		ranges.stageCount = 4;
		ranges.levels[0] = 10f;
		ranges.levels[1] = 15f;
		ranges.levels[2] = 25f;
		ranges.levels[3] = 35f;
		ranges.attack = 10;
		ranges.blockSize = 16;
		// Half the 512 height, so span is 256.
		ranges.span = settings.height / 2;

		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 2000;
		ranges.frequencies[2] = 3200;
		ranges.frequencies[3] = 4000;
		ranges.ratio = 5.0f;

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
		ranges.thresholds[1] = 15;
		ranges.thresholds[2] = 25;
		ranges.thresholds[3] = 35;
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
		ranges.scale = 5.0f;

		ranges.mode = 5;
		ranges.offsetsB[0] = 0;
		ranges.offsetsB[1] = 7;
		ranges.offsetsB[2] = 12;
		ranges.offsetsB[3] = -7;
		ranges.offsetsB[4] = -12;
		
		ranges.levelCount = 3;
		ranges.weights[0] = 255;
		ranges.weights[1] = 128;
		ranges.weights[2] = 64;
		ranges.active = true;

		// only acquires and releases the lock
		synchronized (this) {
		}

		// Called only after every parameter above has been assigned.
		super.applyDefaults();

		setDelay(40);
		setFlag(true);
		
		SettingsStore store = SettingsStore.getInstance(null);

		String name1 = getLowKey();
		lowLimit = ViewUtils.readIntPref(settings.width, 2, 0 - 30, store, name1);
		name1 = getHighKey();
		highLimit = ViewUtils.readIntPref(settings.width, 2, 0 + 30, store, name1);
		name1 = getCountKey();
		// Falls back to width / 2 = 64 when the store holds nothing under the count key.
		centerValue = store.getInt(name1, settings.width / 2);
	}

	@Override
	public CodecState createCodecState() {
		CodecState state = new CodecState();
		// Only mode is set; every other CodecState field keeps its initial value.
		state.mode = 2;

		return state;
	}
	
	@Override
	public Coordinates createCoordinates() {
		float[] levels = new float[4];
		
		for (int i = 0; i < 4; i++) {
			// One entry per getDistance index 0..3.
			levels[i] = getDistance(i);
		}
		
		// Passes width 128, height 512, the two fixed float constants and the four distances to
		// the shared helper.
		return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, levels);
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
