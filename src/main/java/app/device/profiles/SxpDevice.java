/*
 * Pairs a WapProfile5 and a WlpDevice2, built from the given name with "A" and "B" added, and
 * selects the first. createSession wraps the active profile's session in a StreamDevice; copy
 * rebuilds the pair and restores the selection.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxpDevice extends CompositeProfile {
    @Override
    public CameraSessionBase createSession() {
        StreamDevice session = new StreamDevice();
        // The cast throws unless the active profile's session is a Session2. The frame size is
        // half the active profile's width.
        Session2 base = (Session2) this.active.createSession();
        session.meterConfig = base.meterConfig;
        session.transform = base.transform;
        session.coordinates = base.coordinates;
        session.codecState = base.codecState;
        session.sessionMode = base.getSessionMode();
        session.owner = this;
        session.setFrameSize(this.active.settings.width / 2);
        return session;
    }

    public SxpDevice(String name) {
        super(name);
        setPrefix("SXP");
        // The split point is taken from spec but applied to name; copy() passes spec back in as
        // the name.
        int start = this.spec.indexOf(" ");
        StringBuilder builderA = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, start, builderA, "A");
        String nameA = ViewUtils.appendSubstring(name, start, builderA);
        StringBuilder builderB = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, start, builderB, "B");
        String nameB = ViewUtils.appendSubstring(name, start, builderB);
        this.primary = new WapProfile5(nameA);
        this.secondary = new WlpDevice2(nameB);
        selectProfile(0);
    }

    @Override
    public boolean isWireless() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ProfileBase copy() {
        CompositeProfile copy = new SxpDevice(this.spec);
        // The constructor already selected profile 0, so the source's index and the primary's mode
        // are carried over before selecting again.
        copy.selectedIndex = this.selectedIndex;
        ((WapProfile5) copy.primary).applyMode(((WapProfile5) this.primary).isStandardMode());
        copy.selectProfile(this.selectedIndex);
        return copy;
    }
}
