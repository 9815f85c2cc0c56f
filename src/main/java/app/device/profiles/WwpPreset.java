package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WwpPreset extends ProfileBase
{
	public WwpPreset(String caption)
	{
		super(caption);
		setModel("WWP");

		params.radius = 100000;
		params.angle = Codec.toAngle(99.84f);
		params.linear = true;
		{
			params.lineCount = 256;
			params.sampleCount = 512;
			params.sampleLimits[0] = 512;
			params.sampleLimits[1] = 512;
			params.sampleLimits[2] = 512;
			params.sampleLimits[3] = 512;
			params.depths[0] = 20;
			params.depths[1] = 40;
			params.depths[2] = 60;
			params.depths[3] = 100;
			{
				params.grayMap = new int[256];
				for (int i = 0; i < 256; i++)
				{
					params.grayMap[i] = (Tables.curves[4 * 256 + i]) * 256;
				}
			}
			params.sampleRate = 40000000;
			params.depthScales[0] = 2;
			params.depthScales[1] = 4;
			params.depthScales[2] = 6;
			params.depthScales[3] = 10;
		}

		{
			filterParams.mode = 1;
			filterParams.order = 2;
			filterParams.bands[0][0] = 10;
			filterParams.bands[0][1] = 20;
			filterParams.bands[1][0] = 15;
			filterParams.bands[1][1] = 30;
			filterParams.bands[2][0] = 20;
			filterParams.bands[2][1] = 40;
			filterParams.bands[3][0] = 25;
			filterParams.bands[3][1] = 50;

			filterParams.altBands[0][0] = 6;
			filterParams.altBands[0][1] = 15;
			filterParams.altBands[1][0] = 12;
			filterParams.altBands[1][1] = 25;
			filterParams.altBands[2][0] = 12;
			filterParams.altBands[2][1] = 30;
			filterParams.altBands[3][0] = 15;
			filterParams.altBands[3][1] = 40;

			// angleCount must match the three angles that follow: 0 and ±7.
			filterParams.angleCount = 3;
			filterParams.angles[0] = 0;
			filterParams.angles[1] = 7;
			filterParams.angles[2] = -7;

			filterParams.minLevel = 6.6f;
			filterParams.maxLevel = 8.0f;

		}
		{
			dopplerParams.levelCount = 4;
			dopplerParams.levels[0] = 12;
			dopplerParams.levels[1] = 20;
			dopplerParams.levels[2] = 30;
			dopplerParams.levels[3] = 40;
			dopplerParams.level = 20;

			dopplerParams.ensembleSize = 16;
			// 512 × 2 / 5 in integer arithmetic gives 204.
			dopplerParams.boxDepth = params.sampleCount * 2 / 5;
			dopplerParams.boxTop = 16;
			dopplerParams.boxHeight = 64;
			dopplerParams.rateCount = 4;
			dopplerParams.rates[0] = 1250;
			dopplerParams.rates[1] = 2000;
			dopplerParams.rates[2] = 3200;
			dopplerParams.rates[3] = 4000;
			dopplerParams.scale = 5.0f;
			dopplerParams.lineStep = 16;
			// Five angles for both the colour and pulse settings, and each count must match its
			// filled entries.
			dopplerParams.angleCount = 5;
			{
				dopplerParams.angles[0] = 0;
				dopplerParams.angles[1] = 7;
				dopplerParams.angles[2] = 12;
				dopplerParams.angles[3] = -7;
				dopplerParams.angles[4] = -12;
			}
			dopplerParams.inverted = false;
		}
		{
			dopplerParams.pulseLevelCount = 4;
			dopplerParams.pulseLevels[0] = 12;
			dopplerParams.pulseLevels[1] = 20;
			dopplerParams.pulseLevels[2] = 30;
			dopplerParams.pulseLevels[3] = 40;
			dopplerParams.pulseRateCount = 4;

			dopplerParams.pulseRates[0] = 1250;
			dopplerParams.pulseRates[1] = 2000;
			dopplerParams.pulseRates[2] = 3200;
			dopplerParams.pulseRates[3] = 4000;
			dopplerParams.pulseGateSize = 8;
			dopplerParams.pulseScale = 5.0f;
			dopplerParams.pulseAngleCount = 5;
			{
				dopplerParams.pulseAngles[0] = 0;
				dopplerParams.pulseAngles[1] = 7;
				dopplerParams.pulseAngles[2] = 12;
				dopplerParams.pulseAngles[3] = -7;
				dopplerParams.pulseAngles[4] = -12;
			}
			dopplerParams.colorCount = 3;
			dopplerParams.colors[0] = 255;
			dopplerParams.colors[1] = 128;
			dopplerParams.colors[2] = 64;
			dopplerParams.pulseInverted = false;
		}
		// only takes and releases the lock
		synchronized (this) {}
		// Called after every parameter block above, so anything it reads sees these values.
		super.applyDefaults();
		this.setRateLimit(40);

		this.setSteeringEnabled(true);
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	@Override
	public Analyzer createWindow()
	{
		float[] gains = new float[4];
		for (int i = 0; i < 4; i++)
		{
			gains[i] = getGain(i);
		}
		Codec.Params config = params;
		// 0.122173056 rad is 7°.
		return ViewUtils.createCoordinates(config.lineCount, config.sampleCount, (float) (0.39f), 0.122173056f, gains);
	}
	@Override
	public CodecState createWorker()
	{
		CodecState worker = new CodecState();
		worker.mode = 2;
		return worker;
	}
	@Override
	public FrameBuffer createBuffer()
	{
		return new FrameBuffer(params.lineCount, 32, 1);
	}

	@Override
	public int getChannelIndex(byte _flags)
	{
		// The channel is bits 4–6 of the flags byte, 0..7. For example, 0x35 gives 3. The mask
		// clears the sign bit, so negative bytes cannot yield a negative index.
		return (_flags & (byte) 0x70) >> 4;
	}
	@Override
	public int getChannelCount()
	{
		return 2;
	}
}
