package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WwpDevice extends ProfileBase {
	
	public WwpDevice(String firmware) {
		super(firmware);
		
		// Other firmware returns right after super, leaving name, params, filter and envelope as
		// the base class set them and skipping initialize.
		if(!firmware.startsWith("SW-1C ")) {
			return;
		}
		
		setName("WWP");
		params.range = 100000;
		params.angle = Codec.computeScale(76.8F);
		params.enabled = true;
		params.sampleCount = 256;
		params.frameSize = 512;
	
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 512;
		params.sizes[3] = 512;

		params.thresholds[0] = 20;
		params.thresholds[1] = 40;
		params.thresholds[2] = 60;
		params.thresholds[3] = 100;
		
		int [] lut = new int[256];
		
		// Same gammaTable block as AspDevice, starting at index 1024.
		for(int i=0; i < 256; i++) {
			lut[i] = Tables.gammaTable[i+(4*256)] * 256;
		}
		
		params.lookup = lut;
		
		params.spacing = 0.04e9f;
		params.steps[0] = 2;
		params.steps[1] = 4;
		params.steps[2] = 6;
		params.steps[3] = 10;
		
		filter.low = 1;
		filter.lowCurve[0][0] = 10;
		filter.lowCurve[0][1] = 20;
		filter.lowCurve[1][0] = 10;
		filter.lowCurve[1][1] = 25;
		filter.lowCurve[2][0] = 15;
		filter.lowCurve[2][1] = 30;
		filter.lowCurve[3][0] = 15;
		filter.lowCurve[3][1] = 40;
		
		filter.high = 2;
		filter.highCurve[0][0] = 10;
		filter.highCurve[0][1] = 20;
		filter.highCurve[1][0] = 10;
		filter.highCurve[1][1] = 25;
		filter.highCurve[2][0] = 15;
		filter.highCurve[2][1] = 30;
		filter.highCurve[3][0] = 15;
		filter.highCurve[3][1] = 35;
		
		// In every profile here, each count field equals the entries filled after it: mode 3 with
		// three modes here, and 5 with five offsets and shifts below. Change them together.
		filter.mode = 3;
		filter.modes[0] = 0;
		filter.modes[1] = 7;
		filter.modes[2] = -7;
		
		filter.lowGain = 7.5F;
		filter.highGain = 10.0F;
	
		envelope.stages = 4;
		envelope.levels[0] = 10;
		envelope.levels[1] = 20;
		envelope.levels[2] = 30;
		envelope.levels[3] = 40;
		
		envelope.delayMs = 20;
		envelope.attackMs = 16;
		// 512*2/5 gives 204 in integer math.
		envelope.bufferSize = params.frameSize*2/5;
		envelope.holdMs = 16;
		envelope.releaseMs = 64;
		
		envelope.count = 4;
		envelope.frequencies[0] = 1250;
		envelope.frequencies[1] = 2000;
		envelope.frequencies[2] = 3200;
		envelope.frequencies[3] = 4000;
		envelope.qFactor = 6.666667F;
		
		envelope.order = 16;
		envelope.mode = 5;
		envelope.offsets[0] = 0;
		envelope.offsets[1] = 7;
		envelope.offsets[2] = 12; 
		envelope.offsets[3] = -7;
		envelope.offsets[4] = -12;
		envelope.bypass = false;
		envelope.stageCount = 4;
		envelope.gains[0] = 10;
		envelope.gains[1] = 20;
		envelope.gains[2] = 30;
		envelope.gains[3] = 40;
		
		envelope.extraStages = 4;
		envelope.cutoffs[0] = 1250;
		envelope.cutoffs[1] = 2000;
		envelope.cutoffs[2] = 3200;
		envelope.cutoffs[3] = 4000;
		
		envelope.sampleCount = 8;
		envelope.depth = 6.666667F;
		envelope.variant = 5;
		envelope.shifts[0] = 0;
		envelope.shifts[1] = 7;
		envelope.shifts[2] = 12;
		envelope.shifts[3] = -7;
		envelope.shifts[4] = -12;
		envelope.taps = 3;
		envelope.bands[0] = 0xFF;
		envelope.bands[1] = 0x80;
		envelope.bands[2] = 0x40;

		envelope.active = false;
		
		synchronized(this) 
		{
		}
		
		super.initialize();
		
		setWindowSize(40);
		setActive(true);
	}

	@Override
	public boolean supportsVideo() 
	{
		return true;
	}
	
	@Override
	public int getLevelCount() {
		return 2;
	}
	
	@Override
	public int decodeLevel(byte value) 
	{
		// Bits 4 to 6 give a level from 0 to 7; for example, 0x35 gives 3.
		int level = (value & 0x70) >> 4;
		
		return level;
	}
	
	@Override
	public Coordinates createProfile() 
	{
		// Four levels from levelAt(0..3) are passed with sampleCount 256 and frameSize 512.
		float [] levels = new float[4];
			
		for(int i=0; i < levels.length; i++) {
			levels[i] = levelAt(i);
		}
		
		return ViewUtils.createCoordinates(params.sampleCount, params.frameSize, 0.3f, 0.122173056F, levels);
	}
	
	@Override
	public ScanBuffer createPlayer() 
	{
		return new ScanBuffer(params.sampleCount, 32, 1);
	}
	
	@Override
	public CodecState createConfig() 
	{
		CodecState config = new CodecState();
		config.mode = 2;
		
		
		return config;
	}
}
