package app.device.profiles;

/**
 * Two presets share this profile. phasedMode chooses between the curved set (radius 45) and the
 * phased set (radius 0), and getShape, createCodecState and buildCoordinates all branch on it.
 */
public class DwX1aProfile extends BaseProfile {

	public DwX1aProfile(String id) {

		super(id);
		// Any id without this prefix keeps the base defaults. No probe code or preset is set, and
		// applySettings is not called.
		if (!id.startsWith("DW-X1A ")) return;
		setProbeCode("DWP");

		params.radius = 45f;
		// setPhasedMode(false) replaces this span with 0.8709193, the value buildCoordinates also
		// uses. It also sets steerCount to 0 and gives different color gains, so the state after
		// construction differs from the state after setPhasedMode(false).
		params.span = 0.85346603f;
		params.linear = false;
		params.lineCount = 128;
		params.sampleCount = 512;
		params.depthSamples[0] = 512;
		params.depthSamples[1] = 512;
		params.depthSamples[2] = 512;
		params.depthSamples[3] = 512;
		params.depths[0] = 90;
		params.depths[1] = 160;
		params.depths[2] = 220;
		params.depths[3] = 305;
		// Each entry is row 4 of Tables.curves (offset 4 * 256 = 1024) times 256, so a table value
		// of 3 becomes 768. A new array is assigned, so holders of the old array keep the old
		// curve.
		params.toneCurve = new int[256];
		for (int i = 0; i < 256; ++i)
			params.toneCurve[i] = Tables.curves[4 * 256 + i] * 256;
		params.sampleRate = 4e7f;
		params.depthSteps[0] = 9;
		params.depthSteps[1] = 16;
		params.depthSteps[2] = 22;
		params.depthSteps[3] = 31;

		filter.filterType = 1;
		filter.bandCount = 1;
		filter.bands[0][0] = 30f;
		filter.bands[1][0] = 50f;
		filter.bands[2][0] = 70f;
		filter.bands[3][0] = 100f;
		filter.harmonicBands[0][0] = 40f;
		filter.harmonicBands[1][0] = 60f;
		filter.harmonicBands[2][0] = 80f;
		filter.harmonicBands[3][0] = 100f;
		filter.steerCount = 3;
		filter.steerAngles[0] = 0;
		filter.steerAngles[1] = -7;
		filter.steerAngles[2] = 7;
		filter.minFrequency = 3.2f;
		filter.maxFrequency = 5.0f;

		doppler.colorGainCount = 4;
		doppler.colorGains[0] = 40f;
		doppler.colorGains[1] = 60f;
		doppler.colorGains[2] = 80f;
		doppler.colorGains[3] = 100f;
		doppler.gateSize = 20;
		doppler.ensembleSize = 16;
		// This must follow the sampleCount assignment. With integer division, 2 * 512 / 5 = 204.
		doppler.boxDepth = 2 * params.sampleCount / 5;
		doppler.boxWidth = 16;
		doppler.boxLines = 64;
		doppler.colorPrfCount = 4;
		doppler.colorPrfs[0] = 1250;
		doppler.colorPrfs[1] = 1600;
		doppler.colorPrfs[2] = 2500;
		doppler.colorPrfs[3] = 3200;
		doppler.colorFrequency = 2.5f;
		doppler.colorLineSpacing = 16;
		doppler.colorSteerCount = 1;
		doppler.colorSteerAngles[0] = 0;
		doppler.colorSteerEnabled = false;
		doppler.pwGainCount = 4;
		doppler.pwGains[0] = 30;
		doppler.pwGains[1] = 50;
		doppler.pwGains[2] = 80;
		doppler.pwGains[3] = 100;
		doppler.pwPrfCount = 4;
		doppler.pwPrfs[0] = 1250;
		doppler.pwPrfs[1] = 1600;
		doppler.pwPrfs[2] = 2000;
		doppler.pwPrfs[3] = 2500;
		doppler.pwGateSize = 8;
		doppler.pwFrequency = 2.5f;
		doppler.pwSteerCount = 1;
		doppler.pwSteerAngles[0] = 0;
		doppler.wallFilterCount = 3;
		doppler.wallFilters[0] = 255;
		doppler.wallFilters[1] = 128;
		doppler.wallFilters[2] = 64;
		doppler.pwSteerEnabled = false;
		synchronized (this) {
		}
		// The override runs the base settings and then forces a frame rate of 40 with linear mode
		// off.
		applySettings();
	}

