package app.device.profiles;

/**
 * Built on BaseProfile2, unlike the other profiles here; applies only to names starting with
 * "PA-2C ".
 */
public class Pa2cProfile extends BaseProfile2 {

	public Pa2cProfile(String model1) {
		super(model1);

		if (!model1.startsWith("PA-2C ")) {
			return;
		}
		
		setCode("PAC");

		params.scale = 0.f;
		params.angle = 1.3962634f;
		params.flag = false;
		params.width = 1024 / 8;
		params.height = 512;
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 512;
		params.sizes[3] = 512;
		params.thresholds[0] = 90;
		params.thresholds[1] = 130;
		params.thresholds[2] = 160;
		params.thresholds[3] = 190;
		params.counts[0] = 9;
		params.counts[1] = 13;
		params.counts[2] = 16;
		params.counts[3] = 19;

		params.table = new int[256];
		for (int i = 0; i < 256; i++) {
			params.table[i] = Tables.values[i + 256 * 4] * 256;
		}
		
		params.maxRate = 40000000f;

		// filter parameters
		filter.order = 1;
		// With type 1 only the [i][0] entries of each range are set.
		filter.type = 1;

		filter.rangesA[0][0] = 50f;
		filter.rangesA[1][0] = 50f;
		filter.rangesA[2][0] = 80f;
		filter.rangesA[3][0] = 80f;

		filter.rangesB[0][0] = 50f;
		filter.rangesB[1][0] = 50f;
		filter.rangesB[2][0] = 80f;
		filter.rangesB[3][0] = 80f;

		filter.mode = 1;
		filter.offsets[0] = 0;

		filter.gainA = 2.2f;
		filter.gainB = 3.6f;

		// envelope parameters
		envelope.depth = 4;
		envelope.levels[0] = 50f;
		envelope.levels[1] = 50f;
		envelope.levels[2] = 80f;
		envelope.levels[3] = 80f;
		envelope.size = 10;
		envelope.step = 16;
		envelope.window = params.height / 3;

		envelope.pad = 16;
		// Also feeds the textA/textB fallbacks below, so it must be set before them.
		envelope.stride = 54;
		envelope.count = 4;
		envelope.freqs[0] = 2000;
		envelope.freqs[1] = 2500;
		envelope.freqs[2] = 3200;
		envelope.freqs[3] = 4000;
		envelope.ratio = 2.5f;
		envelope.pitch = 16;
		envelope.phase = 1;
		envelope.offsetsA[0] = 0;
		envelope.invert = true;

		envelope.repeat = 4;
		envelope.thresholdsB[0] = 50;
		envelope.thresholdsB[1] = 50;
		envelope.thresholdsB[2] = 80;
		envelope.thresholdsB[3] = 80;
		envelope.spacing = 4;
		envelope.freqsB[0] = 2000;
		envelope.freqsB[1] = 2500;
		envelope.freqsB[2] = 3200;
		envelope.freqsB[3] = 4000;
		envelope.span = 8;
		envelope.ratioB = 2.5f;

		envelope.phaseB = 1;
		envelope.offsetsB[0] = 0;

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
		
		// Fallbacks with width 128 and stride 54: textA 36, textB 90, textC 64.
		textA = store.getInt(getLabelA(), params.width / 2 - envelope.stride / 2 - 1);
		textB = store.getInt(getLabelB(), params.width / 2 + envelope.stride / 2 - 1);
		textC = store.getInt(getLabelC(), params.width / 2);
	}

	@Override
	public CodecState createMotion() {
		CodecState state = new CodecState();
		state.mode = 2;
		state.channelCount = 3;
		state.frameLength = 1;
		// Enabled with a value of 48.
		state.setEnabled(true, 48);

		return state;
	}

	@Override
	public int extractField(byte value) {
		// Bits 4 to 6, always 0..7.
		return (value & 0x70) >> 4;
	}

	@Override
	public int maxLevel(int field, boolean long2) {
		switch (field) {
		case 0:
		case 1:
			return 66;
		}
		return 125;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public CameraSessionBase createPrinter() {
		// Assumes the base returns a DeviceController; any other type throws ClassCastException.
		DeviceController printer = (DeviceController) super.createPrinter();
		// 128 sectors plus 32 extra.
		printer.sectorCount = params.width;
		printer.extraSectorCount = 32;
		return printer;
	}

	@Override
	public ScanBuffer createBuffer() {
		return new ScanBuffer(params.width, 32);
	}
	
	@Override
	public boolean isSupported() {
		return true;
	}
}
