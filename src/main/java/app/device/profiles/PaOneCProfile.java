package app.device.profiles;

/**
 * Phased-only profile: radius 0, shape 0 and a 3-channel codec, with no mode switch.
 */
public class PaOneCProfile extends ProfileBase {

	public PaOneCProfile(String id) {

		super(id);
		// An id without this prefix leaves the base defaults and skips the settings calls below.
		if (!id.startsWith("PA-1C ")) return;
		setProbeCode("WPA");

		params.radius = 0f;
		params.span = 0.87266463f;
		params.linear = false;
		params.lineCount = 128;
		params.sampleCount = 512;
		params.depthSamples[0] = 512;
		params.depthSamples[1] = 512;
		params.depthSamples[2] = 512;
		params.depthSamples[3] = 512;
		params.depths[0] = 90;
		params.depths[1] = 120;
		params.depths[2] = 140;
		params.depths[3] = 160;
		params.toneCurve = new int[256];
		for (int i = 0; i < 256; ++i)
			params.toneCurve[i] = Tables.curves[4 * 256 + i] * 256;
		params.sampleRate = 4e7f;
		params.depthSteps[0] = 9;
		params.depthSteps[1] = 12;
		params.depthSteps[2] = 14;
		params.depthSteps[3] = 16;

		filter.filterType = 1;
		filter.bandCount = 1;
		filter.bands[0][0] = 40f;
		filter.bands[1][0] = 60f;
		filter.bands[2][0] = 80f;
		filter.bands[3][0] = 100f;
		filter.harmonicBands[0][0] = 40f;
		filter.harmonicBands[1][0] = 60f;
		filter.harmonicBands[2][0] = 80f;
		filter.harmonicBands[3][0] = 100f;
		filter.steerCount = 3;
		filter.steerAngles[0] = 0;
		filter.steerAngles[1] = -7;
		filter.steerAngles[2] = 7;
		filter.minFrequency = 5f;
		filter.maxFrequency = 6.5f;

		doppler.colorGainCount = 4;
		doppler.colorGains[0] = 40f;
		doppler.colorGains[1] = 60f;
		doppler.colorGains[2] = 80f;
		doppler.colorGains[3] = 100f;
		doppler.gateSize = 20;
		doppler.ensembleSize = 16;
		// With integer division, 2 * 512 / 5 = 204. This must follow the sampleCount assignment.
		doppler.boxDepth = 2 * params.sampleCount / 5;
		doppler.boxWidth = 16;
		doppler.boxLines = 64;
		doppler.colorPrfCount = 4;
		doppler.colorPrfs[0] = 2000;
		doppler.colorPrfs[1] = 2500;
		doppler.colorPrfs[2] = 3200;
		doppler.colorPrfs[3] = 4000;
		doppler.colorFrequency = 5f;
		doppler.colorLineSpacing = 16;
		doppler.colorSteerCount = 1;
		doppler.colorSteerAngles[0] = 0;
		doppler.colorSteerEnabled = false;
		doppler.pwGainCount = 4;
		doppler.pwGains[0] = 40;
		doppler.pwGains[1] = 60;
		doppler.pwGains[2] = 80;
		doppler.pwGains[3] = 100;
		doppler.pwPrfCount = 4;
		doppler.pwPrfs[0] = 2000;
		doppler.pwPrfs[1] = 2500;
		doppler.pwPrfs[2] = 3200;
		doppler.pwPrfs[3] = 4000;
		doppler.pwGateSize = 8;
		doppler.pwFrequency = 5f;
		doppler.pwSteerCount = 1;
		doppler.pwSteerAngles[0] = 0;
		doppler.wallFilterCount = 3;
		doppler.wallFilters[0] = 255;
		doppler.wallFilters[1] = 128;
		doppler.wallFilters[2] = 64;
		doppler.pwSteerEnabled = false;
		synchronized (this) {
		}
		// The base settings come first, then a frame rate of 40. Linear mode is not set here.
		super.applySettings();
		setFrameRate(40);
	}

	@Override
	public boolean supportsColor() {
		return true;
	}

	@Override
	public int getShape() {
		return 0;
	}

	@Override
	public CodecState createCodecState() {

		CodecState state = new CodecState();
		state.mode = 2;
		state.channelCount = 3;
		return state;
	}

	@Override
	public ScanlineTransform createScanlineTransform() {

		ScanlineTransform transform = new ScanlineTransform();
		// blockSize is assigned first and then halved for rowLength: 512 gives a rowLength of 256.
		transform.rowLength = (transform.blockSize = params.sampleCount) / 2;
		transform.flipEnabled = true;
		transform.cropEnabled = true;
		transform.halfResolution = false;
		return transform;
	}
}
