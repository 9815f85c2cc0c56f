package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Unlike WxpPreset, every name is configured here, and the name is always replaced with "USC".
 */
public class UscPreset extends ModelBase {

	public UscPreset(String name) {
		super(name);

		setName("USC");

		ChannelModel.ChannelParams cp = channelParams;
		cp.rate = 10.0f;
		cp.scale = 2.6354473f;
		cp.enabled = false;
		cp.width = 256;
		cp.height = 512;
		cp.gains[0] = 512;
		cp.gains[1] = 512;
		cp.gains[2] = 512;
		cp.gains[3] = 512;
		cp.levels[0] = 30;
		cp.levels[1] = 60;
		cp.levels[2] = 90;
		cp.levels[3] = 120;
		// fifth 256-entry block of the shared table, scaled by 256
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = GammaTables.values[4 * 256 + i] * 256;
		}
		cp.table = table;
		cp.limit = 40_000_000.0f;
		cp.steps[0] = 3;
		cp.steps[1] = 6;
		cp.steps[2] = 9;
		cp.steps[3] = 12;

		FilterModel.ChannelConfig fp = channelConfig;
		fp.band = 1;
		fp.order = 2;
		fp.bands[0][0] = 10.0f; fp.bands[0][1] = 20.0f;
		fp.bands[1][0] = 10.0f; fp.bands[1][1] = 30.0f;
		fp.bands[2][0] = 15.0f; fp.bands[2][1] = 40.0f;
		fp.bands[3][0] = 15.0f; fp.bands[3][1] = 60.0f;
		fp.weights[0][0] = 10.0f; fp.weights[0][1] = 20.0f;
		fp.weights[1][0] = 10.0f; fp.weights[1][1] = 25.0f;
		fp.weights[2][0] = 15.0f; fp.weights[2][1] = 30.0f;
		fp.weights[3][0] = 15.0f; fp.weights[3][1] = 40.0f;
		fp.shift = 3;
		fp.offsets[0] = 0;
		fp.offsets[1] = 7;
		fp.offsets[2] = -7;
		fp.low = 6.5f;
		fp.high = 8.0f;

		EnvelopeConfig vo = envelopeConfig;
		vo.order = 4;
		vo.weights[0] = 10.0f;
		vo.weights[1] = 20.0f;
		vo.weights[2] = 30.0f;
		vo.weights[3] = 40.0f;
		vo.minDepth = 12;
		vo.maxDepth = 16;
		// Integer division: 512 / 3 = 170, with the remainder dropped.
		vo.span = cp.height / 3;
		vo.minWindow = 16;
		vo.maxWindow = 64;
		vo.count = 4;
		vo.freqs[0] = 1250;
		vo.freqs[1] = 2000;
		vo.freqs[2] = 3200;
		vo.freqs[3] = 4000;
		vo.ratio = 6.6666665f;
		vo.shift = 16;
		// Matches the three offsets below; secondSteps = 1 likewise matches its single offset.
		vo.steps = 3;
		vo.offsets[0] = 0;
		vo.offsets[1] = 7;
		vo.offsets[2] = -7;
		vo.enabled = false;
		vo.secondOrder = 4;
		vo.secondWeights[0] = 10;
		vo.secondWeights[1] = 20;
		vo.secondWeights[2] = 30;
		vo.secondWeights[3] = 40;
		vo.secondCount = 4;
		vo.secondFreqs[0] = 1250;
		vo.secondFreqs[1] = 2000;
		vo.secondFreqs[2] = 3200;
		vo.secondFreqs[3] = 4000;
		vo.secondShift = 8;
		vo.secondRatio = 6.6666665f;
		vo.secondSteps = 1;
		vo.secondOffsets[0] = 0;
		vo.levelCount = 3;
		vo.levels[0] = 255;
		vo.levels[1] = 128;
		vo.levels[2] = 64;
		vo.secondEnabled = false;

		synchronized (this) {}
		super.init();
		setFrameRate(40);
		setInverted(false);
		ImageFactory regional = ImageFactory.create(null);
		minLimit = ViewUtils.readIntPref(channelParams.width, 2, -30, regional, minKey());
		maxLimit = ViewUtils.readIntPref(channelParams.width, 2, 30, regional, maxKey());
		// The second argument is width / 2, here 128.
		defaultValue = regional.readInt(defaultKey(), channelParams.width / 2);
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
	public FrameBuffer createFrameBuffer() {
		return new FrameBuffer(channelParams.width, 32, 1);
	}

	@Override
	public DynamicSource createSource() {
		DynamicSource source = new DynamicSource();
		// size is assigned first and then halved, so a size of 512 gives a center of 256.
		source.center = (source.size = channelParams.height) / 2;
		source.enabled = true;
		source.interpolate = true;
		source.clamped = false;
		return source;
	}

	@Override
	public CodecState createState() {
		CodecState state = new CodecState();
		state.operative = false;
		return state;
	}

	@Override
	public int decodeMode(byte mode) {
		// Keeps bits 4 to 6, giving 0 to 7. The mask also drops sign-extended bits, so (byte) 0xF5
		// yields 7 and 0x35 yields 3.
		return (mode & 0x70) >> 4;
	}

	@Override
	public Analyzer createAnalyzer() {
		float[] factors = new float[4];
		for (int i = 0; i < factors.length; i++) {
			factors[i] = computeFactor(i);

		}

		ChannelModel.ChannelParams params = channelParams;
		Analyzer analyzer = new Analyzer();
		// Rate and scale are literals here and are not read from channelParams, so a change to
		// cp.rate or cp.scale in the constructor does not reach the analyzer.
		analyzer.setCoordinates(params.width, params.height, 10.0,
				2.6354471705114375, 0.12217304763960307, factors);
		return analyzer;
	}
}
