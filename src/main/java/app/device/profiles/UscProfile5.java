/*
 * Configures the parameter set for the USC profile and applies its values for every model string,
 * since there is no prefix check. Beyond the shared settings, gains and ranges, it uses three gain
 * offsets, builds its Coordinates directly instead of through ViewUtils, decodes bytes from bits 4
 * to 6, and reports halftone output. Stored lowLimit, highLimit and centerValue are read only
 * after applyDefaults, setDelay and setFlag have run.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscProfile5 extends ProfileBase {

	public UscProfile5(String model1) {
		super(model1);

		// No startsWith check precedes this, so every model string gets the values below.
		setPrefix("USC");
		
		settings.exposure = 10f;
		settings.apertureAngle = 2.6354473f;
		settings.flag = false;
		// Width 256 makes the centerValue fallback 256 / 2 = 128.
		settings.width = 256;
		settings.height = 512;
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;
		settings.thresholds[0] = 30;
		settings.thresholds[1] = 60;
		settings.thresholds[2] = 90;
		settings.thresholds[3] = 120;
		settings.divisors[0] = 3;
		settings.divisors[1] = 6;
		settings.divisors[2] = 9;
		settings.divisors[3] = 12;
		
		settings.table = new int[256];
		for (int i = 0; i < 256; i++) {
			settings.table[i] = Tables.curves[i + 256 * 4] * 256;
		}

		settings.scale = 40000000f;

		// filter parameters
		gains.mode = 1;
		gains.order = 2;

		gains.bands[0][0] = 10f;
		gains.bands[0][1] = 20f;
		gains.bands[1][0] = 10f;
		gains.bands[1][1] = 30f;
		gains.bands[2][0] = 15f;
		gains.bands[2][1] = 40f;
		gains.bands[3][0] = 15f;
		gains.bands[3][1] = 60f;

		gains.rangesB[0][0] = 10f;
		gains.rangesB[0][1] = 20f;
		gains.rangesB[1][0] = 10f;
		gains.rangesB[1][1] = 25f;
		gains.rangesB[2][0] = 15f;
		gains.rangesB[2][1] = 30f;
		gains.rangesB[3][0] = 15f;
		gains.rangesB[3][1] = 40f;

		// count matches the three offsets assigned next: 0, 7 and -7.
		gains.count = 3;
		gains.offsets[0] = 0;
		gains.offsets[1] = 7;
		gains.offsets[2] = -7;

		gains.attack = 6f;
		gains.release = 8f;

		// envelope parameters
		ranges.stageCount = 4;
		ranges.levels[0] = 10f;
		ranges.levels[1] = 20f;
		ranges.levels[2] = 30f;
		ranges.levels[3] = 40f;
		ranges.attack = 20;
		ranges.blockSize = 16;
		// 512 / 3 truncates to 170.
		ranges.span = settings.height / 3;

		ranges.alignment = 16;
		ranges.maxDepth = 64;
		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 2000;
		ranges.frequencies[2] = 3200;
		ranges.frequencies[3] = 4000;
		ranges.ratio = 6.6666665f;
		ranges.taps = 16;
		ranges.order = 1;
		ranges.offsets[0] = 0;
		ranges.enabled = false;

		ranges.passes = 4;
		ranges.thresholds[0] = 10;
		ranges.thresholds[1] = 20;
		ranges.thresholds[2] = 30;
		ranges.thresholds[3] = 40;
		ranges.pwPrfCount = 4;
		ranges.bands[0] = 1250;
		ranges.bands[1] = 2000;
		ranges.bands[2] = 3200;
		ranges.bands[3] = 4000;
		ranges.spacing = 8;
		ranges.scale = 6.6666665f;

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
		// Returned with every field at its initial value, unlike the other profiles that set mode.
		return state;
	}
	
	@Override
	public ScanlineTransform createTransform() {
		ScanlineTransform plan = new ScanlineTransform();
		plan.rowLength = settings.height;
		// Half of the 512-sample row, so blockSize is 256.
		plan.blockSize = settings.height / 2;
		
		plan.flipEnabled = true;
		plan.cropEnabled = true;
		plan.halfResolution = false;

		return plan;
	}

	@Override
	public int decodeByte(byte value) {
		// Keeps only bits 4 to 6, giving 0..7; for example 0xF0 masks to 0x70 and shifts to 7.
		return (value & 0x70) >> 4;
	}

	@Override
	public ScanBuffer createScanBuffer() {
		// Width 256, 32 and a third argument of 1; Pa2cProfile uses the two-argument constructor
		// instead.
		return new ScanBuffer(settings.width, 32, 1);
	}

	@Override
	public boolean isHalftone() {
		return true;
	}
	
	@Override
	public Coordinates createCoordinates() {
		// One entry per getDistance index 0..3.
		float[] levels = new float[4];
		
		for (int i = 0; i < 4; i++) {
			levels[i] = getDistance(i);
		}
		
		int width = settings.width;
		int height = settings.height;
		// Matches settings.exposure; change both together.
		double scale = 10.0;
		// Same angle as settings.apertureAngle at double precision; keep the two literals in step.
		double angle = 2.6354471705114375;
		// Same value as the 0.122173056f float passed by DwX1bProfile.createCoordinates, here at
		// double precision.
		double offset = 0.12217304763960307;

		Coordinates coordinates = new Coordinates();
		// Configured directly rather than through ViewUtils.createCoordinates, so scale and angle
		// come from the literals above instead of from settings.
		coordinates.configure(width, height, scale, angle, offset, levels);

		return coordinates;
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
