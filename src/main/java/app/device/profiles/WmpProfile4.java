/*
 * Sets only scan geometry, with rising curve points and a table built by Tables.Curve.build.
 * createSession then supplies a session whose meter buffer and frame size are derived from the
 * width.
 */
package app.device.profiles;

public class WmpProfile4 extends BasicDevice {

    public WmpProfile4(final String model) {
        super(model);
        setPrefix("WMP");
        // Scan geometry and sampling.
        final Codec.Params scp = settings;
        scp.exposure = 16;
        scp.apertureAngle = 1.3962634f;
        scp.flag = false;
		scp.width = 128;
		scp.height = 512;
		scp.curve[0] = 280;
		scp.curve[1] = 392;
		scp.curve[2] = 450;
		scp.curve[3] = 512;
		scp.thresholds[0] = 100;
		scp.thresholds[1] = 140;
		scp.thresholds[2] = 160;
		scp.thresholds[3] = 180;
        // The table comes from a builder rather than from copying a slice of Tables.curves.
        scp.table = Tables.Curve.build(-0.026, 1.00, 70 / 255d, 1.05);
        scp.scale = 2.222222e6f;
        scp.divisors[0] = 1;
        scp.divisors[1] = 1;
        scp.divisors[2] = 1;
        scp.divisors[3] = 1;
    }

    @Override
    public CameraSessionBase createSession() {
        FlaggedCommand result = new FlaggedCommand();
        result.headerFlag = true;
        result.meterConfig = new FrameBuffer(settings.width, 0);
        result.owner = this;
        // The frame size is half the width: 128 / 2 = 64.
        result.setFrameSize(settings.width / 2);
        return result;
    }

}
