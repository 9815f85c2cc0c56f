/*
 * Fills a fixed DWP parameter set in the constructor: codec settings, the gains filter and the
 * ranges config, then the base defaults with delay 40 and flag true, and finally two limits and a
 * center value read from the settings store, all of which depend on settings.width.
 * createCodecState and createCoordinates build a new object from these fields on each call.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwpPreset extends ModelBase {
	
	public DwpPreset( String label ) {
		super(label);
		setPrefix("DWP");
		settings.exposure = 100000F;
		// The argument is 19.2 * 2 = 38.4; the stored angle is whatever Codec.angleFromRange
		// returns for it.
		settings.apertureAngle = Codec.angleFromRange( 19.2F * 2 );
		settings.flag = true;
		settings.width = 128;
		settings.height = 512;

		for ( int i = 0; i < 4; ++i )
			settings.curve[i] = 502;

		settings.thresholds[0] = 20;
		settings.thresholds[1] = 40;
		settings.thresholds[2] = 60;
		settings.thresholds[3] = 100;

		// Copies entries 1024 to 1279 of Tables.curves, the fifth 256-entry block, each multiplied
		// by 256, into a new array for these settings; an entry of 3 becomes 768.
		int i = 0;
		int[] gammaPtr = new int[256];
		while ( i < 256 ) {
			int g = Tables.curves[i + 4 * 256];
			gammaPtr[i] = g * 256;
			i++;
		}

		settings.table = gammaPtr;
		settings.scale = 40.0E6f;
		// Each divisor is one tenth of the matching threshold set above: 20, 40, 60, 100 give 2,
		// 4, 6, 10.
		settings.divisors[0] = 2;
		settings.divisors[1] = 4;
		settings.divisors[2] = 6;
		settings.divisors[3] = 10;
		gains.order = 2;
		gains.bands[0][0] = 6f;
		gains.bands[0][1] = 15f;
		gains.bands[1][0] = 9f;
		gains.bands[1][1] = 20f;
		gains.bands[2][0] = 12f;
		gains.bands[2][1] = 25f;
		gains.bands[3][0] = 15f;
		gains.bands[3][1] = 30f;
		gains.rangesB[0][0] = 4f;
		gains.rangesB[0][1] = 9f;
		gains.rangesB[1][0] = 9f;
		gains.rangesB[1][1] = 15f;
		gains.rangesB[2][0] = 9f;
		gains.rangesB[2][1] = 20f;
		gains.rangesB[3][0] = 12f;
		gains.rangesB[3][1] = 25f;
		gains.attack = 7.5F;
		gains.release = 10.0F;
		ranges.stageCount = 4;
		ranges.levels[0] = 6f;
		ranges.levels[1] = 12f;
		ranges.levels[2] = 20f;
		ranges.levels[3] = 25f;
		ranges.attack = 10;
		ranges.blockSize = 16;
		// Half the height assigned above: 512 / 2 = 256, so height must be set before this line.
		ranges.span = settings.height / 2;
		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 2000;
		ranges.frequencies[2] = 3200;
		ranges.frequencies[3] = 4000;
		ranges.ratio = 6.6666665f;
		ranges.taps = 16;
		ranges.order = 5;
		ranges.offsets[0] = 0;
		ranges.offsets[1] = 7;
		ranges.offsets[2] = 12;
		ranges.offsets[3] = -7;
		ranges.offsets[4] = -12;
		ranges.enabled = true;
		ranges.passes = 4;
		ranges.thresholds[0] = 6;
		ranges.thresholds[1] = 12;
		ranges.thresholds[2] = 20;
		ranges.thresholds[3] = 25;
		ranges.pwPrfCount = 4;
		// These bands, with scale, mode and offsetsB below, repeat the frequencies, ratio, order
		// and offsets above, and the thresholds repeat the levels.
		ranges.bands[0] = 1250;
		ranges.bands[1] = 2000;
		ranges.bands[2] = 3200;
		ranges.bands[3] = 4000;
		ranges.spacing = 8;
		ranges.scale = 6.6666665f;
		ranges.mode = 5;
		ranges.offsetsB[0] = 0;
		ranges.offsetsB[1] = 7;
		ranges.offsetsB[2] = 12;
		ranges.offsetsB[3] = -7;
		ranges.offsetsB[4] = -12;
		ranges.levelCount = 3;
		ranges.weights[0] = 255;
		ranges.weights[1] = 128;
		ranges.weights[2] = 64;
		ranges.active = true;
		synchronized (this) {}
		// The base defaults run first, so the delay of 40 and flag true set on the next two lines
		// are the values left afterwards.
		super.applyDefaults();
		setDelay(40);
		setFlag(true);

		// The pref reads and image load must follow the settings.width assignment, since both take
		// it. The image size is 128 / 2 = 64.
		SettingsStore imageFactory = SettingsStore.getInstance(null);

		String key1 = getLowKey();
		lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, imageFactory, key1);
		key1 = getHighKey();
		highLimit = ViewUtils.readIntPref(settings.width, 2, 30, imageFactory, key1);
		this.centerValue = imageFactory.getInt(getCountKey(), settings.width / 2 );

	}

	@Override
	public CodecState createCodecState() {
		CodecState output = new CodecState();
		output.active = false;
		output.mode = 2;
		return output;
	}

	@Override
	public Coordinates createCoordinates() {
		float[] values = new float[ 4 ];
		for( int i = 0; i < 4; i ++ )
			values[ i ] = getDistance( i );
		// Gains come from getDistance for indices 0 to 3; width and height come from params.
		return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, values);
	}

	@Override
	public boolean supportsFlash() {
		return true;
	}
}
