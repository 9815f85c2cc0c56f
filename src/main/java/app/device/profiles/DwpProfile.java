package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwpProfile extends ProfileBase {
	@Override
	public Coordinates createDepthMap() {
		float depths[]= new float[4];
		for(int i= 0; i < 4; ++i) {
			depths[i]= depthAt(i);
		}
		int width= params.lineCount, height= params.sampleCount;
		Coordinates coords= new Coordinates();
		// Built directly with configure, using lineCount 128 and sampleCount 512 as width and
		// height.
		coords.configure(width, height, 0.2f, 0.122173056f, depths);
		return coords;
	}

	@Override
	public CodecState createSettings() {
		CodecState result= new CodecState();
		result.mode= 2;
		return result;
	}
	
	@Override
	public boolean isEnabled() { return true; }
	
	/**
	 * Every pid is configured here; no prefix is checked.
	 */
	public DwpProfile(String pid) {
		super(pid);
		setTypeCode("DWP");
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
			// 256 entries of Tables.curves starting at index 1024, each multiplied by 256.
			txBoost[i]= Tables.curves[1024+i]*256;
		}
		pg.gainTable= txBoost;
		pg.sampleRate= 40000000.0f;
		pg.decimation[0]= 2;
		pg.decimation[1]= 4;
		pg.decimation[2]= 6;
		pg.decimation[3]= 10;
		{
			Filter.FilterParams pf= filter;
			// Filter mode 0; bandCount 2, so both columns of every band row are set.
			pf.mode= 0;
			pf.bandCount= 2;
			pf.bands[0][0]= 6.0f;
			pf.bands[0][1]= 15.0f;
			pf.bands[1][0]= 9.0f;
			pf.bands[1][1]= 20.0f;
			pf.bands[2][0]= 12.0f;
			pf.bands[2][1]= 25.0f;
			pf.bands[3][0]= 15.0f;
			pf.bands[3][1]= 30.0f;
			pf.altBands[0][0]= 4.0f;
			pf.altBands[0][1]= 9.0f;
			pf.altBands[1][0]= 9.0f;
			pf.altBands[1][1]= 15.0f;
			pf.altBands[2][0]= 9.0f;
			pf.altBands[2][1]= 20.0f;
			pf.altBands[3][0]= 12.0f;
			pf.altBands[3][1]= 25.0f;
			pf.minGain= 10.0f;
			pf.maxGain= 14.0f;
		}
		{
			Config pr= config;
			pr.levelCount= 4;
			pr.levels[0]= 6.0f;
			pr.levels[1]= 12.0f;
			pr.levels[2]= 20.0f;
			pr.levels[3]= 25.0f;
			pr.gainStep= 10;
			pr.blockSize= 16;
			// 512>>1 gives a focus sample of 256.
			pr.focusSample= pg.sampleCount>>1;
			pr.frequencyCount= 4;
			pr.frequencies[0]= 1250;
			pr.frequencies[1]= 2000;
			pr.frequencies[2]= 3200;
			pr.frequencies[3]= 4000;
			pr.cycles= 8.0f;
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
			pr.gates[0]= 6;
			pr.gates[1]= 12;
			pr.gates[2]= 20;
			pr.gates[3]= 25;
			// Four alternate frequencies, the same values as the main ones.
			pr.altFrequencyCount= 4;
			pr.altFrequencies[0]= 1250;
			pr.altFrequencies[1]= 2000;
			pr.altFrequencies[2]= 3200;
			pr.altFrequencies[3]= 4000;
			pr.altEnsembleSize= 8;
			pr.altCycles= 8.0f;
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
		}
		synchronized(this) {}
		// All params, filter and config fields are filled before applyDefaults runs.
		super.applyDefaults();
		setCutoff(40);
		// initialize flip
		setFlipped(true);
		// read boundaries
		SettingsStore pref= SettingsStore.getInstance(null);
		// Preferences are read last; the focus default passed below is 128>>1 = 64.
		leftLimit= ViewUtils.readIntPref(params.lineCount, 2, -30, pref, getLeftLimitKey());
		rightLimit= ViewUtils.readIntPref(params.lineCount, 2, +30, pref, getRightLimitKey());
		// set middle focus
		focusLine= pref.getInt(getFocusKey(), params.lineCount>>1);
	}
}
