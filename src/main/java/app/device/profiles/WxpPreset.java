package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Preset that fills in its settings only for names starting with "SX-8CXB "; any other name gets
 * just the base constructor.
 */
public class WxpPreset extends ModelBase {

	public WxpPreset(String name) {
		super(name);

		// Returning here also skips super.init(), setFrameRate and the preference reads at the
		// end, so those fields keep their base values.
		if (!name.startsWith("SX-8CXB ")) {
			return;
		}

		setName("WXP");

		ChannelModel.ChannelParams cp = channelParams;
		cp.rate = 100_000.0f;
		cp.scale = ChannelModel.toScale(38.4f);
		cp.enabled = true;
		cp.width = 128;
		cp.height = 512;
		cp.gains[0] = 502;
		cp.gains[1] = 502;
		cp.gains[2] = 502;
		cp.gains[3] = 502;
		cp.levels[0] = 20;
		cp.levels[1] = 40;
		cp.levels[2] = 60;
		cp.levels[3] = 80;
		// fifth 256-entry block of the shared table, scaled by 256
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Reads values[1024] through values[1279], so the shared table must hold at least 1280
			// entries.
			table[i] = GammaTables.values[4 * 256 + i] * 256;
		}
		cp.table = table;
		cp.limit = 40_000_000.0f;
		cp.steps[0] = 2;
		cp.steps[1] = 4;
		cp.steps[2] = 6;
		cp.steps[3] = 8;

		FilterModel.ChannelConfig fp = channelConfig;
		fp.band = 0;
		fp.order = 2;
		fp.bands[0][0] = 6.0f; fp.bands[0][1] = 15.0f;
		fp.bands[1][0] = 9.0f; fp.bands[1][1] = 20.0f;
		fp.bands[2][0] = 12.0f; fp.bands[2][1] = 25.0f;
		fp.bands[3][0] = 15.0f; fp.bands[3][1] = 30.0f;
		fp.weights[0][0] = 4.0f; fp.weights[0][1] = 9.0f;
		fp.weights[1][0] = 9.0f; fp.weights[1][1] = 15.0f;
		fp.weights[2][0] = 9.0f; fp.weights[2][1] = 20.0f;
		fp.weights[3][0] = 12.0f; fp.weights[3][1] = 25.0f;
		fp.low = 7.5f;
		fp.high = 10.0f;

		EnvelopeConfig vo = envelopeConfig;
		vo.order = 4;
		vo.weights[0] = 6.0f;
		vo.weights[1] = 12.0f;
		vo.weights[2] = 20.0f;
		vo.weights[3] = 25.0f;
		vo.minDepth = 10;
		vo.maxDepth = 16;
		// Follows height: 512 / 2 = 256.
		vo.span = cp.height / 2;
		vo.count = 4;
		vo.freqs[0] = 1250;
		vo.freqs[1] = 2000;
		vo.freqs[2] = 3200;
		vo.freqs[3] = 4000;
		vo.ratio = 6.6666665f;
		vo.shift = 16;
		vo.steps = 5;
		vo.offsets[0] = 0;
		vo.offsets[1] = 7;
		vo.offsets[2] = 12;
		vo.offsets[3] = -7;
		vo.offsets[4] = -12;
		vo.enabled = true;
		vo.secondOrder = 4;
		vo.secondWeights[0] = 6;
		vo.secondWeights[1] = 12;
		vo.secondWeights[2] = 20;
		vo.secondWeights[3] = 25;
		vo.secondCount = 4;
		vo.secondFreqs[0] = 1250;
		vo.secondFreqs[1] = 2000;
		vo.secondFreqs[2] = 3200;
		vo.secondFreqs[3] = 4000;
		vo.secondShift = 8;
		vo.secondRatio = 6.6666665f;
		vo.secondSteps = 5;
		vo.secondOffsets[0] = 0;
		vo.secondOffsets[1] = 7;
		vo.secondOffsets[2] = 12;
		vo.secondOffsets[3] = -7;
		vo.secondOffsets[4] = -12;
		vo.levelCount = 3;
		vo.levels[0] = 255;
		vo.levels[1] = 128;
		vo.levels[2] = 64;
		vo.secondEnabled = true;

		synchronized (this) {}
		// Called only after every field above is assigned, so anything init reads from them sees
		// this preset's values.
		super.init();
		setFrameRate(60);
		setInverted(true);
		ImageFactory regional = ImageFactory.create(null);
		minLimit = ViewUtils.readIntPref(channelParams.width, 2, -30, regional, minKey());
		maxLimit = ViewUtils.readIntPref(channelParams.width, 2, 30, regional, maxKey());
		// The second argument is width / 2, here 64.
		defaultValue = regional.readInt(defaultKey(), channelParams.width / 2);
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
	public CodecState createState() {
		CodecState state = new CodecState();
		state.mode = 2;
		return state;
	}

	@Override
	public CameraSessionBase createSession() {
		// Throws ClassCastException if the base session is not a Session2.
		Session2 session = (Session2) super.createSession();
		session.owner = this;
		ScanDriver driver = new ScanDriver(session);
		driver.callback = new Callback();
		driver.callback.driver = driver;
		session.attachDriver(driver);
		// Uses the same width / 2 = 64 as defaultValue.
		session.setFrameSize(channelParams.width / 2);
		return session;
	}

	@Override
	public FrameBuffer createFrameBuffer() {
		return new ScanRaster(channelParams.width, 32);
	}

	@Override
	public Analyzer createAnalyzer() {
		float[] factors = new float[4];
		for (int i = 0; i < factors.length; i++) {
			factors[i] = computeFactor(i);

		}
		return ViewUtils.createCoordinates(channelParams.width, channelParams.height, 0.3f,
				0.122173056f, factors);
	}
}
