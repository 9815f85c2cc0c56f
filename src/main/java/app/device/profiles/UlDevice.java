/*
 * Describes the device profile for model names beginning with "UL-1H ". Its constructor fills
 * settings, gains and ranges with fixed values. These include two-column gain tables, a
 * three-entry gain offset list and five-entry range offset lists. It then applies the base
 * defaults and reads the low, high and center values from the settings store. The overrides build
 * a codec state, view coordinates from the four getDistance values, per-channel level limits and a
 * session sized from settings.width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UlDevice extends BaseProfile2 {

	public UlDevice (String modelName) {
		super(modelName);
		
		if (!modelName.startsWith("UL-1H ")) return;

		setPrefix("WLP");
		
		settings.exposure = 100000;
		settings.apertureAngle = Codec.angleFromRange(38.4f);
		settings.flag = true;
		settings.width = 128;
		settings.height = 512;
		settings.curve[0] = 502;
		settings.curve[1] = 502;
		settings.curve[2] = 502;
		settings.curve[3] = 502;
		
		settings.thresholds[0] = 20;
		settings.thresholds[1] = 40;
		settings.thresholds[2] = 60;
		settings.thresholds[3] = 100;

		// Fifth gamma table, scaled by 256.
		int[] lookup = new int[256];
		for (int i = 0; i < 256; i++) {
			lookup[i] = 256 * Tables.curves[256 * 4 + i];
		}
		settings.table = lookup;

		settings.scale = 4E7f;

		settings.divisors[0] = 2;
		settings.divisors[1] = 4;
		settings.divisors[2] = 6;
		settings.divisors[3] = 10;

		gains.mode = 1;
		// With order 2, both column [0] and column [1] of each row of bands and rangesB are
		// filled. The order-1 profiles fill only [0].
		gains.order = 2;
		gains.bands[0][0] = 6;
		gains.bands[0][1] = 15;
		gains.bands[1][0] = 9;
		gains.bands[1][1] = 20;
		gains.bands[2][0] = 12;
		gains.bands[2][1] = 25;
		gains.bands[3][0] = 15;
		gains.bands[3][1] = 30;
		gains.rangesB[0][0] = 4;
		gains.rangesB[0][1] = 9;
		gains.rangesB[1][0] = 9;
		gains.rangesB[1][1] = 15;
		gains.rangesB[2][0] = 9;
		gains.rangesB[2][1] = 20;
		gains.rangesB[3][0] = 12;
		gains.rangesB[3][1] = 25;
		gains.attack = 7.5f;
		gains.release = 10.0f;
		// A count of 3 matches the three offsets set next: 0, 7 and -7.
		gains.count = 3;
		gains.offsets[0] = 0;
		gains.offsets[1] = 7;
		gains.offsets[2] = -7;

		ranges.stageCount = 4;
		ranges.levels[0] = 6;
		ranges.levels[1] = 12;
		ranges.levels[2] = 20;
		ranges.levels[3] = 25;
		
		ranges.attack = 10;
		ranges.blockSize = 16;
		
		// Integer division: 512 / 2 gives 256.
		ranges.span = (settings.height / 2);
		
		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 2500;
		ranges.frequencies[2] = 4000;
		ranges.frequencies[3] = 6400;
		// One float operand makes this a float division, about 6.667, which equals ranges.scale
		// below.
		ranges.ratio = 10000 / 1500f;
		
		ranges.taps = 16;
		// Order 5 pairs with the five offsets 0, 7, 12, -7 and -12 written on the next lines. Mode
		// 5 and offsetsB below follow the same layout.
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

		// Eight band values follow, one for each count.
		ranges.pwPrfCount = 8;
		ranges.bands[0] = 1250;
		ranges.bands[1] = 2000;
		ranges.bands[2] = 3200;
		ranges.bands[3] = 4000;
		ranges.bands[4] = 2500;
		ranges.bands[5] = 4000;
		ranges.bands[6] = 6400;
		ranges.bands[7] = 8000;
		ranges.spacing = 8;
		ranges.scale = 10000f / 1500f;
		ranges.mode = 5;
		ranges.offsetsB[0] = 0;
		ranges.offsetsB[1] = 7;
		ranges.offsetsB[2] = 12;
		ranges.offsetsB[3] = -7;
		ranges.offsetsB[4] = -12;

		ranges.levelCount = 3;
		ranges.weights[0] = 0xff;
		ranges.weights[1] = 0x80;
		ranges.weights[2] = 0x40;

		ranges.active = true;
		
		// Acquire and release the monitor before initialising.
		synchronized (this) {}
		super.applyDefaults();
		setDelay(40);
		setFlag(true);
	    
	    SettingsStore settingsStore = SettingsStore.getInstance(null);
	    String lowName = getLowKey();
	    lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, settingsStore, lowName);
	    String highName = getHighKey();
	    highLimit = ViewUtils.readIntPref(settings.width, 2, 30, settingsStore, highName);	    
	    centerValue = settingsStore.getInt(getCountKey(), settings.width / 2);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public CodecState createCodecState () {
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
	public Coordinates createCoordinates () {
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			// Each index from 0 to 3 takes its angle from getDistance.
			angles[i] = getDistance(i);
		}
		Coordinates coordiates = ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, angles);
		coordiates.configure(true, true);
	    return coordiates;
	}
	
	@Override
	public int maxLevel (int channel, boolean rendering) {
		// Channels 0 and 1 return 77 when rendering and 59 otherwise. Every other channel returns
		// 111.
		if (channel == 0 || channel == 1) {
			return rendering ? 77 : 59;
		}
		else {
			return 111;
		}
	}

	@Override
	public CameraSessionBase createSession () {
		// The cast requires the inherited session to be a DeviceInfo. Any other type throws
		// ClassCastException here.
		DeviceInfo session = (DeviceInfo) super.createSession();
		// The sector count follows settings.width, which is 128 in this profile.
		session.sectorCount = settings.width;
		session.extraSectorCount = 32;
		return session;
	}
}
