package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for model names starting with "SX-3CA ". Any other name keeps the base defaults, and
 * init is never called for it.
 */
public class SxDevice extends ProfileBase {

	public SxDevice (String modelName) {
		super(modelName);
		
		if (!modelName.startsWith("SX-3CA ")) return;

		setCode("WAP");
		
		params.gainScale = 60;
		params.angle = 1.0471976f;
		params.inverted = false;
		params.columns = 160;
		params.rows = 512;
		params.weights[0] = 512;
		params.weights[1] = 512;
		params.weights[2] = 512;
		params.weights[3] = 512;
		
		params.bounds[0] = 90;
		params.bounds[1] = 160;
		params.bounds[2] = 220;
		params.bounds[3] = 305;

		// Fifth gamma table, scaled by 256.
		int[] lookup = new int[256];
		for (int i = 0; i < 256; i++) {
			// This reads indices 1024 to 1279, so Tables.gamma must hold at least 1280 entries.
			lookup[i] = 256 * Tables.gamma[256 * 4 + i];
		}
		params.lookup = lookup;

		params.maxValue = 4E7f;

		params.limits[0] = 9;
		params.limits[1] = 16;
		params.limits[2] = 22;
		params.limits[3] = 31;

		// There is one channel, so only column 0 of each table row is filled.
		filter.channelCount = 1;
		filter.primaryTable[0][0] = 40;
		filter.primaryTable[1][0] = 60;
		filter.primaryTable[2][0] = 80;
		filter.primaryTable[3][0] = 100;
		filter.secondaryTable[0][0] = 40;
		filter.secondaryTable[1][0] = 60;
		filter.secondaryTable[2][0] = 80;
		filter.secondaryTable[3][0] = 100;
		filter.minLevel = 3.2f;
		filter.maxLevel = 5.0f;

		envelope.stageCount = 4;
		envelope.levelValues[0] = 40;
		envelope.levelValues[1] = 60;
		envelope.levelValues[2] = 80;
		envelope.levelValues[3] = 100;

		envelope.attackTime = 10;
		envelope.decayTime = 16;
		
		// Integer division gives 512 / 3 = 170, dropping the remainder.
		envelope.bufferSize = (params.rows / 3);
		
		envelope.pointCount = 4;
		envelope.frequencies[0] = 1000;
		envelope.frequencies[1] = 1250;
		envelope.frequencies[2] = 1600;
		envelope.frequencies[3] = 2000;
		
		// Float division gives about 3.333.
		envelope.ratio = 10000f / 3000f;
		
		envelope.windowSize = 16;
		envelope.sweepCount = 1;
		envelope.offsets[0] = 0;

		envelope.enabled = false;
		envelope.order = 4;
		envelope.thresholds[0] = 40;
		envelope.thresholds[1] = 60;
		envelope.thresholds[2] = 80;
		envelope.thresholds[3] = 100;

		envelope.gridSize = 4;
		envelope.timings[0] = 1250;
		envelope.timings[1] = 1600;
		envelope.timings[2] = 2000;
		envelope.timings[3] = 2500;
		envelope.stepCount = 8;
		envelope.stepRatio = 10000f / 3000f;
		envelope.repeatCount = 1;
		envelope.phaseOffsets[0] = 0;

		envelope.channelCount = 3;
		envelope.gains[0] = 255;
		envelope.gains[1] = 128;
		envelope.gains[2] = 64;

		envelope.reversed = false;
		
		// Acquire and release the monitor before initialising.
		synchronized (this) {}
		// Called only after every field above is assigned and before the settings reads below.
		super.init();
		setDelay(40);
		setDynamic(false);
	    
	    SettingsStore settingsStore = SettingsStore.getInstance(null);
	    String lowName = getLowKey();
	    lowLimit = ViewUtils.readIntPref(params.columns, 2, -30, settingsStore, lowName);
	    String highName = getHighKey();
	    highLimit = ViewUtils.readIntPref(params.columns, 2, 30, settingsStore, highName);	    
	    // The second argument here is 160 / 2 = 80.
	    defaultLevel = settingsStore.getInt(getDefaultKey(), params.columns / 2);
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public CodecState createCodec () {
		CodecState codec = new CodecState();
		codec.active = true;
		return codec;
	}
	
	@Override
	public int getStreamCount () {
		return 1;
	}
	
	@Override
	public ScanlineTransform createOptions () {
		ScanlineTransform options = new ScanlineTransform();
		// With 512 rows, blockSize is 512 and rowLength is 512 / 2 = 256.
		options.blockSize = params.rows;
		options.rowLength = params.rows / 2;
	    options.flipEnabled = true;
	    options.cropEnabled = true;
	    options.halfResolution = true;
	    return options;
	}
}
