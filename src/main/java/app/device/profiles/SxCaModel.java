/*
 * Configures a profile for ids starting with "SX-7CA ", "SX-7LA " or "SX-7TA ", in a fixed order:
 * codec settings, lookup table, gain filter and the ranges block are filled first, then
 * applyDefaults, setDelay(60) and setFlag(true) run, and last the low, high and center limits are
 * read from SettingsStore with defaults derived from width. Any other id returns before all of
 * this, prefix included. createCoordinates hands the four getDistance values to ViewUtils together
 * with the settings size.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxCaModel extends ModelBase {
    public SxCaModel(String id) {
        super(id);
        // The trailing space is part of each match, and the check is case-sensitive.
        if (!id.startsWith("SX-7CA ") && !id.startsWith("SX-7LA ") && !id.startsWith("SX-7TA ")) {
            return;
        }

        this.setPrefix("WLP");

        Codec.Params p = this.settings;
        p.exposure = 100000.0f;
        p.apertureAngle = Codec.angleFromRange(38.4f);
        p.flag = true;

        Codec.Params p2 = this.settings;
        p2.width = 128;
        p2.height = 512;
        p2.curve[0] = 502;
        p2.curve[1] = 502;
        p2.curve[2] = 502;
        p2.curve[3] = 502;
        p2.thresholds[0] = 20;
        p2.thresholds[1] = 40;
        p2.thresholds[2] = 60;
        p2.thresholds[3] = 80;

        // Copies Tables.curves[1024..1279], each entry scaled by 256.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = 256 * Tables.curves[i + 1024];
        }
        this.settings.table = lut;

        Codec.Params p4 = this.settings;
        p4.scale = 40000000.0f;
        p4.divisors[0] = 2;
        p4.divisors[1] = 4;
        p4.divisors[2] = 6;
        p4.divisors[3] = 8;

        ProfileBase.FilterParams ch = this.gains;
        ch.mode = 0;
        ch.order = 2;
        ch.bands[0][0] = 6.0f;
        ch.bands[0][1] = 15.0f;
        ch.bands[1][0] = 9.0f;
        ch.bands[1][1] = 20.0f;
        ch.bands[2][0] = 12.0f;
        ch.bands[2][1] = 25.0f;
        ch.bands[3][0] = 15.0f;
        ch.bands[3][1] = 30.0f;

        ProfileBase.FilterParams ch2 = this.gains;
        ch2.rangesB[0][0] = 4.0f;
        ch2.rangesB[0][1] = 9.0f;
        ch2.rangesB[1][0] = 9.0f;
        ch2.rangesB[1][1] = 15.0f;
        ch2.rangesB[2][0] = 9.0f;
        ch2.rangesB[2][1] = 20.0f;
        ch2.rangesB[3][0] = 12.0f;
        ch2.rangesB[3][1] = 25.0f;
        ch2.attack = 7.5f;
        ch2.release = 10.0f;

        ProfileBase.Config env = this.ranges;
        env.stageCount = 4;
        env.levels[0] = 6.0f;
        env.levels[1] = 12.0f;
        env.levels[2] = 20.0f;
        env.levels[3] = 25.0f;
        env.attack = 10;
        env.blockSize = 16;
        // Half the height: 256 with height 512.
        env.span = this.settings.height / 2;
        env.depth = 4;
        env.frequencies[0] = 1250;
        env.frequencies[1] = 2000;
        env.frequencies[2] = 3200;
        env.frequencies[3] = 4000;
        // Roughly 20 / 3; scale further down is set to the same value.
        env.ratio = 6.6666665f;
        env.taps = 16;
        env.order = 5;
        env.offsets[0] = 0;
        env.offsets[1] = 7;
        env.offsets[2] = 12;
        env.offsets[3] = -7;
        env.offsets[4] = -12;
        env.enabled = true;
        env.passes = 4;
        env.thresholds[0] = 6;
        env.thresholds[1] = 12;
        env.thresholds[2] = 20;
        env.thresholds[3] = 25;
        env.pwPrfCount = 4;
        env.bands[0] = 1250;
        env.bands[1] = 2000;
        env.bands[2] = 3200;
        env.bands[3] = 4000;
        env.spacing = 8;
        env.scale = 6.6666665f;
        env.mode = 5;
        env.offsetsB[0] = 0;
        env.offsetsB[1] = 7;
        env.offsetsB[2] = 12;
        env.offsetsB[3] = -7;
        env.offsetsB[4] = -12;
        env.levelCount = 3;
        env.weights[0] = 255;
        env.weights[1] = 128;
        env.weights[2] = 64;
        env.active = true;

        // only takes and releases the monitor
        synchronized (this) {
        }
        // Runs only after every block above is set, and before the stored limits are read.
        super.applyDefaults();
        this.setDelay(60);
        this.setFlag(true);

        SettingsStore factory = SettingsStore.getInstance(null);
        // The bounds default to -30 and 30, each passed with width and 2; centerValue below
        // defaults to width / 2, which is 64 here.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, factory, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, factory, this.getHighKey());
        this.centerValue = factory.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public Coordinates createCoordinates() {
        // One distance per index 0..3, all passed on to ViewUtils.createCoordinates.
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = this.getDistance(i);
        }
        Codec.Params p = this.settings;
        return ViewUtils.createCoordinates(p.width, p.height, 0.3f, 0.122173056f, values);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.active = false;
        state.mode = 0;
        return state;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
