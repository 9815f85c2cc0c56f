package app.device.profiles;

/**
 * Fixed settings for model code "WSP". Sessions are Command objects fed by their own stream
 * receiver.
 */
public class WspProfile2 extends BaseProfile {
    public WspProfile2(String name) {
        super(name);
        setModelCode("WSP");
        this.params.maxValue = 41.0f;
        this.params.scale = 1.3613569f;
        this.params.enabled = false;
        this.params.bufferSize = 128;
        this.params.frameSize = 512;
        this.params.lowTable[0] = 512;
        this.params.lowTable[1] = 512;
        this.params.lowTable[2] = 512;
        this.params.lowTable[3] = 512;
        this.params.highTable[0] = 90;
        this.params.highTable[1] = 120;
        this.params.highTable[2] = 160;
        this.params.highTable[3] = 200;
        this.params.levelTable = new int[256];
        // Power curve with a small offset, clamped to [0, 1]
        for (int i = 0; i < 256; i++) {
            double value = i;
            // For i up to 12 the base is negative, so Math.pow with exponent 1.3 returns NaN,
            // neither clamp fires, and the int cast turns NaN into 0. The top entry is 0.95^1.3 *
            // 65280, about 61000, so the upper clamp never fires.
            double pow = Math.pow(value / 255.0d - 0.05d, 1.3f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            this.params.levelTable[i] = (int) (pow * 65280.0d);
        }
        this.params.threshold = 5.0E7f;
        this.params.stepTable[0] = 11;
        this.params.stepTable[1] = 16;
        this.params.stepTable[2] = 20;
        this.params.stepTable[3] = 25;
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
        session.profile = this;
        StreamReceiver receiver = new StreamReceiver(session);
        (receiver.buffer = new StreamBuffer()).receiver = receiver;
        // host2 is static, so this applies to every StreamReceiver, not only this one.
        StreamReceiver.host2 = "203.0.113.4";
        session.setReceiver(receiver);
        // 128 / 2 = 64.
        session.setMidLevel(this.params.bufferSize / 2);
        return session;
    }
}
