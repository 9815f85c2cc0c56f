package app.device.profiles;

public class WupProfile extends BasicDevice {

	public WupProfile(String id) {

		super(id);
		setProbeCode("WUP");

		params.radius = 100e3f;
		params.span = Codec.toSpan(180f);
		params.linear = true;
		params.lineCount = 256;
		params.sampleCount = 256;
		params.depthSamples[0] = 256;
		params.depthSamples[1] = 256;
		params.depthSamples[2] = 256;
		params.depthSamples[3] = 256;
		params.depths[0] = 70;
		params.depths[1] = 100;
		params.depths[2] = 120;
		params.depths[3] = 160;
		params.toneCurve = new int[256];
		for (int i = 0; i < 256; ++i) {
			// pow(x, 1.) leaves x unchanged, so entry = 0xFF00 * clamp(i / 255 - 0.05). Entries 0
			// to 12 are 0, and 255 gives 0.95 * 65280 = 62016, so the upper clamp is never
			// reached.
			params.toneCurve[i] = (int) (0xFF00 * Math.max(0., Math.min(1., Math.pow(-0.05 + (double) i / 255, 1.))));
		}
		params.sampleRate = 5e7f;
		params.depthSteps[0] = 18;
		params.depthSteps[1] = 26;
		params.depthSteps[2] = 32;
		params.depthSteps[3] = 40;
	}

	@Override
	public CameraSessionBase createSession() {

		// The session is tied to this profile through owner, with a ScanBuffer(128, 0).
		CameraSessionBase scan = new Command();
		scan.meterConfig = new ScanBuffer(128, 0);
		scan.owner = this;
		return scan;
	}
}
