/*
 * For any id, sets the WUP prefix and a square 256 by 256 settings preset with a computed linear
 * table. createSession returns a Command that belongs to this profile.
 */
package app.device.profiles;

public class WupProfile extends BasicDevice {

	public WupProfile(String id) {

		super(id);
		setPrefix("WUP");

		settings.exposure = 100e3f;
		settings.apertureAngle = Codec.angleFromRange(180f);
		settings.flag = true;
		settings.width = 256;
		settings.height = 256;
		settings.curve[0] = 256;
		settings.curve[1] = 256;
		settings.curve[2] = 256;
		settings.curve[3] = 256;
		settings.thresholds[0] = 70;
		settings.thresholds[1] = 100;
		settings.thresholds[2] = 120;
		settings.thresholds[3] = 160;
		settings.table = new int[256];
		for (int i = 0; i < 256; ++i) {
			// Computes i / 255 - 0.05, clamps it to [0, 1] and scales by 0xFF00 (65280). The pow
			// with exponent 1 leaves the value as it is. i = 0 gives 0, and i = 255 gives 0.95 *
			// 65280 = 62016.
			settings.table[i] = (int) (0xFF00 * Math.max(0., Math.min(1., Math.pow(-0.05 + (double) i / 255, 1.))));
		}
		settings.scale = 5e7f;
		settings.divisors[0] = 18;
		settings.divisors[1] = 26;
		settings.divisors[2] = 32;
		settings.divisors[3] = 40;
	}

	@Override
	public CameraSessionBase createSession() {

		CameraSessionBase scan = new Command();
		// The meter buffer is fixed at ScanBuffer(128, 0), while settings.width here is 256.
		scan.meterConfig = new ScanBuffer(128, 0);
		scan.owner = this;
		return scan;
	}
}
