/*
 * Configures a 160-by-512 KCA profile on SessionFactory only by assigning fixed values to the
 * inherited settings and gains fields. Unlike the ASP and WWP profiles, it sets no ranges and does
 * not call applyDefaults.
 */
package app.device.profiles;

public class KcaDevice extends SessionFactory {
	public KcaDevice(String firmware) {
		super(firmware);
		
		setPrefix("KCA");
		settings.exposure = 60;
		settings.apertureAngle = 1.0471976F;
		settings.flag = false;
		settings.width = 160;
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
			// Reads the first 256-entry block of Tables.curves, each value times 256.
			lut[i] = Tables.curves[i+(0*256)] * 256;
		}
		
		settings.table = lut;
		
		// 0.05e9f is 50,000,000, the same scale that the WAP and WFP profiles use.
		settings.scale = 0.05e9f;
		settings.divisors[0] = 11;
		settings.divisors[1] = 16;
		settings.divisors[2] = 20;
		settings.divisors[3] = 25;
		
		// gains.low is left as the base class set it. Every low curve row gets 20, 40, 70, and
		// every high row gets 30, 70.
		gains.bands[0][0] = 20;
		gains.bands[0][1] = 40;
		gains.bands[0][2] = 70;
		gains.bands[1][0] = 20;
		gains.bands[1][1] = 40;
		gains.bands[1][2] = 70;
		gains.bands[2][0] = 20;
		gains.bands[2][1] = 40;
		gains.bands[2][2] = 70;
		gains.bands[3][0] = 20;
		gains.bands[3][1] = 40;
		gains.bands[3][2] = 70;
		
		// Each bands row fills three columns and each rangesB row fills two, so the base class
		// arrays need at least that many columns per row.
		gains.order = 3;
		gains.rangesB[0][0] = 30;
		gains.rangesB[0][1] = 70;
		gains.rangesB[1][0] = 30;
		gains.rangesB[1][1] = 70;
		gains.rangesB[2][0] = 30;
		gains.rangesB[2][1] = 70;
		gains.rangesB[3][0] = 30;
		gains.rangesB[3][1] = 70;
		
		gains.attack = 3.2F;
		gains.release = 5.0F;
		
		synchronized(this) 
		{
		}
	}
}
