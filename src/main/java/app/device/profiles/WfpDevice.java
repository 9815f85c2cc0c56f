package app.device.profiles;

public class WfpDevice extends ModelSession {

	public WfpDevice(String firmware) 
	{
		super(firmware);
		
		setName("WFP");
		params.range = 100000;
		params.angle = Codec.computeScale(38.4F);
		params.enabled = true;
		params.sampleCount = 128;
		params.frameSize = 512;
	
		params.sizes[0] = 512;
		params.sizes[1] = 512;
		params.sizes[2] = 395;
		params.sizes[3] = 512;

		params.thresholds[0] = 45;
		params.thresholds[1] = 60;
		params.thresholds[2] = 80;
		params.thresholds[3] = 120;
		
		int [] lut = new int[256];
		
		// The curve (i/255 - 0.05)^1.1 is clamped to 0..1 and scaled by 65280. For i up to 12 the
		// base is negative, pow returns NaN, and the int cast gives 0. i = 255 gives about 61700.
		for(int i=0; i < 256; i++) 
		{
			double val = Math.pow(i / 255.0 + -0.05, 1.1F);
			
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
		params.steps[0] = 6;
		params.steps[1] = 8;
		params.steps[2] = 13;
		params.steps[3] = 15;
	}
}
