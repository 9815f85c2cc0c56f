/*
 * Writes fixed scan geometry and three-column gain settings in the constructor. It then takes the
 * session that the base class builds and turns on blending in its meter buffer.
 */
package app.device.profiles;

public class WspProfile3 extends ChannelBase {

    public WspProfile3(final String model) {
        super(model);
        setPrefix("WSP");
        // Scan geometry and sampling.
        final Codec.Params scp = settings;
        scp.exposure = 60;
        // The cast binds to Math.PI first, so the division by 3.0f is done in float.
        scp.apertureAngle = (float) Math.PI / 3.0f;
        scp.flag = false;
        scp.width = 160;
        scp.height = 512;
        scp.curve[0] = 512;
        scp.curve[1] = 512;
        scp.curve[2] = 512;
        scp.curve[3] = 512;
        scp.thresholds[0] = 90;
        scp.thresholds[1] = 130;
        scp.thresholds[2] = 160;
        scp.thresholds[3] = 200;
        int[] tbl = new int[256];
        for (int i = 0; i < 256; i++) {
            // Reads indices 1280 through 1535 of Tables.curves, each multiplied by 256.
            tbl[i] = 256 * Tables.curves[1280 + i];
        }
        scp.table = tbl;
        scp.scale = 50e6f;
        scp.divisors[0] = 11;
        scp.divisors[1] = 16;
        scp.divisors[2] = 20;
        scp.divisors[3] = 25;
        // Filter parameters.
        final ProfileBase.FilterParams sfp = gains;
        // Order 3 goes with three values in each bands row, while each rangesB row gets two.
        sfp.order = 3;
        sfp.bands[0][0] = 20;
        sfp.bands[0][1] = 40;
        sfp.bands[0][2] = 60;
        sfp.bands[1][0] = 30;
        sfp.bands[1][1] = 50;
        sfp.bands[1][2] = 70;
        sfp.bands[2][0] = 30;
        sfp.bands[2][1] = 50;
        sfp.bands[2][2] = 80;
        sfp.bands[3][0] = 30;
        sfp.bands[3][1] = 60;
        sfp.bands[3][2] = 100;
        sfp.rangesB[0][0] = 30;
        sfp.rangesB[0][1] = 50;
        sfp.rangesB[1][0] = 30;
        sfp.rangesB[1][1] = 70;
        sfp.rangesB[2][0] = 40;
        sfp.rangesB[2][1] = 80;
        sfp.rangesB[3][0] = 50;
        sfp.rangesB[3][1] = 100;
        sfp.attack = 3.2f;
        sfp.release = 5;
    }

    @Override
    public CameraSessionBase createSession() {
        final CameraSessionBase result = super.createSession();
        // This dereferences the meterConfig of the session built by the base class and changes
        // only its blend flag.
        result.meterConfig.blendEnabled = true;
        return result;
    }

}
