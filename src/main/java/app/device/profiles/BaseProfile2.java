package app.device.profiles;

public class BaseProfile2 extends ProfileBase {
    /** Hardware variant of the probe; some profiles raise their level caps by it. */
    public int variant;

    @Override
    public CameraSessionBase createSession() {
        // Builds the session from the create hooks, so subclasses change its parts by overriding
        // those.
        DeviceInfo session = new DeviceInfo();
        session.owner = this;
        session.setFrameSize(this.settings.width / 2);
        session.meterConfig = createScanBuffer();
        session.coordinates = createCoordinates();
        session.transform = createTransform();
        session.codecState = createCodecState();
        session.sessionMode = getSessionMode();
        return session;
    }

    public BaseProfile2() {
    }

    public BaseProfile2(String name) {
        super(name);
    }

    public byte lookupCode(int index) {
        // Maps 0, 1, 2 to 0, 1, 3. Any other index, negative included, gives 0.
        byte[] ret = {0, 1, 3};
        if (index >= 0 && index <= 2) {
            return ret[index];
        }
        return (byte) 0;
    }

    public int maxLevel(int index, boolean channelA) {
        // Returns the same value for every argument.
        return 100;
    }

    public boolean isEnabled() {
        return false;
    }
}
