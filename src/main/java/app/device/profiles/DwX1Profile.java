/*
 * Pairs an "A" DwX1aProfile and a "B" DwX1bProfile in one composite for names starting with "DW-X1
 * ", and starts on index 0. Sessions come from whichever sub-profile is active, with their parts
 * copied into a StreamDevice that the composite owns. copy rebuilds the composite from spec, then
 * restores the selected index and the A profile's mode.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwX1Profile extends CompositeProfile {
    public DwX1Profile(String name) {
        super(name);
        if (!name.startsWith("DW-X1 ")) {
            return;
        }
        setPrefix("DWP");
        // Both child names are built from name cut at the first space of spec, and differ only in
        // the "A" or "B" passed in.
        int half = this.spec.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, half, sb, "A");
        String aName = ViewUtils.appendSubstring(name, half, sb);
        StringBuilder sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, half, sb2, "B");
        String bName = ViewUtils.appendSubstring(name, half, sb2);
        this.primary = new DwX1aProfile(aName);
        this.secondary = new DwX1bProfile(bName);
        selectProfile(0);
    }

    @Override
    public boolean supportsColor() {
        return true;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        StreamDevice encoder = new StreamDevice();
        // The active profile's session must be a Session2, or this cast throws ClassCastException.
        Session2 base = (Session2) this.active.createSession();
        encoder.meterConfig = base.meterConfig;
        encoder.transform = base.transform;
        encoder.coordinates = base.coordinates;
        encoder.codecState = base.codecState;
        encoder.sessionMode = base.getSessionMode();
        encoder.owner = this;
        // Frame size is half the active profile's width; for example, 128 gives 64.
        encoder.setFrameSize(this.active.settings.width / 2);
        return encoder;
    }

    @Override
    public ProfileBase copy() {
        DwX1Profile dup = new DwX1Profile(this.spec);
        dup.selectedIndex = this.selectedIndex;
        // This cast holds because the constructor builds a DwX1aProfile primary, which it does
        // only for names starting with "DW-X1 ".
        DwX1aProfile aDup = (DwX1aProfile) dup.primary;
        aDup.applyMode(((DwX1aProfile) this.primary).standardMode);
        dup.selectProfile(this.selectedIndex);
        return dup;
    }
}
