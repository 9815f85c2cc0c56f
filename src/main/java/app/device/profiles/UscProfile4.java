/*
 * Configures a single head with fixed acquisition values and supplies the session pieces built
 * from them. These are session mode 0, an inactive codec state with mode 2, and a scan buffer
 * sized from the width. The constructor fills settings, gains and ranges, then applies defaults,
 * the delay and a false flag, and reads stored limits and center last.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscProfile4 extends ProfileBase {
	@Override
	public boolean isEnabled() { return true; }

	@Override
	public int getSessionMode() { return 0; }

	@Override
	public CodecState createCodecState() {
		CodecState result= new CodecState();
		result.mode= 2;
		result.active= false;
		return result;
	}

	@Override
	public ScanBuffer createScanBuffer() {
		// Depends on settings.width, which the constructor sets to 160.
		return new ScanBuffer(settings.width, 32);
	}
	
	public UscProfile4(String pid) {
		super(pid);
		{
			setPrefix("USC");
			Codec.Params pg= settings;
			pg.exposure= 60.0f;
			pg.apertureAngle= (float) Math.PI/3.0f;
			pg.flag= false;
			pg.width= 160;
			pg.height= 512;
			pg.curve[0]= 512;
			pg.curve[1]= 512;
			pg.curve[2]= 512;
			pg.curve[3]= 512;
			pg.thresholds[0]= 90;
			pg.thresholds[1]= 160;
			pg.thresholds[2]= 200;
			pg.thresholds[3]= 240;
			int txBoost[]= new int[256];
			for(int i= 0; i < 256; ++i) {
				// Reads Tables.curves entries 1024 to 1279, each times 256, so that array needs at
				// least 1280 entries.
				txBoost[i]= Tables.curves[i+1024]*256;
			}
			pg.table= txBoost;
			pg.scale= 40000000.0f;
			pg.divisors[0]= 9;
			pg.divisors[1]= 16;
			pg.divisors[2]= 20;
			pg.divisors[3]= 24;
			// gains.order= 1 matches the single column filled in each bands and rangesB row, and
			// gains.count= 1 matches the one offset set below.
			gains.mode= 1;
			gains.order= 1;
			gains.bands[0][0]= 40.0f;
			gains.bands[1][0]= 60.0f;
			gains.bands[2][0]= 80.0f;
			gains.bands[3][0]= 100.0f;
			gains.rangesB[0][0]= 40.0f;
			gains.rangesB[1][0]= 60.0f;
			gains.rangesB[2][0]= 80.0f;
			gains.rangesB[3][0]= 100.0f;
			gains.attack= 3.2f;
			gains.release= 4.0f;
			gains.count= 1;
			gains.offsets[0]= 0;
			ProfileBase.Config pr= ranges;
			pr.stageCount= 4;
			pr.levels[0]= 40.0f;
			pr.levels[1]= 60.0f;
			pr.levels[2]= 80.0f;
			pr.levels[3]= 100.0f;
			pr.attack= 10;
			pr.blockSize= 16;
			// Integer division: 512/3 = 170, remainder dropped.
			pr.span= settings.height/3;
			pr.alignment= 16;
			pr.maxDepth= 48;
			pr.depth= 4;
			pr.frequencies[0]= 800;
			pr.frequencies[1]= 1250;
			pr.frequencies[2]= 1600;
			pr.frequencies[3]= 2000;
			pr.ratio= 2.5f;
			pr.taps= 16;
			// pr.order= 1 matches the single offset at index 0, and offsetsB below holds that one
			// value too.
			pr.order= 1;
			pr.offsets[0]= 0;
			// pr.enabled and pr.active are both false here, and createCodecState also returns an
			// inactive state.
			pr.enabled= false;
			pr.passes= 4;
			pr.thresholds[0]= 40;
			pr.thresholds[1]= 60;
			pr.thresholds[2]= 80;
			pr.thresholds[3]= 100;
			// pwPrfCount= 4 matches the four bands entries filled below.
			pr.pwPrfCount= 4;
			pr.bands[0]= 1250;
			pr.bands[1]= 1600;
			pr.bands[2]= 2000;
			pr.bands[3]= 2500;
			pr.spacing= 8;
			pr.scale= 2.5f;
			pr.mode= 1;
			pr.offsetsB[0]= 0;
			pr.levelCount= 3;
			pr.weights[0]= 255;
			pr.weights[1]= 128;
			pr.weights[2]= 64;
			pr.active= false;
		}
		synchronized(this) {}
		super.applyDefaults();
		setDelay(40);
		// initialize flip
		setFlag(false);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// Stored values are read after applyDefaults and setDelay; the focus default passed below
		// is 160>>1 = 80.
		lowLimit= ViewUtils.readIntPref(settings.width, 2, -30, pref, getLowKey());
		highLimit= ViewUtils.readIntPref(settings.width, 2, +30, pref, getHighKey());
		// set middle focus
		centerValue= pref.getInt(getCountKey(), settings.width>>1);
	}
}
