/*
 * Builds the KCB profile: the constructor fills the inherited settings, gains and ranges blocks
 * with fixed values, runs the base applyDefaults, sets delay and flag, and then reads the low,
 * high and center limits from SettingsStore. The preference reads come last, so the stored or
 * default values are the final ones written to those three fields. The overrides report the
 * profile as realtime and supported, and derive a ScanlineTransform from the settings height.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KcbPreset extends ProfileBase
{
	public KcbPreset(String caption)
	{
		super(caption);
		setPrefix("KCB");

		settings.exposure = 10;
		settings.apertureAngle = 2.5399776f;
		settings.flag = false;
		{
			settings.width = 128;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			settings.thresholds[0] = 30;
			settings.thresholds[1] = 60;
			settings.thresholds[2] = 90;
			settings.thresholds[3] = 120;
			{
				settings.table = new int[256];
				for (int i = 0; i < 256; i++)
				{
					// Copies row 4 of Tables.curves (entries 1024 to 1279) and scales each by 256,
					// so an entry of 3 becomes 768.
					settings.table[i] = (Tables.curves[4 * 256 + i]) * 256;
				}
			}
			settings.scale = 4*10000000;
			settings.divisors[0] = 3;
			settings.divisors[1] = 6;
			settings.divisors[2] = 9;
			settings.divisors[3] = 12;
		}
		{
			gains.order = 2;
			gains.bands[0][0] = 10;
			gains.bands[0][1] = 20;
			gains.bands[1][0] = 10;
			gains.bands[1][1] = 30;
			gains.bands[2][0] = 15;
			gains.bands[2][1] = 40;
			gains.bands[3][0] = 15;
			gains.bands[3][1] = 60;

			gains.rangesB[0][0] = 10;
			gains.rangesB[0][1] = 20;
			gains.rangesB[1][0] = 10;
			gains.rangesB[1][1] = 25;
			gains.rangesB[2][0] = 15;
			gains.rangesB[2][1] = 30;
			gains.rangesB[3][0] = 15;
			gains.rangesB[3][1] = 40;

			gains.attack = 6.5f;
			gains.release = 8.0f;
		}
		{
			ranges.stageCount = 4;
			ranges.levels[0] = 10;
			ranges.levels[1] = 20;
			ranges.levels[2] = 30;
			ranges.levels[3] = 40;
			ranges.attack = 10;

			ranges.blockSize = 16;
			// Integer division: 512 / 3 gives 170.
			ranges.span = settings.height / 3;

			ranges.depth = 4;
			ranges.frequencies[0] = 1250;
			ranges.frequencies[1] = 2000;
			ranges.frequencies[2] = 3200;
			ranges.frequencies[3] = 4000;
			ranges.ratio = 6.6666665f;
			ranges.taps = 16;
			ranges.order = 1;
			{
				ranges.offsets[0] = 0;
			}
			ranges.enabled = false;
		}
		{
			ranges.passes = 4;
			ranges.thresholds[0] = 10;
			ranges.thresholds[1] = 20;
			ranges.thresholds[2] = 30;
			ranges.thresholds[3] = 40;
			ranges.pwPrfCount = 4;

			ranges.bands[0] = 1250;
			ranges.bands[1] = 2000;
			ranges.bands[2] = 3200;
			ranges.bands[3] = 4000;
			ranges.spacing = 8;
			ranges.scale = 6.6666665f;
			ranges.mode = 1;
			{
				ranges.offsetsB[0] = 0;
			}
			ranges.levelCount = 3;
			ranges.weights[0] = 255;
			ranges.weights[1] = 128;
			ranges.weights[2] = 64;
			ranges.active = false;
		}
		// only takes and releases the lock
		synchronized (this) {}
		super.applyDefaults();
		this.setDelay(40);
		this.setFlag(false);

		SettingsStore prefs = SettingsStore.getInstance(null);
		String leftKey = getLowKey();
		// Both limits are read with settings.width and 2 alongside their defaults, -30 for the low
		// key and 30 for the high key.
		lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, prefs, leftKey);
		String rightKey = getHighKey();
		highLimit = ViewUtils.readIntPref(settings.width, 2, 30, prefs, rightKey);

		// Falls back to half the width, 64 for this 128-wide profile, when no count is stored.
		centerValue = prefs.getInt(getCountKey(), settings.width / 2);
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
	public ScanlineTransform createTransform()
	{
		ScanlineTransform options = new ScanlineTransform();
		// The row length is half the block size, 256 for the 512-row height set above.
		options.blockSize = settings.height;
		options.rowLength = options.blockSize / 2;
		options.flipEnabled = true;
		options.cropEnabled = true;
		options.halfResolution = false;
		return options;
	}
	@Override
	public CodecState createCodecState()
	{
		return new CodecState();
	}
}
