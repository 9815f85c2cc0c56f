/*
 * Defines the device profile for model names beginning with "SX-3CA ". The constructor fills the
 * inherited settings, gains and ranges objects with fixed values, then runs the base defaults and
 * reads the low, high and center values from the settings store. Any other name keeps only what
 * the base constructor sets. The remaining overrides return a constant enabled state and session
 * mode, and build a codec state and a scanline transform from the settings.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxDevice extends ProfileBase {

	public SxDevice (String modelName) {
		super(modelName);
		
		// The prefix check returns before any field is written, so a non-matching model also skips
		// applyDefaults and the preference reads at the end.
		if (!modelName.startsWith("SX-3CA ")) return;

		setPrefix("WAP");
		
		settings.exposure = 60;
		settings.apertureAngle = 1.0471976f;
		settings.flag = false;
		settings.width = 160;
		settings.height = 512;
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;
		
		settings.thresholds[0] = 90;
		settings.thresholds[1] = 160;
		settings.thresholds[2] = 220;
		settings.thresholds[3] = 305;

		// Fifth gamma table, scaled by 256.
		int[] lookup = new int[256];
		for (int i = 0; i < 256; i++) {
			// This reads indices 1024 to 1279, so Tables.curves must hold at least 1280 entries.
			lookup[i] = 256 * Tables.curves[256 * 4 + i];
		}
		settings.table = lookup;

		settings.scale = 4E7f;

		settings.divisors[0] = 9;
		settings.divisors[1] = 16;
		settings.divisors[2] = 22;
		settings.divisors[3] = 31;

		gains.order = 1;
		gains.bands[0][0] = 40;
		gains.bands[1][0] = 60;
		gains.bands[2][0] = 80;
		gains.bands[3][0] = 100;
		gains.rangesB[0][0] = 40;
		gains.rangesB[1][0] = 60;
		gains.rangesB[2][0] = 80;
		gains.rangesB[3][0] = 100;
		gains.attack = 3.2f;
		gains.release = 5.0f;

		ranges.stageCount = 4;
		ranges.levels[0] = 40;
		ranges.levels[1] = 60;
		ranges.levels[2] = 80;
		ranges.levels[3] = 100;

		ranges.attack = 10;
		ranges.blockSize = 16;
		
		// Integer division: 512 / 3 gives 170.
		ranges.span = (settings.height / 3);
		
		ranges.depth = 4;
		ranges.frequencies[0] = 1000;
		ranges.frequencies[1] = 1250;
		ranges.frequencies[2] = 1600;
		ranges.frequencies[3] = 2000;
		
		// Float division, about 3.333. The same value is set as ranges.scale below.
		ranges.ratio = 10000f / 3000f;
		
		ranges.taps = 16;
		ranges.order = 1;
		ranges.offsets[0] = 0;

		ranges.enabled = false;
		ranges.passes = 4;
		ranges.thresholds[0] = 40;
		ranges.thresholds[1] = 60;
		ranges.thresholds[2] = 80;
		ranges.thresholds[3] = 100;

		ranges.pwPrfCount = 4;
		ranges.bands[0] = 1250;
		ranges.bands[1] = 1600;
		ranges.bands[2] = 2000;
		ranges.bands[3] = 2500;
		ranges.spacing = 8;
		ranges.scale = 10000f / 3000f;
		ranges.mode = 1;
		ranges.offsetsB[0] = 0;

		ranges.levelCount = 3;
		ranges.weights[0] = 255;
		ranges.weights[1] = 128;
		ranges.weights[2] = 64;

		ranges.active = false;
		
		// Acquire and release the monitor before initialising.
		synchronized (this) {}
		// This runs after every field above is filled. The preference reads that follow use
		// settings.width, so they must stay after width is set.
		super.applyDefaults();
		setDelay(40);
		setFlag(false);
	    
	    SettingsStore settingsStore = SettingsStore.getInstance(null);
	    String lowName = getLowKey();
	    lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, settingsStore, lowName);
	    String highName = getHighKey();
	    highLimit = ViewUtils.readIntPref(settings.width, 2, 30, settingsStore, highName);	    
	    // The second argument is settings.width / 2, which is 80 for the width of 160 set above.
	    centerValue = settingsStore.getInt(getCountKey(), settings.width / 2);
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public CodecState createCodecState () {
		CodecState codec = new CodecState();
		codec.active = true;
		return codec;
	}
	
	@Override
	public int getSessionMode () {
		return 1;
	}
	
	@Override
	public ScanlineTransform createTransform () {
		ScanlineTransform options = new ScanlineTransform();
		// Both sizes come from settings.height: a block size of 512 and a row length of 256.
		options.blockSize = settings.height;
		options.rowLength = settings.height / 2;
	    options.flipEnabled = true;
	    options.cropEnabled = true;
	    options.halfResolution = true;
	    return options;
	}
}
