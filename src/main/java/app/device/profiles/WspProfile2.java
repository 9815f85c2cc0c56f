/*
 * Sets up a profile on top of BaseProfile with a power-curve lookup table, and reports remote
 * control and a stream receiver. createSession builds a Command owned by this profile and links a
 * StreamReceiver and a StreamBuffer to each other. It then attaches the receiver and sets a frame
 * size of 128 / 2 = 64.
 */
package app.device.profiles;

public class WspProfile2 extends BaseProfile {
    public WspProfile2(String name) {
        super(name);
        setPrefix("WSP");
        this.settings.exposure = 41.0f;
        this.settings.apertureAngle = 1.3613569f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 120;
        this.settings.thresholds[2] = 160;
        this.settings.thresholds[3] = 200;
        this.settings.table = new int[256];
        // Power curve with a small offset, clamped to [0, 1]
        for (int i = 0; i < 256; i++) {
            double value = i;
            // For entries 0 to 12 the base is negative, and a non-integer exponent makes Math.pow
            // return NaN; both clamps then compare false, and the int cast turns NaN into 0. Entry
            // 255 gives about 0.935 × 65280, roughly 61070.
            double pow = Math.pow(value / 255.0d - 0.05d, 1.3f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            this.settings.table[i] = (int) (pow * 65280.0d);
        }
        this.settings.scale = 5.0E7f;
        this.settings.divisors[0] = 11;
        this.settings.divisors[1] = 16;
        this.settings.divisors[2] = 20;
        this.settings.divisors[3] = 25;
        synchronized (this) {
        }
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
        Command session = new Command();
        session.owner = this;
        StreamReceiver receiver = new StreamReceiver(session);
        (receiver.socket = new StreamBuffer()).listener = receiver;
        // host2 is static, so every StreamReceiver sees this value.
        StreamReceiver.host2 = "203.0.113.4";
        session.attach(receiver);
        session.setFrameSize(this.settings.width / 2);
        return session;
    }
}
