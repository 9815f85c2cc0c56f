/*
 * Sets up a profile on top of BaseProfile with fixed settings and a lookup table from
 * Tables.Curve.build. It creates a FlaggedCommand session with the header flag cleared, a
 * ScanBuffer of width 128 with 0 as its second argument, and a frame size of 128 / 2 = 64.
 */
package app.device.profiles;

public class WmpLowProfile extends BaseProfile {
    public WmpLowProfile(String name) {
        super(name);
        setPrefix("WMP");
        this.settings.exposure = 16.0f;
        this.settings.apertureAngle = 1.3962634f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 280;
        this.settings.curve[1] = 392;
        this.settings.curve[2] = 450;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 100;
        this.settings.thresholds[1] = 140;
        this.settings.thresholds[2] = 160;
        this.settings.thresholds[3] = 180;
        // WmpProfile3 shares every other value here but builds its table in an inline loop,
        // whereas this profile takes it from Tables.Curve.build.
        this.settings.table = Tables.Curve.build(-0.026d, 1.0d, 70.0d / 255.0d, 1.05d);
        this.settings.scale = 2222222.0f;
        this.settings.divisors[0] = 1;
        this.settings.divisors[1] = 1;
        this.settings.divisors[2] = 1;
        this.settings.divisors[3] = 1;
        synchronized (this) {
        }
    }

    @Override
    public CameraSessionBase createSession() {
        FlaggedCommand session = new FlaggedCommand();
        session.headerFlag = false;
        session.meterConfig = new ScanBuffer(this.settings.width, 0);
        session.owner = this;
        session.setFrameSize(this.settings.width / 2);
        return session;
    }
}
