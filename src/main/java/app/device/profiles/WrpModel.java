/*
 * Configures one fixed profile with the prefix WRP for any model name, with no prefix test. The
 * constructor fills settings, gains and ranges with set values, applies base defaults, delay and
 * flag, then reads the stored limits and center from preferences. createSession takes the base
 * session and gives it a new CodecState and coordinates built from this profile's width, height
 * and distances.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WrpModel extends ProfileBase {

    @Override
    public CameraSessionBase createSession() {
        // The base session is cast to CodecPipeline, so a session of any other type throws
        // ClassCastException.
        CodecPipeline state = (CodecPipeline) super.createSession();
        // Replaces whatever codec state the base session held with a new default one.
        state.codecState = new CodecState();
        float[] fractions = new float[4];
        for (int i = 0; i < 4; i++) {
            fractions[i] = getDistance(i);
        }
        // The coordinates use the constructor's width 128 and height 512, plus the four distances
        // from getDistance(0) to getDistance(3).
        state.coordinates = ViewUtils.createCoordinates(this.settings.width, this.settings.height, 0.501f, 0.122173056f, fractions);
        return state;
    }

    @Override
    public CodecState createCodecState() {
        return new CodecState();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public WrpModel(String modelName) {
        // There is no name check, so every model name gets this configuration.
        super(modelName);
        setPrefix("WRP");
        this.settings.exposure = 100000.0f;
        // The aperture angle is computed by Codec.angleFromRange instead of being written as a
        // literal, as the UX-1C variants do.
        this.settings.apertureAngle = Codec.angleFromRange(64.128f);
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 502;
        this.settings.curve[1] = 502;
        this.settings.curve[2] = 502;
        this.settings.curve[3] = 502;
        this.settings.thresholds[0] = 40;
        this.settings.thresholds[1] = 60;
        this.settings.thresholds[2] = 80;
        this.settings.thresholds[3] = 100;
        this.settings.table = new int[256];
        // Fills 256 entries from Tables.curves[1024] through Tables.curves[1279], each multiplied
        // by 256.
        for (int i = 0; i < 256; i++) {
            this.settings.table[i] = Tables.curves[1024 + i] * 256;
        }
        this.settings.scale = 40000000.0f;
        this.settings.divisors[0] = 4;
        this.settings.divisors[1] = 6;
        this.settings.divisors[2] = 8;
        this.settings.divisors[3] = 10;
        this.gains.mode = 0;
        // Order 2 goes with two filled columns per band; rangesB tops out at 40, while bands reach
        // 70.
        this.gains.order = 2;
        this.gains.bands[0][0] = 10.0f;
        this.gains.bands[0][1] = 20.0f;
        this.gains.bands[1][0] = 10.0f;
        this.gains.bands[1][1] = 30.0f;
        this.gains.bands[2][0] = 15.0f;
        this.gains.bands[2][1] = 40.0f;
        this.gains.bands[3][0] = 15.0f;
        this.gains.bands[3][1] = 70.0f;
        this.gains.rangesB[0][0] = 10.0f;
        this.gains.rangesB[0][1] = 20.0f;
        this.gains.rangesB[1][0] = 10.0f;
        this.gains.rangesB[1][1] = 25.0f;
        this.gains.rangesB[2][0] = 15.0f;
        this.gains.rangesB[2][1] = 30.0f;
        this.gains.rangesB[3][0] = 15.0f;
        this.gains.rangesB[3][1] = 40.0f;
        this.gains.attack = 6.5f;
        this.gains.release = 8.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 10.0f;
        this.ranges.levels[1] = 20.0f;
        this.ranges.levels[2] = 30.0f;
        this.ranges.levels[3] = 50.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // 512 / 2 = 256, with no offset subtracted, unlike the UX-1C B variant's 244.
        this.ranges.span = this.settings.height / 2;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 6.6666665f;
        this.ranges.taps = 16;
        // Order 5 equals the five offsets 0, 7, 12, -7 and -12; for mode 5, offsetsB holds 0, 7,
        // 7, -7 and -7.
        this.ranges.order = 5;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = 7;
        this.ranges.offsets[2] = 12;
        this.ranges.offsets[3] = -7;
        this.ranges.offsets[4] = -12;
        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 10;
        this.ranges.thresholds[1] = 20;
        this.ranges.thresholds[2] = 30;
        this.ranges.thresholds[3] = 50;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 2000;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 6.6666665f;
        this.ranges.mode = 5;
        this.ranges.offsetsB[0] = 0;
        this.ranges.offsetsB[1] = 7;
        this.ranges.offsetsB[2] = 7;
        this.ranges.offsetsB[3] = -7;
        this.ranges.offsetsB[4] = -7;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = true;
        synchronized (this) {}
        super.applyDefaults();
        setDelay(40);
        // setFlag is passed false, although settings.flag was set to true above.
        setFlag(false);
        SettingsStore prefs = SettingsStore.getInstance(null);
        // The preference reads come last because they depend on settings.width, which is 128 here.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, getHighKey());
        // The center defaults to 128 / 2 = 64.
        this.centerValue = prefs.getInt(getCountKey(), this.settings.width / 2);
    }
}
