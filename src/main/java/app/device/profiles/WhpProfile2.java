/*
 * Configures a single head with fixed acquisition values and builds coordinates and an inactive
 * mode-2 codec state from them. The constructor fills settings, gains and ranges, then runs
 * applyDefaults, setDelay and setFlag(true), and reads stored limits and center last.
 * createCoordinates takes width and height from settings and four distances from getDistance at
 * call time.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WhpProfile2 extends ProfileBase {
	@Override
	public boolean isEnabled() { return true; }

	@Override
	public Coordinates createCoordinates() {
		float depths[]= new float[4];
		for(int i= 0; i < 4; ++i) {
			depths[i]= getDistance(i);
		}
		return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, depths);
	}

	@Override
	public CodecState createCodecState() {
		CodecState result= new CodecState();
		result.active= false;
		result.mode= 2;
		return result;
	}
	
	public WhpProfile2(String pid) {
		super(pid);
		setPrefix("WHP");
		Codec.Params pg= settings;
		pg.exposure= 100000.0f;
		pg.apertureAngle= Codec.angleFromRange(25.6f);
		pg.flag= true;
		pg.width= 128;
		pg.height= 512;
		pg.curve[0]= 502;
		pg.curve[1]= 502;
		pg.curve[2]= 502;
		pg.curve[3]= 502;
		pg.thresholds[0]= 20;
		pg.thresholds[1]= 30;
		pg.thresholds[2]= 40;
		pg.thresholds[3]= 55;
		int txBoost[]= new int[256];
		for(int i= 0; i < 256; ++i) {
			// Unlike the other fixed profiles here, this table reads Tables.curves indices 256 to
			// 511, each times 256, so that array needs at least 512 entries.
			txBoost[i]= Tables.curves[256+i]*256;
		}
		pg.table= txBoost;
		pg.scale= 50000000.0f;
		pg.divisors[0]= 3;
		pg.divisors[1]= 4;
		pg.divisors[2]= 5;
		pg.divisors[3]= 7;
		ProfileBase.FilterParams pf= gains;
		// order= 2 matches the two columns filled in each bands and rangesB row.
		pf.order= 2;
		pf.bands[0][0]= 6.0f;
		pf.bands[0][1]= 12.0f;
		pf.bands[1][0]= 9.0f;
		pf.bands[1][1]= 15.0f;
		pf.bands[2][0]= 9.0f;
		pf.bands[2][1]= 20.0f;
		pf.bands[3][0]= 9.0f;
		pf.bands[3][1]= 25.0f;
		pf.rangesB[0][0]= 4.0f;
		pf.rangesB[0][1]= 9.0f;
		pf.rangesB[1][0]= 6.0f;
		pf.rangesB[1][1]= 12.0f;
		pf.rangesB[2][0]= 9.0f;
		pf.rangesB[2][1]= 15.0f;
		pf.rangesB[3][0]= 9.0f;
		pf.rangesB[3][1]= 20.0f;
		pf.attack= 10.0f;
		pf.release= 14.0f;
		ProfileBase.Config pr= ranges;
		pr.stageCount= 4;
		pr.levels[0]= 6.0f;
		pr.levels[1]= 12.0f;
		pr.levels[2]= 20.0f;
		pr.levels[3]= 30.0f;
		pr.attack= 10;
		pr.blockSize= 16;
		// 512>>1 = 256.
		pr.span= pg.height>>1;
		pr.depth= 4;
		pr.frequencies[0]= 1000;
		pr.frequencies[1]= 2000;
		pr.frequencies[2]= 4000;
		pr.frequencies[3]= 8000;
		pr.ratio= 7.142857f;
		pr.taps= 16;
		pr.order= 5;
		// Five offsets match pr.order= 5, and offsetsB repeats them alongside pr.mode= 5.
		pr.offsets[0]= 0;
		pr.offsets[1]= 7;
		pr.offsets[2]= 12;
		pr.offsets[3]= -7;
		pr.offsets[4]= -12;
		pr.enabled= true;
		pr.passes= 4;
		pr.thresholds[0]= 6;
		pr.thresholds[1]= 12;
		pr.thresholds[2]= 20;
		pr.thresholds[3]= 30;
		// pwPrfCount= 3 matches the three bands filled, indexes 0 to 2; index 3 is not assigned
		// here.
		pr.pwPrfCount= 3;
		pr.bands[0]= 1000;
		pr.bands[1]= 2000;
		pr.bands[2]= 4000;
		pr.spacing= 8;
		// Holds the same value as pr.ratio above.
		pr.scale= 7.142857f;
		pr.mode= 5;
		pr.offsetsB[0]= 0;
		pr.offsetsB[1]= 7;
		pr.offsetsB[2]= 12;
		pr.offsetsB[3]= -7;
		pr.offsetsB[4]= -12;
		pr.levelCount= 3;
		pr.weights[0]= 255;
		pr.weights[1]= 128;
		pr.weights[2]= 64;
		pr.active= true;
		synchronized(this) {}
		super.applyDefaults();
		setDelay(40);
		// initialize flip
		setFlag(true);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// Both limits use width 128 and 2, with -30 and +30 as the only differing argument besides
		// the key.
		lowLimit= ViewUtils.readIntPref(settings.width, 2, -30, pref, getLowKey());
		highLimit= ViewUtils.readIntPref(settings.width, 2, +30, pref, getHighKey());
		// set middle focus
		centerValue= pref.getInt(getCountKey(), settings.width>>1);
	}
}
