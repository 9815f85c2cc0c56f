/*
 * Configures a 160-by-512 device profile with prefix ASP. The constructor fills the inherited
 * settings, gains and ranges structures with fixed values and builds a 256-entry lookup table from
 * Tables.curves. It then calls applyDefaults and loads the low, high and center values from the
 * SettingsStore. The factory overrides build the streaming session, scanline transform and scan
 * buffer from settings.width and settings.height, so changing either one changes the frame size,
 * the transform rows and the buffer width together.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class AspDevice extends ProfileBase {
	
	public AspDevice(String firmware) {
		super(firmware);
		
		setPrefix("ASP");
		settings.exposure = 20;
		settings.apertureAngle = 1.7435839F;
		settings.flag = false;
		settings.width = 160;
		settings.height = 512;
	
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;

		settings.thresholds[0] = 90;
		settings.thresholds[1] = 140;
		settings.thresholds[2] = 160;
		settings.thresholds[3] = 180;
		
		// Reads the fifth 256-entry block of Tables.curves, starting at index 1024, times 256;
		// a table value of 10 becomes 2560.
		int [] lut = new int[256];
		
		for(int i=0; i < 256; i++) {
			// Tables.curves must hold at least 1280 entries, since the last index read is 255 +
			// 1024 = 1279.
			lut[i] = Tables.curves[i+(4*256)] * 256;
		}
		
		settings.table = lut;
		
		settings.scale = 0.04e9f;
		settings.divisors[0] = 9;
		settings.divisors[1] = 14;
		settings.divisors[2] = 16;
		settings.divisors[3] = 18;
		
		gains.order = 1;
		gains.bands[0][0] = 20;
		gains.bands[1][0] = 40;
		gains.bands[2][0] = 60;
		gains.bands[3][0] = 80;
		
		gains.mode = 1;
		gains.rangesB[0][0] = 20;
		gains.rangesB[1][0] = 40;
		gains.rangesB[2][0] = 60;
		gains.rangesB[3][0] = 80;
		
		gains.count = 1;
		gains.offsets[0] = 0;
		
		gains.attack = 3.5F;
		gains.release = 5;
		
		ranges.stageCount = 4;
		ranges.levels[0] = 40;
		ranges.levels[1] = 60;
		ranges.levels[2] = 80;
		ranges.levels[3] = 100;
		
		ranges.attack = 10;
		ranges.blockSize = 16;
		// Integer division: 512/3 gives 170. This line depends on settings.height, so height must
		// be assigned before it.
		ranges.span = settings.height/3;
		ranges.alignment = 16;
		ranges.maxDepth = 64;
		
		ranges.depth = 4;
		ranges.frequencies[0] = 1000;
		ranges.frequencies[1] = 1250;
		ranges.frequencies[2] = 1600;
		ranges.frequencies[3] = 2000;
		ranges.ratio = 2.5F;
		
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
		ranges.scale = 2.5F;
		ranges.mode = 1;
		ranges.offsetsB[0] = 0;
		ranges.levelCount = 3;
		ranges.weights[0] = 0xFF;
		ranges.weights[1] = 0x80;
		ranges.weights[2] = 0x40;

		ranges.active = false;
		
		synchronized(this) 
		{
		}
		
		// Runs only after every settings, gains and ranges field above is assigned, and before the
		// delay, the flag and the stored limits are set.
		super.applyDefaults();
		
		setDelay(40);
		setFlag(false);
		
		// This local shadows the settings field, so the profile values must be reached through
		// this.settings from here on.
		SettingsStore settings = SettingsStore.getInstance(null);
		// The offsets default to -30 and 30, and centerValue defaults to 160/2 = 80.
		lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, getLowKey());
		highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, getHighKey());
		centerValue = settings.getInt(getCountKey(), this.settings.width/2);
	}
	
	@Override
	public CameraSessionBase createSession() 
	{		
		// The cast throws ClassCastException if the base class returns a session that is not a
		// CodecPipeline.
		CodecPipeline session = (CodecPipeline)super.createSession();
		session.owner = this;
		
		StreamReceiver phased = new StreamReceiver(session);
			// The receiver and the buffer point at each other: the receiver holds the buffer, and
			// the buffer's listener is the receiver.
			phased.socket = new StreamBuffer();
			phased.socket.listener = phased;
			// host2 is static, so this assignment applies to every StreamReceiver, not just this
			// one.
			StreamReceiver.host2 = "203.0.113.1";
		
		session.attach(phased);
		
		session.setFrameSize(settings.width/2);
		
		return session;
	}
	
	@Override
	public ScanlineTransform createTransform() 
	{
		ScanlineTransform renderer = new ScanlineTransform();
			renderer.blockSize = settings.height;
			renderer.rowLength = settings.height/2;
			renderer.flipEnabled = true;
			renderer.cropEnabled = true;
		
		return renderer;
	}
	
	@Override
	public ScanBuffer createScanBuffer() 
	{
		return new FrameBuffer(settings.width, 32);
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
