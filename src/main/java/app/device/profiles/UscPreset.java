/*
 * Sets up a fixed profile entirely in its constructor. It fills the shared settings, gains and
 * ranges objects with constant values, then calls applyDefaults, sets delay and flag, and reads
 * three values through the SettingsStore instance. The overrides build helper objects sized from
 * those settings, such as a 256-wide scan buffer and a transform built from the 512 height, and
 * report the profile as supported and dual-band.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscPreset extends ModelBase {

	public UscPreset(String name) {
		super(name);

		setPrefix("USC");

		Codec.Params cp = settings;
		cp.exposure = 10.0f;
		cp.apertureAngle = 2.6354473f;
		cp.flag = false;
		cp.width = 256;
		cp.height = 512;
		cp.curve[0] = 512;
		cp.curve[1] = 512;
		cp.curve[2] = 512;
		cp.curve[3] = 512;
		cp.thresholds[0] = 30;
		cp.thresholds[1] = 60;
		cp.thresholds[2] = 90;
		cp.thresholds[3] = 120;
		// fifth 256-entry block of the shared table, scaled by 256
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Entry i reads Tables.curves[1024 + i], so the shared table must hold at least 1280
			// values.
			table[i] = Tables.curves[4 * 256 + i] * 256;
		}
		cp.table = table;
		cp.scale = 40_000_000.0f;
		cp.divisors[0] = 3;
		cp.divisors[1] = 6;
		cp.divisors[2] = 9;
		cp.divisors[3] = 12;

		ProfileBase.FilterParams fp = gains;
		fp.mode = 1;
		fp.order = 2;
		fp.bands[0][0] = 10.0f; fp.bands[0][1] = 20.0f;
		fp.bands[1][0] = 10.0f; fp.bands[1][1] = 30.0f;
		fp.bands[2][0] = 15.0f; fp.bands[2][1] = 40.0f;
		fp.bands[3][0] = 15.0f; fp.bands[3][1] = 60.0f;
		fp.rangesB[0][0] = 10.0f; fp.rangesB[0][1] = 20.0f;
		fp.rangesB[1][0] = 10.0f; fp.rangesB[1][1] = 25.0f;
		fp.rangesB[2][0] = 15.0f; fp.rangesB[2][1] = 30.0f;
		fp.rangesB[3][0] = 15.0f; fp.rangesB[3][1] = 40.0f;
		fp.count = 3;
		fp.offsets[0] = 0;
		fp.offsets[1] = 7;
		fp.offsets[2] = -7;
		fp.attack = 6.5f;
		fp.release = 8.0f;

		ProfileBase.Config vo = ranges;
		vo.stageCount = 4;
		vo.levels[0] = 10.0f;
		vo.levels[1] = 20.0f;
		vo.levels[2] = 30.0f;
		vo.levels[3] = 40.0f;
		vo.attack = 12;
		vo.blockSize = 16;
		// Integer division: 512 / 3 gives 170.
		vo.span = cp.height / 3;
		vo.alignment = 16;
		vo.maxDepth = 64;
		vo.depth = 4;
		vo.frequencies[0] = 1250;
		vo.frequencies[1] = 2000;
		vo.frequencies[2] = 3200;
		vo.frequencies[3] = 4000;
		vo.ratio = 6.6666665f;
		vo.taps = 16;
		vo.order = 3;
		vo.offsets[0] = 0;
		vo.offsets[1] = 7;
		vo.offsets[2] = -7;
		vo.enabled = false;
		vo.passes = 4;
		vo.thresholds[0] = 10;
		vo.thresholds[1] = 20;
		vo.thresholds[2] = 30;
		vo.thresholds[3] = 40;
		vo.pwPrfCount = 4;
		vo.bands[0] = 1250;
		vo.bands[1] = 2000;
		vo.bands[2] = 3200;
		vo.bands[3] = 4000;
		vo.spacing = 8;
		vo.scale = 6.6666665f;
		vo.mode = 1;
		vo.offsetsB[0] = 0;
		vo.levelCount = 3;
		vo.weights[0] = 255;
		vo.weights[1] = 128;
		vo.weights[2] = 64;
		vo.active = false;

		synchronized (this) {}
		// Runs only after all fields above are filled. The reads below use settings.width, so they
		// must stay after width is assigned.
		super.applyDefaults();
		setDelay(40);
		setFlag(false);
		SettingsStore regional = SettingsStore.getInstance(null);
		lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, regional, getLowKey());
		highLimit = ViewUtils.readIntPref(settings.width, 2, 30, regional, getHighKey());
		// The second argument, settings.width / 2, is 128 with the width set above.
		centerValue = regional.getInt(getCountKey(), settings.width / 2);
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isDualBand() {
		return true;
	}

	@Override
	public FrameBuffer createScanBuffer() {
		return new FrameBuffer(settings.width, 32, 1);
	}

	@Override
	public ScanlineTransform createTransform() {
		ScanlineTransform source = new ScanlineTransform();
		// The inner assignment runs first: blockSize becomes the height, 512, and rowLength
		// becomes half of that, 256.
		source.rowLength = (source.blockSize = settings.height) / 2;
		source.flipEnabled = true;
		source.cropEnabled = true;
		source.halfResolution = false;
		return source;
	}

	@Override
	public CodecState createCodecState() {
		CodecState state = new CodecState();
		state.active = false;
		return state;
	}

	@Override
	public int decodeByte(byte mode) {
		// Keeps bits 4 to 6 of the byte, giving 0 to 7. For example, 0x35 masks to 0x30 and shifts
		// to 3. The mask also clears sign-extended bits, so a byte of 0xF0 gives 7, not a negative
		// value.
		return (mode & 0x70) >> 4;
	}

	@Override
	public Coordinates createCoordinates() {
		float[] factors = new float[4];
		for (int i = 0; i < factors.length; i++) {
			factors[i] = getDistance(i);

		}

		Codec.Params params = settings;
		Coordinates analyzer = new Coordinates();
		// Width and height come from settings, but 10.0 and 2.6354471705114375 are written out as
		// literals matching exposure and apertureAngle, so changing those settings does not change
		// this call.
		analyzer.configure(params.width, params.height, 10.0,
				2.6354471705114375, 0.12217304763960307, factors);
		return analyzer;
	}
}