	/**
	 * Every field stays at the base default here; no preset is applied.
	 */
	public DwX1aProfile() {}

	@Override
	public boolean supportsColor() {
		return true;
	}

	@Override
	public boolean supportsModeSwitch() {
		return true;
	}

	@Override
	public boolean isPhasedMode() {
		if (phasedMode) return true;
		return false;
	}

	/**
	 * This rewrites the whole preset for the chosen mode and then reapplies the settings. Fields
	 * not listed keep earlier values; for example, steerAngles[1] and [2] stay -7 and 7 from the
	 * constructor while steerCount is 0.
	 */
	@Override
	public void setPhasedMode(boolean enabled) {

		phasedMode = enabled;
		if (!phasedMode) {
			params.radius = 45f;
			params.span = 0.8709193f;
			params.linear = false;
			params.lineCount = 128;
			params.sampleCount = 512;
			params.depthSamples[0] = 512;
			params.depthSamples[1] = 512;
			params.depthSamples[2] = 512;
			params.depthSamples[3] = 512;
			params.depths[0] = 90;
			params.depths[1] = 160;
			params.depths[2] = 220;
			params.depths[3] = 305;
			params.toneCurve = new int[256];
			for (int i = 0; i < 256; ++i)
				params.toneCurve[i] = Tables.curves[4 * 256 + i] * 256;
			params.sampleRate = 4e7f;
			params.depthSteps[0] = 9;
			params.depthSteps[1] = 16;
			params.depthSteps[2] = 22;
			params.depthSteps[3] = 31;

			filter.filterType = 1;
			filter.bandCount = 1;
			filter.bands[0][0] = 30f;
			filter.bands[1][0] = 50f;
			filter.bands[2][0] = 70f;
			filter.bands[3][0] = 100f;
			filter.harmonicBands[0][0] = 40f;
			filter.harmonicBands[1][0] = 60f;
			filter.harmonicBands[2][0] = 80f;
			filter.harmonicBands[3][0] = 100f;
			filter.steerCount = 0;
			filter.steerAngles[0] = 0;
			filter.minFrequency = 3.2f;
			filter.maxFrequency = 5.0f;

			doppler.colorGainCount = 4;
			doppler.colorGains[0] = 30f;
			doppler.colorGains[1] = 50f;
			doppler.colorGains[2] = 70f;
			doppler.colorGains[3] = 100f;
			doppler.gateSize = 20;
			doppler.ensembleSize = 16;
			doppler.boxDepth = 2 * params.sampleCount / 5;
			doppler.boxWidth = 16;
			doppler.boxLines = 64;
			doppler.colorPrfCount = 4;
			doppler.colorPrfs[0] = 1250;
			doppler.colorPrfs[1] = 1600;
			doppler.colorPrfs[2] = 2500;
			doppler.colorPrfs[3] = 3200;
			doppler.colorFrequency = 2.5f;
			doppler.colorLineSpacing = 16;
			doppler.colorSteerCount = 1;
			doppler.colorSteerAngles[0] = 0;
			doppler.colorSteerEnabled = false;
			doppler.pwGainCount = 4;
			doppler.pwGains[0] = 30;
			doppler.pwGains[1] = 50;
			doppler.pwGains[2] = 80;
			doppler.pwGains[3] = 100;
			doppler.pwPrfCount = 4;
			doppler.pwPrfs[0] = 1250;
			doppler.pwPrfs[1] = 1600;
			doppler.pwPrfs[2] = 2000;
			doppler.pwPrfs[3] = 2500;
			doppler.pwGateSize = 8;
			doppler.pwFrequency = 2.5f;
			doppler.pwSteerCount = 1;
			doppler.pwSteerAngles[0] = 0;
			doppler.wallFilterCount = 3;
			doppler.wallFilters[0] = 255;
			doppler.wallFilters[1] = 128;
			doppler.wallFilters[2] = 64;
			doppler.pwSteerEnabled = false;
		} else {
			// The phased set uses shallower depths (90 to 160) and higher color and pulsed-wave
			// PRFs than the curved set.
			params.radius = 0f;
			params.span = 0.83775806f;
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
			filter.bands[0][0] = 50f;
			filter.bands[1][0] = 50f;
			filter.bands[2][0] = 80f;
			filter.bands[3][0] = 80f;
			filter.harmonicBands[0][0] = 50f;
			filter.harmonicBands[1][0] = 50f;
			filter.harmonicBands[2][0] = 80f;
			filter.harmonicBands[3][0] = 80f;
			filter.steerCount = 0;
			filter.steerAngles[0] = 0;
			filter.minFrequency = 2.5f;
			filter.maxFrequency = 5.0f;

			doppler.colorGainCount = 4;
			doppler.colorGains[0] = 50f;
			doppler.colorGains[1] = 50f;
			doppler.colorGains[2] = 80f;
			doppler.colorGains[3] = 80f;
			doppler.gateSize = 20;
			doppler.ensembleSize = 16;
			doppler.boxDepth = 2 * params.sampleCount / 5;
			doppler.boxWidth = 16;
			doppler.boxLines = 64;
			doppler.colorPrfCount = 4;
			doppler.colorPrfs[0] = 2500;
			doppler.colorPrfs[1] = 3200;
			doppler.colorPrfs[2] = 4000;
			doppler.colorPrfs[3] = 5000;
			doppler.colorFrequency = 2.5f;
			doppler.colorLineSpacing = 16;
			doppler.colorSteerCount = 1;
			doppler.colorSteerAngles[0] = 0;
			doppler.colorSteerEnabled = false;
			doppler.pwGainCount = 4;
			doppler.pwGains[0] = 50;
			doppler.pwGains[1] = 50;
			doppler.pwGains[2] = 80;
			doppler.pwGains[3] = 80;
			doppler.pwPrfCount = 4;
			doppler.pwPrfs[0] = 2000;
			doppler.pwPrfs[1] = 2500;
			doppler.pwPrfs[2] = 3200;
			doppler.pwPrfs[3] = 4000;
			doppler.pwGateSize = 8;
			doppler.pwFrequency = 2.5f;
			doppler.pwSteerCount = 1;
			doppler.pwSteerAngles[0] = 0;
			doppler.wallFilterCount = 3;
			doppler.wallFilters[0] = 255;
			doppler.wallFilters[1] = 128;
			doppler.wallFilters[2] = 64;
			doppler.pwSteerEnabled = false;
		}
		applySettings();
	}


