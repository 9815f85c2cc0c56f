package app.device.profiles;

/**
 * Differs from WAP in sampleCount (160 against 128) and in also filling filter curves. This
 * constructor does not call initialize.
 */
public class KcaDevice extends SessionFactory {
	public KcaDevice(String firmware) {
		super(firmware);
		
		setName("KCA");
		params.range = 60;
		params.angle = 1.0471976F;
		params.enabled = false;
		params.sampleCount = 160;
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
		
		for(int i=0; i < 256; i++) 
		{
			// Reads the first 256-entry block of Tables.gammaTable, each value times 256.
			lut[i] = Tables.gammaTable[i+(0*256)] * 256;
		}
		
		params.lookup = lut;
		
		params.spacing = 0.05e9f;
		params.steps[0] = 11;
		params.steps[1] = 16;
		params.steps[2] = 20;
		params.steps[3] = 25;
		
		// filter.low is left as the base class set it. Every low curve row gets 20, 40, 70, and
		// every high row gets 30, 70.
		filter.lowCurve[0][0] = 20;
		filter.lowCurve[0][1] = 40;
		filter.lowCurve[0][2] = 70;
		filter.lowCurve[1][0] = 20;
		filter.lowCurve[1][1] = 40;
		filter.lowCurve[1][2] = 70;
		filter.lowCurve[2][0] = 20;
		filter.lowCurve[2][1] = 40;
		filter.lowCurve[2][2] = 70;
		filter.lowCurve[3][0] = 20;
		filter.lowCurve[3][1] = 40;
		filter.lowCurve[3][2] = 70;
		
		filter.high = 3;
		filter.highCurve[0][0] = 30;
		filter.highCurve[0][1] = 70;
		filter.highCurve[1][0] = 30;
		filter.highCurve[1][1] = 70;
		filter.highCurve[2][0] = 30;
		filter.highCurve[2][1] = 70;
		filter.highCurve[3][0] = 30;
		filter.highCurve[3][1] = 70;
		
		filter.lowGain = 3.2F;
		filter.highGain = 5.0F;
		
		synchronized(this) 
		{
		}
	}
}
