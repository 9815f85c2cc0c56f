/*
 * Sets up a profile on top of ChannelBase. The constructor writes the settings and gains blocks
 * and leaves ranges and all other state to ChannelBase. createSession takes the superclass session
 * and turns on blending in its meter configuration.
 */
package app.device.profiles;

public class WcpProfile2 extends ChannelBase {
    public WcpProfile2(String name) {
        super(name);
        setPrefix("WCP");
        this.settings.exposure = 10.0f;
        this.settings.apertureAngle = 2.5399776f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 40;
        this.settings.thresholds[1] = 60;
        this.settings.thresholds[2] = 80;
        this.settings.thresholds[3] = 100;
        this.settings.table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Uses row 5 of Tables.curves, entries 1280 to 1535, each scaled by 256.
            this.settings.table[i] = Tables.curves[(5 * 256) + i] * 256;
        }
        this.settings.scale = 5.0E7f;
        this.settings.divisors[0] = 5;
        this.settings.divisors[1] = 8;
        this.settings.divisors[2] = 10;
        this.settings.divisors[3] = 13;
        // Order 3 matches the three values filled in each of the four bands and rangesB rows;
        // every row holds the same 10, 20 and 40.
        this.gains.order = 3;
        this.gains.bands[0][0] = 10.0f;
        this.gains.bands[0][1] = 20.0f;
        this.gains.bands[0][2] = 40.0f;
        this.gains.bands[1][0] = 10.0f;
        this.gains.bands[1][1] = 20.0f;
        this.gains.bands[1][2] = 40.0f;
        this.gains.bands[2][0] = 10.0f;
        this.gains.bands[2][1] = 20.0f;
        this.gains.bands[2][2] = 40.0f;
        this.gains.bands[3][0] = 10.0f;
        this.gains.bands[3][1] = 20.0f;
        this.gains.bands[3][2] = 40.0f;
        this.gains.rangesB[0][0] = 10.0f;
        this.gains.rangesB[0][1] = 20.0f;
        this.gains.rangesB[0][2] = 40.0f;
        this.gains.rangesB[1][0] = 10.0f;
        this.gains.rangesB[1][1] = 20.0f;
        this.gains.rangesB[1][2] = 40.0f;
        this.gains.rangesB[2][0] = 10.0f;
        this.gains.rangesB[2][1] = 20.0f;
        this.gains.rangesB[2][2] = 40.0f;
        this.gains.rangesB[3][0] = 10.0f;
        this.gains.rangesB[3][1] = 20.0f;
        this.gains.rangesB[3][2] = 40.0f;
        this.gains.attack = 6.5f;
        this.gains.release = 8.0f;
        synchronized (this) {
        }
    }

    @Override
    public CameraSessionBase createSession() {
        CameraSessionBase session = super.createSession();
        // The superclass session must already have meterConfig set, or this line throws
        // NullPointerException.
        session.meterConfig.blendEnabled = true;
        return session;
    }
}
