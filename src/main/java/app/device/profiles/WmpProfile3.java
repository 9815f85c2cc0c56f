/*
 * Sets up a profile on top of BaseProfile whose settings match WmpLowProfile except for the lookup
 * table, which is built inline here; no factory method is overridden, so sessions come from
 * BaseProfile.
 */
package app.device.profiles;

public class WmpProfile3 extends BaseProfile {
    public WmpProfile3(String name) {
        super(name);
        setPrefix("WMP");
        this.settings.exposure = 16.0f;
        this.settings.apertureAngle = 1.3962634f;
        this.settings.flag = false;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 280;
        this.settings.curve[1] = 392;
        this.settings.curve[2] = 450;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 100;
        this.settings.thresholds[1] = 140;
        this.settings.thresholds[2] = 160;
        this.settings.thresholds[3] = 180;
        this.settings.table = new int[256];
        // Linear curve with a small offset, clamped to [0, 1]
        for (int i = 0; i < 256; i++) {
            double value = i;
            // Exponent 1 leaves the value unchanged, so entries 0 to 12 (below 0.05) clamp to 0
            // and entry 255 gives 0.95 × 65280 = 62016; the upper clamp is never reached.
            double pow = Math.pow(value / 255.0d - 0.05d, 1.0f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            this.settings.table[i] = (int) (pow * 65280.0d);
        }
        this.settings.scale = 2222222.0f;
        this.settings.divisors[0] = 1;
        this.settings.divisors[1] = 1;
        this.settings.divisors[2] = 1;
        this.settings.divisors[3] = 1;
        synchronized (this) {
        }
    }
}
