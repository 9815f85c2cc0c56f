package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KcbPreset extends ProfileBase
{
	public KcbPreset(String caption)
	{
		super(caption);
		setModel("KCB");

		params.radius = 10;
		// About 145.5° in radians.
		params.angle = 2.5399776f;
		params.linear = false;
		{
			params.lineCount = 128;
			params.sampleCount = 512;
			params.sampleLimits[0] = 512;
			params.sampleLimits[1] = 512;
			params.sampleLimits[2] = 512;
			params.sampleLimits[3] = 512;
			params.depths[0] = 30;
			params.depths[1] = 60;
			params.depths[2] = 90;
			params.depths[3] = 120;
			{
				params.grayMap = new int[256];
				for (int i = 0; i < 256; i++)
				{
					params.grayMap[i] = (Tables.curves[4 * 256 + i]) * 256;
				}
			}
			// 40 MHz.
			params.sampleRate = 4*10000000;
			params.depthScales[0] = 3;
			params.depthScales[1] = 6;
			params.depthScales[2] = 9;
			params.depthScales[3] = 12;
		}
		{
			filterParams.order = 2;
			filterParams.bands[0][0] = 10;
			filterParams.bands[0][1] = 20;
			filterParams.bands[1][0] = 10;
			filterParams.bands[1][1] = 30;
			filterParams.bands[2][0] = 15;
			filterParams.bands[2][1] = 40;
			filterParams.bands[3][0] = 15;
			filterParams.bands[3][1] = 60;

			filterParams.altBands[0][0] = 10;
			filterParams.altBands[0][1] = 20;
			filterParams.altBands[1][0] = 10;
			filterParams.altBands[1][1] = 25;
			filterParams.altBands[2][0] = 15;
			filterParams.altBands[2][1] = 30;
			filterParams.altBands[3][0] = 15;
			filterParams.altBands[3][1] = 40;

			filterParams.minLevel = 6.5f;
			filterParams.maxLevel = 8.0f;
		}
		{
			// Each count must match the number of entries filled in below it, here 4 levels and 4
			// rates.
			dopplerParams.levelCount = 4;
			dopplerParams.levels[0] = 10;
			dopplerParams.levels[1] = 20;
			dopplerParams.levels[2] = 30;
			dopplerParams.levels[3] = 40;
			dopplerParams.level = 10;

			dopplerParams.ensembleSize = 16;
			// 512 / 3 in integer arithmetic gives 170.
			dopplerParams.boxDepth = params.sampleCount / 3;

			dopplerParams.rateCount = 4;
			dopplerParams.rates[0] = 1250;
			dopplerParams.rates[1] = 2000;
			dopplerParams.rates[2] = 3200;
			dopplerParams.rates[3] = 4000;
			// 20/3 as a float.
			dopplerParams.scale = 6.6666665f;
			dopplerParams.lineStep = 16;
			dopplerParams.angleCount = 1;
			{
				dopplerParams.angles[0] = 0;
			}
			dopplerParams.inverted = false;
		}
		{
			dopplerParams.pulseLevelCount = 4;
			dopplerParams.pulseLevels[0] = 10;
			dopplerParams.pulseLevels[1] = 20;
			dopplerParams.pulseLevels[2] = 30;
			dopplerParams.pulseLevels[3] = 40;
			dopplerParams.pulseRateCount = 4;

			dopplerParams.pulseRates[0] = 1250;
			dopplerParams.pulseRates[1] = 2000;
			dopplerParams.pulseRates[2] = 3200;
			dopplerParams.pulseRates[3] = 4000;
			dopplerParams.pulseGateSize = 8;
			dopplerParams.pulseScale = 6.6666665f;
			dopplerParams.pulseAngleCount = 1;
			{
				dopplerParams.pulseAngles[0] = 0;
			}
			dopplerParams.colorCount = 3;
			dopplerParams.colors[0] = 255;
			dopplerParams.colors[1] = 128;
			dopplerParams.colors[2] = 64;
			dopplerParams.pulseInverted = false;
		}
		// only takes and releases the lock
		synchronized (this) {}
		// Called after every parameter block above, so anything it reads sees these values rather
		// than the base defaults.
		super.applyDefaults();
		this.setRateLimit(40);
		this.setSteeringEnabled(false);

		SettingsStore prefs = SettingsStore.getInstance(null);
		String leftKey = leftLineKey();
		// The left and right lines default to −30 and 30, and the value stored under each key
		// overrides them.
		leftLine = ViewUtils.readIntPref(params.lineCount, 2, -30, prefs, leftKey);
		String rightKey = rightLineKey();
		rightLine = ViewUtils.readIntPref(params.lineCount, 2, 30, prefs, rightKey);

		// With no stored value, the centre line is 128 / 2 = 64.
		centerLine = prefs.getInt(centerLineKey(), params.lineCount / 2);
	}

	@Override
	public boolean isRealtime()
	{
		return true;
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	@Override
	public ScanlineTransform createOptions()
	{
		ScanlineTransform options = new ScanlineTransform();
		options.blockSize = params.sampleCount;
		// 512 / 2 = 256 samples per row.
		options.rowLength = options.blockSize / 2;
		options.flipEnabled = true;
		options.cropEnabled = true;
		options.halfResolution = false;
		return options;
	}
	@Override
	public CodecState createWorker()
	{
		return new CodecState();
	}
}
