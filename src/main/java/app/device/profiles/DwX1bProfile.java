package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for model names starting with "DW-X1B "; other names keep the base constructor's values.
 */
public class DwX1bProfile extends ProfileBase {

	public DwX1bProfile(String model1) {
		super(model1);

		if (!model1.startsWith("DW-X1B ")) {
			return;
		}

		setCode("DWP");
		
		params.scale = 100000.0f;
		params.angle = Codec.convertAngle(25.6f);
		params.flag = true;
		// 128.
		params.width = 1024 / 8;
		params.height = 512;
		// Each size is 502, ten below the row height.
		params.sizes[0] = 512 - 10;
		params.sizes[1] = 512 - 10;
		params.sizes[2] = 512 - 10;
		params.sizes[3] = 512 - 10;
		params.thresholds[0] = 20;
		params.thresholds[1] = 40;
		params.thresholds[2] = 60;
		params.thresholds[3] = 100;
		params.counts[0] = 2;
		params.counts[1] = 4;
		params.counts[2] = 6;
		params.counts[3] = 10;

		params.table = new int[256];
		for (int i = 0; i < 256; i++) {
			params.table[i] = Tables.values[i + 256 * 4] * 256;
		}

		params.maxRate = 40000000f;

		// filter parameters
		filter.type = 2;

		filter.rangesA[0][0] = 6f;
		filter.rangesA[0][1] = 15f;
		filter.rangesA[1][0] = 10f;
		filter.rangesA[1][1] = 20f;
		filter.rangesA[2][0] = 15f;
		filter.rangesA[2][1] = 30f;
		filter.rangesA[3][0] = 20f;
		filter.rangesA[3][1] = 40f;

		filter.rangesB[0][0] = 6f;
		filter.rangesB[0][1] = 10f;
		filter.rangesB[1][0] = 10f;
		filter.rangesB[1][1] = 20f;
		filter.rangesB[2][0] = 15f;
		filter.rangesB[2][1] = 25f;
		filter.rangesB[3][0] = 15f;
		filter.rangesB[3][1] = 30f;

		filter.gainA = 7.5f;
		filter.gainB = 10f;

		// envelope parameters
		envelope.depth = 4;
		envelope.levels[0] = 10f;
		envelope.levels[1] = 15f;
		envelope.levels[2] = 25f;
		envelope.levels[3] = 35f;
		envelope.size = 10;
		envelope.step = 16;
		// Half the height here (256), not the thirds used by the other profiles.
		envelope.window = params.height / 2;

		envelope.count = 4;
		envelope.freqs[0] = 1250;
		envelope.freqs[1] = 2000;
		envelope.freqs[2] = 3200;
		envelope.freqs[3] = 4000;
		envelope.ratio = 5.0f;

		envelope.pitch = 16;
		// Five offsets follow for phase 5; profiles with phase 1 fill only the first.
		envelope.phase = 5;
		envelope.offsetsA[0] = 0;
		envelope.offsetsA[1] = 7;
		envelope.offsetsA[2] = 12;
		envelope.offsetsA[3] = -7;
		envelope.offsetsA[4] = -12;
		envelope.invert = true;

		envelope.repeat = 4;
		envelope.thresholdsB[0] = 10;
		envelope.thresholdsB[1] = 15;
		envelope.thresholdsB[2] = 25;
		envelope.thresholdsB[3] = 35;
		// Spacing 8 goes with the eight freqsB entries below; the spacing-4 profiles fill four.
		envelope.spacing = 8;
		envelope.freqsB[0] = 1250;
		envelope.freqsB[1] = 2000;
		envelope.freqsB[2] = 3200;
		envelope.freqsB[3] = 4000;
		envelope.freqsB[4] = 2500;
		envelope.freqsB[5] = 4000;
		envelope.freqsB[6] = 6400;
		envelope.freqsB[7] = 8000;
		envelope.span = 8;
		envelope.ratioB = 5.0f;

		// Same five offsets as offsetsA, matching phaseB 5.
		envelope.phaseB = 5;
		envelope.offsetsB[0] = 0;
		envelope.offsetsB[1] = 7;
		envelope.offsetsB[2] = 12;
		envelope.offsetsB[3] = -7;
		envelope.offsetsB[4] = -12;
		
		envelope.groups = 3;
		envelope.weights[0] = 255;
		envelope.weights[1] = 128;
		envelope.weights[2] = 64;
		envelope.enabled = true;

		// only acquires and releases the lock
		synchronized (this) {
		}

		super.init();

		setDelay(40);
		setFlip(true);
		
		SettingsStore store = SettingsStore.getInstance(null);

		String name1 = getLabelA();
		textA = ViewUtils.readIntPref(params.width, 2, 0 - 30, store, name1);
		name1 = getLabelB();
		textB = ViewUtils.readIntPref(params.width, 2, 0 + 30, store, name1);
		name1 = getLabelC();
		// Fallback passed here is 64 for width 128.
		textC = store.getInt(name1, params.width / 2);
	}

	@Override
	public CodecState createMotion() {
		CodecState state = new CodecState();
		// Only mode is set; channelCount keeps its default.
		state.mode = 2;

		return state;
	}
	
	@Override
	public Coordinates createGrid() {
		float[] levels = new float[4];
		
		for (int i = 0; i < 4; i++) {
			// One entry per valueAt index 0..3.
			levels[i] = valueAt(i);
		}
		
		return ViewUtils.createCoordinates(params.width, params.height, 0.2f, 0.122173056f, levels);
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
