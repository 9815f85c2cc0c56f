package app.device.profiles;

public class WhpProfile5 extends LinearProfile {

	public WhpProfile5(String id) {

		// No id check, so this preset applies to every id. Doppler values are left to
		// LinearProfile.
		super(id);
		setProbeCode("WHP");

		params.radius = 100e3f;
		params.span = Codec.toSpan(25.6f);
		params.linear = true;
		params.lineCount = 128;
		params.sampleCount = 512;
		params.depthSamples[0] = 512;
		params.depthSamples[1] = 512;
		params.depthSamples[2] = 512;
		params.depthSamples[3] = 512;
		params.depths[0] = 20;
		params.depths[1] = 30;
		params.depths[2] = 40;
		params.depths[3] = 55;
		params.toneCurve = new int[256];
		for (int i = 0; i < 256; ++i)
			params.toneCurve[i] = (Tables.curves[5 * 256 + i]) * 256;
		params.sampleRate = 5e7f;
		params.depthSteps[0] = 3;
		params.depthSteps[1] = 4;
		params.depthSteps[2] = 5;
		params.depthSteps[3] = 7;

		// With two bands, both [k][0] and [k][1] are set. The harmonic bands set only [k][0].
		filter.bandCount = 2;
		filter.bands[0][0] = 6f;
		filter.bands[0][1] = 12f;
		filter.bands[1][0] = 9f;
		filter.bands[1][1] = 15f;
		filter.bands[2][0] = 9f;
		filter.bands[2][1] = 20f;
		filter.bands[3][0] = 9f;
		filter.bands[3][1] = 25f;
		filter.harmonicBands[0][0] = 6f;
		filter.harmonicBands[1][0] = 9f;
		filter.harmonicBands[2][0] = 12f;
		filter.harmonicBands[3][0] = 15f;
		filter.minFrequency = 8f;
		filter.maxFrequency = 12f;
	}
}
