package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UlDevice extends BaseProfile2 {

	public UlDevice (String modelName) {
		super(modelName);
		
		// Only "UL-1H " model names are configured. Others keep the base defaults and skip init.
		if (!modelName.startsWith("UL-1H ")) return;

		setCode("WLP");
		
		params.gainScale = 100000;
		params.angle = Codec.toAngle(38.4f);
		params.inverted = true;
		params.columns = 128;
		params.rows = 512;
		params.weights[0] = 502;
		params.weights[1] = 502;
		params.weights[2] = 502;
		params.weights[3] = 502;
		
		params.bounds[0] = 20;
		params.bounds[1] = 40;
		params.bounds[2] = 60;
		params.bounds[3] = 100;

		// Fifth gamma table, scaled by 256.
		int[] lookup = new int[256];
		for (int i = 0; i < 256; i++) {
			lookup[i] = 256 * Tables.gamma[256 * 4 + i];
		}
		params.lookup = lookup;

		params.maxValue = 4E7f;

		params.limits[0] = 2;
		params.limits[1] = 4;
		params.limits[2] = 6;
		params.limits[3] = 10;

		filter.sampleCount = 1;
		// There are two channels, so each table row fills columns 0 and 1.
		filter.channelCount = 2;
		filter.primaryTable[0][0] = 6;
		filter.primaryTable[0][1] = 15;
		filter.primaryTable[1][0] = 9;
		filter.primaryTable[1][1] = 20;
		filter.primaryTable[2][0] = 12;
		filter.primaryTable[2][1] = 25;
		filter.primaryTable[3][0] = 15;
		filter.primaryTable[3][1] = 30;
		filter.secondaryTable[0][0] = 4;
		filter.secondaryTable[0][1] = 9;
		filter.secondaryTable[1][0] = 9;
		filter.secondaryTable[1][1] = 15;
		filter.secondaryTable[2][0] = 9;
		filter.secondaryTable[2][1] = 20;
		filter.secondaryTable[3][0] = 12;
		filter.secondaryTable[3][1] = 25;
		filter.minLevel = 7.5f;
		filter.maxLevel = 10.0f;
		filter.shape = 3;
		filter.offsets[0] = 0;
		filter.offsets[1] = 7;
		filter.offsets[2] = -7;

		envelope.stageCount = 4;
		envelope.levelValues[0] = 6;
		envelope.levelValues[1] = 12;
		envelope.levelValues[2] = 20;
		envelope.levelValues[3] = 25;
		
		envelope.attackTime = 10;
		envelope.decayTime = 16;
		
		// 512 / 2 = 256.
		envelope.bufferSize = (params.rows / 2);
		
		envelope.pointCount = 4;
		envelope.frequencies[0] = 1250;
		envelope.frequencies[1] = 2500;
		envelope.frequencies[2] = 4000;
		envelope.frequencies[3] = 6400;
		// The 1500f operand forces float division, giving about 6.667 rather than the integer 6.
		envelope.ratio = 10000 / 1500f;
		
		envelope.windowSize = 16;
		// Five sweeps, matching the five offsets set at indices 0 to 4.
		envelope.sweepCount = 5;
		envelope.offsets[0] = 0;
		envelope.offsets[1] = 7;
		envelope.offsets[2] = 12;

		envelope.offsets[3] = -7;
		envelope.offsets[4] = -12;

		envelope.enabled = true;
		envelope.order = 4;
		envelope.thresholds[0] = 6;
		envelope.thresholds[1] = 12;
		envelope.thresholds[2] = 20;
		envelope.thresholds[3] = 25;

		// A grid of 8, matching timings[0] through timings[7].
		envelope.gridSize = 8;
		envelope.timings[0] = 1250;
		envelope.timings[1] = 2000;
		envelope.timings[2] = 3200;
		envelope.timings[3] = 4000;
		envelope.timings[4] = 2500;
		envelope.timings[5] = 4000;
		envelope.timings[6] = 6400;
		envelope.timings[7] = 8000;
		envelope.stepCount = 8;
		envelope.stepRatio = 10000f / 1500f;
		// Five repeats, matching phaseOffsets[0] through phaseOffsets[4].
		envelope.repeatCount = 5;
		envelope.phaseOffsets[0] = 0;
		envelope.phaseOffsets[1] = 7;
		envelope.phaseOffsets[2] = 12;
		envelope.phaseOffsets[3] = -7;
		envelope.phaseOffsets[4] = -12;

		envelope.channelCount = 3;
		// These are 255, 128 and 64 written in hex.
		envelope.gains[0] = 0xff;
		envelope.gains[1] = 0x80;
		envelope.gains[2] = 0x40;

		envelope.reversed = true;
		
		// Acquire and release the monitor before initialising.
		synchronized (this) {}
		super.init();
		setDelay(40);
		// Dynamic mode is set after init, together with the delay.
		setDynamic(true);
	    
	    SettingsStore settingsStore = SettingsStore.getInstance(null);
	    String lowName = getLowKey();
	    lowLimit = ViewUtils.readIntPref(params.columns, 2, -30, settingsStore, lowName);
	    String highName = getHighKey();
	    highLimit = ViewUtils.readIntPref(params.columns, 2, 30, settingsStore, highName);	    
	    defaultLevel = settingsStore.getInt(getDefaultKey(), params.columns / 2);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public CodecState createCodec () {
		CodecState codec = new CodecState();
		codec.mode = 2;
		codec.active = false;
	    return codec;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public Coordinates createCurve () {
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			angles[i] = getAngle(i);
		}
		Coordinates coordiates = ViewUtils.createCoordinates(params.columns, params.rows, 0.3f, 0.122173056f, angles);
		coordiates.setFlags(true, true);
	    return coordiates;
	}
	
	@Override
	public int maxLevel (int channel, boolean rendering) {
		// Channels 0 and 1 get 77 while rendering and 59 otherwise. Every other channel gets 111.
		if (channel == 0 || channel == 1) {
			return rendering ? 77 : 59;
		}
		else {
			return 111;
		}
	}

	@Override
	public CameraSessionBase createSession () {
		// The base session must be a DeviceController, or this cast throws ClassCastException.
		DeviceController session = (DeviceController) super.createSession();
		// This is 128 here, taken from the column count.
		session.sectorCount = params.columns;
		session.extraSectorCount = 32;
		return session;
	}
}
