package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxProfile extends ProfileBase {
	@Override
	public Coordinates createDepthMap() {
		float depths[]= new float[4];
		for(int i= 0; i < 4; ++i) {
			depths[i]= depthAt(i);
		}
		return ViewUtils.createCoordinates(params.lineCount, params.sampleCount, 0.2f, 0.122173056f, depths);
	}

	@Override
	public CodecState createSettings() {
		CodecState result=  new CodecState();
		result.mode= 2;
		return result;
	}
	
	@Override
	public boolean isEnabled() { return true; }
	
	public UxProfile(String pid) {
		super(pid);
		// Only "UX-8CB " and "UX-8PB " ids are configured; any other id skips every step here,
		// including applyDefaults and the preference reads.
		if(pid.startsWith("UX-8CB ")||pid.startsWith("UX-8PB ")) {
			setTypeCode("WLP");
			Codec.Params pg= params;
			pg.radius= 100000.0f;
			pg.span= Codec.linearSpan(25.6f);
			pg.linear= true;
			pg.lineCount= 128;
			pg.sampleCount= 512;
			pg.depthSamples[0]= 502;
			pg.depthSamples[1]= 502;
			pg.depthSamples[2]= 502;
			pg.depthSamples[3]= 502;
			pg.depths[0]= 20;
			pg.depths[1]= 40;
			pg.depths[2]= 60;
			pg.depths[3]= 100;
			int txBoost[]= new int[256];
			for(int i= 0; i < 256; ++i) {
				// The same 256-entry slice of Tables.curves at offset 1024, each multiplied by
				// 256.
				txBoost[i]= Tables.curves[1024+i]*256;
			}
			pg.gainTable= txBoost;
			pg.sampleRate= 40000000.0f;
			pg.decimation[0]= 2;
			pg.decimation[1]= 4;
			pg.decimation[2]= 6;
			pg.decimation[3]= 10;
			// With bandCount 2, each band row fills both columns 0 and 1.
			filter.bandCount= 2;
			filter.bands[0][0]= 6.0f;
			filter.bands[0][1]= 15.0f;
			filter.bands[1][0]= 10.0f;
			filter.bands[1][1]= 20.0f;
			filter.bands[2][0]= 15.0f;
			filter.bands[2][1]= 30.0f;
			filter.bands[3][0]= 20.0f;
			filter.bands[3][1]= 40.0f;
			filter.altBands[0][0]= 6.0f;
			filter.altBands[0][1]= 10.0f;
			filter.altBands[1][0]= 10.0f;
			filter.altBands[1][1]= 20.0f;
			filter.altBands[2][0]= 15.0f;
			filter.altBands[2][1]= 25.0f;
			filter.altBands[3][0]= 15.0f;
			filter.altBands[3][1]= 30.0f;
			filter.minGain= 7.5f;
			filter.maxGain= 10.0f;
			Config pr= config;
			pr.levelCount= 4;
			pr.levels[0]= 10.0f;
			pr.levels[1]= 15.0f;
			pr.levels[2]= 25.0f;
			pr.levels[3]= 35.0f;
			pr.gainStep= 10;
			pr.blockSize= 16;
			// 512/2 gives a focus sample of 256.
			pr.focusSample= params.sampleCount/2;
			pr.frequencyCount= 4;
			pr.frequencies[0]= 1250;
			pr.frequencies[1]= 2000;
			pr.frequencies[2]= 3200;
			pr.frequencies[3]= 4000;
			pr.cycles= 5.0f;
			pr.ensembleSize= 16;
			// Five angles follow, 0, ±7 and ±12, matching this count.
			pr.angleCount= 5;
			pr.angles[0]= 0;
			pr.angles[1]= 7;
			pr.angles[2]= 12;
			pr.angles[3]= -7;
			pr.angles[4]= -12;
			pr.compounding= true;
			pr.gateCount= 4;
			pr.gates[0]= 10;
			pr.gates[1]= 15;
			pr.gates[2]= 25;
			pr.gates[3]= 35;
			// Eight alternate frequencies are listed, so this count is 8 rather than the 4 used
			// for the main frequencies.
			pr.altFrequencyCount= 8;
			pr.altFrequencies[0]= 1250;
			pr.altFrequencies[1]= 2000;
			pr.altFrequencies[2]= 3200;
			pr.altFrequencies[3]= 4000;
			pr.altFrequencies[4]= 2500;
			pr.altFrequencies[5]= 4000;
			pr.altFrequencies[6]= 6400;
			pr.altFrequencies[7]= 8000;
			pr.altEnsembleSize= 8;
			pr.altCycles= 5.0f;
			pr.altAngleCount= 5;
			pr.altAngles[0]= 0;
			pr.altAngles[1]= 7;
			pr.altAngles[2]= 12;
			pr.altAngles[3]= -7;
			pr.altAngles[4]= -12;
			pr.paletteCount= 3;
			pr.palette[0]= 255;
			pr.palette[1]= 128;
			pr.palette[2]= 64;
			pr.altCompounding= true;
			synchronized(this) {}
			super.applyDefaults();
			setCutoff(40);
			// initialize flip
			setFlipped(true);
			// read boundaries
			SettingsStore pref= SettingsStore.getInstance(null);
			// Stored values are read last; the focus default passed below is 128>>1 = 64.
			leftLimit= ViewUtils.readIntPref(params.lineCount, 2, -30, pref, getLeftLimitKey());
			rightLimit= ViewUtils.readIntPref(params.lineCount, 2, +30, pref, getRightLimitKey());
			// set middle focus
			focusLine= pref.getInt(getFocusKey(), params.lineCount>>1);
		}
	}
}