	@Override
	public ProfileBase copy() {

		// The copy is built from deviceName and then put through setPhasedMode. It therefore
		// always holds the setPhasedMode preset, even when the source still has the constructor
		// values.
		DwX1aProfile profile = new DwX1aProfile(deviceName);
		profile.setPhasedMode(phasedMode);
		return profile;
	}

	@Override
	public int getShape() {

		if (phasedMode) return 0;
		return 1;
	}

	@Override
	public CodecState createCodecState() {

		// Phased mode uses 3 channels and frameLength 1, and enables with 48. The other mode sets
		// only 2 channels.
		if (phasedMode) {

			final CodecState state = new CodecState();
			state.mode = 2;
			state.channelCount = 3;
			state.frameLength = 1;
			state.setEnabled(true, 48);
			return state;
		} else {
			final CodecState state = new CodecState();
			state.mode = 2;
			state.channelCount = 2;
			return state;
		}
	}

	@Override
	public ScanlineTransform createScanlineTransform() {

		// There is no scanline transform in either mode; callers get null.
		return null;
	}

	@Override
	public void applySettings() {
		super.applySettings();
		setFrameRate(40);
		setLinearMode(false);
	}

	@Override
	public Coordinates buildCoordinates() {

		// Phased mode yields no coordinates.
		if (phasedMode) return null;

		float[] tilt = new float[4];
		for (int channel = 0; channel < 4; ++channel)
			tilt[channel] = depthAt(channel);
		final int width = params.lineCount;
		final int height = params.sampleCount;
		final Coordinates coordinates = new Coordinates();
		// The radius and span are literals, not params.radius and params.span. They match the
		// non-phased preset only, so any change to that preset must be repeated here.
		coordinates.configure(width, height, 45.0,
				0.8709192967451703, 0.12217304763960307, tilt);
		return coordinates;
	}
}
