package app.device.profiles;

/**
 * Profile named "DWP". Unlike the key-checked profiles, its constructor configures every key it is
 * given.
 */
public class DwpProfile2 extends ProfileBase {

    public DwpProfile2(String key) {
        super(key);
        this.setName("DWP");
        this.params.baseAngle = 0.0f;
        this.params.angleStep = 1.3962634f;
        this.params.invert = false;
        this.params.width = 128;
        this.params.depth = 512;
        this.params.limits[0] = 512;
        this.params.limits[1] = 512;
        this.params.limits[2] = 512;
        this.params.limits[3] = 512;
        this.params.levels[0] = 90;
        this.params.levels[1] = 130;
        this.params.levels[2] = 160;
        this.params.levels[3] = 190;
        // Tables.entries must hold at least 0x500 (1280) entries. Each of the 256 values read from
        // index 0x400 on is multiplied by 0x100, so an entry of 3 becomes 768.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.entries[0x400 + i] * 0x100;
        this.params.lookupTable = lut;
        this.params.rate = 40e6f;
        this.params.shifts[0] = 9;
        this.params.shifts[1] = 13;
        this.params.shifts[2] = 16;
        this.params.shifts[3] = 19;
        this.filterParams.mode = 1;
        this.filterParams.count = 1;
        this.filterParams.primaryTable[0][0] = 50.0f;
        this.filterParams.primaryTable[1][0] = 50.0f;
        this.filterParams.primaryTable[2][0] = 80.0f;
        this.filterParams.primaryTable[3][0] = 80.0f;
        this.filterParams.secondaryTable[0][0] = 50.0f;
        this.filterParams.secondaryTable[1][0] = 50.0f;
        this.filterParams.secondaryTable[2][0] = 80.0f;
        this.filterParams.secondaryTable[3][0] = 80.0f;
        this.filterParams.flag = 1;
        this.filterParams.indices[0] = 0;
        this.filterParams.lowLimit = 2.2f;
        this.filterParams.highLimit = 3.6f;
        this.config.stageCount = 4;
        this.config.gains[0] = 50.0f;
        this.config.gains[1] = 50.0f;
        this.config.gains[2] = 80.0f;
        this.config.gains[3] = 80.0f;
        this.config.attack = 10;
        this.config.decay = 16;
        // Integer division truncates, so 512 / 3 gives 170.
        this.config.window = this.params.depth / 3;
        this.config.hold = 16;
        this.config.span = 54;
        this.config.step = 4;
        this.config.frequencies[0] = 2000;
        this.config.frequencies[1] = 2500;
        this.config.frequencies[2] = 3200;
        this.config.frequencies[3] = 4000;
        this.config.ratio = 2.5f;
        this.config.fade = 16;
        this.config.order = 1;
        this.config.offsets[0] = 0;
        this.config.enabled = true;
        this.config.repeat = 4;
        this.config.thresholds[0] = 50;
        this.config.thresholds[1] = 50;
        this.config.thresholds[2] = 80;
        this.config.thresholds[3] = 80;
        this.config.tapCount = 4;
        this.config.frequenciesAlt[0] = 2000;
        this.config.frequenciesAlt[1] = 2500;
        this.config.frequenciesAlt[2] = 3200;
        this.config.frequenciesAlt[3] = 4000;
        this.config.spacing = 8;
        this.config.scale = 2.5f;
        this.config.phase = 1;
        this.config.offsetsAlt[0] = 0;
        this.config.filter = 3;
        this.config.weights[0] = 255;
        this.config.weights[1] = 128;
        this.config.weights[2] = 64;
        this.config.active = true;
        synchronized(this) {}
        // Runs only after every params, filterParams and config field above holds this profile's
        // value.
        super.applyDefaults();
        this.setDelay(40);
        this.setActive(true);
        SettingsStore settings = SettingsStore.getInstance(null);
        // Defaults when nothing is stored are left 128/2 - 54/2 - 1 = 36, right 64 + 27 - 1 = 90
        // and center 64. Both sides subtract 1, so the left/right pair centres on 63, not 64.
        this.leftValue = settings.getInt(this.getLeftLabel(), this.params.width / 2 - this.config.span / 2 - 1);
        this.rightValue = settings.getInt(this.getRightLabel(), this.params.width / 2 + this.config.span / 2 - 1);
        this.centerValue = settings.getInt(this.getCenterLabel(), this.params.width / 2);
    }

    @Override
    public CodecState createSettings() {
        CodecState state = new CodecState();
        state.mode = 2;
        state.channelCount = 3;
        state.frameLength = 1;
        state.setEnabled(true, 0x30);
        return state;
    }

    @Override
    public ScanBuffer createBuffer() {
        // Buffer width follows params.width, which is 128 here.
        return new ScanBuffer(this.params.width, 32);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    /**
     * Returns 0, where WapProfile6 returns 1.
     */
    @Override
    public int getMode() {
        return 0;
    }
}
