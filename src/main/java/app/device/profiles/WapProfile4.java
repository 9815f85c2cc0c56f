package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WapProfile4 extends ProfileBase {
	@Override
	public int getSampleMode() { return 1; }

	@Override
	public CodecState createSettings() {
		CodecState result= new CodecState();
		result.mode= 2;
		result.samples= 2;
		return result;
	}
	
	@Override
	public boolean isEnabled() { return true; }

	public WapProfile4(String pid) {
		super(pid);
		setTypeCode("WAP");
		Codec.Params pg= params;
		pg.radius= 60.0f;
		// The cast binds to Math.PI before the division, giving about 1.047 radians.
		pg.span= (float) Math.PI/3.0f;
		pg.linear= false;
		pg.lineCount= 128;
		pg.sampleCount= 512;
		pg.depthSamples[0]= 512;
		pg.depthSamples[1]= 512;
		pg.depthSamples[2]= 512;
		pg.depthSamples[3]= 512;
		pg.depths[0]= 90;
		pg.depths[1]= 160;
		pg.depths[2]= 220;
		pg.depths[3]= 305;
		int txBoost[]= new int[256];
		for(int i= 0; i < 256; ++i) {
			// 256 entries of Tables.curves starting at index 1024, each multiplied by 256.
			txBoost[i]= Tables.curves[i+1024]*256;
		}
		pg.gainTable= txBoost;
		pg.sampleRate= 40000000.0f;
		pg.decimation[0]= 9;
		pg.decimation[1]= 16;
		pg.decimation[2]= 24;
		pg.decimation[3]= 30;
		Filter.FilterParams pf= filter;
		// With bandCount 1, only column 0 of each band row is filled.
		pf.bandCount= 1;
		pf.bands[0][0]= 20.0f;
		pf.bands[1][0]= 60.0f;
		pf.bands[2][0]= 100.0f;
		pf.bands[3][0]= 140.0f;
		pf.altBands[0][0]= 20.0f;
		pf.altBands[1][0]= 60.0f;
		pf.altBands[2][0]= 100.0f;
		pf.altBands[3][0]= 140.0f;
		pf.minGain= 3.2f;
		pf.maxGain= 5.0f;
		Config pr= config;
		pr.levelCount= 4;
		pr.levels[0]= 20.0f;
		pr.levels[1]= 60.0f;
		pr.levels[2]= 100.0f;
		pr.levels[3]= 140.0f;
		pr.gainStep= 20;
		pr.blockSize= 16;
		// Multiplies before dividing: 512*2 = 1024, and 1024/5 gives 204.
		pr.focusSample= pg.sampleCount*2/5;
		pr.windowStart= 16;
		pr.windowEnd= 64;
		pr.frequencyCount= 4;
		pr.frequencies[0]= 800;
		pr.frequencies[1]= 1250;
		pr.frequencies[2]= 1600;
		pr.frequencies[3]= 2500;
		pr.cycles= 2.5f;
		pr.ensembleSize= 16;
		// Three angles follow, 0 and ±12, matching this count.
		pr.angleCount= 3;
		pr.angles[0]= 0;
		pr.angles[1]= 12;
		pr.angles[2]= -12;
		pr.compounding= true;
		pr.gateCount= 4;
		pr.gates[0]= 20;
		pr.gates[1]= 60;
		pr.gates[2]= 100;
		pr.gates[3]= 140;
		pr.altFrequencyCount= 4;
		pr.altFrequencies[0]= 1250;
		pr.altFrequencies[1]= 1600;
		pr.altFrequencies[2]= 2000;
		pr.altFrequencies[3]= 2500;
		pr.altEnsembleSize= 8;
		pr.altCycles= 2.5f;
		pr.altAngleCount= 3;
		pr.altAngles[0]= 0;
		pr.altAngles[1]= 12;
		pr.altAngles[2]= -12;
		pr.paletteCount= 3;
		pr.palette[0]= 255;
		pr.palette[1]= 128;
		pr.palette[2]= 64;
		pr.altCompounding= true;
		synchronized(this) {}
		super.applyDefaults();
		setCutoff(40);
		// initialize flip
		setFlipped(false);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// The third argument is -10 and +10 here rather than ±30. Preferences are read last, and
		// the focus default passed below is 128>>1 = 64.
		leftLimit= ViewUtils.readIntPref(params.lineCount, 2, -10, pref, getLeftLimitKey());
		rightLimit= ViewUtils.readIntPref(params.lineCount, 2, +10, pref, getRightLimitKey());
		// set middle focus
		focusLine= pref.getInt(getFocusKey(), params.lineCount>>1);
	}
}
