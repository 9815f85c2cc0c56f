/*
 * Sets up a single-head profile with fixed acquisition values and builds per-session objects from
 * them. The constructor writes the inherited settings, gains and ranges blocks. It then calls
 * applyDefaults, setDelay and setFlag, and last reads the low, high and center values from
 * SettingsStore. createCoordinates and createCodecState run on a built profile, so they see the
 * width, height and distances the constructor left.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwpProfile extends ProfileBase {
	@Override
	public Coordinates createCoordinates() {
		// getDistance is queried on every call rather than cached, so coordinates built later use
		// the distances current at that moment.
		float depths[]= new float[4];
		for(int i= 0; i < 4; ++i) {
			depths[i]= getDistance(i);
		}
		int width= settings.width, height= settings.height;
		Coordinates coords= new Coordinates();
		// After the constructor, width and height here are 128 and 512.
		coords.configure(width, height, 0.2f, 0.122173056f, depths);
		return coords;
	}

	@Override
	public CodecState createCodecState() {
		CodecState result= new CodecState();
		result.mode= 2;
		return result;
	}
	
	@Override
	public boolean isEnabled() { return true; }
	
	public DwpProfile(String pid) {
		super(pid);
		setPrefix("DWP");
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
		pg.thresholds[1]= 40;
		pg.thresholds[2]= 60;
		pg.thresholds[3]= 100;
		int txBoost[]= new int[256];
		// Fills 256 entries from Tables.curves indices 1024 to 1279, each multiplied by 256, so
		// that array must hold at least 1280 entries or this throws
		// ArrayIndexOutOfBoundsException.
		for(int i= 0; i < 256; ++i) {
			txBoost[i]= Tables.curves[1024+i]*256;
		}
		pg.table= txBoost;
		pg.scale= 40000000.0f;
		pg.divisors[0]= 2;
		pg.divisors[1]= 4;
		pg.divisors[2]= 6;
		pg.divisors[3]= 10;
		{
			ProfileBase.FilterParams pf= gains;
			pf.mode= 0;
			pf.order= 2;
			// gains.order= 2 matches the two columns filled in each bands and rangesB row.
			pf.bands[0][0]= 6.0f;
			pf.bands[0][1]= 15.0f;
			pf.bands[1][0]= 9.0f;
			pf.bands[1][1]= 20.0f;
			pf.bands[2][0]= 12.0f;
			pf.bands[2][1]= 25.0f;
			pf.bands[3][0]= 15.0f;
			pf.bands[3][1]= 30.0f;
			pf.rangesB[0][0]= 4.0f;
			pf.rangesB[0][1]= 9.0f;
			pf.rangesB[1][0]= 9.0f;
			pf.rangesB[1][1]= 15.0f;
			pf.rangesB[2][0]= 9.0f;
			pf.rangesB[2][1]= 20.0f;
			pf.rangesB[3][0]= 12.0f;
			pf.rangesB[3][1]= 25.0f;
			pf.attack= 10.0f;
			pf.release= 14.0f;
		}
		{
			ProfileBase.Config pr= ranges;
			pr.stageCount= 4;
			pr.levels[0]= 6.0f;
			pr.levels[1]= 12.0f;
			pr.levels[2]= 20.0f;
			pr.levels[3]= 25.0f;
			pr.attack= 10;
			pr.blockSize= 16;
			// Half the 512 height: 512>>1 = 256.
			pr.span= pg.height>>1;
			pr.depth= 4;
			pr.frequencies[0]= 1250;
			pr.frequencies[1]= 2000;
			pr.frequencies[2]= 3200;
			pr.frequencies[3]= 4000;
			pr.ratio= 8.0f;
			pr.taps= 16;
			pr.order= 5;
			// Five offsets are filled to match pr.order= 5, and offsetsB below repeats them
			// alongside pr.mode= 5.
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
			pr.thresholds[3]= 25;
			pr.pwPrfCount= 4;
			pr.bands[0]= 1250;
			pr.bands[1]= 2000;
			pr.bands[2]= 3200;
			pr.bands[3]= 4000;
			pr.spacing= 8;
			pr.scale= 8.0f;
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
		}
		synchronized(this) {}
		// Runs only after every settings, gains and ranges field above has been assigned.
		super.applyDefaults();
		setDelay(40);
		// initialize flip
		setFlag(true);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// Both limits go through readIntPref with width 128 and 2; only the -30/+30 argument and
		// the key differ.
		lowLimit= ViewUtils.readIntPref(settings.width, 2, -30, pref, getLowKey());
		highLimit= ViewUtils.readIntPref(settings.width, 2, +30, pref, getHighKey());
		// set middle focus
		centerValue= pref.getInt(getCountKey(), settings.width>>1);
	}
}
