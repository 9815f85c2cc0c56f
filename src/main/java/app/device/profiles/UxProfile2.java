package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Composite for names starting with "UX-2C ", switching between a WrpSensor and a UscPreset.
 */
public class UxProfile2 extends CompositeProfile {
    public UxProfile2(final String name) {
        super(name);
        if (!name.startsWith("UX-2C ")) {
            return;
        }
        setModelCode("UXC");
        // Names of the two sub-profiles, marked "A" and "B"
        final int pos = model.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb, "A");
        String prefA = ViewUtils.appendSubstring(name, pos, sb);
        StringBuilder sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb2, "B");
        String prefB = ViewUtils.appendSubstring(name, pos, sb2);
        this.primary = new WrpSensor(prefA);
        this.secondary = new UscPreset(prefB);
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
        // Same assembly as DualSxProfile, but without a stream receiver.
        PowerAssistSensor session = new PowerAssistSensor();
        CodecPipeline pipeline = (CodecPipeline) this.active.createSession();
        session.scanBuffer = pipeline.scanBuffer;
        session.transform = pipeline.transform;
        session.coordinates = pipeline.coordinates;
        session.codecState = pipeline.codecState;
        session.sessionMode = pipeline.getSessionMode();
        session.profile = this;
        session.setMidLevel(this.active.params.bufferSize / 2);
        return session;
    }

    @Override
    public ProfileBase duplicate() {
        // This rebuilds from model, so new sub-profiles are constructed. Only the selection
        // carries over, not settings changed on the current ones.
        UxProfile2 profile = new UxProfile2(this.model);
        profile.selectedIndex = this.selectedIndex;
        // selectProfile also rebinds params, gains and ranges to the chosen sub-profile.
        profile.selectProfile(this.selectedIndex);
        return profile;
    }
}
