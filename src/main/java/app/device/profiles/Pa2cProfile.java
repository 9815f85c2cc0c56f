/*
 * Configures the parameter set for a model string starting with "PA-2C ", then applies base
 * defaults and reads the stored limits. Its filter tables fill only one column per band with a
 * single offset, and its overrides customise the codec state, byte decoding, per-field maximum
 * levels, the session returned by the base class and the scan buffer size.
 */
package app.device.profiles;

public class Pa2cProfile extends BaseProfile2 {

	public Pa2cProfile(String model1) {
		super(model1);

		// Other model strings stop after the base constructor and keep whatever values it set.
		if (!model1.startsWith("PA-2C ")) {
			return;
		}
		
		setPrefix("PAC");

		settings.exposure = 0.f;
		settings.apertureAngle = 1.3962634f;
		settings.flag = false;
		// 1024 / 8 gives 128, the value behind the fallback limits and the session's sectorCount.
		settings.width = 1024 / 8;
		settings.height = 512;
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;
		settings.thresholds[0] = 90;
		settings.thresholds[1] = 130;
		settings.thresholds[2] = 160;
		settings.thresholds[3] = 190;
		settings.divisors[0] = 9;
		settings.divisors[1] = 13;
		settings.divisors[2] = 16;
		settings.divisors[3] = 19;

		settings.table = new int[256];
		for (int i = 0; i < 256; i++) {
			settings.table[i] = Tables.curves[i + 256 * 4] * 256;
		}
		
		settings.scale = 40000000f;

		// filter parameters
		gains.mode = 1;
		gains.order = 1;

		// Only column 0 of each band row is assigned here, unlike the two-column tables in the
		// other profiles.
		gains.bands[0][0] = 50f;
		gains.bands[1][0] = 50f;
		gains.bands[2][0] = 80f;
		gains.bands[3][0] = 80f;

		gains.rangesB[0][0] = 50f;
		gains.rangesB[1][0] = 50f;
		gains.rangesB[2][0] = 80f;
		gains.rangesB[3][0] = 80f;

		gains.count = 1;
		gains.offsets[0] = 0;

		gains.attack = 2.2f;
		gains.release = 3.6f;

		// envelope parameters
		ranges.stageCount = 4;
		ranges.levels[0] = 50f;
		ranges.levels[1] = 50f;
		ranges.levels[2] = 80f;
		ranges.levels[3] = 80f;
		ranges.attack = 10;
		ranges.blockSize = 16;
		// Integer division: 512 / 3 gives 170.
		ranges.span = settings.height / 3;

		ranges.alignment = 16;
		// Also feeds the lowLimit/highLimit fallbacks below, so it must be set before them.
		ranges.maxDepth = 54;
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
		ranges.active = true;

		// only acquires and releases the lock
		synchronized (this) {
		}

		super.applyDefaults();

		setDelay(40);
		setFlag(true);
		
		SettingsStore store = SettingsStore.getInstance(null);
		
		// Fallbacks with width 128 and stride 54: lowLimit 36, highLimit 90, centerValue 64.
		lowLimit = store.getInt(getLowKey(), settings.width / 2 - ranges.maxDepth / 2 - 1);
		highLimit = store.getInt(getHighKey(), settings.width / 2 + ranges.maxDepth / 2 - 1);
		centerValue = store.getInt(getCountKey(), settings.width / 2);
	}

	@Override
	public CodecState createCodecState() {
		CodecState state = new CodecState();
		state.mode = 2;
		state.channelCount = 3;
		state.frameLength = 1;
		state.setEnabled(true, 48);

		return state;
	}

	@Override
	public int decodeByte(byte value) {
		// Masks bits 4 to 6 and shifts them down, so the result is 0..7 even for negative bytes;
		// for example 0x35 gives 0x30 >> 4 = 3.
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
	public int getSessionMode() {
		return 0;
	}

	@Override
	public CameraSessionBase createSession() {
		// The cast requires the base session to be a DeviceInfo, otherwise a ClassCastException is
		// thrown before the counts are set.
		DeviceInfo printer = (DeviceInfo) super.createSession();
		printer.sectorCount = settings.width;
		// sectorCount is 128 from settings.width and extraSectorCount is 32, the same pair passed
		// to createScanBuffer.
		printer.extraSectorCount = 32;
		return printer;
	}

	@Override
	public ScanBuffer createScanBuffer() {
		return new ScanBuffer(settings.width, 32);
	}
	
	@Override
	public boolean isSupported() {
		return true;
	}
}
