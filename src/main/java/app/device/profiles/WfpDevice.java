/*
 * Configures a 128-by-512 WFP profile on ModelSession the same way as WAP, but with an exponent of
 * 1.1 in the lookup curve and its own exposure, angle and divisors.
 */
package app.device.profiles;

public class WfpDevice extends ModelSession {

	public WfpDevice(String firmware) 
	{
		super(firmware);
		
		setPrefix("WFP");
		settings.exposure = 100000;
		settings.apertureAngle = Codec.angleFromRange(38.4F);
		settings.flag = true;
		settings.width = 128;
		settings.height = 512;
	
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 395;
		settings.curve[3] = 512;

		settings.thresholds[0] = 45;
		settings.thresholds[1] = 60;
		settings.thresholds[2] = 80;
		settings.thresholds[3] = 120;
		
		int [] lut = new int[256];
		
		for(int i=0; i < 256; i++) 
		{
			// For i up to 12 the base is negative, so Math.pow returns NaN, neither clamp matches,
			// and the int cast stores 0. At the top end, i=255 gives about 0.945, stored as about
			// 61700.
			double val = Math.pow(i / 255.0 + -0.05, 1.1F);
			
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
		settings.divisors[0] = 6;
		settings.divisors[1] = 8;
		settings.divisors[2] = 13;
		settings.divisors[3] = 15;
	}
}
