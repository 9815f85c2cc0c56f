package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for model names starting with "SX-5HA "; any other name keeps only what the base
 * constructor set.
 */
public class Sx5haProfile extends ProfileBase {

	public Sx5haProfile(String model1) {
		super(model1);

		// The trailing space is part of the prefix, so a bare "SX-5HA" does not match and leaves
		// every field below unset.
		if (!model1.startsWith("SX-5HA ")) {
			return;
		}

		setCode("WCP");
		
		params.scale = 20f;
		params.angle = 1.7453293f;
		params.flag = false;
		params.width = 160;
		params.height = 512;
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 512;
		params.sizes[3] = 512;
		params.thresholds[0] = 60;
		params.thresholds[1] = 90;
		params.thresholds[2] = 120;
		params.thresholds[3] = 160;
		params.counts[0] = 6;
		params.counts[1] = 9;
		params.counts[2] = 12;
		params.counts[3] = 16;
		
		params.table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Each entry comes from the fifth 256-value block of Tables.values (offset 1024) and
			// is multiplied by 256.
			params.table[i] = Tables.values[i + 256 * 4] * 256;
		}

		params.maxRate = 40000000f;

		// filter parameters
		filter.type = 2;

		filter.rangesA[0][0] = 20f;
		filter.rangesA[0][1] = 40f;
		filter.rangesA[1][0] = 30f;
		filter.rangesA[1][1] = 60f;
		filter.rangesA[2][0] = 40f;
		filter.rangesA[2][1] = 80f;
		filter.rangesA[3][0] = 50f;
		filter.rangesA[3][1] = 100f;

		filter.rangesB[0][0] = 20f;
		filter.rangesB[0][1] = 40f;
		filter.rangesB[1][0] = 30f;
		filter.rangesB[1][1] = 60f;
		filter.rangesB[2][0] = 40f;
		filter.rangesB[2][1] = 80f;
		filter.rangesB[3][0] = 50f;
		filter.rangesB[3][1] = 100f;

		filter.gainA = 5f;
		filter.gainB = 7f;

		// envelope parameters
		envelope.depth = 4;
		envelope.levels[0] = 20f;
		envelope.levels[1] = 40f;
		envelope.levels[2] = 60f;
		envelope.levels[3] = 80f;
		envelope.size = 10;
		envelope.step = 16;
		// Integer division: 512 / 3 gives 170.
		envelope.window = params.height / 3;

		envelope.count = 4;
		envelope.freqs[0] = 1000;
		envelope.freqs[1] = 1250;
		envelope.freqs[2] = 1600;
		envelope.freqs[3] = 2000;
		envelope.ratio = 4.0f;

		envelope.pitch = 16;
		envelope.phase = 1;
		envelope.offsetsA[0] = 0;
		envelope.invert = false;
		
		envelope.repeat = 4;
		envelope.thresholdsB[0] = 20;
		envelope.thresholdsB[1] = 40;
		envelope.thresholdsB[2] = 60;
		envelope.thresholdsB[3] = 80;
		envelope.spacing = 4;
		envelope.freqsB[0] = 1250;
		envelope.freqsB[1] = 1600;
		envelope.freqsB[2] = 2000;
		envelope.freqsB[3] = 2500;
		envelope.span = 8;
		envelope.ratioB = 4.0f;

		envelope.phaseB = 1;
		envelope.offsetsB[0] = 0;

		envelope.groups = 3;
		envelope.weights[0] = 255;
		envelope.weights[1] = 128;
		envelope.weights[2] = 64;
		envelope.enabled = false;

		// only acquires and releases the lock
		synchronized (this) {
		}

		// Called only after every params, filter and envelope field has its value; keep new
		// assignments above this line.
		super.init();

		setDelay(40);
		setFlip(false);

		SettingsStore store = SettingsStore.getInstance(null);

		String name1 = getLabelA();
		textA = ViewUtils.readIntPref(params.width, 2, 0 - 30, store, name1);
		name1 = getLabelB();
		textB = ViewUtils.readIntPref(params.width, 2, 0 + 30, store, name1);
		name1 = getLabelC();
		// With width 160, the fallback passed here is 80.
		textC = store.getInt(name1, params.width / 2);
	}

	@Override
	public CodecState createMotion() {
		CodecState state = new CodecState();
		state.mode = 2;
		state.channelCount = 2;

		return state;
	}

	@Override
	public ScanlineTransform createLayout() {
		ScanlineTransform plan = new ScanlineTransform();
		plan.rowLength = params.height;
		// Half of rowLength, so 256 for a 512-sample row.
		plan.blockSize = params.height / 2;
		
		plan.flipEnabled = true;
		plan.cropEnabled = true;

		return plan;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

}
