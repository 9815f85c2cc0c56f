/*
 * Configures the parameter set for a model string starting with "SX-5HA ": a 160-wide, 512-high
 * frame with two-column gain bands, both ranges flags off and setFlag(false), followed by
 * applyDefaults and the stored limit reads. Its overrides give a two-channel mode-2 CodecState and
 * a ScanlineTransform over one 512-sample row with flip and crop enabled.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx5haProfile extends ProfileBase {

	public Sx5haProfile(String model1) {
		super(model1);

		// Other model strings stop after the base constructor, so nothing below is applied to
		// them.
		if (!model1.startsWith("SX-5HA ")) {
			return;
		}

		setPrefix("WCP");
		
		settings.exposure = 20f;
		settings.apertureAngle = 1.7453293f;
		settings.flag = false;
		// 160 is set directly rather than as 1024 / 8, so the centerValue fallback is 160 / 2 =
		// 80.
		settings.width = 160;
		settings.height = 512;
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;
		settings.thresholds[0] = 60;
		settings.thresholds[1] = 90;
		settings.thresholds[2] = 120;
		settings.thresholds[3] = 160;
		settings.divisors[0] = 6;
		settings.divisors[1] = 9;
		settings.divisors[2] = 12;
		settings.divisors[3] = 16;
		
		settings.table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Each entry comes from the fifth 256-value block of Tables.curves (offset 1024) and
			// is multiplied by 256.
			settings.table[i] = Tables.curves[i + 256 * 4] * 256;
		}

		settings.scale = 40000000f;

		// filter parameters
		gains.order = 2;

		gains.bands[0][0] = 20f;
		gains.bands[0][1] = 40f;
		gains.bands[1][0] = 30f;
		gains.bands[1][1] = 60f;
		gains.bands[2][0] = 40f;
		gains.bands[2][1] = 80f;
		gains.bands[3][0] = 50f;
		gains.bands[3][1] = 100f;

		gains.rangesB[0][0] = 20f;
		gains.rangesB[0][1] = 40f;
		gains.rangesB[1][0] = 30f;
		gains.rangesB[1][1] = 60f;
		gains.rangesB[2][0] = 40f;
		gains.rangesB[2][1] = 80f;
		gains.rangesB[3][0] = 50f;
		gains.rangesB[3][1] = 100f;

		gains.attack = 5f;
		gains.release = 7f;

		// envelope parameters
		ranges.stageCount = 4;
		ranges.levels[0] = 20f;
		ranges.levels[1] = 40f;
		ranges.levels[2] = 60f;
		ranges.levels[3] = 80f;
		ranges.attack = 10;
		ranges.blockSize = 16;
		// 512 / 3 truncates to 170.
		ranges.span = settings.height / 3;

		ranges.depth = 4;
		ranges.frequencies[0] = 1000;
		ranges.frequencies[1] = 1250;
		ranges.frequencies[2] = 1600;
		ranges.frequencies[3] = 2000;
		ranges.ratio = 4.0f;

		ranges.taps = 16;
		ranges.order = 1;
		ranges.offsets[0] = 0;
		// Both this flag and ranges.active below are false for this model.
		ranges.enabled = false;
		
		ranges.passes = 4;
		ranges.thresholds[0] = 20;
		ranges.thresholds[1] = 40;
		ranges.thresholds[2] = 60;
		ranges.thresholds[3] = 80;
		ranges.pwPrfCount = 4;
		ranges.bands[0] = 1250;
		ranges.bands[1] = 1600;
		ranges.bands[2] = 2000;
		ranges.bands[3] = 2500;
		ranges.spacing = 8;
		ranges.scale = 4.0f;

		ranges.mode = 1;
		ranges.offsetsB[0] = 0;

		ranges.levelCount = 3;
		ranges.weights[0] = 255;
		ranges.weights[1] = 128;
		ranges.weights[2] = 64;
		ranges.active = false;

		// only acquires and releases the lock
		synchronized (this) {
		}

		super.applyDefaults();

		setDelay(40);
		setFlag(false);

		SettingsStore store = SettingsStore.getInstance(null);

		String name1 = getLowKey();
		lowLimit = ViewUtils.readIntPref(settings.width, 2, 0 - 30, store, name1);
		name1 = getHighKey();
		highLimit = ViewUtils.readIntPref(settings.width, 2, 0 + 30, store, name1);
		name1 = getCountKey();
		centerValue = store.getInt(name1, settings.width / 2);
	}

	@Override
	public CodecState createCodecState() {
		CodecState state = new CodecState();
		state.mode = 2;
		state.channelCount = 2;

		return state;
	}

	@Override
	public ScanlineTransform createTransform() {
		ScanlineTransform plan = new ScanlineTransform();
		plan.rowLength = settings.height;
		// blockSize is half the row: 512 / 2 = 256.
		plan.blockSize = settings.height / 2;
		
		plan.flipEnabled = true;
		plan.cropEnabled = true;

		return plan;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

}
