/*
 * Builds a composite profile for names beginning with "SX-1CT " out of two sub-profiles, a
 * WapProfile5 as primary and a WlpDevice2 as secondary, and selects index 0. createSession wraps
 * the active sub-profile's session in a StreamDevice, copying its parts and sizing frames from
 * that profile's width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx1ctProfile extends CompositeProfile {

    @Override
    public CameraSessionBase createSession() {
        StreamDevice sensor = new StreamDevice();
        Session2 session = (Session2) active.createSession();

        sensor.meterConfig = session.meterConfig;
        sensor.transform = session.transform;
        sensor.coordinates = session.coordinates;
        sensor.codecState = session.codecState;
        sensor.sessionMode = session.getSessionMode();
        sensor.owner = this;

        // Half the active profile's width, using integer division, so 128 gives 64.
        sensor.setFrameSize(active.settings.width / 2);

        return sensor;
    }

    public Sx1ctProfile(String name) {
        super(name);

        if (!name.startsWith("SX-1CT ")) {
            return;
        }

        setPrefix("WXP");

        int spaceIndex = this.spec.indexOf(" ");
        
        StringBuilder nameBuilder1 = new StringBuilder();
        // Both sub-profile names come from the same ViewUtils calls on name split at spaceIndex.
        // They differ only in the "A" or "B" argument.
        ViewUtils.appendSubstringRange(name, 0, spaceIndex, nameBuilder1, "A");
        String name1 = ViewUtils.appendSubstring(name, spaceIndex, nameBuilder1);

        StringBuilder nameBuilder2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, spaceIndex, nameBuilder2, "B");
        String name2 = ViewUtils.appendSubstring(name, spaceIndex, nameBuilder2);
        
        this.primary = new WapProfile5(name1);
        this.secondary = new WlpDevice2(name2);
        selectProfile(0);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ProfileBase copy() {
        CompositeProfile clone = new Sx1ctProfile(this.spec);
        clone.selectedIndex = this.selectedIndex;
        ((WapProfile5) clone.primary).applyMode(((WapProfile5) this.primary).standardMode);
        clone.selectProfile(this.selectedIndex);
        return clone;
    }
}
