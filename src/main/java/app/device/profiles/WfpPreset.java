/*
 * Sets up the WFP profile on BasicDevice, with its 256-entry table computed here instead of taken
 * from Tables.curves.
 */
package app.device.profiles;

public class WfpPreset extends BasicDevice
{
	public WfpPreset(String caption)
	{
		super(caption);
		setPrefix("WFP");

		settings.exposure = 100000;
		settings.apertureAngle = Codec.angleFromRange(38.4f);
		settings.flag = true;
		{
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 395;
			settings.curve[3] = 512;
			settings.thresholds[0] = 45;
			settings.thresholds[1] = 60;
			settings.thresholds[2] = 80;
			settings.thresholds[3] = 120;
			{
				settings.table = new int[256];
				for (int i = 0; i < 256; i++)
				{
					float alpha = 1.1f;
					double pow = 255.0;
					double t = (float) i;
					double z = t;
					z /= pow;
					z += -0.05;
					z = Math.pow(z, alpha);
					if (z < 0.0) z = 0.0;
					if (z > 1.0) z = 1.0;
					// Entries follow ((i/255) - 0.05)^1.1 clamped to 0..1 and scaled by 65280; for
					// i up to 12 the base is negative, Math.pow gives NaN, the clamps pass it
					// through and the int cast turns it into 0, while i = 255 gives about 61698.
					settings.table[i] = (int) (z * 65280.0);
				}
			}
			settings.scale = 50000000;
			settings.divisors[0] = 6;
			settings.divisors[1] = 8;
			settings.divisors[2] = 13;
			settings.divisors[3] = 15;
		}
	}
}
