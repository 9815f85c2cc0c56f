package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * There is no model-name check, so every name passed in gets this full configuration.
 */
public class UscProfile5 extends ProfileBase {

	public UscProfile5(String model1) {
		super(model1);

		setCode("USC");
		
		params.scale = 10f;
		params.angle = 2.6354473f;
		params.flag = false;
		params.width = 256;
		params.height = 512;
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 512;
		params.sizes[3] = 512;
		params.thresholds[0] = 30;
		params.thresholds[1] = 60;
		params.thresholds[2] = 90;
		params.thresholds[3] = 120;
		params.counts[0] = 3;
		params.counts[1] = 6;
		params.counts[2] = 9;
		params.counts[3] = 12;
		
		params.table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Same source as the other profiles: block offset 1024, each value times 256.
			params.table[i] = Tables.values[i + 256 * 4] * 256;
		}

		params.maxRate = 40000000f;

		// filter parameters
		filter.order = 1;
		filter.type = 2;

		filter.rangesA[0][0] = 10f;
		filter.rangesA[0][1] = 20f;
		filter.rangesA[1][0] = 10f;
		filter.rangesA[1][1] = 30f;
		filter.rangesA[2][0] = 15f;
		filter.rangesA[2][1] = 40f;
		filter.rangesA[3][0] = 15f;
		filter.rangesA[3][1] = 60f;

		filter.rangesB[0][0] = 10f;
		filter.rangesB[0][1] = 20f;
		filter.rangesB[1][0] = 10f;
		filter.rangesB[1][1] = 25f;
		filter.rangesB[2][0] = 15f;
		filter.rangesB[2][1] = 30f;
		filter.rangesB[3][0] = 15f;
		filter.rangesB[3][1] = 40f;

		filter.mode = 3;
		filter.offsets[0] = 0;
		filter.offsets[1] = 7;
		filter.offsets[2] = -7;

		filter.gainA = 6f;
		filter.gainB = 8f;

		// envelope parameters
		envelope.depth = 4;
		envelope.levels[0] = 10f;
		envelope.levels[1] = 20f;
		envelope.levels[2] = 30f;
		envelope.levels[3] = 40f;
		envelope.size = 20;
		envelope.step = 16;
		// 512 / 3 truncates to 170.
		envelope.window = params.height / 3;

		envelope.pad = 16;
		envelope.stride = 64;
		envelope.count = 4;
		envelope.freqs[0] = 1250;
		envelope.freqs[1] = 2000;
		envelope.freqs[2] = 3200;
		envelope.freqs[3] = 4000;
		envelope.ratio = 6.6666665f;
		envelope.pitch = 16;
		envelope.phase = 1;
		envelope.offsetsA[0] = 0;
		envelope.invert = false;

		envelope.repeat = 4;
		envelope.thresholdsB[0] = 10;
		envelope.thresholdsB[1] = 20;
		envelope.thresholdsB[2] = 30;
		envelope.thresholdsB[3] = 40;
		envelope.spacing = 4;
		envelope.freqsB[0] = 1250;
		envelope.freqsB[1] = 2000;
		envelope.freqsB[2] = 3200;
		envelope.freqsB[3] = 4000;
		envelope.span = 8;
		envelope.ratioB = 6.6666665f;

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

		super.init();

		setDelay(40);
		setFlip(false);

		SettingsStore store = SettingsStore.getInstance(null);
		
		String name1 = getLabelA();
		textA = ViewUtils.readIntPref(params.width, 2, 0 - 30, store, name1);
		name1 = getLabelB();
		textB = ViewUtils.readIntPref(params.width, 2, 0 + 30, store, name1);
		name1 = getLabelC();
		textC = store.getInt(name1, params.width / 2);
	}

	@Override
	public CodecState createMotion() {
		// Returned with every field at its default; other profiles set mode here.
		CodecState state = new CodecState();
		return state;
	}
	
	@Override
	public ScanlineTransform createLayout() {
		ScanlineTransform plan = new ScanlineTransform();
		plan.rowLength = params.height;
		plan.blockSize = params.height / 2;
		
		plan.flipEnabled = true;
		plan.cropEnabled = true;
		plan.halfResolution = false;

		return plan;
	}

	@Override
	public int extractField(byte value) {
		// Takes bits 4 to 6, so the result is always 0..7, even for negative bytes; for example
		// 0x5A gives 5 and (byte) 0xF3 gives 7.
		return (value & 0x70) >> 4;
	}

	@Override
	public ScanBuffer createBuffer() {
		// Width is 256 here.
		return new ScanBuffer(params.width, 32, 1);
	}

	@Override
	public boolean isHalftone() {
		return true;
	}
	
	@Override
	public Coordinates createGrid() {
		// One entry per valueAt index 0..3.
		float[] levels = new float[4];
		
		for (int i = 0; i < 4; i++) {
			levels[i] = valueAt(i);
		}
		
		int width = params.width;
		int height = params.height;
		// Matches params.scale; change both together.
		double scale = 10.0;
		// Same angle as params.angle at double precision; keep the two literals in step.
		double angle = 2.6354471705114375;
		double offset = 0.12217304763960307;

		Coordinates coordinates = new Coordinates();
		coordinates.setup(width, height, scale, angle, offset, levels);

		return coordinates;
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
