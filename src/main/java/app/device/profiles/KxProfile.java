/*
 * Pairs two heads in one composite profile and hands out sessions built from whichever head is
 * active. The constructor builds both heads from the given id. copy rebuilds a second profile from
 * spec, then carries over the selection and the primary head's standard mode. createSession wraps
 * the active head's session in a Session2.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KxProfile extends CompositeProfile {
	@Override
	public boolean isEnabled() { return true; }

	@Override
	public boolean isDual() { return true; }
	
	@Override
	public CameraSessionBase createSession() {
		Session2 result= new Session2(); 
		// The active head's session must be a CodecPipeline or the cast throws ClassCastException;
		// its meter config, transform, coordinates, codec state and session mode are assigned to
		// the new session.
		CodecPipeline src= (CodecPipeline)active.createSession();
		result.meterConfig= src.meterConfig;
		result.transform= src.transform;
		result.coordinates= src.coordinates;
		result.codecState= src.codecState;
		result.sessionMode= src.getSessionMode();
		result.owner= this;
		// Half the active head's width, e.g. 128/2 = 64.
		result.setFrameSize(active.settings.width/2);
		return result;
	}

	@Override
	public ProfileBase copy() {
		KxProfile copy= new KxProfile(spec);
		// set selection
		copy.selectedIndex= selectedIndex;
		// Requires profileId to start with "KX-1CT " or "UX-1C ", so that primary is an
		// Sx8ctaProbeConfig.
		Sx8ctaProbeConfig dest= (Sx8ctaProbeConfig)copy.primary;
		dest.applyMode(((Sx8ctaProbeConfig)primary).standardMode);
		dest.createCoordinates();
		// The selection is applied last, after the copy's primary head has taken the mode.
		copy.selectProfile(selectedIndex);
		return copy;
	}
	
	public KxProfile(String pid) {
		super(pid);
		// UX-1C's heads are UX-1CA (Sx8ctaProbeConfig) and UX-1CB (KcbProfile3), as KX-1CT's
		if(pid.startsWith("KX-1CT ") || pid.startsWith("UX-1C ")) {
			setPrefix("KXA");
			int j= spec.indexOf(" ");
			StringBuilder builderA= new StringBuilder();
			ViewUtils.appendSubstringRange(pid,0,j,builderA,"A");
			String pidA= ViewUtils.appendSubstring(pid,j,builderA);
			StringBuilder builderB= new StringBuilder();
			ViewUtils.appendSubstringRange(pid,0,j,builderB,"B");
			String pidB= ViewUtils.appendSubstring(pid,j,builderB);
			primary= new Sx8ctaProbeConfig(pidA);
			secondary= new KcbProfile3(pidB);
			selectProfile(0);
		}
	}
}
