package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscProfile4 extends ProfileBase {
	@Override
	public boolean isEnabled() { return true; }

	@Override
	public int getSampleMode() { return 0; }

	@Override
	public CodecState createSettings() {
		CodecState result= new CodecState();
		result.mode= 2;
		result.active= false;
		return result;
	}

	@Override
	public ScanLayout createLayout() {
		// Depends on params.lineCount, which the constructor sets to 160.
		return new ScanLayout(params.lineCount, 32);
	}
	
	public UscProfile4(String pid) {
		super(pid);
		{
			setTypeCode("USC");
			Codec.Params pg= params;
			pg.radius= 60.0f;
			// The cast binds to Math.PI before the division, giving about 1.047 radians.
			pg.span= (float) Math.PI/3.0f;
			pg.linear= false;
			pg.lineCount= 160;
			pg.sampleCount= 512;
			pg.depthSamples[0]= 512;
			pg.depthSamples[1]= 512;
			pg.depthSamples[2]= 512;
			pg.depthSamples[3]= 512;
			pg.depths[0]= 90;
			pg.depths[1]= 160;
			pg.depths[2]= 200;
			pg.depths[3]= 240;
			int txBoost[]= new int[256];
			for(int i= 0; i < 256; ++i) {
				// Reads 256 entries of Tables.curves starting at index 1024, each multiplied by
				// 256.
				txBoost[i]= Tables.curves[i+1024]*256;
			}
			pg.gainTable= txBoost;
			pg.sampleRate= 40000000.0f;
			pg.decimation[0]= 9;
			pg.decimation[1]= 16;
			pg.decimation[2]= 20;
			pg.decimation[3]= 24;
			filter.mode= 1;
			// With bandCount 1, only column 0 of each band row is filled.
			filter.bandCount= 1;
			filter.bands[0][0]= 40.0f;
			filter.bands[1][0]= 60.0f;
			filter.bands[2][0]= 80.0f;
			filter.bands[3][0]= 100.0f;
			filter.altBands[0][0]= 40.0f;
			filter.altBands[1][0]= 60.0f;
			filter.altBands[2][0]= 80.0f;
			filter.altBands[3][0]= 100.0f;
			filter.minGain= 3.2f;
			filter.maxGain= 4.0f;
			filter.angleCount= 1;
			filter.angles[0]= 0;
			Config pr= config;
			pr.levelCount= 4;
			pr.levels[0]= 40.0f;
			pr.levels[1]= 60.0f;
			pr.levels[2]= 80.0f;
			pr.levels[3]= 100.0f;
			pr.gainStep= 10;
			pr.blockSize= 16;
			// Integer division: 512/3 gives 170. Needs sampleCount to be assigned above first.
			pr.focusSample= params.sampleCount/3;
			pr.windowStart= 16;
			pr.windowEnd= 48;
			pr.frequencyCount= 4;
			pr.frequencies[0]= 800;
			pr.frequencies[1]= 1250;
			pr.frequencies[2]= 1600;
			pr.frequencies[3]= 2000;
			pr.cycles= 2.5f;
			pr.ensembleSize= 16;
			pr.angleCount= 1;
			pr.angles[0]= 0;
			pr.compounding= false;
			pr.gateCount= 4;
			pr.gates[0]= 40;
			pr.gates[1]= 60;
			pr.gates[2]= 80;
			pr.gates[3]= 100;
			pr.altFrequencyCount= 4;
			pr.altFrequencies[0]= 1250;
			pr.altFrequencies[1]= 1600;
			pr.altFrequencies[2]= 2000;
			pr.altFrequencies[3]= 2500;
			pr.altEnsembleSize= 8;
			pr.altCycles= 2.5f;
			pr.altAngleCount= 1;
			pr.altAngles[0]= 0;
			pr.paletteCount= 3;
			pr.palette[0]= 255;
			pr.palette[1]= 128;
			pr.palette[2]= 64;
			pr.altCompounding= false;
		}
		synchronized(this) {}
		// Every params, filter and config field is assigned before applyDefaults runs.
		super.applyDefaults();
		setCutoff(40);
		// initialize flip
		setFlipped(false);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// Stored values are read after applyDefaults and setCutoff; the focus default passed below
		// is 160>>1 = 80.
		leftLimit= ViewUtils.readIntPref(params.lineCount, 2, -30, pref, getLeftLimitKey());
		rightLimit= ViewUtils.readIntPref(params.lineCount, 2, +30, pref, getRightLimitKey());
		// set middle focus
		focusLine= pref.getInt(getFocusKey(), params.lineCount>>1);
	}
}
