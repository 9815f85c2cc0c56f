/*
 * Configures a profile for any spec, with no prefix check, setting imaging parameters and a
 * 256-entry linear table offset by 0.05.
 */
package app.device.profiles;

public class WmpProfile extends ModelSession {
    public WmpProfile(String s) {
        super(s);
        this.setPrefix("WMP");
        this.settings.exposure = 16f;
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
        for(int v = 0; v < 0x100; ++v) {
            double x = (double)((float)v);
            double equ = x / 255.0;
            // pow with exponent 1.0 returns its base, so level is v / 255 - 0.05; for v up to 12
            // it is negative and clamps to 0.
            double level = Math.pow(equ + -0.05, 1.0f);
            if(level < 0.0) {
                level = 0.0;
            }

            if(level > 1.0) {
                level = 1.0;
            }

            // 65280 = 255 * 256; v = 255 gives level 0.95, about 62016.
            this.settings.table[v] = ((int)(level * 65280.0));
        }
        this.settings.scale = 2.222222E+06f;
        this.settings.divisors[0] = 1;
        this.settings.divisors[1] = 1;
        this.settings.divisors[2] = 1;
        this.settings.divisors[3] = 1;
        synchronized (this) {}
    }

}
