package app.device.profiles;

public class UxCombinedProfile extends CompositeProfile {

    public UxCombinedProfile(String code) {
        super(code);

        // Other codes skip the probe setup below.
        if (code.startsWith("UX-2D ")) {
            setModelCode("UXC");

            // pos is found in deviceCode. For a code "UX-2D 9" with its space at 5, code1 is
            // "UX-2DA 9" and code2 is "UX-2DB 9".
            int pos = deviceCode.indexOf(" ");
            String tmp = code.substring(0, pos);
            String code1 = tmp + "A" + code.substring(pos);
            String code2 = tmp + "B" + code.substring(pos);

            firstProbe = new WrpStream(code1);
            secondProbe = new UxTwoDbProfile(code2);
            selectProfile(0);
        }
    }

    @Override
    public CameraSessionBase createSession() {
        PowerAssistSensor session = new PowerAssistSensor();
        // Throws ClassCastException unless the active probe's session is a CodecPipeline.
        CodecPipeline internalSession = (CodecPipeline)activeProbe.createSession();
        session.meterConfig = internalSession.meterConfig;
        session.firstChannel = internalSession.firstOutput;
        session.secondChannel = internalSession.secondOutput;
        session.extraChannel = internalSession.extraOutput;
        session.channelState = internalSession.getChannelState();
        // owner must be set before setFrameSize, because setFrameSize reads owner.config.
        session.owner = this;
        session.setFrameSize(activeProbe.config.lineCount / 2);
        return session;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ProfileBase cloneProfile() {
        CompositeProfile clone = new UxCombinedProfile(deviceCode);
        // The fresh constructor rebuilds both probes, and the selection is copied over afterwards.
        clone.selectedIndex = selectedIndex;
        clone.selectProfile(selectedIndex);
        return clone;
    }
}
