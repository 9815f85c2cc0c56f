/*
 * Configures a 256-by-512 WWP profile on ProfileBase, but only for firmware strings that start
 * with "SW-1C ". For any other firmware the constructor returns right after super, keeping every
 * base value and skipping applyDefaults, setDelay and setFlag. Beyond the constructor, it reports
 * session mode 2, decodes a 3-bit level from each byte, builds coordinates from getDistance, and
 * creates a 256-wide ScanBuffer and a mode 2 CodecState.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WwpDevice extends ProfileBase {
	
	public WwpDevice(String firmware) {
		super(firmware);
		
		// The match is case-sensitive and includes the trailing space.
		if(!firmware.startsWith("SW-1C ")) {
			return;
		}
		
		setPrefix("WWP");
		settings.exposure = 100000;
		settings.apertureAngle = Codec.angleFromRange(76.8F);
		settings.flag = true;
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
		
		int [] lut = new int[256];
		
		for(int i=0; i < 256; i++) {
			// Reads the same fifth block of Tables.curves as the ASP profile, so that table needs
			// at least 1280 entries.
			lut[i] = Tables.curves[i+(4*256)] * 256;
		}
		
		settings.table = lut;
		
		settings.scale = 0.04e9f;
		settings.divisors[0] = 2;
		settings.divisors[1] = 4;
		settings.divisors[2] = 6;
		settings.divisors[3] = 10;
		
		gains.order = 1;
		gains.bands[0][0] = 10;
		gains.bands[0][1] = 20;
		gains.bands[1][0] = 10;
		gains.bands[1][1] = 25;
		gains.bands[2][0] = 15;
		gains.bands[2][1] = 30;
		gains.bands[3][0] = 15;
		gains.bands[3][1] = 40;
		
		gains.mode = 2;
		gains.rangesB[0][0] = 10;
		gains.rangesB[0][1] = 20;
		gains.rangesB[1][0] = 10;
		gains.rangesB[1][1] = 25;
		gains.rangesB[2][0] = 15;
		gains.rangesB[2][1] = 30;
		gains.rangesB[3][0] = 15;
		gains.rangesB[3][1] = 35;
		
		// A count of 3 matches the three offsets 0, 7 and -7 below.
		gains.count = 3;
		gains.offsets[0] = 0;
		gains.offsets[1] = 7;
		gains.offsets[2] = -7;
		
		gains.attack = 7.5F;
		gains.release = 10.0F;
	
		ranges.stageCount = 4;
		ranges.levels[0] = 10;
		ranges.levels[1] = 20;
		ranges.levels[2] = 30;
		ranges.levels[3] = 40;
		
		ranges.attack = 20;
		ranges.blockSize = 16;
		// The multiplication runs first: 512*2 = 1024, and 1024/5 gives 204.
		ranges.span = settings.height*2/5;
		ranges.alignment = 16;
		ranges.maxDepth = 64;
		
		ranges.depth = 4;
		ranges.frequencies[0] = 1250;
		ranges.frequencies[1] = 2000;
		ranges.frequencies[2] = 3200;
		ranges.frequencies[3] = 4000;
		ranges.ratio = 6.666667F;
		
		ranges.taps = 16;
		// An order of 5 matches the five offsets below, just as mode 5 matches the five offsetsB
		// entries.
		ranges.order = 5;
		ranges.offsets[0] = 0;
		ranges.offsets[1] = 7;
		ranges.offsets[2] = 12; 
		ranges.offsets[3] = -7;
		ranges.offsets[4] = -12;
		ranges.enabled = false;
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
		ranges.scale = 6.666667F;
		ranges.mode = 5;
		ranges.offsetsB[0] = 0;
		ranges.offsetsB[1] = 7;
		ranges.offsetsB[2] = 12;
		ranges.offsetsB[3] = -7;
		ranges.offsetsB[4] = -12;
		ranges.levelCount = 3;
		ranges.weights[0] = 0xFF;
		ranges.weights[1] = 0x80;
		ranges.weights[2] = 0x40;

		ranges.active = false;
		
		synchronized(this) 
		{
		}
		
		super.applyDefaults();
		
		setDelay(40);
		setFlag(true);
	}

	@Override
	public boolean supportsVideo() 
	{
		return true;
	}
	
	@Override
	public int getSessionMode() {
		return 2;
	}
	
	@Override
	public int decodeByte(byte value) 
	{
		// The mask keeps bits 4 to 6, giving 0 to 7 and dropping the sign of negative bytes: 0x35
		// gives 3, and (byte)0xF5 gives 7.
		int level = (value & 0x70) >> 4;
		
		return level;
	}
	
	@Override
	public Coordinates createCoordinates() 
	{
		// Four levels from getDistance(0..3) are passed with sampleCount 256 and frameSize 512.
		float [] levels = new float[4];
			
		for(int i=0; i < levels.length; i++) {
			levels[i] = getDistance(i);
		}
		
		return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056F, levels);
	}
	
	@Override
	public ScanBuffer createScanBuffer() 
	{
		return new ScanBuffer(settings.width, 32, 1);
	}
	
	@Override
	public CodecState createCodecState() 
	{
		CodecState config = new CodecState();
		config.mode = 2;
		
		
		return config;
	}
}
