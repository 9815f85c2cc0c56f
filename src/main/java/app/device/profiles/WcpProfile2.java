package app.device.profiles;

/**
 * Fixed settings for model code "WCP". Everything is set once in the constructor, and sessions are
 * ChannelBase sessions with the scan buffer turned on.
 */
public class WcpProfile2 extends ChannelBase {
    public WcpProfile2(String name) {
        super(name);
        setModelCode("WCP");
        this.params.maxValue = 10.0f;
        this.params.scale = 2.5399776f;
        this.params.enabled = false;
        this.params.bufferSize = 128;
        this.params.frameSize = 512;
        this.params.lowTable[0] = 512;
        this.params.lowTable[1] = 512;
        this.params.lowTable[2] = 512;
        this.params.lowTable[3] = 512;
        this.params.highTable[0] = 40;
        this.params.highTable[1] = 60;
        this.params.highTable[2] = 80;
        this.params.highTable[3] = 100;
        this.params.levelTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Copies curve 5 of Tables.curves, which starts at 5 * 256 = 1280, scaled by 256, so
            // an entry of 255 becomes 65280. Tables.curves needs at least 1536 entries.
            this.params.levelTable[i] = Tables.curves[(5 * 256) + i] * 256;
        }
        this.params.threshold = 5.0E7f;
        this.params.stepTable[0] = 5;
        this.params.stepTable[1] = 8;
        this.params.stepTable[2] = 10;
        this.params.stepTable[3] = 13;
        // Three gain steps of 10, 20 and 40, the same in all four rows of gainTable and of
        // levelTable.
        this.gains.count = 3;
        this.gains.gainTable[0][0] = 10.0f;
        this.gains.gainTable[0][1] = 20.0f;
        this.gains.gainTable[0][2] = 40.0f;
        this.gains.gainTable[1][0] = 10.0f;
        this.gains.gainTable[1][1] = 20.0f;
        this.gains.gainTable[1][2] = 40.0f;
        this.gains.gainTable[2][0] = 10.0f;
        this.gains.gainTable[2][1] = 20.0f;
        this.gains.gainTable[2][2] = 40.0f;
        this.gains.gainTable[3][0] = 10.0f;
        this.gains.gainTable[3][1] = 20.0f;
        this.gains.gainTable[3][2] = 40.0f;
        this.gains.levelTable[0][0] = 10.0f;
        this.gains.levelTable[0][1] = 20.0f;
        this.gains.levelTable[0][2] = 40.0f;
        this.gains.levelTable[1][0] = 10.0f;
        this.gains.levelTable[1][1] = 20.0f;
        this.gains.levelTable[1][2] = 40.0f;
        this.gains.levelTable[2][0] = 10.0f;
        this.gains.levelTable[2][1] = 20.0f;
        this.gains.levelTable[2][2] = 40.0f;
        this.gains.levelTable[3][0] = 10.0f;
        this.gains.levelTable[3][1] = 20.0f;
        this.gains.levelTable[3][2] = 40.0f;
        this.gains.scaleA = 6.5f;
        this.gains.scaleB = 8.0f;
        synchronized (this) {
        }
    }

    @Override
    public CameraSessionBase createSession() {
        CameraSessionBase session = super.createSession();
        // This is the only change from the inherited session.
        session.scanBuffer.active = true;
        return session;
    }
}
