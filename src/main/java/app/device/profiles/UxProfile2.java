/*
 * Pairs a WrpModel and a UscPreset under one composite for names that begin with "UX-2C ", and
 * selects the first; any other name leaves the composite with no sub-profiles. Its createSession
 * attaches no StreamReceiver. copy rebuilds the object from spec rather than sharing sub-profiles.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxProfile2 extends CompositeProfile {
    public UxProfile2(final String name) {
        super(name);
        if (!name.startsWith("UX-2C ")) {
            return;
        }
        setPrefix("UXC");
        // Names of the two sub-profiles, marked "A" and "B"
        final int pos = spec.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb, "A");
        String prefA = ViewUtils.appendSubstring(name, pos, sb);
        StringBuilder sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb2, "B");
        String prefB = ViewUtils.appendSubstring(name, pos, sb2);
        this.primary = new WrpModel(prefA);
        this.secondary = new UscPreset(prefB);
        // Index 0 makes the WrpModel active.
        selectProfile(0);
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public boolean hasRemoteControl() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        // No receiver is attached here, unlike in the composite base class and DualSxProfile.
        StreamDevice session = new StreamDevice();
        CodecPipeline pipeline = (CodecPipeline) this.active.createSession();
        session.meterConfig = pipeline.meterConfig;
        session.transform = pipeline.transform;
        session.coordinates = pipeline.coordinates;
        session.codecState = pipeline.codecState;
        session.sessionMode = pipeline.getSessionMode();
        session.owner = this;
        session.setFrameSize(this.active.settings.width / 2);
        return session;
    }

    @Override
    public ProfileBase copy() {
        // A fresh constructor call builds new sub-profiles, so the copy shares no settings blocks
        // with this object; re-selecting the saved index makes the same side active.
        UxProfile2 profile = new UxProfile2(this.spec);
        profile.selectedIndex = this.selectedIndex;
        profile.selectProfile(this.selectedIndex);
        return profile;
    }
}
