/*
 * Sets up the WWP profile: the constructor fills the inherited settings, gains and ranges for a
 * 256-wide, 512-high layout, then runs applyDefaults and sets delay 40 and flag true, reading no
 * stored limits as KcbPreset does. The overrides pick mode 2 for both the codec state and the
 * session, build coordinates from the four getDistance values, and decode a 3-bit field from a
 * flags byte.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WwpPreset extends ProfileBase
{
	public WwpPreset(String caption)
	{
		super(caption);
		setPrefix("WWP");

		settings.exposure = 100000;
		settings.apertureAngle = Codec.angleFromRange(99.84f);
		settings.flag = true;
		{
			settings.width = 256;
			settings.height = 512;
			settings.curve[0] = 512;
			settings.curve[1] = 512;
			settings.curve[2] = 512;
			settings.curve[3] = 512;
			settings.thresholds[0] = 20;
			settings.thresholds[1] = 40;
			settings.thresholds[2] = 60;
			settings.thresholds[3] = 100;
			{
				settings.table = new int[256];
				for (int i = 0; i < 256; i++)
				{
					settings.table[i] = (Tables.curves[4 * 256 + i]) * 256;
				}
			}
			settings.scale = 40000000;
			settings.divisors[0] = 2;
			settings.divisors[1] = 4;
			settings.divisors[2] = 6;
			settings.divisors[3] = 10;
		}

		{
			gains.mode = 1;
			gains.order = 2;
			gains.bands[0][0] = 10;
			gains.bands[0][1] = 20;
			gains.bands[1][0] = 15;
			gains.bands[1][1] = 30;
			gains.bands[2][0] = 20;
			gains.bands[2][1] = 40;
			gains.bands[3][0] = 25;
			gains.bands[3][1] = 50;

			gains.rangesB[0][0] = 6;
			gains.rangesB[0][1] = 15;
			gains.rangesB[1][0] = 12;
			gains.rangesB[1][1] = 25;
			gains.rangesB[2][0] = 12;
			gains.rangesB[2][1] = 30;
			gains.rangesB[3][0] = 15;
			gains.rangesB[3][1] = 40;

			// Three offsets fill indices 0 to 2, the count given in gains.count.
			gains.count = 3;
			gains.offsets[0] = 0;
			gains.offsets[1] = 7;
			gains.offsets[2] = -7;

			gains.attack = 6.6f;
			gains.release = 8.0f;

		}
		{
			ranges.stageCount = 4;
			ranges.levels[0] = 12;
			ranges.levels[1] = 20;
			ranges.levels[2] = 30;
			ranges.levels[3] = 40;
			ranges.attack = 20;

			ranges.blockSize = 16;
			// 1024 / 5 gives 204 with integer division.
			ranges.span = settings.height * 2 / 5;
			ranges.alignment = 16;
			ranges.maxDepth = 64;
			ranges.depth = 4;
			ranges.frequencies[0] = 1250;
			ranges.frequencies[1] = 2000;
			ranges.frequencies[2] = 3200;
			ranges.frequencies[3] = 4000;
			ranges.ratio = 5.0f;
			ranges.taps = 16;
			ranges.order = 5;
			{
				// Five entries, the same number as ranges.order above.
				ranges.offsets[0] = 0;
				ranges.offsets[1] = 7;
				ranges.offsets[2] = 12;
				ranges.offsets[3] = -7;
				ranges.offsets[4] = -12;
			}
			ranges.enabled = false;
		}
		{
			ranges.passes = 4;
			ranges.thresholds[0] = 12;
			ranges.thresholds[1] = 20;
			ranges.thresholds[2] = 30;
			ranges.thresholds[3] = 40;
			ranges.pwPrfCount = 4;

			ranges.bands[0] = 1250;
			ranges.bands[1] = 2000;
			ranges.bands[2] = 3200;
			ranges.bands[3] = 4000;
			ranges.spacing = 8;
			ranges.scale = 5.0f;
			ranges.mode = 5;
			{
				ranges.offsetsB[0] = 0;
				ranges.offsetsB[1] = 7;
				ranges.offsetsB[2] = 12;
				ranges.offsetsB[3] = -7;
				ranges.offsetsB[4] = -12;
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

		this.setFlag(true);
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	@Override
	public Coordinates createCoordinates()
	{
		// This local array hides the inherited gains field inside the method; index i holds
		// getDistance(i) for i from 0 to 3.
		float[] gains = new float[4];
		for (int i = 0; i < 4; i++)
		{
			gains[i] = getDistance(i);
		}
		Codec.Params config = settings;
		return ViewUtils.createCoordinates(config.width, config.height, (float) (0.39f), 0.122173056f, gains);
	}
	@Override
	public CodecState createCodecState()
	{
		CodecState worker = new CodecState();
		worker.mode = 2;
		return worker;
	}
	@Override
	public FrameBuffer createScanBuffer()
	{
		return new FrameBuffer(settings.width, 32, 1);
	}

	@Override
	public int decodeByte(byte _flags)
	{
		// Keeps bits 4 to 6 and shifts them down, giving 0 to 7: flags 0x5A becomes 0x50 and then
		// 5; the mask also clears the high bits that sign extension sets for a negative byte.
		return (_flags & (byte) 0x70) >> 4;
	}
	@Override
	public int getSessionMode()
	{
		// Matches the mode 2 given to CodecState above.
		return 2;
	}
}
