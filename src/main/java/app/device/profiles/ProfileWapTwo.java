package app.device.profiles;

/**
 * Channel settings for code "WAP", the same code CarProfileA uses, with width 160 and a 50,000,000
 * frequency.
 */
public class ProfileWapTwo extends ChannelBase {

    public ProfileWapTwo(String name) {
        super(name);

        setCode("WAP");

        params.rangeLimit = 60.000000f;
        params.fieldOfView = 1.0471976f;
        params.flipped = false;
        params.width = 160;
        params.height = 512;
        params.gridSizes[0] = 512;
        params.gridSizes[1] = 512;
        params.gridSizes[2] = 512;
        params.gridSizes[3] = 512;
        params.thresholds[0] = 90;
        params.thresholds[1] = 160;
        params.thresholds[2] = 200;
        params.thresholds[3] = 280;
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Copies entries 1280 to 1535 of the shared table, each scaled by 256, into a fresh
            // array.
            newLookup[i] = GammaTables.table[1280 + i] * 256;
        }
        params.lookupTable = newLookup;
        params.frequency = 50000000.0f;
        params.steps[2] = 25;
        params.steps[3] = 36;
        params.steps[0] = 11;
        params.steps[1] = 20;
        channelConfig.channelCount = 2;
        channelConfig.thresholdsA[0][0] = 20.000000f;
        channelConfig.thresholdsA[0][1] = 60.000000f;
        channelConfig.thresholdsA[1][0] = 30.000000f;
        channelConfig.thresholdsA[1][1] = 70.000000f;
        channelConfig.thresholdsA[2][0] = 40.000000f;
        channelConfig.thresholdsA[2][1] = 80.000000f;
        channelConfig.thresholdsA[3][0] = 50.000000f;
        channelConfig.thresholdsA[3][1] = 100.000000f;
        channelConfig.thresholdsB[0][0] = 20.000000f;
        channelConfig.thresholdsB[0][1] = 60.000000f;
        channelConfig.thresholdsB[1][0] = 30.000000f;
        channelConfig.thresholdsB[1][1] = 70.000000f;
        channelConfig.thresholdsB[2][0] = 40.000000f;
        channelConfig.thresholdsB[2][1] = 80.000000f;
        channelConfig.thresholdsB[3][0] = 50.000000f;
        channelConfig.thresholdsB[3][1] = 100.000000f;
        channelConfig.attack = 3.500000f;
        channelConfig.release = 5.000000f;

        synchronized (this)
        {
        }
    }

    @Override
    public CameraSessionBase createSession() {
        // Builds on the parent's session, then turns the meter on for this profile only.
        CameraSessionBase s = super.createSession();

        s.meterConfig.enabled = true;

        return s;
    }
}
