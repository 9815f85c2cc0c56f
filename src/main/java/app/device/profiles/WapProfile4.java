/*
 * Configures a single head with fixed acquisition values, reporting session mode 1 and a codec
 * state with mode 2. The constructor fills settings, gains and ranges first. It then calls
 * applyDefaults, setDelay and setFlag(false), and reads the stored limits and center from
 * SettingsStore last.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WapProfile4 extends ProfileBase {
	@Override
	public int getSessionMode() { return 1; }

	@Override
	public CodecState createCodecState() {
		CodecState result= new CodecState();
		result.mode= 2;
		result.mode= 2;
		return result;
	}
	
	@Override
	public boolean isEnabled() { return true; }

	public WapProfile4(String pid) {
		super(pid);
		setPrefix("WAP");
		Codec.Params pg= settings;
		pg.exposure= 60.0f;
		pg.apertureAngle= (float) Math.PI/3.0f;
		pg.flag= false;
		pg.width= 128;
		pg.height= 512;
		pg.curve[0]= 512;
		pg.curve[1]= 512;
		pg.curve[2]= 512;
		pg.curve[3]= 512;
		pg.thresholds[0]= 90;
		pg.thresholds[1]= 160;
		pg.thresholds[2]= 220;
		pg.thresholds[3]= 305;
		int txBoost[]= new int[256];
		for(int i= 0; i < 256; ++i) {
			// Reads Tables.curves indices 1024 to 1279, scaling each by 256, so that array needs
			// at least 1280 entries.
			txBoost[i]= Tables.curves[i+1024]*256;
		}
		pg.table= txBoost;
		pg.scale= 40000000.0f;
		pg.divisors[0]= 9;
		pg.divisors[1]= 16;
		pg.divisors[2]= 24;
		pg.divisors[3]= 30;
		ProfileBase.FilterParams pf= gains;
		// gains.order= 1 matches the single column filled in each bands and rangesB row.
		pf.order= 1;
		pf.bands[0][0]= 20.0f;
		pf.bands[1][0]= 60.0f;
		pf.bands[2][0]= 100.0f;
		pf.bands[3][0]= 140.0f;
		pf.rangesB[0][0]= 20.0f;
		pf.rangesB[1][0]= 60.0f;
		pf.rangesB[2][0]= 100.0f;
		pf.rangesB[3][0]= 140.0f;
		pf.attack= 3.2f;
		pf.release= 5.0f;
		ProfileBase.Config pr= ranges;
		pr.stageCount= 4;
		pr.levels[0]= 20.0f;
		pr.levels[1]= 60.0f;
		pr.levels[2]= 100.0f;
		pr.levels[3]= 140.0f;
		pr.attack= 20;
		pr.blockSize= 16;
		// 512*2/5 = 1024/5 = 204 after integer division.
		pr.span= pg.height*2/5;
		pr.alignment= 16;
		pr.maxDepth= 64;
		pr.depth= 4;
		pr.frequencies[0]= 800;
		pr.frequencies[1]= 1250;
		pr.frequencies[2]= 1600;
		pr.frequencies[3]= 2500;
		pr.ratio= 2.5f;
		pr.taps= 16;
		// pr.order= 3 matches the three offsets 0, 12 and -12, which offsetsB repeats alongside
		// pr.mode= 3.
		pr.order= 3;
		pr.offsets[0]= 0;
		pr.offsets[1]= 12;
		pr.offsets[2]= -12;
		pr.enabled= true;
		pr.passes= 4;
		pr.thresholds[0]= 20;
		pr.thresholds[1]= 60;
		pr.thresholds[2]= 100;
		pr.thresholds[3]= 140;
		pr.pwPrfCount= 4;
		pr.bands[0]= 1250;
		pr.bands[1]= 1600;
		pr.bands[2]= 2000;
		pr.bands[3]= 2500;
		pr.spacing= 8;
		pr.scale= 2.5f;
		pr.mode= 3;
		pr.offsetsB[0]= 0;
		pr.offsetsB[1]= 12;
		pr.offsetsB[2]= -12;
		pr.levelCount= 3;
		pr.weights[0]= 255;
		pr.weights[1]= 128;
		pr.weights[2]= 64;
		pr.active= true;
		synchronized(this) {}
		super.applyDefaults();
		setDelay(40);
		// initialize flip
		setFlag(false);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// These limits pass -10 and +10, smaller in size than the -30/+30 used by the other fixed
		// profiles in this package.
		lowLimit= ViewUtils.readIntPref(settings.width, 2, -10, pref, getLowKey());
		highLimit= ViewUtils.readIntPref(settings.width, 2, +10, pref, getHighKey());
		// set middle focus
		centerValue= pref.getInt(getCountKey(), settings.width>>1);
	}
}
