package app.device.profiles;

/**
 * Same settings as WmpProfile3 except the level table, and it has its own session type.
 */
public class WmpLowProfile extends BaseProfile {
    public WmpLowProfile(String name) {
        super(name);
        setModelCode("WMP");
        this.params.maxValue = 16.0f;
        this.params.scale = 1.3962634f;
        this.params.enabled = false;
        this.params.bufferSize = 128;
        this.params.frameSize = 512;
        this.params.lowTable[0] = 280;
        this.params.lowTable[1] = 392;
        this.params.lowTable[2] = 450;
        this.params.lowTable[3] = 512;
        this.params.highTable[0] = 100;
        this.params.highTable[1] = 140;
        this.params.highTable[2] = 160;
        this.params.highTable[3] = 180;
        // Built by Tables.Curve.build rather than by the inline clamped loop that WmpProfile3
        // uses.
        this.params.levelTable = Tables.Curve.build(-0.026d, 1.0d, 70.0d / 255.0d, 1.05d);
        this.params.threshold = 2222222.0f;
        this.params.stepTable[0] = 1;
        this.params.stepTable[1] = 1;
        this.params.stepTable[2] = 1;
        this.params.stepTable[3] = 1;
        synchronized (this) {
        }
    }

    @Override
    public CameraSessionBase createSession() {
        FlaggedCommand session = new FlaggedCommand();
        session.flagged = false;
        // Scan buffer of 128 with 0 as the second argument. Mid level becomes 128 / 2 = 64.
        session.scanBuffer = new ScanBuffer(this.params.bufferSize, 0);
        session.profile = this;
        session.setMidLevel(this.params.bufferSize / 2);
        return session;
    }
}
