/*
 * Configures the WAP profile on top of BaseProfile2, with gain and range levels from 20 to 140 and
 * frequencies starting at 800. After applyDefaults, it reads the low, high and center limits the
 * way KcbProfile3 does. maxLevel returns a fixed cap chosen by index, the sub flag and variant.
 * createSession adjusts the session built by the superclass to this profile's width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile named "WAP", configured for any key. Unlike the others it is left inactive by
 * setFlag(false).
 */
public class WapProfile6 extends BaseProfile2 {

    public WapProfile6(String key) {
        super(key);
        this.setPrefix("WAP");
        this.settings.exposure = 60.0f;
        this.settings.apertureAngle = (float)Math.PI/3.0f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 160;
        this.settings.thresholds[2] = 220;
        this.settings.thresholds[3] = 305;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.curves[i + 0x400] * 0x100;
        this.settings.table = lut;
        this.settings.scale = 40e6f;
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 16;
        this.settings.divisors[2] = 24;
        this.settings.divisors[3] = 30;
        // gains.mode is not set in this constructor, unlike DwpProfile2 and KcbProfile3.
        this.gains.order = 1;
        this.gains.bands[0][0] = 20.0f;
        this.gains.bands[1][0] = 60.0f;
        this.gains.bands[2][0] = 100.0f;
        this.gains.bands[3][0] = 140.0f;
        this.gains.rangesB[0][0] = 20.0f;
        this.gains.rangesB[1][0] = 60.0f;
        this.gains.rangesB[2][0] = 100.0f;
        this.gains.rangesB[3][0] = 140.0f;
        this.gains.attack = 3.2f;
        this.gains.release = 5.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 20.0f;
        this.ranges.levels[1] = 60.0f;
        this.ranges.levels[2] = 100.0f;
        this.ranges.levels[3] = 140.0f;
        this.ranges.attack = 20;
        this.ranges.blockSize = 16;
        // Multiplication comes first: 512 * 2 / 5 = 1024 / 5 = 204.
        this.ranges.span = this.settings.height * 2 / 5;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 800;
        this.ranges.frequencies[1] = 1250;
        this.ranges.frequencies[2] = 1600;
        this.ranges.frequencies[3] = 2500;
        this.ranges.ratio = 2.5f;
        this.ranges.taps = 16;
        // Order 3 matches the three offsets 0, 12 and -12.
        this.ranges.order = 3;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = 12;
        this.ranges.offsets[2] = -12;
        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 20;
        this.ranges.thresholds[1] = 60;
        this.ranges.thresholds[2] = 100;
        this.ranges.thresholds[3] = 140;
        this.ranges.pwPrfCount = 4;
        // These bands run from 1250 to 2500, so unlike in the other profiles they differ from
        // ranges.frequencies above.
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 1600;
        this.ranges.bands[2] = 2000;
        this.ranges.bands[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 2.5f;
        this.ranges.mode = 3;
        this.ranges.offsetsB[0] = 0;
        this.ranges.offsetsB[1] = 12;
        this.ranges.offsetsB[2] = -12;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = true;
        synchronized(this) {}
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(false);
        SettingsStore settings = SettingsStore.getInstance(null);
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, this.getHighKey());
        this.centerValue = settings.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        state.channelCount = 2;
        return state;
    }

    /**
     * Returns a fixed level. Indices 0 and 1 give 0x59 (89). Index 5 with sub set gives 0x8c
     * (140), 0x97 (151) or 0xa1 (161) for variant 0, 1 or 2, and 0xac (172) for any other variant,
     * including negative ones. Every other case gives 0x84 (132), including index 5 with sub
     * false. For example, maxLevel(5, true) with variant 3 gives 172.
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
        // The cast needs the superclass session to be a DeviceInfo; any other type throws
        // ClassCastException here.
        DeviceInfo info = (DeviceInfo)super.createSession();
        // sectorCount follows settings.width, which is 128 here, and 32 extra sectors are added.
        info.sectorCount = this.settings.width;
        info.extraSectorCount = 32;
        return info;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    @Override
    public int getSessionMode() {
        return 1;
    }
}
