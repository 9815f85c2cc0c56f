/*
 * Configures the DWP device profile for any key. The constructor fills the inherited settings,
 * gains and ranges fields with fixed values and builds a 256-entry lookup table from
 * Tables.curves. It then calls applyDefaults and reads low, high and center limits from
 * SettingsStore, passing values derived from settings.width and ranges.maxDepth. The overrides
 * return a codec state and a scan buffer sized from those settings.
 */
package app.device.profiles;

public class DwpProfile2 extends ProfileBase {

    public DwpProfile2(String key) {
        super(key);
        this.setPrefix("DWP");
        this.settings.exposure = 0.0f;
        this.settings.apertureAngle = 1.3962634f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 130;
        this.settings.thresholds[2] = 160;
        this.settings.thresholds[3] = 190;
        // Tables.curves must hold at least 0x500 (1280) entries. Each of the 256 values read from
        // index 0x400 on is multiplied by 0x100, so an entry of 3 becomes 768.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.curves[0x400 + i] * 0x100;
        this.settings.table = lut;
        this.settings.scale = 40e6f;
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 13;
        this.settings.divisors[2] = 16;
        this.settings.divisors[3] = 19;
        this.gains.mode = 1;
        this.gains.order = 1;
        this.gains.bands[0][0] = 50.0f;
        this.gains.bands[1][0] = 50.0f;
        this.gains.bands[2][0] = 80.0f;
        this.gains.bands[3][0] = 80.0f;
        this.gains.rangesB[0][0] = 50.0f;
        this.gains.rangesB[1][0] = 50.0f;
        this.gains.rangesB[2][0] = 80.0f;
        this.gains.rangesB[3][0] = 80.0f;
        // gains.order and gains.count are both 1, and only column 0 of bands and rangesB is set;
        // KcbProfile3 uses order 2 and fills columns 0 and 1.
        this.gains.count = 1;
        this.gains.offsets[0] = 0;
        this.gains.attack = 2.2f;
        this.gains.release = 3.6f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 50.0f;
        this.ranges.levels[1] = 50.0f;
        this.ranges.levels[2] = 80.0f;
        this.ranges.levels[3] = 80.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // Integer division: 512 / 3 gives 170, and the remainder is dropped.
        this.ranges.span = this.settings.height / 3;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 54;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 2000;
        this.ranges.frequencies[1] = 2500;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;
        // Order 1 goes with the single offsets[0] entry below; KcbProfile3 sets order 5 and five
        // offsets.
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 50;
        this.ranges.thresholds[1] = 50;
        this.ranges.thresholds[2] = 80;
        this.ranges.thresholds[3] = 80;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 2000;
        this.ranges.bands[1] = 2500;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = true;
        synchronized(this) {}
        // Every field above is set before this call, and the limits below are computed after it,
        // from settings.width as it stands then.
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(true);
        SettingsStore settings = SettingsStore.getInstance(null);
        // With width 128 and maxDepth 54, the value passed with the key is 64 - 27 - 1 = 36; the
        // high limit below gets 64 + 27 - 1 = 90 and the center gets 64.
        this.lowLimit = settings.getInt(this.getLowKey(), this.settings.width / 2 - this.ranges.maxDepth / 2 - 1);
        this.highLimit = settings.getInt(this.getHighKey(), this.settings.width / 2 + this.ranges.maxDepth / 2 - 1);
        this.centerValue = settings.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        // Each createCodecState override in these profiles sets mode 2; this one also sets three
        // channels and a frame length of 1, and enables the state.
        state.mode = 2;
        state.channelCount = 3;
        state.frameLength = 1;
        state.setEnabled(true, 0x30);
        return state;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // Buffer width follows settings.width, which is 128 here.
        return new ScanBuffer(this.settings.width, 32);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    @Override
    public int getSessionMode() {
        // Returns 0, where WapProfile6 returns 1.
        return 0;
    }
}
