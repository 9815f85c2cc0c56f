package app.device.profiles;

public class WspPreset extends ChannelBase
{
	public WspPreset(String caption)
	{
		super(caption);
		setModel("WSP");

		params.radius = 60;
		// π/3 rad, that is 60°.
		params.angle = (float) (3.14159265359 / 3.0);
		params.linear = false;
		{
			params.lineCount = 128;
			params.sampleCount = 512;
			params.sampleLimits[0] = 512;
			params.sampleLimits[1] = 512;
			params.sampleLimits[2] = 512;
			params.sampleLimits[3] = 512;
			params.depths[0] = 90;
			params.depths[1] = 120;
			params.depths[2] = 160;
			params.depths[3] = 200;
			{
				params.grayMap = new int[256];
				for (int i = 0; i < 256; i++)
				{
					// Uses curve 5 of Tables.curves, 256 entries per curve, with each entry scaled
					// by 256.
					params.grayMap[i] = (Tables.curves[5 * 256 + i]) * 256;
				}
			}
			params.sampleRate = 50000000;
			params.depthScales[0] = 11;
			params.depthScales[1] = 16;
			params.depthScales[2] = 20;
			params.depthScales[3] = 25;
		}
		{
			filterParams.order = 2;
			// One low/high band pair for each of the four depth settings, in the same order as
			// depths.
			filterParams.bands[0][0] = 20;
			filterParams.bands[0][1] = 60;
			filterParams.bands[1][0] = 30;
			filterParams.bands[1][1] = 70;
			filterParams.bands[2][0] = 40;
			filterParams.bands[2][1] = 80;
			filterParams.bands[3][0] = 50;
			filterParams.bands[3][1] = 100;

			filterParams.altBands[0][0] = 20;
			filterParams.altBands[0][1] = 60;
			filterParams.altBands[1][0] = 30;
			filterParams.altBands[1][1] = 70;
			filterParams.altBands[2][0] = 40;
			filterParams.altBands[2][1] = 80;
			filterParams.altBands[3][0] = 50;
			filterParams.altBands[3][1] = 100;

			filterParams.minLevel = 3.2f;
			filterParams.maxLevel = 5.0f;
		}
		// only takes and releases the lock
		synchronized (this) {}
	}
}
