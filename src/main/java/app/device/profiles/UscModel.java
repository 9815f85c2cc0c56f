/*
 * Configures a profile with prefix "USC" for every id, with no model check: codec settings, lookup
 * table, a gain filter with three offsets and the ranges block are filled, then applyDefaults,
 * setDelay(40) and setFlag(false) run before the stored limits are read from SettingsStore.
 * createCoordinates builds a Coordinates object itself from the exposure and aperture figures, and
 * decodeByte extracts a three-bit field.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscModel extends ModelBase {
    public UscModel(String id) {
        super(id);
        this.setPrefix("USC");

        Codec.Params p = this.settings;
        p.exposure = 20.0f;
        // Raw value. createCoordinates repeats it as a double literal, so change both together.
        p.apertureAngle = 1.9050269f;
        p.flag = false;
        p.width = 256;
        p.height = 512;
        p.curve[0] = 512;
        p.curve[1] = 512;
        p.curve[2] = 512;
        p.curve[3] = 512;
        p.thresholds[0] = 30;
        p.thresholds[1] = 60;
        p.thresholds[2] = 90;
        p.thresholds[3] = 120;

        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * Tables.curves[i + 1024];
        }
        // Copies Tables.curves[1024..1279], each entry scaled by 256.
        this.settings.table = lut;

        Codec.Params p2 = this.settings;
        p2.scale = 40000000.0f;
        p2.divisors[0] = 3;
        p2.divisors[1] = 6;
        p2.divisors[2] = 9;
        p2.divisors[3] = 12;

        ProfileBase.FilterParams ch = this.gains;
        ch.mode = 1;
        ch.order = 1;
        ch.bands[0][0] = 15.0f;
        ch.bands[1][0] = 25.0f;
        ch.bands[2][0] = 40.0f;
        ch.bands[3][0] = 60.0f;

        ch.rangesB[0][0] = 15.0f;
        ch.rangesB[1][0] = 25.0f;
        ch.rangesB[2][0] = 40.0f;
        ch.rangesB[3][0] = 60.0f;
        // count 3 matches the three offsets set next: 0, 7 and -7.
        ch.count = 3;
        ch.offsets[0] = 0;
        ch.offsets[1] = 7;
        ch.offsets[2] = -7;
        ch.attack = 6.0f;
        ch.release = 8.0f;

        ProfileBase.Config env = this.ranges;
        env.stageCount = 4;
        env.levels[0] = 15.0f;
        env.levels[1] = 25.0f;
        env.levels[2] = 40.0f;
        env.levels[3] = 60.0f;
        env.attack = 10;
        env.blockSize = 16;
        // Integer division: 512 / 3 gives 170.
        env.span = this.settings.height / 3;
        env.alignment = 16;
        env.maxDepth = 64;
        env.depth = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        env.ratio = 5.0f;
        env.taps = 16;
        env.order = 1;
        env.offsets[0] = 0;
        env.enabled = false;
        env.passes = 4;
        env.thresholds[0] = 15;
        env.thresholds[1] = 25;
        env.thresholds[2] = 40;
        env.thresholds[3] = 60;
        env.pwPrfCount = 4;
        env.bands[0] = 1250;
        env.bands[1] = 2000;
        env.bands[2] = 3200;
        env.bands[3] = 4000;
        env.spacing = 8;
        env.scale = 5.0f;
        env.mode = 1;
        env.offsetsB[0] = 0;
        env.levelCount = 3;
        env.weights[0] = 255;
        env.weights[1] = 128;
        env.weights[2] = 64;
        env.active = false;

        // only takes and releases the monitor
        synchronized (this) {
        }
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(false);

        SettingsStore factory = SettingsStore.getInstance(null);
        // The bounds default to -30 and 30; centerValue defaults to width / 2, which is 128 here.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, factory, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, factory, this.getHighKey());
        this.centerValue = factory.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public Coordinates createCoordinates() {
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getDistance(i);
        }
        Codec.Params p = this.settings;
        Coordinates analyzer = new Coordinates();
        // 20.0 equals the exposure and 1.9050268785518105 the aperture angle set in the
        // constructor; the last constant is the double form of the 0.122173056f that the
        // ViewUtils-based profiles pass.
        analyzer.configure(p.width, p.height, 20.0, 1.9050268785518105, 0.12217304763960307, values);
        return analyzer;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.active = false;
        return state;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        return new FrameBuffer(this.settings.width, 32, 1);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int decodeByte(byte data) {
        // Masking with 0x70 before shifting drops sign extension, so the result is bits 4 to 6 in
        // 0..7: 0x5A gives 5 and (byte) 0xF3 gives 7.
        return (data & 0x70) >> 4;
    }
}
