/*
 * Combines two sub-profiles behind one "UXC" profile when the name starts with "UX-8P ", and
 * builds sessions for whichever sub-profile is active. createSession copies the active
 * sub-profile's pipeline settings into a StreamDevice owned by this composite. copy rebuilds the
 * pair from the name, then carries over the selection and the primary's standard mode.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxScanner extends CompositeProfile {

   @Override
   public CameraSessionBase createSession()
   {
      var sensor = new StreamDevice();
      // The cast requires the active sub-profile's session to be a CodecPipeline.
      var pipeline = (CodecPipeline) active.createSession();
      sensor.meterConfig = pipeline.meterConfig;
      sensor.transform = pipeline.transform;
      sensor.coordinates = pipeline.coordinates;
      sensor.codecState = pipeline.codecState;
      sensor.sessionMode = pipeline.getSessionMode();
      sensor.owner = this;
      // The frame size is half the active width; for example, 256 becomes 128.
      sensor.setFrameSize((int) active.settings.width / 2);
      return sensor;
   }

   public UxScanner(String name)
   {
      super(name);
      // Other names leave the prefix and the sub-profiles as the superclass set them.
      if (!name.startsWith("UX-8P "))
         return;
      setPrefix("UXC");
      int index = this.spec.indexOf(" ");
      // names of the two sub-profiles, marked with "A" and "B"
      StringBuilder styleBuilder = new StringBuilder();
      ViewUtils.appendSubstringRange(name, 0, index, styleBuilder, "A");
      String styleName = ViewUtils.appendSubstring(name, index, styleBuilder);
      StringBuilder powerBuilder = new StringBuilder();
      ViewUtils.appendSubstringRange(name, 0, index, powerBuilder, "B");
      String powerName = ViewUtils.appendSubstring(name, index, powerBuilder);
      primary = new WapScanner(styleName);
      secondary = new UxProfile(powerName);
      selectProfile(0);
   }

   @Override
   public boolean isSupported()
   {
      return true;
   }

   @Override
   public boolean isEnabled()
   {
      return true;
   }

   @Override
   public ProfileBase copy()
   {
      // The cast below assumes primary is a WapScanner, which holds only for names starting with
      // "UX-8P ".
      var copy = new UxScanner(spec);
      copy.selectedIndex = this.selectedIndex;
      ((WapScanner) copy.primary).applyMode(((WapScanner) primary).isStandardMode());
      copy.selectProfile(this.selectedIndex);
      return copy;
   }
}
