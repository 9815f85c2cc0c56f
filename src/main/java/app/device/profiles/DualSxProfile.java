/*
 * Pairs a WapProfile8 and a WxpPreset under one composite for names that begin with "SX-8CX ", and
 * selects the first of them. Any other name returns early and leaves primary, secondary and active
 * null, so the composite's forwarding methods fail on such an instance. createSession always
 * attaches a StreamReceiver to the StreamDevice before copying in the parts of the active
 * profile's pipeline.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DualSxProfile extends CompositeProfile {
    public DualSxProfile(final String name) {
        super(name);
        if (!name.startsWith("SX-8CX ")) {
            return;
        }
        setPrefix("WXP");
        // Names of the two sub-profiles, marked "A" and "B"
        final int pos = spec.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb, "A");
        String prefA = ViewUtils.appendSubstring(name, pos, sb);
        StringBuilder sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb2, "B");
        String prefB = ViewUtils.appendSubstring(name, pos, sb2);
        this.primary = new WapProfile8(prefA);
        this.secondary = new WxpPreset(prefB);
        // Makes primary active and binds the composite's settings, gains and ranges to its blocks.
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
    public boolean usesStreamReceiver() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        StreamDevice session = new StreamDevice();
        // Unlike CompositeProfile.createSession, this attaches the receiver without checking
        // usesStreamReceiver.
        StreamReceiver receiver = new StreamReceiver(session);
        (receiver.socket = new StreamBuffer()).listener = receiver;
        session.attach(receiver);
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
}
