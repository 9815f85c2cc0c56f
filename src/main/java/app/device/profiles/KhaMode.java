/*
 * Configures a profile under the prefix KHA entirely in its constructor. It fills the inherited
 * settings and gains fields with fixed values for a 160 by 512 frame. Nothing here touches ranges
 * or stored preferences, so those keep whatever SessionFactory gives them.
 */
package app.device.profiles;

public class KhaMode extends SessionFactory {

    public KhaMode(final String name) {
        super(name);

        setPrefix("KHA");

        settings.flag = true;

        settings.exposure = (100000.0f);
        settings.apertureAngle = (Codec.angleFromRange(21.12f));

        settings.width = (160);
        settings.height = (512);
        settings.curve[0] = (512);
        settings.curve[1] = (512);
        settings.curve[2] = (512);
        settings.curve[3] = (512);
        settings.thresholds[0] = (20);
        settings.thresholds[1] = (30);
        settings.thresholds[2] = (40);
        settings.thresholds[3] = (50);
        // Each entry copies one of 256 consecutive values from Tables.curves, starting at index
        // 1280, so Tables.curves must hold at least 1536 entries.
        final int[] table = new int[256];
        for (int i = 0; i < 256; ++i) {
            // Uses the same row 5 of Tables.curves as SLP, scaled by 256.
            table[i] = Tables.curves[256 * 5 + i] * 256;
        }
        settings.table = (table);
        settings.scale = (50000000);
        settings.divisors[0] = (3);
        settings.divisors[1] = (4);
        settings.divisors[2] = (5);
        settings.divisors[3] = (7);

        // With order 3, every one of the four bands rows gets three values (6, 12, 20), while each
        // rangesB row gets two (10, 20), and all four rows are identical.
        gains.order = (3);
        gains.bands[0][0] = 6f;
        gains.bands[0][1] = 12f;
        gains.bands[0][2] = 20f;
        gains.bands[1][0] = 6f;
        gains.bands[1][1] = 12f;
        gains.bands[1][2] = 20f;
        gains.bands[2][0] = 6f;
        gains.bands[2][1] = 12f;
        gains.bands[2][2] = 20f;
        gains.bands[3][0] = 6f;
        gains.bands[3][1] = 12f;
        gains.bands[3][2] = 20f;
        gains.rangesB[0][0] = 10f;
        gains.rangesB[0][1] = 20f;
        gains.rangesB[1][0] = 10f;
        gains.rangesB[1][1] = 20f;
        gains.rangesB[2][0] = 10f;
        gains.rangesB[2][1] = 20f;
        gains.rangesB[3][0] = 10f;
        gains.rangesB[3][1] = 20f;
        gains.attack = 10f;
        gains.release = 12f;

        // Only enters and leaves this object's monitor.
        synchronized (this) {}
    }
}
