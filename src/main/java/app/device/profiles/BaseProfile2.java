package app.device.profiles;

public class BaseProfile2 extends ProfileBase {
    /** Hardware variant of the probe; some profiles raise their level caps by it. */
    public int variant;
    /** Per depth step 0..3 the enhancement level the USB session hands on with each frame; 0 is none. */
    public Calibration calibration = new Calibration();

    public static class Calibration implements java.io.Serializable {
        public int[] values = new int[4];
    }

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

    /** Frame slot of compound step index: the step code sent to the probe for it. */
    public int getModeValue(int index) {
        return lookupCode(index);
    }

    /** The variant a delegating preset currently uses; null for a plain profile. */
    public Codec getActiveModel() {
        return null;
    }

    /** Level of an auto-level step byte: its unsigned value. */
    public float unpackSample(byte step) {
        return step & 0xFF;
    }

    public int maxLevel(int index, boolean channelA) {
        // Returns the same value for every argument.
        return 100;
    }

    public boolean isEnabled() {
        return false;
    }
}
