/*
 * Fills one model's imaging and gain parameters on ChannelBase in its constructor and switches on
 * meter blending in each session it creates. No ranges values or applyDefaults call are written
 * here, so those keep whatever ChannelBase sets.
 */
package app.device.profiles;

public class ProfileWapTwo extends ChannelBase {

    public ProfileWapTwo(String name) {
        super(name);

        setPrefix("WAP");

        settings.exposure = 60.000000f;
        settings.apertureAngle = 1.0471976f;
        settings.flag = false;
        settings.width = 160;
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 200;
        settings.thresholds[3] = 280;
        // Entry i is Tables.curves[1280 + i] * 256, so the highest index read is 1280 + 255 =
        // 1535.
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            newLookup[i] = Tables.curves[1280 + i] * 256;
        }
        settings.table = newLookup;
        settings.scale = 50000000.0f;
        settings.divisors[2] = 25;
        settings.divisors[3] = 36;
        settings.divisors[0] = 11;
        settings.divisors[1] = 20;
        // Columns 0 and 1 of every gains.bands and gains.rangesB row are set, giving pairs such as
        // 20 and 60 for row 0.
        gains.order = 2;
        gains.bands[0][0] = 20.000000f;
        gains.bands[0][1] = 60.000000f;
        gains.bands[1][0] = 30.000000f;
        gains.bands[1][1] = 70.000000f;
        gains.bands[2][0] = 40.000000f;
        gains.bands[2][1] = 80.000000f;
        gains.bands[3][0] = 50.000000f;
        gains.bands[3][1] = 100.000000f;
        gains.rangesB[0][0] = 20.000000f;
        gains.rangesB[0][1] = 60.000000f;
        gains.rangesB[1][0] = 30.000000f;
        gains.rangesB[1][1] = 70.000000f;
        gains.rangesB[2][0] = 40.000000f;
        gains.rangesB[2][1] = 80.000000f;
        gains.rangesB[3][0] = 50.000000f;
        gains.rangesB[3][1] = 100.000000f;
        gains.attack = 3.500000f;
        gains.release = 5.000000f;

        synchronized (this)
        {
        }
    }

    /**
     * Takes the session built by ChannelBase and only sets blendEnabled in its meterConfig; every
     * other session value comes from the parent.
     */
    @Override
    public CameraSessionBase createSession() {
        CameraSessionBase s = super.createSession();

        s.meterConfig.blendEnabled = true;

        return s;
    }
}
