/*
 * For ids starting "SX-1CTSB ", loads a steering-capable preset with two-column gain bands, five
 * range offsets and eight pwPrf bands. It then reads the low, high and center limits from
 * SettingsStore. Coordinates come from ViewUtils with fixed numbers, and the scan buffer is a
 * FrameBuffer that is settings.width wide.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxTsbProfile extends ProfileBase {

	public SxTsbProfile(String id) {

		super(id);
		// Other ids return before the prefix, the preset, the defaults and the stored limits, so
		// lowLimit, highLimit and centerValue are not assigned by this constructor.
		if (!id.startsWith("SX-1CTSB ")) return;
		setPrefix("WLP");

		settings.exposure = 100000.0f;
		settings.apertureAngle = Codec.angleFromRange(38.4f);
		settings.flag = true;
		settings.width = 128;
		settings.height = 512;
		settings.curve[0] = 502;
		settings.curve[1] = 502;
		settings.curve[2] = 502;
		settings.curve[3] = 502;
		settings.thresholds[0] = 20;
		settings.thresholds[1] = 40;
		settings.thresholds[2] = 60;
		settings.thresholds[3] = 80;
		settings.table = new int[256];
		for (int i = 0; i < 256; ++i)
			settings.table[i] = Tables.curves[4 * 256 + i] * 256;
		settings.scale = 4e7f;
		settings.divisors[0] = 2;
		settings.divisors[1] = 4;
		settings.divisors[2] = 6;
		settings.divisors[3] = 8;

		gains.mode = 0;
		gains.order = 2;
		gains.bands[0][0] = 6.0f;
		gains.bands[0][1] = 15.0f;
		gains.bands[1][0] = 9.0f;
		gains.bands[1][1] = 20.0f;
		gains.bands[2][0] = 12.0f;
		gains.bands[2][1] = 25.0f;
		gains.bands[3][0] = 15.0f;
		gains.bands[3][1] = 30.0f;
		gains.rangesB[0][0] = 4.0f;
		gains.rangesB[0][1] = 9.0f;
		gains.rangesB[1][0] = 9.0f;
		gains.rangesB[1][1] = 15.0f;
		gains.rangesB[2][0] = 9.0f;
		gains.rangesB[2][1] = 20.0f;
		gains.rangesB[3][0] = 12.0f;
		gains.rangesB[3][1] = 25.0f;
		gains.attack = 7.5f;
		gains.release = 10.0f;

		ranges.stageCount = 4;
		ranges.levels[0] = 6.0f;
		ranges.levels[1] = 12.0f;
		ranges.levels[2] = 20.0f;
		ranges.levels[3] = 25.0f;
		ranges.attack = 10;
		ranges.blockSize = 16;
		// Integer result 3 * 512 / 7 = 1536 / 7 = 219.
		ranges.span = 3 * settings.height / 7;
		ranges.alignment = 16;
		ranges.maxDepth = 64;
		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 2000;
		ranges.frequencies[2] = 3200;
		ranges.frequencies[3] = 4000;
		ranges.ratio = 5f;
		ranges.taps = 16;
		// An order of 5 goes with offsets[0] to [4] (0, 7, 12, -7, -12). mode 5 below goes the
		// same way with offsetsB.
		ranges.order = 5;
		ranges.offsets[0] = 0;
		ranges.offsets[1] = 7;
		ranges.offsets[2] = 12;
		ranges.offsets[3] = -7;
		ranges.offsets[4] = -12;
		ranges.enabled = true;
		ranges.passes = 4;
		ranges.thresholds[0] = 6;
		ranges.thresholds[1] = 12;
		ranges.thresholds[2] = 20;
		ranges.thresholds[3] = 25;
		// Eight entries follow. Entries 4 to 7 are entries 0 to 3 doubled: 1250 to 2500, 2000 to
		// 4000, 3200 to 6400, 4000 to 8000.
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
		ranges.scale = 5f;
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
		synchronized (this) {
		}
		// The defaults run first, then delay 40 and flag true are set after them so that they take
		// precedence.
		super.applyDefaults();
		setDelay(40);
		setFlag(true);

		// The stored limits are read last, after the preset and the defaults, so they are the
		// final assignments in this constructor.
		SettingsStore store = SettingsStore.getInstance(null);
		String key = getLowKey();
		// Passes settings.width (128), 2 and -30 for the low limit, and the same with 30 for the
		// high limit below.
		lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, store, key);
		key = getHighKey();
		highLimit = ViewUtils.readIntPref(settings.width, 2, 30, store, key);
		key = getCountKey();
		// Passes settings.width / 2, which is 64, as the default argument for the center value.
		centerValue = store.getInt(key, settings.width / 2);
	}

	@Override
	public boolean supportsSteering() {
		return true;
	}

	@Override
	public boolean supportsColor() {
		return true;
	}

	@Override
	public CodecState createCodecState() {

		CodecState codecState = new CodecState();
		codecState.mode = 2;
		return codecState;
	}

	@Override
	public Coordinates createCoordinates() {

		float[] tilt = new float[4];
		for (int channel = 0; channel < 4; ++channel)
			tilt[channel] = getDistance(channel);
		final int width = settings.width;
		final int height = settings.height;
		// Uses fixed literals rather than settings.exposure or settings.apertureAngle.
		return ViewUtils.createCoordinates(width, height,
				0.3f, 0.122173056f, tilt);
	}

	@Override
	public ScanBuffer createScanBuffer() {

		// The buffer width follows settings.width (128), paired with the fixed 32.
		return new FrameBuffer(settings.width, 32);
	}
}
