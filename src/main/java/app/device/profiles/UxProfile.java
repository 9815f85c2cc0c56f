/*
 * Configures a head for ids starting with "UX-8CB " or "UX-8PB " and builds coordinates and a
 * codec state from that configuration. Every constructor step after super sits inside that id
 * check, from setPrefix through applyDefaults, setDelay and setFlag to the stored limits and
 * center. Any other id leaves the profile as the superclass constructor set it. createCoordinates
 * passes width, height and four current distances to ViewUtils.createCoordinates.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxProfile extends ProfileBase {
	@Override
	public Coordinates createCoordinates() {
		// getDistance(0..3) is queried on each call; for a matching id, width and height are 128
		// and 512.
		float depths[]= new float[4];
		for(int i= 0; i < 4; ++i) {
			depths[i]= getDistance(i);
		}
		return ViewUtils.createCoordinates(settings.width, settings.height, 0.2f, 0.122173056f, depths);
	}

	@Override
	public CodecState createCodecState() {
		CodecState result=  new CodecState();
		result.mode= 2;
		return result;
	}
	
	@Override
	public boolean isEnabled() { return true; }
	
	public UxProfile(String pid) {
		super(pid);
		if(pid.startsWith("UX-8CB ")||pid.startsWith("UX-8PB ")) {
			setPrefix("WLP");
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
			for(int i= 0; i < 256; ++i) {
				// Reads Tables.curves indices 1024 to 1279, each times 256, so that array needs at
				// least 1280 entries.
				txBoost[i]= Tables.curves[1024+i]*256;
			}
			pg.table= txBoost;
			pg.scale= 40000000.0f;
			pg.divisors[0]= 2;
			pg.divisors[1]= 4;
			pg.divisors[2]= 6;
			pg.divisors[3]= 10;
			// gains.order= 2 matches the two columns filled in each bands and rangesB row.
			gains.order= 2;
			gains.bands[0][0]= 6.0f;
			gains.bands[0][1]= 15.0f;
			gains.bands[1][0]= 10.0f;
			gains.bands[1][1]= 20.0f;
			gains.bands[2][0]= 15.0f;
			gains.bands[2][1]= 30.0f;
			gains.bands[3][0]= 20.0f;
			gains.bands[3][1]= 40.0f;
			gains.rangesB[0][0]= 6.0f;
			gains.rangesB[0][1]= 10.0f;
			gains.rangesB[1][0]= 10.0f;
			gains.rangesB[1][1]= 20.0f;
			gains.rangesB[2][0]= 15.0f;
			gains.rangesB[2][1]= 25.0f;
			gains.rangesB[3][0]= 15.0f;
			gains.rangesB[3][1]= 30.0f;
			gains.attack= 7.5f;
			gains.release= 10.0f;
			ProfileBase.Config pr= ranges;
			pr.stageCount= 4;
			pr.levels[0]= 10.0f;
			pr.levels[1]= 15.0f;
			pr.levels[2]= 25.0f;
			pr.levels[3]= 35.0f;
			pr.attack= 10;
			pr.blockSize= 16;
			// 512/2 = 256.
			pr.span= settings.height/2;
			pr.depth= 4;
			pr.frequencies[0]= 1250;
			pr.frequencies[1]= 2000;
			pr.frequencies[2]= 3200;
			pr.frequencies[3]= 4000;
			pr.ratio= 5.0f;
			pr.taps= 16;
			pr.order= 5;
			pr.offsets[0]= 0;
			pr.offsets[1]= 7;
			pr.offsets[2]= 12;
			pr.offsets[3]= -7;
			pr.offsets[4]= -12;
			pr.enabled= true;
			pr.passes= 4;
			pr.thresholds[0]= 10;
			pr.thresholds[1]= 15;
			pr.thresholds[2]= 25;
			pr.thresholds[3]= 35;
			// pwPrfCount= 8 matches bands 0 to 7: the first four entries are followed by a second
			// set of four.
			pr.pwPrfCount= 8;
			pr.bands[0]= 1250;
			pr.bands[1]= 2000;
			pr.bands[2]= 3200;
			pr.bands[3]= 4000;
			pr.bands[4]= 2500;
			pr.bands[5]= 4000;
			pr.bands[6]= 6400;
			pr.bands[7]= 8000;
			pr.spacing= 8;
			pr.scale= 5.0f;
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
			// Reached only for a matching id, and only after every settings, gains and ranges
			// field has been assigned.
			super.applyDefaults();
			setDelay(40);
			// initialize flip
			setFlag(true);
			// read boundaries
			SettingsStore pref= SettingsStore.getInstance(null);
			// Both limits use width 128 and 2, with -30 and +30 as the only differing argument
			// besides the key.
			lowLimit= ViewUtils.readIntPref(settings.width, 2, -30, pref, getLowKey());
			highLimit= ViewUtils.readIntPref(settings.width, 2, +30, pref, getHighKey());
			// set middle focus
			centerValue= pref.getInt(getCountKey(), settings.width>>1);
		}
	}
}
