/*
 * Configures the KCB device profile, but only for keys that start with one of two model prefixes.
 * Any other key returns right after super(key), so no field here is set, applyDefaults is not
 * called and the limits are not read. For a matching key, the constructor fills settings, gains
 * and ranges, calls applyDefaults and reads the low, high and center limits. The overrides then
 * build a scanline transform and a coordinate mapping from the same width, height, exposure and
 * aperture angle, and report that a curve is used.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KcbProfile3 extends ProfileBase {

    public KcbProfile3(String key) {
        super(key);
        // Both prefixes end in a space, so a key equal to the bare prefix, or with other text
        // right after it, is rejected.
        if (!key.startsWith("KX-1CTB ") && !key.startsWith("UX-1CB "))
            return;
        this.setPrefix("KCB");
        this.settings.exposure = 45.0f;
        this.settings.apertureAngle = 0.8709193f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 502;
        this.settings.curve[1] = 502;
        this.settings.curve[2] = 502;
        this.settings.curve[3] = 502;
        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 40;
        this.settings.thresholds[2] = 60;
        this.settings.thresholds[3] = 80;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.curves[i + 0x400] * 0x100;
        this.settings.table = lut;
        this.settings.scale = 40e6f;
        this.settings.divisors[0] = 2;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 6;
        this.settings.divisors[3] = 8;
        this.gains.mode = 0;
        // Order 2 goes with two columns per band, bands[i][0] and bands[i][1], and likewise for
        // rangesB.
        this.gains.order = 2;
        this.gains.bands[0][0] = 6.0f;
        this.gains.bands[0][1] = 15.0f;
        this.gains.bands[1][0] = 9.0f;
        this.gains.bands[1][1] = 20.0f;
        this.gains.bands[2][0] = 12.0f;
        this.gains.bands[2][1] = 25.0f;
        this.gains.bands[3][0] = 15.0f;
        this.gains.bands[3][1] = 30.0f;
        this.gains.rangesB[0][0] = 4.0f;
        this.gains.rangesB[0][1] = 9.0f;
        this.gains.rangesB[1][0] = 9.0f;
        this.gains.rangesB[1][1] = 15.0f;
        this.gains.rangesB[2][0] = 9.0f;
        this.gains.rangesB[2][1] = 20.0f;
        this.gains.rangesB[3][0] = 12.0f;
        this.gains.rangesB[3][1] = 25.0f;
        this.gains.attack = 7.5f;
        this.gains.release = 10.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 6.0f;
        this.ranges.levels[1] = 12.0f;
        this.ranges.levels[2] = 20.0f;
        this.ranges.levels[3] = 25.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // 512 / 2 - 12 = 244; WlpProfile2 uses the full 256.
        this.ranges.span = this.settings.height / 2 - 12;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 20.0f / 3.0f;
        this.ranges.taps = 16;
        // Order 5 matches the five offsets set below, and offsetsB repeats them for mode 5.
        this.ranges.order = 5;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = -7;
        this.ranges.offsets[2] = -12;
        this.ranges.offsets[3] = 7;
        this.ranges.offsets[4] = 12;
        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 6;
        this.ranges.thresholds[1] = 12;
        this.ranges.thresholds[2] = 20;
        this.ranges.thresholds[3] = 25;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 2000;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 20.0f / 3.0f;
        this.ranges.mode = 5;
        this.ranges.offsetsB[0] = 0;
        this.ranges.offsetsB[1] = -7;
        this.ranges.offsetsB[2] = -12;
        this.ranges.offsetsB[3] = 7;
        this.ranges.offsetsB[4] = 12;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = true;
        synchronized(this) {}
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(true);
        SettingsStore settings = SettingsStore.getInstance(null);
        // Unlike DwpProfile2, the low and high limits come from ViewUtils.readIntPref with width
        // 128, 2, and an offset of -30 or +30. They do not come from ranges.maxDepth, which this
        // profile does not set.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, this.getHighKey());
        this.centerValue = settings.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform options = new ScanlineTransform();
        // blockSize is the full height of 512, and rowLength is half of it, 256.
        options.blockSize = this.settings.height;
        options.rowLength = this.settings.height / 2;
        options.flipEnabled = true;
        options.cropEnabled = true;
        options.halfResolution = false;
        return options;
    }
    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        // Only mode is set; every other CodecState field keeps the value the CodecState
        // constructor gives it.
        return state;
    }
    @Override
    public Coordinates createCoordinates() {
        float[] gains = new float[4];
        for (int i = 0; i < 4; i++)
            gains[i] = this.getDistance(i);
        Coordinates filter = new Coordinates();
        // 45.0 and 0.8709192967451703 repeat settings.exposure and settings.apertureAngle as
        // double literals. Changing those fields above does not change this call, so both places
        // must be edited together.
        filter.configure(this.settings.width, this.settings.height, 45.0, 0.8709192967451703, 0.12217304763960307, gains);
        return filter;
    }
    @Override
    public boolean usesCurve() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
