/*
 * Configures the ULC profile for a 128 by 512 frame: the constructor fills settings, gains and
 * ranges with fixed values, calls super.applyDefaults, sets delay and flag, then reads limits from
 * SettingsStore. The factory overrides build the codec state, coordinates and session from those
 * same settings fields, so they depend on the constructor having run, and maxLevel gives per-index
 * caps.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UlcMode extends BaseProfile2 {

    public UlcMode(final String name) {
        super(name);

        setPrefix("ULC");

        settings.flag = true;

        settings.exposure = (100000.0f);
        // The range passed is 38.4 * 2 / 3 = 25.6, two thirds of the value SlpMode and WlpMode
        // pass.
        settings.apertureAngle = (Codec.angleFromRange(38.4f * 2.0f / 3.0f));

        settings.width = (128);
        settings.height = (512);
        settings.curve[0] = (512 - 10);
        settings.curve[1] = (512 - 10);
        settings.curve[2] = (512 - 10);
        settings.curve[3] = (512 - 10);
        settings.thresholds[0] = (20);
        settings.thresholds[1] = (40);
        settings.thresholds[2] = (60);
        settings.thresholds[3] = (100);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Copies row 4 of Tables.curves (entries 1024 to 1279), each scaled by 256, rather
            // than the row 5 that SlpMode uses.
            table[i] = Tables.curves[256 * 4 + i] * 256;
        }
        settings.table = (table);
        settings.scale = (40000000);
        settings.divisors[0] = (2);
        settings.divisors[1] = (4);
        settings.divisors[2] = (6);
        settings.divisors[3] = (10);

        gains.mode = (1);
        gains.order = (2);
        // Each band value is halved, so the four rows become 6/15, 9/20, 12/25 and 15/30.
        gains.bands[0][0] = 12f / 2f;
        gains.bands[0][1] = 30f / 2f;
        gains.bands[1][0] = 18f / 2f;
        gains.bands[1][1] = 40f / 2f;
        gains.bands[2][0] = 24f / 2f;
        gains.bands[2][1] = 50f / 2f;
        gains.bands[3][0] = 30f / 2f;
        gains.bands[3][1] = 60f / 2f;
        gains.rangesB[0][0] = 4f;
        gains.rangesB[0][1] = 9f;
        gains.rangesB[1][0] = 9f;
        gains.rangesB[1][1] = 15f;
        gains.rangesB[2][0] = 9f;
        gains.rangesB[2][1] = 20f;
        gains.rangesB[3][0] = 12f;
        gains.rangesB[3][1] = 25f;
        gains.count = (3);
        gains.offsets[0] = 0;
        gains.offsets[1] = +7;
        gains.offsets[2] = -7;
        gains.attack = 10f;
        gains.release = 14f;
        ranges.stageCount = (4);
        ranges.levels[0] = (12f / 2f);
        ranges.levels[1] = (24f / 2f);
        ranges.levels[2] = (40f / 2f);
        ranges.levels[3] = (50f / 2f);
        ranges.attack = (10);
        ranges.blockSize = (16);
        // Integer half of settings.height, 512 / 2 = 256; it reads height, so height must be
        // assigned before this line.
        ranges.span = (settings.height / 2);
        ranges.depth = (4);
        // These work out to 1250, 2000, 3200 and 4000, and ranges.bands below repeats the same
        // four values.
        ranges.frequencies[0] = (50 * 25);
        ranges.frequencies[1] = (80 * 25);
        ranges.frequencies[2] = (128 * 25);
        ranges.frequencies[3] = (160 * 25);
        ranges.ratio = (8f);
        ranges.taps = (8 * 2);
        ranges.order = (5);
        ranges.offsets[0] = (0);
        ranges.offsets[1] = (+7);
        ranges.offsets[2] = (+12);
        ranges.offsets[3] = (-7);
        ranges.offsets[4] = (-12);
        ranges.enabled = (true);
        ranges.passes = (4);
        ranges.thresholds[0] = (6);
        ranges.thresholds[1] = (12);
        ranges.thresholds[2] = (20);
        ranges.thresholds[3] = (25);
        ranges.pwPrfCount = (4);
        ranges.bands[0] = (50 * 25);
        ranges.bands[1] = (80 * 25);
        ranges.bands[2] = (128 * 25);
        ranges.bands[3] = (160 * 25);
        ranges.spacing = (8);
        ranges.scale = (8f);
        ranges.mode = (5);
        ranges.offsetsB[0] = (0);
        ranges.offsetsB[1] = (+7);
        ranges.offsetsB[2] = (+12);
        ranges.offsetsB[3] = (-7);
        ranges.offsetsB[4] = (-12);
        ranges.levelCount = (3);
        ranges.weights[0] = (0xff);
        ranges.weights[1] = (0x80);
        ranges.weights[2] = (0x40);
        ranges.active = (true);

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
        // Runs only after every field above is assigned, and before setDelay, setFlag and the
        // preference reads.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        final SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, prefs, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, prefs, getHighKey());
        // With no stored value, the center defaults to 128 * 1 / 2 = 64.
        centerValue = prefs.getInt(getCountKey(), settings.width * 1 / 2);
    }

    @Override
    public CodecState createCodecState() {
        final CodecState halftone = new CodecState();
        halftone.active = (false);
        halftone.mode = (2);
        return halftone;
    }

    @Override
    public Coordinates createCoordinates() {
        // The four distances are read at call time, and the last fixed argument, 0.122173056, is
        // the same value WapMode passes as the fifth argument to configure.
        final float[] levels = {
                getDistance(0), getDistance(1), getDistance(2), getDistance(3)
        };
        return ViewUtils.createCoordinates(
                settings.width, settings.height,
                0.2f, 0.122173056f, levels
        );
    }

    /**
     * Indices 0 and 1 get 0x20 + 0x2D = 77 when monochrome and 0x20 + 0x19 = 57 otherwise; every
     * other index gets 0x78 = 120 either way.
     */
    @Override
    public int maxLevel(int index, boolean monochrome) {
        if (index == 0 || index == 1) {
            return (monochrome ? (0x20 + 0x2D) : (0x20 + 0x19));
        }
        return (monochrome ? 0x78 : 0x78);
    }

    @Override
    public CameraSessionBase createSession() {
        // Casts the base session to DeviceInfo, which throws ClassCastException if the superclass
        // returns another kind of CameraSessionBase. It then sets sectorCount to the width, 128,
        // and extraSectorCount to 32.
        final DeviceInfo device = (DeviceInfo) super.createSession();
        device.sectorCount = (settings.width);
        device.extraSectorCount = (32);
        return device;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
