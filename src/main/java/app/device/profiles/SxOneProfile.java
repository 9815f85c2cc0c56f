/*
 * Builds a composite profile for ids starting with "SX-1CSS ". It derives two ids from the device
 * id with the markers "A" and "B", wraps them in a primary and a secondary profile, and selects
 * index 0. createSession also sets a second host on the session's poller.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxOneProfile
  extends CompositeProfile
{
  @Override
  public CameraSessionBase createSession()
  {
    StreamDevice session = (StreamDevice)super.createSession();
    ((StreamReceiver)session.poller).host2 = "203.0.113.1";
    return session;
  }
  
  public SxOneProfile(String deviceId)
  {
    super(deviceId);
    if (!deviceId.startsWith("SX-1CSS ")) {
      return;
    }
    setPrefix("WXP");
    // Build the names of the two sub-profiles from the device id
    String str = "A";
    // The split point comes from spec, not deviceId, but it is used to cut deviceId, so both must
    // have their first space at the same place.
    int index = this.spec.indexOf(" ");
    StringBuilder sb = new StringBuilder();
    ViewUtils.appendSubstringRange(deviceId, 0, index, sb, str);
    String first = ViewUtils.appendSubstring(deviceId, index, sb);
    str = "B";
    sb = new StringBuilder();
    ViewUtils.appendSubstringRange(deviceId, 0, index, sb, str);
    String other = ViewUtils.appendSubstring(deviceId, index, sb);
    this.primary = new WapSecondaryProfile(first);
    this.secondary = new SsbProfile(other);
    
    selectProfile(0);
  }
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
  
  @Override
  public boolean isAutoSense()
  {
    return true;
  }
}
