package app.device.profiles;

/**
 * There is no prefix check, so every name gets code "WMP".
 */
public class WmpProfile extends ModelSession {
    public WmpProfile(String s) {
        super(s);
        this.setCode("WMP");
        this.params.offset = 16f;
        this.params.fovRad = 1.3962634f;
        this.params.flip = false;
        this.params.sampleCount = 128;
        this.params.fftSize = 512;
        this.params.gains[0] = 280;
        this.params.gains[1] = 392;
        this.params.gains[2] = 450;
        this.params.gains[3] = 512;
        this.params.thresholds[0] = 100;
        this.params.thresholds[1] = 140;
        this.params.thresholds[2] = 160;
        this.params.thresholds[3] = 180;
        this.params.table = new int[256];
        // The table is a linear ramp v / 255 - 0.05, clamped at 0 and scaled by 65280. For
        // example, v = 0 gives 0 and v = 255 gives 0.95 * 65280 = 62016, so the upper clamp never
        // applies.
        for(int v = 0; v < 0x100; ++v) {
            double x = (double)((float)v);
            double equ = x / 255.0;
            double level = Math.pow(equ + -0.05, 1.0f);
            if(level < 0.0) {
                level = 0.0;
            }

            if(level > 1.0) {
                level = 1.0;
            }

            this.params.table[v] = ((int)(level * 65280.0));
        }
        this.params.maxValue = 2.222222E+06f;
        this.params.steps[0] = 1;
        this.params.steps[1] = 1;
        this.params.steps[2] = 1;
        this.params.steps[3] = 1;
        synchronized (this) {}
    }

}
