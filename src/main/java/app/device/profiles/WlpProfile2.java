package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile named "WLP", configured only for keys starting with "SX-5CB " (trailing space included).
 * Other keys return after super(key) with the name unset.
 */
public class WlpProfile2 extends ProfileBase {

    public WlpProfile2(String key) {
        super(key);
        if (!key.startsWith("SX-5CB "))
            return;
        this.setName("WLP");
        this.params.baseAngle = 100000.0f;
        this.params.angleStep = Codec.encodeValue(38.4f);
        this.params.invert = true;
        this.params.width = 128;
        this.params.depth = 512;
        this.params.limits[0] = 502;
        this.params.limits[1] = 502;
        this.params.limits[2] = 502;
        this.params.limits[3] = 502;
        this.params.levels[0] = 20;
        this.params.levels[1] = 40;
        this.params.levels[2] = 60;
        this.params.levels[3] = 80;
        // Same table slice as DwpProfile2: entries 0x400 to 0x4FF, each multiplied by 0x100.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.entries[i + 0x400] * 0x100;
        this.params.lookupTable = lut;
        this.params.rate = 40e6f;
        this.params.shifts[0] = 2;
        this.params.shifts[1] = 4;
        this.params.shifts[2] = 6;
        this.params.shifts[3] = 8;
        this.filterParams.count = 2;
        this.filterParams.primaryTable[0][0] = 6.0f;
        this.filterParams.primaryTable[0][1] = 15.0f;
        this.filterParams.primaryTable[1][0] = 9.0f;
        this.filterParams.primaryTable[1][1] = 20.0f;
        this.filterParams.primaryTable[2][0] = 12.0f;
        this.filterParams.primaryTable[2][1] = 25.0f;
        this.filterParams.primaryTable[3][0] = 15.0f;
        this.filterParams.primaryTable[3][1] = 30.0f;
        this.filterParams.secondaryTable[0][0] = 4.0f;
        this.filterParams.secondaryTable[0][1] = 9.0f;
        this.filterParams.secondaryTable[1][0] = 9.0f;
        this.filterParams.secondaryTable[1][1] = 15.0f;
        this.filterParams.secondaryTable[2][0] = 9.0f;
        this.filterParams.secondaryTable[2][1] = 20.0f;
        this.filterParams.secondaryTable[3][0] = 12.0f;
        this.filterParams.secondaryTable[3][1] = 25.0f;
        this.filterParams.lowLimit = 7.5f;
        this.filterParams.highLimit = 10.0f;
        this.config.stageCount = 4;
        this.config.gains[0] = 6.0f;
        this.config.gains[1] = 12.0f;
        this.config.gains[2] = 20.0f;
        this.config.gains[3] = 25.0f;
        this.config.attack = 10;
        this.config.decay = 16;
        // 512 / 2 = 256. KcbProfile3 subtracts 12 from this.
        this.config.window = this.params.depth / 2;
        this.config.step = 4;
        this.config.frequencies[0] = 1250;
        this.config.frequencies[1] = 2000;
        this.config.frequencies[2] = 3200;
        this.config.frequencies[3] = 4000;
        this.config.ratio = 20.0f / 3.0f;
        this.config.fade = 16;
        // Equals the five offsets entries set, and phase 5 matches offsetsAlt. The signs run 7,
        // 12, -7, -12 here, the reverse of KcbProfile3.
        this.config.order = 5;
        this.config.offsets[0] = 0;
        this.config.offsets[1] = 7;
        this.config.offsets[2] = 12;
        this.config.offsets[3] = -7;
        this.config.offsets[4] = -12;
        this.config.enabled = true;
        this.config.repeat = 4;
        this.config.thresholds[0] = 6;
        this.config.thresholds[1] = 12;
        this.config.thresholds[2] = 20;
        this.config.thresholds[3] = 25;
        this.config.tapCount = 4;
        this.config.frequenciesAlt[0] = 1250;
        this.config.frequenciesAlt[1] = 2000;
        this.config.frequenciesAlt[2] = 3200;
        this.config.frequenciesAlt[3] = 4000;
        this.config.spacing = 8;
        this.config.scale = 20.0f / 3.0f;
        this.config.phase = 5;
        this.config.offsetsAlt[0] = 0;
        this.config.offsetsAlt[1] = 7;
        this.config.offsetsAlt[2] = 12;
        this.config.offsetsAlt[3] = -7;
        this.config.offsetsAlt[4] = -12;
        this.config.filter = 3;
        this.config.weights[0] = 255;
        this.config.weights[1] = 128;
        this.config.weights[2] = 64;
        this.config.active = true;
        synchronized(this) {}
        super.applyDefaults();
        this.setDelay(40);
        this.setActive(true);
        SettingsStore settings = SettingsStore.getInstance(null);
        this.leftValue = ViewUtils.readIntPref(this.params.width, 2, -30, settings, this.getLeftLabel());
        this.rightValue = ViewUtils.readIntPref(this.params.width, 2, 30, settings, this.getRightLabel());
        this.centerValue = settings.getInt(this.getCenterLabel(), this.params.width / 2);
    }

    @Override
    public CodecState createSettings() {
        CodecState state = new CodecState();
        // active is cleared here. DwpProfile2, KcbProfile3 and WapProfile6 do not set it.
        state.active = false;
        state.mode = 2;
        return state;
    }

    @Override
    public Coordinates createFilter() {
        float[] gains = new float[4];
        for (int i = 0; i < 4; i++)
            gains[i] = this.getCoefficient(i);
        // 0.122173056f is the float form of the 0.12217304763960307 that KcbProfile3 passes to
        // Coordinates.configure.
        return ViewUtils.createCoordinates(this.params.width, this.params.depth, 0.3f, 0.122173056f, gains);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
