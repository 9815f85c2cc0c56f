package app.device.profiles;

public class WfpPreset extends BasicDevice
{
	public WfpPreset(String caption)
	{
		super(caption);
		setModel("WFP");

		params.radius = 100000;
		params.angle = Codec.toAngle(38.4f);
		params.linear = true;
		{
			params.lineCount = 128;
			params.sampleCount = 512;
			params.sampleLimits[0] = 512;
			params.sampleLimits[1] = 512;
			params.sampleLimits[2] = 395;
			params.sampleLimits[3] = 512;
			params.depths[0] = 45;
			params.depths[1] = 60;
			params.depths[2] = 80;
			params.depths[3] = 120;
			{
				// z = (i/255 − 0.05)^1.1, clamped to [0,1] and scaled by 65280. For i ≤ 12 the
				// base is negative, so pow returns NaN, both clamps are skipped, and the cast
				// gives 0. At i = 255, z ≈ 0.945, which gives about 61700, so the top stays below
				// 65280.
				params.grayMap = new int[256];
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
					params.grayMap[i] = (int) (z * 65280.0);
				}
			}
			params.sampleRate = 50000000;
			params.depthScales[0] = 6;
			params.depthScales[1] = 8;
			params.depthScales[2] = 13;
			params.depthScales[3] = 15;
		}
	}
}
