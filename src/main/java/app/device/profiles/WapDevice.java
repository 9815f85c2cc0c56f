/*
 * Configures a 128-by-512 WAP profile on ModelSession. Its lookup table is a straight ramp lowered
 * by 0.05, clamped to 0..1 and scaled by 65280.
 */
package app.device.profiles;

public class WapDevice extends ModelSession {
	public WapDevice(String firmware) 
	{
		super(firmware);
		
		setPrefix("WAP");
		settings.exposure = 60;
		settings.apertureAngle = 1.0471976F;
		settings.flag = false;
		settings.width = 128;
		settings.height = 512;
	
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;

		settings.thresholds[0] = 90;
		settings.thresholds[1] = 120;
		settings.thresholds[2] = 160;
		settings.thresholds[3] = 200;
		
		int [] lut = new int[256];
		
		for(int i=0; i < 256; i++) 
		{
			// An exponent of 1 leaves the value as it is: i=0 gives -0.05, which is clamped to 0,
			// and i=255 gives 0.95, stored as 62016.
			double val = Math.pow(i / 255.0 + -0.05, 1.0F);
			
			if(val < 0.0) {
				val = 0.0;
			}
			
			if(val > 1.0) {
				val = 1.0;
			}
			
			lut[i] = (int)(val*65280.0);
		}
		
		settings.table = lut;
		
		settings.scale = 0.05e9f;
		settings.divisors[0] = 11;
		settings.divisors[1] = 16;
		settings.divisors[2] = 20;
		settings.divisors[3] = 25;
		
		synchronized(this) 
		{
		}
	}
}
