package app.device.profiles;

/**
 * Extends BasicDevice, and this constructor fills in params fields alone.
 */
public class WfpProfile2 extends BasicDevice {
    public WfpProfile2(String deviceName) {
        super(deviceName);
        setName("WFP");
        params.angleDeg = 100000.0f;
        params.angleRad = ChannelConfig.computeRate(38.4f);
        params.halfResolution = true;
        params.sampleCount = 128;
        params.depth = 512;
        params.scaleTable[0] = 512;
        params.scaleTable[1] = 512;
        params.scaleTable[2] = 512;
        params.scaleTable[3] = 512;
        params.thresholds[0] = 45;
        params.thresholds[1] = 80;
        params.thresholds[2] = 100;
        params.thresholds[3] = 120;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // For i up to 12 the base is negative, so Math.pow returns NaN. Both clamps are false
            // for NaN, and the (int) cast turns it into 0. At i = 255, 0.95^1.1 is about 0.945,
            // giving about 61,700 on the 65,280 (255 * 256) scale.
            double pow = Math.pow(i / 255.0 + -0.05, 1.1f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            gammaTable[i] = (int) (pow * 65280.0d);
        }
        params.gammaTable = gammaTable;
        params.frequency = 50000000.0f;
        params.offsets[0] = 6;
        params.offsets[1] = 10;
        params.offsets[2] = 13;
        params.offsets[3] = 15;
    }

    @Override
    public CameraSessionBase createConnection() {
        Command probeCommand = new Command();
        probeCommand.profile = this;
        ScanDriver scanDriver = new ScanDriver(probeCommand);
        // socket and driver point at each other. socket has to exist before its driver field is
        // set.
        scanDriver.socket = new ScanCallback();
        scanDriver.socket.driver = scanDriver;
        // Static field reached through the class name, so this assignment applies to every
        // ScanDriver.
        ScanDriver.host2 = "203.0.113.1";
        probeCommand.setDriver(scanDriver);
        // 128 / 2 = 64.
        probeCommand.setBlockCount(params.sampleCount / 2);
        return probeCommand;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
