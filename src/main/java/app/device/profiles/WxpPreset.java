/*
 * Sets up a profile only when its name starts with "SX-8CXB ", trailing space included. For any
 * other name the constructor stops right after super(name). Otherwise it fills settings, gains and
 * ranges with constants, applies defaults, sets delay and flag, and reads three values through
 * SettingsStore. Its sessions get a StreamReceiver attached, and its coordinates are built through
 * ViewUtils from the 128 by 512 geometry.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WxpPreset extends ModelBase {

	public WxpPreset(String name) {
		super(name);

		// Returning here also skips super.init(), setDelay and the preference reads at the
		// end, so those fields keep their base values.
		if (!name.startsWith("SX-8CXB ")) {
			return;
		}

		setPrefix("WXP");

		Codec.Params cp = settings;
		cp.exposure = 100_000.0f;
		cp.apertureAngle = Codec.angleFromRange(38.4f);
		cp.flag = true;
		cp.width = 128;
		cp.height = 512;
		cp.curve[0] = 502;
		cp.curve[1] = 502;
		cp.curve[2] = 502;
		cp.curve[3] = 502;
		cp.thresholds[0] = 20;
		cp.thresholds[1] = 40;
		cp.thresholds[2] = 60;
		cp.thresholds[3] = 80;
		// fifth 256-entry block of the shared table, scaled by 256
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = Tables.curves[4 * 256 + i] * 256;
		}
		cp.table = table;
		cp.scale = 40_000_000.0f;
		cp.divisors[0] = 2;
		cp.divisors[1] = 4;
		cp.divisors[2] = 6;
		cp.divisors[3] = 8;

		ProfileBase.FilterParams fp = gains;
		fp.mode = 0;
		fp.order = 2;
		fp.bands[0][0] = 6.0f; fp.bands[0][1] = 15.0f;
		fp.bands[1][0] = 9.0f; fp.bands[1][1] = 20.0f;
		fp.bands[2][0] = 12.0f; fp.bands[2][1] = 25.0f;
		fp.bands[3][0] = 15.0f; fp.bands[3][1] = 30.0f;
		fp.rangesB[0][0] = 4.0f; fp.rangesB[0][1] = 9.0f;
		fp.rangesB[1][0] = 9.0f; fp.rangesB[1][1] = 15.0f;
		fp.rangesB[2][0] = 9.0f; fp.rangesB[2][1] = 20.0f;
		fp.rangesB[3][0] = 12.0f; fp.rangesB[3][1] = 25.0f;
		// fp.count and fp.offsets are not assigned here, so they keep whatever values they held
		// after super(name).
		fp.attack = 7.5f;
		fp.release = 10.0f;

		ProfileBase.Config vo = ranges;
		vo.stageCount = 4;
		vo.levels[0] = 6.0f;
		vo.levels[1] = 12.0f;
		vo.levels[2] = 20.0f;
		vo.levels[3] = 25.0f;
		vo.attack = 10;
		vo.blockSize = 16;
		// Integer division: 512 / 2 gives 256.
		vo.span = cp.height / 2;
		vo.depth = 4;
		vo.frequencies[0] = 1250;
		vo.frequencies[1] = 2000;
		vo.frequencies[2] = 3200;
		vo.frequencies[3] = 4000;
		vo.ratio = 6.6666665f;
		vo.taps = 16;
		// An order of 5 matches the five offsets written below at indices 0 to 4, so vo.offsets
		// must hold at least five entries. offsetsB, paired with mode 5, is filled the same way.
		vo.order = 5;
		vo.offsets[0] = 0;
		vo.offsets[1] = 7;
		vo.offsets[2] = 12;
		vo.offsets[3] = -7;
		vo.offsets[4] = -12;
		vo.enabled = true;
		vo.passes = 4;
		vo.thresholds[0] = 6;
		vo.thresholds[1] = 12;
		vo.thresholds[2] = 20;
		vo.thresholds[3] = 25;
		vo.pwPrfCount = 4;
		vo.bands[0] = 1250;
		vo.bands[1] = 2000;
		vo.bands[2] = 3200;
		vo.bands[3] = 4000;
		vo.spacing = 8;
		vo.scale = 6.6666665f;
		vo.mode = 5;
		vo.offsetsB[0] = 0;
		vo.offsetsB[1] = 7;
		vo.offsetsB[2] = 12;
		vo.offsetsB[3] = -7;
		vo.offsetsB[4] = -12;
		vo.levelCount = 3;
		vo.weights[0] = 255;
		vo.weights[1] = 128;
		vo.weights[2] = 64;
		vo.active = true;

		synchronized (this) {}
		super.applyDefaults();
		setDelay(60);
		setFlag(true);
		SettingsStore regional = SettingsStore.getInstance(null);
		lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, regional, getLowKey());
		highLimit = ViewUtils.readIntPref(settings.width, 2, 30, regional, getHighKey());
		centerValue = regional.getInt(getCountKey(), settings.width / 2);
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean hasPreview() {
		return true;
	}

	@Override
	public CodecState createCodecState() {
		CodecState state = new CodecState();
		// Only mode is set; every other field keeps whatever new CodecState() gives it.
		state.mode = 2;
		return state;
	}

	@Override
	public CameraSessionBase createSession() {
		// The cast assumes the base createSession returns a Session2. Another type throws
		// ClassCastException.
		Session2 session = (Session2) super.createSession();
		session.owner = this;
		StreamReceiver driver = new StreamReceiver(session);
		// Receiver and buffer refer to each other: the buffer's listener is the receiver that
		// holds it, and only then is the receiver attached to the session.
		driver.socket = new StreamBuffer();
		driver.socket.listener = driver;
		session.attach(driver);
		// Uses the same width / 2 = 64 as centerValue.
		session.setFrameSize(settings.width / 2);
		return session;
	}

	@Override
	public FrameBuffer createScanBuffer() {
		return new FrameBuffer(settings.width, 32);
	}

	@Override
	public Coordinates createCoordinates() {
		float[] factors = new float[4];
		for (int i = 0; i < factors.length; i++) {
			factors[i] = getDistance(i);

		}
		// The factors are getDistance(0) through getDistance(3). Width 128 and height 512 come
		// from settings, while the other two arguments are fixed literals.
		return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f,
				0.122173056f, factors);
	}
}
