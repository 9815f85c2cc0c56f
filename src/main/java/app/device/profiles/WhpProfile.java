/*
 * Fills a ModelSession's settings with fixed values under prefix "WHP" for any model name, and
 * computes its 256-entry table in code instead of reading it from Tables.
 */
package app.device.profiles;

public class WhpProfile extends ModelSession {
    
    public WhpProfile(String modelName) {
        super(modelName);
        
        setPrefix("WHP");
        this.settings.exposure = 100000.0f;
        this.settings.apertureAngle = Codec.angleFromRange(51.2f / 2);
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;
        
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        
        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 30;
        this.settings.thresholds[2] = 40;
        this.settings.thresholds[3] = 50;
        
        int[] gammaRaw = new int[256];
        for (int i = 0; i < 256; i++) {
            final double normalized = i / 255.0;
            // pow with exponent 1.0 returns the shifted value unchanged, so the table is linear: i
            // / 255 minus 0.05, clamped to 0..1, times 0xff00 (65280), then truncated. Entries 0
            // to 12 fall below zero and become 0, and i = 255 gives about 0.95 × 65280 ≈ 62016.
            final double gamma = Math.pow(normalized - 0.05, 1.0f) ;
            double corrected;
            if (gamma < 0) {
                corrected = 0;
            } else if (gamma > 1) {
                corrected = 1;
            } else {
                corrected = gamma;
            }

            gammaRaw[i] = (int) (0xff00 * corrected);
        }
        
        this.settings.table = gammaRaw;

        this.settings.scale = 50000000.0f;
        
        this.settings.divisors[0] = 3;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 5;
        this.settings.divisors[3] = 7;
        
        synchronized (this) {}
    }
}
