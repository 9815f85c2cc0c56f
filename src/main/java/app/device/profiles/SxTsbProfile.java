package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxTsbProfile extends ProfileBase {

	public SxTsbProfile(String id) {

		super(id);
		// An id without this prefix keeps the base defaults and skips the saved positions read
		// below.
		if (!id.startsWith("SX-1CTSB ")) return;
		setProbeCode("WLP");

		params.radius = 100000.0f;
		params.span = Codec.toSpan(38.4f);
		params.linear = true;
		params.lineCount = 128;
		params.sampleCount = 512;
		// Each depth keeps 502 of the 512 samples.
		params.depthSamples[0] = 502;
		params.depthSamples[1] = 502;
		params.depthSamples[2] = 502;
		params.depthSamples[3] = 502;
		params.depths[0] = 20;
		params.depths[1] = 40;
		params.depths[2] = 60;
		params.depths[3] = 80;
		params.toneCurve = new int[256];
		for (int i = 0; i < 256; ++i)
			params.toneCurve[i] = Tables.curves[4 * 256 + i] * 256;
		params.sampleRate = 4e7f;
		params.depthSteps[0] = 2;
		params.depthSteps[1] = 4;
		params.depthSteps[2] = 6;
		params.depthSteps[3] = 8;

		filter.filterType = 0;
		filter.bandCount = 2;
		filter.bands[0][0] = 6.0f;
		filter.bands[0][1] = 15.0f;
		filter.bands[1][0] = 9.0f;
		filter.bands[1][1] = 20.0f;
		filter.bands[2][0] = 12.0f;
		filter.bands[2][1] = 25.0f;
		filter.bands[3][0] = 15.0f;
		filter.bands[3][1] = 30.0f;
		filter.harmonicBands[0][0] = 4.0f;
		filter.harmonicBands[0][1] = 9.0f;
		filter.harmonicBands[1][0] = 9.0f;
		filter.harmonicBands[1][1] = 15.0f;
		filter.harmonicBands[2][0] = 9.0f;
		filter.harmonicBands[2][1] = 20.0f;
		filter.harmonicBands[3][0] = 12.0f;
		filter.harmonicBands[3][1] = 25.0f;
		filter.minFrequency = 7.5f;
		filter.maxFrequency = 10.0f;

		doppler.colorGainCount = 4;
		doppler.colorGains[0] = 6.0f;
		doppler.colorGains[1] = 12.0f;
		doppler.colorGains[2] = 20.0f;
		doppler.colorGains[3] = 25.0f;
		doppler.gateSize = 10;
		doppler.ensembleSize = 16;
		// With integer division, 3 * 512 / 7 = 219.
		doppler.boxDepth = 3 * params.sampleCount / 7;
		doppler.boxWidth = 16;
		doppler.boxLines = 64;
		doppler.colorPrfCount = 4;
		doppler.colorPrfs[0] = 1250;
		doppler.colorPrfs[1] = 2000;
		doppler.colorPrfs[2] = 3200;
		doppler.colorPrfs[3] = 4000;
		doppler.colorFrequency = 5f;
		doppler.colorLineSpacing = 16;
		// Angles are stored as 0, then positive, then negative; they are not sorted.
		doppler.colorSteerCount = 5;
		doppler.colorSteerAngles[0] = 0;
		doppler.colorSteerAngles[1] = 7;
		doppler.colorSteerAngles[2] = 12;
		doppler.colorSteerAngles[3] = -7;
		doppler.colorSteerAngles[4] = -12;
		doppler.colorSteerEnabled = true;
		doppler.pwGainCount = 4;
		doppler.pwGains[0] = 6;
		doppler.pwGains[1] = 12;
		doppler.pwGains[2] = 20;
		doppler.pwGains[3] = 25;
		// Entries 4 to 7 are twice entries 0 to 3, so the list is not ascending by index.
		doppler.pwPrfCount = 8;
		doppler.pwPrfs[0] = 1250;
		doppler.pwPrfs[1] = 2000;
		doppler.pwPrfs[2] = 3200;
		doppler.pwPrfs[3] = 4000;
		doppler.pwPrfs[4] = 2500;
		doppler.pwPrfs[5] = 4000;
		doppler.pwPrfs[6] = 6400;
		doppler.pwPrfs[7] = 8000;
		doppler.pwGateSize = 8;
		doppler.pwFrequency = 5f;
		doppler.pwSteerCount = 5;
		doppler.pwSteerAngles[0] = 0;
		doppler.pwSteerAngles[1] = 7;
		doppler.pwSteerAngles[2] = 12;
		doppler.pwSteerAngles[3] = -7;
		doppler.pwSteerAngles[4] = -12;
		doppler.wallFilterCount = 3;
		doppler.wallFilters[0] = 255;
		doppler.wallFilters[1] = 128;
		doppler.wallFilters[2] = 64;
		doppler.pwSteerEnabled = true;
		synchronized (this) {
		}
		super.applySettings();
		setFrameRate(40);
		setLinearMode(true);

		// These positions are read after the settings calls. Without saved values, the defaults
		// are -30, 30 and 128 / 2 = 64.
		SettingsStore store = SettingsStore.getInstance(null);
		String key = getMinPositionKey();
		minPosition = ViewUtils.readPosition(params.lineCount, 2, -30, store, key);
		key = getMaxPositionKey();
		maxPosition = ViewUtils.readPosition(params.lineCount, 2, 30, store, key);
		key = getCenterPositionKey();
		centerPosition = store.getInt(key, params.lineCount / 2);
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

		// Only mode is set; channelCount keeps its default.
		CodecState codecState = new CodecState();
		codecState.mode = 2;
		return codecState;
	}

	@Override
	public Coordinates buildCoordinates() {

		float[] tilt = new float[4];
		for (int channel = 0; channel < 4; ++channel)
			tilt[channel] = depthAt(channel);
		final int width = params.lineCount;
		final int height = params.sampleCount;
		// Uses fixed literals rather than params.radius or params.span.
		return ViewUtils.createCoordinates(width, height,
				0.3f, 0.122173056f, tilt);
	}

	@Override
	public ScanBuffer createScanBuffer() {

		// 128 lines, 32.
		return new FrameBuffer(params.lineCount, 32);
	}
}
