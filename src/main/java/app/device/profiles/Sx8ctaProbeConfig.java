/*
 * A probe with two parameter sets chosen by the standardMode flag. The constructor fills the
 * normal set and calls the applyDefaults override. applyMode(alternate) stores the flag, rewrites
 * the fields for the chosen set and runs applyDefaults again. createCoordinates, createCodecState
 * and getSessionMode read the flag each time they run, so objects built before a mode change keep
 * the old configuration. copy rebuilds an instance from the name and reapplies the current mode.
 */
package app.device.profiles;

/**
 * Holds two parameter sets switched by applyMode. The constructor loads the normal set, and
 * applyMode(false) writes the same values again, so both copies must change together.
 */
public class Sx8ctaProbeConfig extends ExtendedProfile {

    public Sx8ctaProbeConfig(String m) {
        super(m);
        // Three model prefixes, each with a trailing space, share this setup. Any other name keeps
        // the base values and skips applyDefaults.
        if ((m.startsWith("SX-8CTA ")) || (m.startsWith("KX-1CTA ")) ||
                (m.startsWith("UX-1CA "))) {
            setPrefix("WAP");

            // ==================================== Channel Config ====================/
            settings.exposure = 45;
            settings.apertureAngle = 0.8709193f;
            settings.flag = false;
            settings.width = 160;
            settings.height = 512;
            settings.curve[0] = 512 ;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.thresholds[0] = 90;
            settings.thresholds[1] = 160;
            settings.thresholds[2] = 220;
            settings.thresholds[3] = 305;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                newPalette[i] = Tables.curves[ 256 * 4 + i] * 256;
            }
            settings.table = newPalette;
            settings.scale = 40000000.0f;
            settings.divisors[0] = 9;
            settings.divisors[1] = 16;
            settings.divisors[2] = 22;
            settings.divisors[3] = 31;

            gains.mode = 1;
            gains.order = 1;
            gains.bands[0][0] = 40;
            gains.bands[1][0] = 60;
            gains.bands[2][0] = 80;
            gains.bands[3][0] = 100;
            gains.rangesB[0][0] = 40;
            gains.rangesB[1][0] = 60;
            gains.rangesB[2][0] = 80;
            gains.rangesB[3][0] = 100;
            gains.count = 3;
            gains.offsets[0] = 0;
            gains.offsets[1] = -7;
            gains.offsets[2] = 7;
            gains.attack = 3.2f;
            gains.release = 5.0f;

            // ==================================== Envelope Config ====================/
            ranges.stageCount = 4;
            ranges.levels[0] = 40;
            ranges.levels[1] = 60;
            ranges.levels[2] = 80;
            ranges.levels[3] = 100;
            ranges.attack = 20;
            ranges.blockSize = 16;
            // 512 * 2 / 5 with integers gives 204; height is assigned first.
            ranges.span = settings.height * 2 / 5;
            ranges.alignment = 16;
            ranges.maxDepth = 64;
            ranges.depth = 4;
            ranges.frequencies[0] = 1250;
            ranges.frequencies[1] = 1600;
            ranges.frequencies[2] = 2000;
            ranges.frequencies[3] = 2500;
            ranges.ratio = 2.5f;
            ranges.taps = 16;
            ranges.order = 1;
            ranges.offsets[0] = 0;
            ranges.enabled = false;
            ranges.passes = 4;
            ranges.thresholds[0] = 40;
            ranges.thresholds[1] = 60;
            ranges.thresholds[2] = 80;
            ranges.thresholds[3] = 100;
            ranges.pwPrfCount = 4;
            ranges.bands[0] = 1250;
            ranges.bands[1] = 1600;
            ranges.bands[2] = 2000;
            ranges.bands[3] = 2500;
            ranges.spacing = 8;
            ranges.scale = 2.5f;
            ranges.mode = 1;
            ranges.offsetsB[0] = 0;
            ranges.levelCount = 3;
            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;
            ranges.active = false;

            synchronized (this) {
            }

            // This calls the override below, so super.applyDefaults runs first, then delay 40 and
            // flag false.
            applyDefaults();
        }
    }

    /**
     * Called from the constructor and from every applyMode, so delay and flag are put back after
     * each change of parameters.
     */
    @Override
    public void applyDefaults() {
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Returns no transform in either mode; callers have to accept null.
     */
    @Override
    public ScanlineTransform createTransform() {
        return null;
    }

    @Override
    public Coordinates createCoordinates() {

        // When the alternate set is active (standardMode true), no Coordinates are built and the
        // caller gets null.
        if (standardMode) {
            return null;
        }
        float[] angleArr = new float[4];
        for (int i = 0; i < 4; i++) {
            angleArr[i] = getDistance(i);
        }

        Coordinates ana = new Coordinates();
        // The 45 and the angle are the normal-set values, matching settings.exposure and
        // settings.apertureAngle of that set; that is why this only runs when standardMode is
        // false.
        ana.configure(settings.width, settings.height, (double) 45,
                0.8709192967451703, 0.12217304763960307, angleArr);

        return ana;
    }


    @Override
    public CodecState createCodecState() {
        // The alternate set uses three channels, frame length 1 and setEnabled(true, 48); the
        // normal set below uses two channels and sets nothing more.
        if (standardMode) {
            CodecState bp = new CodecState();
            bp.mode = 2;
            bp.channelCount = 3;
            bp.frameLength = 1;
            bp.setEnabled(true, 48);
            return bp;
        }
        CodecState bp = new CodecState();
        bp.mode = 2;
        bp.channelCount = 2;
        return bp;
    }

    @Override
    public boolean isStandardMode() {
        return standardMode ? true : false;
    }

    @Override
    public void applyMode(boolean alternate) {
        // Stored first, so createCoordinates, createCodecState and getSessionMode follow the new
        // mode once this returns.
        this.standardMode = alternate;

        if (!alternate) {
            // ==================================== Channel Config
            settings.exposure = 45;
            settings.apertureAngle = 0.8709193f;
            settings.flag = false;
            settings.width = 160;
            settings.height = 512;
            settings.curve[0] = 512;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.thresholds[0] = 90;
            settings.thresholds[1] = 160;
            settings.thresholds[2] = 220;
            settings.thresholds[3] = 305;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                newPalette[i] = Tables.curves[256 * 4 + i] * 256;
            }
            settings.table = newPalette;
            settings.scale = 40000000.0f;
            settings.divisors[0] = 9;
            settings.divisors[1] = 16;
            settings.divisors[2] = 22;
            settings.divisors[3] = 31;

            gains.mode = 1;
            gains.order = 1;
            gains.bands[0][0] = 40;
            gains.bands[1][0] = 60;
            gains.bands[2][0] = 80;
            gains.bands[3][0] = 100;
            gains.rangesB[0][0] = 40;
            gains.rangesB[1][0] = 60;
            gains.rangesB[2][0] = 80;
            gains.rangesB[3][0] = 100;
            gains.count = 3;
            gains.offsets[0] = 0;
            gains.offsets[1] = -7;
            gains.offsets[2] = 7;
            gains.attack = 3.2f;
            gains.release = 5.0f;

            // ================================== Envelope Config
            ranges.stageCount = 4;
            ranges.levels[0] = 40;
            ranges.levels[1] = 60;
            ranges.levels[2] = 80;
            ranges.levels[3] = 100;
            ranges.attack = 20;
            ranges.blockSize = 16;
            ranges.span = settings.height * 2 / 5;
            ranges.alignment = 16;
            ranges.maxDepth = 64;
            ranges.depth = 4;
            ranges.frequencies[0] = 1250;
            ranges.frequencies[1] = 1600;
            ranges.frequencies[2] = 2000;
            ranges.frequencies[3] = 2500;
            ranges.ratio = 2.5f;
            ranges.taps = 16;
            ranges.order = 1;
            ranges.offsets[0] = 0;
            ranges.enabled = false;
            ranges.passes = 4;
            ranges.thresholds[0] = 40;
            ranges.thresholds[1] = 60;
            ranges.thresholds[2] = 80;
            ranges.thresholds[3] = 100;
            ranges.pwPrfCount = 4;
            ranges.bands[0] = 1250;
            ranges.bands[1] = 1600;
            ranges.bands[2] = 2000;
            ranges.bands[3] = 2500;
            ranges.spacing = 8;
            ranges.scale = 2.5f;
            ranges.mode = 1;
            ranges.offsetsB[0] = 0;
            ranges.levelCount = 3;
            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;
            ranges.active = false;

        } else {

            // Alternate set: each field the normal branch writes is written here too, so switching
            // modes in either direction leaves no value from the other set. Width drops from 160
            // to 128 and the frequencies move up.
            settings.exposure = 0f;
            settings.apertureAngle = 1.1868238f;
            settings.flag = false;
            settings.width = 128;
            settings.height = 512;
            settings.curve[0] = 512 ;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.thresholds[0] = 90;
            settings.thresholds[1] = 120;
            settings.thresholds[2] = 140;
            settings.thresholds[3] = 160;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                newPalette[i] = Tables.curves[ 256 * 4 + i] * 256;
            }
            settings.table = newPalette;
            settings.scale = 40000000.0f;
            settings.divisors[0] = 9;
            settings.divisors[1] = 12;
            settings.divisors[2] = 14;
            settings.divisors[3] = 16;

            gains.mode = 1;
            gains.order = 1;
            gains.bands[0][0] = 50;
            gains.bands[1][0] = 50;
            gains.bands[2][0] = 80;
            gains.bands[3][0] = 80;
            gains.rangesB[0][0] = 50;
            gains.rangesB[1][0] = 50;
            gains.rangesB[2][0] = 80;
            gains.rangesB[3][0] = 80;
            gains.count = 3;
            gains.offsets[0] = 0;
            gains.offsets[1] = -7;
            gains.offsets[2] = 7;
            gains.attack = 2.5f;
            gains.release = 5.0f;

            ranges.stageCount = 4;
            ranges.levels[0] = 50;
            ranges.levels[1] = 50;
            ranges.levels[2] = 80;
            ranges.levels[3] = 80;
            ranges.attack = 20;
            ranges.blockSize = 16;
            // Height is still 512 in this set, so span stays at 204.
            ranges.span = settings.height * 2 / 5;
            ranges.alignment = 16;
            ranges.maxDepth = 64;
            ranges.depth = 4;
            ranges.frequencies[0] = 2500;
            ranges.frequencies[1] = 3200;
            ranges.frequencies[2] = 4000;
            ranges.frequencies[3] = 5000;
            ranges.ratio = 2.5f;
            ranges.taps = 16;
            ranges.order = 1;
            ranges.offsets[0] = 0;
            ranges.enabled = false;
            ranges.passes = 4;
            ranges.thresholds[0] = 50;
            ranges.thresholds[1] = 50;
            ranges.thresholds[2] = 80;
            ranges.thresholds[3] = 80;
            ranges.pwPrfCount = 4;
            ranges.bands[0] = 2000;
            ranges.bands[1] = 2500;
            ranges.bands[2] = 3200;
            ranges.bands[3] = 4000;
            ranges.spacing = 8;
            ranges.scale = 2.5f;
            ranges.mode = 1;
            ranges.offsetsB[0] = 0;
            ranges.levelCount = 3;
            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;
            ranges.active = false;
        }
        // Runs after either branch, so delay 40 and flag false are set again on every mode switch.
        this.applyDefaults();
    }

    /**
     * Sets no parameters and does not call applyDefaults.
     */
    public Sx8ctaProbeConfig() {
    }

    @Override
    public ProfileBase copy() {
        // Builds a new instance from modelName, then applyMode rewrites every parameter it
        // covers for the current mode. Those fields come from its fixed values, not from this
        // instance.
        Sx8ctaProbeConfig dev2 =  new Sx8ctaProbeConfig(spec);
        dev2.applyMode(standardMode);
        return dev2;
    }

    @Override
    public int getSessionMode() {
        // Returns 0 when standardMode is true and 1 when it is false. ExpProbeConfig and
        // Sa1cProbeConfig always return 2.
        if (standardMode)
            return 0;
        return 1;
    }
}
