package app.device.profiles;

/**
 * ProfileBase whose session is a PaSettingsHandler (the session with speed limits).
 */
public class BaseMode extends ProfileBase {
    /** Dynamic range of the colour/PW display, in dB. */
    public int dynamicRange;

    public BaseMode() {
    }

    public BaseMode(String spec) {
        super(spec);
    }

    @Override
    public CameraSessionBase createSession() {
        return assemble(new PaSettingsHandler());
    }
}
