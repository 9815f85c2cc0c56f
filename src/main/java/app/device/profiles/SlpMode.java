/*
 * Configures the SLP profile for a 128 by 512 frame: the constructor fills settings, gains and
 * ranges with fixed values, then reads three limits from SettingsStore, and filter reshapes each
 * incoming line. The preference reads come last because their defaults are derived from
 * settings.width, which must already be 128 when they run.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SlpMode extends BaseMode {
    public SlpMode(String name) {
        super(name);

        setPrefix("SLP");

        settings.flag = true;

        settings.exposure = (100000.0f);
        settings.apertureAngle = (Codec.angleFromRange(38.4f));

        settings.width = (128);
        settings.height = (512);
        settings.curve[0] = (512);
        settings.curve[1] = (512);
        settings.curve[2] = (512);
        settings.curve[3] = (512);
        settings.thresholds[0] = (20);
        settings.thresholds[1] = (30);
        settings.thresholds[2] = (40);
        settings.thresholds[3] = (55);
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Uses row 5 of Tables.curves (entries 1280 to 1535), each scaled by 256, so an
            // entry of 100 becomes 25600.
            table[i] = (Tables.curves[256 * 5 + i] * 256);
        }
        settings.table = (table);
        settings.scale = (50000000);
        settings.divisors[0] = (3);
        settings.divisors[1] = (4);
        settings.divisors[2] = (5);
        settings.divisors[3] = (7);

        // With order 2, each of the four bands rows gets two rising values and rangesB fills only
        // its first column, repeating the 8, 15, 20, 25 steps that ranges.levels also uses.
        gains.order = (2);
        gains.bands[0][0] = 8f;
        gains.bands[0][1] = 15f;
        gains.bands[1][0] = 10f;
        gains.bands[1][1] = 20f;
        gains.bands[2][0] = 10f;
        gains.bands[2][1] = 25f;
        gains.bands[3][0] = 10f;
        gains.bands[3][1] = 30f;
        gains.rangesB[0][0] = 8f;
        gains.rangesB[1][0] = 15f;
        gains.rangesB[2][0] = 20f;
        gains.rangesB[3][0] = 25f;

        gains.attack = 7.5f;
        gains.release = 10f;

        ranges.stageCount = 4;
        ranges.levels[0] = 8f;
        ranges.levels[1] = 15f;
        ranges.levels[2] = 20f;
        ranges.levels[3] = 25f;
        ranges.frequencies[0] = 4000;
        ranges.frequencies[1] = 4000;
        ranges.frequencies[2] = 4000;
        ranges.frequencies[3] = 4000;
        ranges.ratio = (6.25f);

        final SettingsStore prefs = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -16, prefs, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 16,
                prefs, getHighKey());
        // With no stored value, the center defaults to 128 * 1 / 2 = 64.
        centerValue = (prefs.getInt(getCountKey(), settings.width * 1 / 2));

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
    }

    /**
     * Copies the second block of height bytes over the first, in place, and returns the same
     * array; with height 512, line[0] takes line[512] and line[511] takes line[1023]. The array
     * must hold at least 2 * height bytes or the loop throws ArrayIndexOutOfBoundsException, and
     * bytes past the first height are left as they were.
     */
    @Override
    public byte[] filter(final byte[] line) {
        final int height = settings.height;
        for (int i = 0; i < height; ++i) {
            line[i] = line[i + height];
        }
        return line;
    }
}
