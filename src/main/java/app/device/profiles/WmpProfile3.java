package app.device.profiles;

/**
 * Fixed settings for model code "WMP". Session creation is inherited from BaseProfile.
 */
public class WmpProfile3 extends BaseProfile {
    public WmpProfile3(String name) {
        super(name);
        setModelCode("WMP");
        this.params.maxValue = 16.0f;
        this.params.scale = 1.3962634f;
        this.params.enabled = false;
        this.params.bufferSize = 128;
        this.params.frameSize = 512;
        this.params.lowTable[0] = 280;
        this.params.lowTable[1] = 392;
        this.params.lowTable[2] = 450;
        this.params.lowTable[3] = 512;
        this.params.highTable[0] = 100;
        this.params.highTable[1] = 140;
        this.params.highTable[2] = 160;
        this.params.highTable[3] = 180;
        this.params.levelTable = new int[256];
        // Linear curve with a small offset, clamped to [0, 1]
        for (int i = 0; i < 256; i++) {
            double value = i;
            // Exponent 1.0 keeps the curve a straight line. i = 0 to 12 give a negative value that
            // is clamped to 0, and i = 255 gives 0.95 * 65280 = 62016.
            double pow = Math.pow(value / 255.0d - 0.05d, 1.0f);
            if (pow < 0.0d) {
                pow = 0.0d;
            }
            if (pow > 1.0d) {
                pow = 1.0d;
            }
            this.params.levelTable[i] = (int) (pow * 65280.0d);
        }
        this.params.threshold = 2222222.0f;
        // Every step entry is 1.
        this.params.stepTable[0] = 1;
        this.params.stepTable[1] = 1;
        this.params.stepTable[2] = 1;
        this.params.stepTable[3] = 1;
        synchronized (this) {
        }
    }
}
