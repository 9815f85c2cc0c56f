package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * All profile settings are assigned before super.initialize(), and the preference reads come after
 * it.
 */
public class AspDevice extends ProfileBase {
	
	public AspDevice(String firmware) {
		super(firmware);
		
		setName("ASP");
		params.range = 20;
		params.angle = 1.7435839F;
		params.enabled = false;
		params.sampleCount = 160;
		params.frameSize = 512;
	
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 512;
		params.sizes[3] = 512;

		params.thresholds[0] = 90;
		params.thresholds[1] = 140;
		params.thresholds[2] = 160;
		params.thresholds[3] = 180;
		
		// Reads the fifth 256-entry block of Tables.gammaTable, starting at index 1024, times 256;
		// a table value of 10 becomes 2560.
		int [] lut = new int[256];
		
		for(int i=0; i < 256; i++) {
			lut[i] = Tables.gammaTable[i+(4*256)] * 256;
		}
		
		params.lookup = lut;
		
		params.spacing = 0.04e9f;
		params.steps[0] = 9;
		params.steps[1] = 14;
		params.steps[2] = 16;
		params.steps[3] = 18;
		
		filter.low = 1;
		filter.lowCurve[0][0] = 20;
		filter.lowCurve[1][0] = 40;
		filter.lowCurve[2][0] = 60;
		filter.lowCurve[3][0] = 80;
		
		filter.high = 1;
		filter.highCurve[0][0] = 20;
		filter.highCurve[1][0] = 40;
		filter.highCurve[2][0] = 60;
		filter.highCurve[3][0] = 80;
		
		filter.mode = 1;
		filter.modes[0] = 0;
		
		filter.lowGain = 3.5F;
		filter.highGain = 5;
		
		envelope.stages = 4;
		envelope.levels[0] = 40;
		envelope.levels[1] = 60;
		envelope.levels[2] = 80;
		envelope.levels[3] = 100;
		
		envelope.delayMs = 10;
		envelope.attackMs = 16;
		// Integer division: 512/3 gives 170.
		envelope.bufferSize = params.frameSize/3;
		envelope.holdMs = 16;
		envelope.releaseMs = 64;
		
		envelope.count = 4;
		envelope.frequencies[0] = 1000;
		envelope.frequencies[1] = 1250;
		envelope.frequencies[2] = 1600;
		envelope.frequencies[3] = 2000;
		envelope.qFactor = 2.5F;
		
		envelope.order = 16;
		envelope.mode = 1;
		envelope.offsets[0] = 0;
		envelope.bypass = false;
		envelope.stageCount = 4;
		envelope.gains[0] = 40;
		envelope.gains[1] = 60;
		envelope.gains[2] = 80;
		envelope.gains[3] = 100;
		
		envelope.extraStages = 4;
		envelope.cutoffs[0] = 1250;
		envelope.cutoffs[1] = 1600;
		envelope.cutoffs[2] = 2000;
		envelope.cutoffs[3] = 2500;
		
		envelope.sampleCount = 8;
		envelope.depth = 2.5F;
		envelope.variant = 1;
		envelope.shifts[0] = 0;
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
		setActive(false);
		
		SettingsStore settings = SettingsStore.getInstance(null);
		// The offsets default to -30 and 30, and stepSize defaults to 160/2 = 80.
		lowerOffset = ViewUtils.readIntPref(params.sampleCount, 2, -30, settings, getLowerKey());
		upperOffset = ViewUtils.readIntPref(params.sampleCount, 2, 30, settings, getUpperKey());
		stepSize = settings.getInt(getStepKey(), params.sampleCount/2);
	}
	
	@Override
	public CameraSessionBase createSession() 
	{		
		// Requires the base class to return a CodecPipeline.
		CodecPipeline session = (CodecPipeline)super.createSession();
		session.owner = this;
		
		StreamReceiver phased = new StreamReceiver(session);
			// The receiver and its buffer reference each other. host2 is static, so assigning it
			// affects every StreamReceiver.
			phased.socket = new StreamBuffer();
			phased.socket.receiver = phased;
			StreamReceiver.host2 = "203.0.113.1";
		
		session.attach(phased);
		
		// 160/2 gives 80.
		session.setBufferSize(params.sampleCount/2);
		
		return session;
	}
	
	@Override
	public ScanlineTransform createRenderer() 
	{
		ScanlineTransform renderer = new ScanlineTransform();
			renderer.blockSize = params.frameSize;
			// Half the block size: 512/2 = 256.
			renderer.rowLength = params.frameSize/2;
			renderer.flipEnabled = true;
			renderer.cropEnabled = true;
		
		return renderer;
	}
	
	@Override
	public ScanBuffer createPlayer() 
	{
		return new FrameBuffer(params.sampleCount, 32);
	}

	@Override
	public boolean supportsVideo() 
	{
		return true;
	}

	@Override
	public boolean supportsAudio() 
	{
		return false;
	}

	@Override
	public boolean supportsLowRate() 
	{
		 return false;
	}
	
	@Override
	public boolean supportsHighRate() 
	{
		 return true;
	}
	
}
