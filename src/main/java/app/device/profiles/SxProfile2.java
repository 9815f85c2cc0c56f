/*
 * For ids starting with "SX-5C ", combines a WcpProfile head and a WlpProfile2 head into one
 * composite profile, and builds sessions from whichever head is active.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxProfile2 extends CompositeProfile {
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public CameraSessionBase createSession() {
		StreamDevice result= new StreamDevice(); 
		// The active head's session must be a CodecPipeline; unlike KxProfile's Session2, no
		// session mode or frame size is set on the StreamDevice.
		CodecPipeline src= (CodecPipeline)active.createSession();
		result.meterConfig= src.meterConfig;
		result.transform= src.transform;
		result.coordinates= src.coordinates;
		result.codecState= src.codecState;
		result.owner= this;
		return result;
	}
	
	public SxProfile2(String pid) {
		super(pid);
		if(pid.startsWith("SX-5C ")) {
			setPrefix("WXP");
			// Head ids are built from pid split at the first space found in spec, with "A" added
			// for the primary and "B" for the secondary.
			int j= spec.indexOf(" ");
			StringBuilder builderA= new StringBuilder();
			ViewUtils.appendSubstringRange(pid,0,j,builderA,"A");
			String pidA= ViewUtils.appendSubstring(pid,j,builderA);
			StringBuilder builderB= new StringBuilder();
			ViewUtils.appendSubstringRange(pid,0,j,builderB,"B");
			String pidB= ViewUtils.appendSubstring(pid,j,builderB);
			primary= new WcpProfile(pidA);
			secondary= new WlpProfile2(pidB);
			selectProfile(0);
		}
	}
}
