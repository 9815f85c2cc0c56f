/*
 * Sets up the SAP channel profile: the constructor overwrites the inherited settings and gains
 * with fixed values, building the 256-entry table from row 5 of Tables.curves scaled by 256, and
 * createSession takes the base session and turns on blending in its meter configuration.
 */
package app.device.profiles;

public class SapPreset extends ChannelBase
{
	public SapPreset(String caption)
	{
		super(caption);
		setPrefix("SAP");

		settings.exposure = 60;
		// The angle is computed in double and narrowed to float.
		settings.apertureAngle = (float) (3.14159265359 / 3.0);
		settings.flag = false;
		{
			settings.width = 160;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			settings.thresholds[0] = 90;
			settings.thresholds[1] = 160;
			settings.thresholds[2] = 200;
			settings.thresholds[3] = 280;
			{
				settings.table = new int[256];
				for (int i = 0; i < 256; i++)
				{
					settings.table[i] = (Tables.curves[5 * 256 + i]) * 256;
				}
			}
			settings.scale = 50000000;
			settings.divisors[0] = 11;
			settings.divisors[1] = 20;
			settings.divisors[2] = 25;
			settings.divisors[3] = 36;
		}
		{
			gains.order = 2;
			gains.bands[0][0] = 20;
			gains.bands[0][1] = 60;
			gains.bands[1][0] = 30;
			gains.bands[1][1] = 70;
			gains.bands[2][0] = 40;
			gains.bands[2][1] = 80;
			gains.bands[3][0] = 50;
			gains.bands[3][1] = 100;

			gains.rangesB[0][0] = 20;
			gains.rangesB[0][1] = 60;
			gains.rangesB[1][0] = 30;
			gains.rangesB[1][1] = 70;
			gains.rangesB[2][0] = 40;
			gains.rangesB[2][1] = 80;
			gains.rangesB[3][0] = 50;
			gains.rangesB[3][1] = 100;

			gains.attack = 3.2f;
			gains.release = 5.0f;
		}
		// only takes and releases the lock
		synchronized (this) {}
	}

	@Override
	public CameraSessionBase createSession()
	{
		// The base class builds and wires the session; the next line relies on its meterConfig
		// being non-null.
		CameraSessionBase session = super.createSession();
		session.meterConfig.blendEnabled = true;
		return session;
	}
}
