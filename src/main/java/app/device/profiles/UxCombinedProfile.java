/*
 * Pairs a WrpStream and a UxTwoDbProfile for codes starting with "UX-2D ", and builds its session
 * from whichever one is active.
 */
package app.device.profiles;

public class UxCombinedProfile extends CompositeProfile {

    public UxCombinedProfile(String code) {
        super(code);

        if (code.startsWith("UX-2D ")) {
            setPrefix("UXC");

            int pos = spec.indexOf(" ");
            String tmp = code.substring(0, pos);
            // With spec "UX-2D 7", pos is 5 and the codes become "UX-2DA 7" and "UX-2DB 7".
            String code1 = tmp + "A" + code.substring(pos);
            String code2 = tmp + "B" + code.substring(pos);

            primary = new WrpStream(code1);
            secondary = new UxTwoDbProfile(code2);
            selectProfile(0);
        }
    }

    @Override
    public CameraSessionBase createSession() {
        StreamDevice session = new StreamDevice();
        // The active profile's session must be a CodecPipeline or this cast throws; its parts are
        // copied into a new StreamDevice.
        CodecPipeline internalSession = (CodecPipeline)active.createSession();
        session.meterConfig = internalSession.meterConfig;
        session.transform = internalSession.transform;
        session.coordinates = internalSession.coordinates;
        session.codecState = internalSession.codecState;
        session.sessionMode = internalSession.getSessionMode();
        // owner has to be set first, since setFrameSize reads owner.getWidth().
        session.owner = this;
        session.setFrameSize(active.settings.width / 2);
        return session;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public ProfileBase copy() {
        CompositeProfile clone = new UxCombinedProfile(spec);
        // Carries the selection over, so the copy starts on the same sub-profile.
        clone.selectedIndex = selectedIndex;
        clone.selectProfile(selectedIndex);
        return clone;
    }
}
