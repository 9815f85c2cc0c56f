/*
 * Configures the "WRP" profile. The constructor assigns the settings, gains and ranges values,
 * calls applyDefaults, sets delay 40 and flag false, and then reads the low and high limits and
 * the centre value from SettingsStore. createCodecState and createCoordinates return new objects
 * on each call. createCoordinates passes 0.3f to the ViewUtils helper and does not call configure
 * on the result.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for "WRP". It extends ProfileBase and leaves gains.kind, ranges.dim3 and ranges.dim4 at
 * their inherited values.
 */
public class WrpConfig extends ProfileBase {
    public WrpConfig(String version) {
        super(version);
        setPrefix("WRP");

        settings.exposure = 100000;
        settings.apertureAngle = Codec.angleFromRange(64.128f);
        settings.flag = true;

        settings.width = 128;
        settings.height = 512;

        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        settings.thresholds[0] = 40;
        settings.thresholds[1] = 60;
        settings.thresholds[2] = 80;
        settings.thresholds[3] = 100;

        // Entry i copies Tables.curves[1024 + i] scaled by 256, the same table PlcConfig builds.
        settings.table = new int[256];
        for (int i = 0; i < 256; i++) {
            settings.table[i] = 256 * (Tables.curves[1024+i]);
        }

        settings.scale = 40000000;

        settings.divisors[0] = 4;
        settings.divisors[1] = 6;
        settings.divisors[2] = 8;
        settings.divisors[3] = 10;

        // Among the mode fields only gains.order is set; gains.mode, gains.count and gains.offsets
        // keep their inherited values.
        gains.order = 2;

        gains.bands[0][0] = 10;
        gains.bands[0][1] = 20;
        gains.bands[1][0] = 10;
        gains.bands[1][1] = 30;
        gains.bands[2][0] = 15;
        gains.bands[2][1] = 40;
        gains.bands[3][0] = 15;
        gains.bands[3][1] = 70;

        // rangesB shares column 0 with bands but has lower second values in rows 1 to 3: 25, 30
        // and 40 against 30, 40 and 70.
        gains.rangesB[0][0] = 10;
        gains.rangesB[0][1] = 20;
        gains.rangesB[1][0] = 10;
        gains.rangesB[1][1] = 25;
        gains.rangesB[2][0] = 15;
        gains.rangesB[2][1] = 30;
        gains.rangesB[3][0] = 15;
        gains.rangesB[3][1] = 40;

        gains.attack = 6.5f;
        gains.release = 8;

        ranges.stageCount = 4;
        ranges.levels[0] = 10;
        ranges.levels[1] = 20;
        ranges.levels[2] = 30;
        ranges.levels[3] = 50;

        ranges.attack = 10;
        ranges.blockSize = 16;
        // 512 / 2 = 256; ranges.alignment and ranges.maxDepth are not set in this constructor.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 20.0f / 3.0f;
        ranges.taps = 16;
        // order 3 matches the three offsets, and mode 3 below matches the three offsetsB entries.
        ranges.order = 3;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = -7;
        ranges.enabled = true;
        ranges.passes = 4;
        ranges.thresholds[0] = 10;
        ranges.thresholds[1] = 20;
        ranges.thresholds[2] = 30;
        ranges.thresholds[3] = 50;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 20.0f / 3.0f;
        ranges.mode = 3;
        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = -7;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = true;

        synchronized (this) {
        }

        // applyDefaults runs only after every field above is assigned, and the preferences are
        // read after it.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);

        SettingsStore prefs = SettingsStore.getInstance(null);
        // The bounds default to -30 and 30, and the centre defaults to 128 / 2 = 64.
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, prefs, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, prefs, getHighKey());
        centerValue = prefs.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public CodecState createCodecState() {
        // A default CodecState with nothing overridden, unlike the mode 2 used by PlcConfig and
        // WepConfig.
        return new CodecState();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i ++) {
            angles[i] = getDistance(i);
        }
        // Each call builds a new Coordinates from the current getDistance values.
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, angles);
    }
}
