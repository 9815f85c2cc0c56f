package app.device.profiles;

public class WapDevice extends ModelSession {
	public WapDevice(String firmware) 
	{
		super(firmware);
		
		setName("WAP");
		params.range = 60;
		params.angle = 1.0471976F;
		params.enabled = false;
		params.sampleCount = 128;
		params.frameSize = 512;
	
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 512;
		params.sizes[3] = 512;

		params.thresholds[0] = 90;
		params.thresholds[1] = 120;
		params.thresholds[2] = 160;
		params.thresholds[3] = 200;
		
		int [] lut = new int[256];
		
		// An exponent of 1.0 makes this linear. Entries 0..12 clamp to 0, and i = 255 gives about
		// 0.95 * 65280 = 62016.
		for(int i=0; i < 256; i++) 
		{
			double val = Math.pow(i / 255.0 + -0.05, 1.0F);
			
			if(val < 0.0) {
				val = 0.0;
			}
			
			if(val > 1.0) {
				val = 1.0;
			}
			
			lut[i] = (int)(val*65280.0);
		}
		
		params.lookup = lut;
		
		params.spacing = 0.05e9f;
		params.steps[0] = 11;
		params.steps[1] = 16;
		params.steps[2] = 20;
		params.steps[3] = 25;
		
		synchronized(this) 
		{
		}
	}
}
