/*
 * Sets fixed WFP settings on a BasicDevice, including a gamma table computed in place. On request
 * it builds a session: a Command owning a StreamReceiver whose StreamBuffer reports back to it.
 */
package app.device.profiles;

public class WfpProfile2 extends BasicDevice {
    public WfpProfile2(String deviceName) {
        super(deviceName);
        setPrefix("WFP");
        settings.exposure = 100000.0f;
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 45;
        settings.thresholds[1] = 80;
        settings.thresholds[2] = 100;
        settings.thresholds[3] = 120;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // While i / 255 < 0.05 (i up to 12) the base is negative, so Math.pow returns NaN,
            // neither clamp fires and the cast gives 0. At i = 255, 0.95^1.1 ≈ 0.945 gives about
            // 61,700.
            double pow = Math.pow(i / 255.0 + -0.05, 1.1f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            gammaTable[i] = (int) (pow * 65280.0d);
        }
        settings.table = gammaTable;
        settings.scale = 50000000.0f;
        settings.divisors[0] = 6;
        settings.divisors[1] = 10;
        settings.divisors[2] = 13;
        settings.divisors[3] = 15;
    }

    @Override
    public CameraSessionBase createSession() {
        Command probeCommand = new Command();
        probeCommand.owner = this;
        StreamReceiver scanDriver = new StreamReceiver(probeCommand);
        scanDriver.socket = new StreamBuffer();
        scanDriver.socket.listener = scanDriver;
        // Assigned through the class, so it is shared by every StreamReceiver.
        StreamReceiver.host2 = "203.0.113.1";
        probeCommand.attach(scanDriver);
        // Half of settings.width: 128 / 2 = 64.
        probeCommand.setFrameSize(settings.width / 2);
        return probeCommand;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
