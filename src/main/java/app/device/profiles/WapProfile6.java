package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile named "WAP", configured for any key. Unlike the others it is left inactive by
 * setActive(false).
 */
public class WapProfile6 extends BaseProfile2 {

    public WapProfile6(String key) {
        super(key);
        this.setName("WAP");
        this.params.baseAngle = 60.0f;
        // Math.PI is cast to float before dividing, giving about 1.0471976f.
        this.params.angleStep = (float)Math.PI/3.0f;
        this.params.invert = false;
        this.params.width = 128;
        this.params.depth = 512;
        this.params.limits[0] = 512;
        this.params.limits[1] = 512;
        this.params.limits[2] = 512;
        this.params.limits[3] = 512;
        this.params.levels[0] = 90;
        this.params.levels[1] = 160;
        this.params.levels[2] = 220;
        this.params.levels[3] = 305;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.entries[i + 0x400] * 0x100;
        this.params.lookupTable = lut;
        this.params.rate = 40e6f;
        this.params.shifts[0] = 9;
        this.params.shifts[1] = 16;
        this.params.shifts[2] = 24;
        this.params.shifts[3] = 30;
        this.filterParams.count = 1;
        this.filterParams.primaryTable[0][0] = 20.0f;
        this.filterParams.primaryTable[1][0] = 60.0f;
        this.filterParams.primaryTable[2][0] = 100.0f;
        this.filterParams.primaryTable[3][0] = 140.0f;
        this.filterParams.secondaryTable[0][0] = 20.0f;
        this.filterParams.secondaryTable[1][0] = 60.0f;
        this.filterParams.secondaryTable[2][0] = 100.0f;
        this.filterParams.secondaryTable[3][0] = 140.0f;
        this.filterParams.lowLimit = 3.2f;
        this.filterParams.highLimit = 5.0f;
        this.config.stageCount = 4;
        this.config.gains[0] = 20.0f;
        this.config.gains[1] = 60.0f;
        this.config.gains[2] = 100.0f;
        this.config.gains[3] = 140.0f;
        this.config.attack = 20;
        this.config.decay = 16;
        // Multiplying first keeps the result: 512 * 2 / 5 = 204, while 2 / 5 * 512 would be 0.
        this.config.window = this.params.depth * 2 / 5;
        this.config.hold = 16;
        this.config.span = 64;
        this.config.step = 4;
        this.config.frequencies[0] = 800;
        this.config.frequencies[1] = 1250;
        this.config.frequencies[2] = 1600;
        this.config.frequencies[3] = 2500;
        this.config.ratio = 2.5f;
        this.config.fade = 16;
        // Equals the three offsets entries set. Phase matches offsetsAlt the same way.
        this.config.order = 3;
        this.config.offsets[0] = 0;
        this.config.offsets[1] = 12;
        this.config.offsets[2] = -12;
        this.config.enabled = true;
        this.config.repeat = 4;
        this.config.thresholds[0] = 20;
        this.config.thresholds[1] = 60;
        this.config.thresholds[2] = 100;
        this.config.thresholds[3] = 140;
        this.config.tapCount = 4;
        // Unlike frequencies, this list starts at 1250 and includes 2000.
        this.config.frequenciesAlt[0] = 1250;
        this.config.frequenciesAlt[1] = 1600;
        this.config.frequenciesAlt[2] = 2000;
        this.config.frequenciesAlt[3] = 2500;
        this.config.spacing = 8;
        this.config.scale = 2.5f;
        this.config.phase = 3;
        this.config.offsetsAlt[0] = 0;
        this.config.offsetsAlt[1] = 12;
        this.config.offsetsAlt[2] = -12;
        this.config.filter = 3;
        this.config.weights[0] = 255;
        this.config.weights[1] = 128;
        this.config.weights[2] = 64;
        this.config.active = true;
        synchronized(this) {}
        super.applyDefaults();
        this.setDelay(40);
        this.setActive(false);
        SettingsStore settings = SettingsStore.getInstance(null);
        this.leftValue = ViewUtils.readIntPref(this.params.width, 2, -30, settings, this.getLeftLabel());
        this.rightValue = ViewUtils.readIntPref(this.params.width, 2, 30, settings, this.getRightLabel());
        this.centerValue = settings.getInt(this.getCenterLabel(), this.params.width / 2);
    }

    @Override
    public CodecState createSettings() {
        CodecState state = new CodecState();
        state.mode = 2;
        state.channelCount = 2;
        return state;
    }

    /**
     * Index 0 or 1 gives 0x59 (89). Index 5 with sub picks by variant: 0 gives 0x8c (140), 1 gives
     * 0x97 (151), 2 gives 0xa1 (161), and any other gives 0xac (172). Everything else, including
     * index 5 without sub, gives 0x84 (132).
     */
    @Override
    public int maxLevel(int index, boolean sub) {
        if (index == 0 || index == 1) return 0x59;
        if (index == 5 && sub) {
            if (this.variant == 0) return 0x8c;
            if (this.variant == 1) return 0x97;
            if (this.variant == 2) return 0xa1;
            return 0xac;
        }
        return 0x84;
    }

    @Override
    public CameraSessionBase createSession() {
        // super.createSession() must return a DeviceController, or the cast throws
        // ClassCastException.
        DeviceController info = (DeviceController)super.createSession();
        info.sectorCount = this.params.width;
        info.extraSectorCount = 32;
        return info;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    @Override
    public int getMode() {
        return 1;
    }
}
