/*
 * Configures a WAP scanner profile whose parameter groups depend on a mode flag. The constructor
 * fills settings, gains and ranges only for matching names and then restarts through
 * applyDefaults. applyMode rewrites the same groups for the chosen mode, stores the flag in
 * standardMode, marks ranges active and restarts again. createCodecState, isStandardMode and
 * getSessionMode read standardMode, so their answers follow the last applyMode call, or the base
 * value when none was made. copy builds a new instance from spec and replays the current mode on
 * it.
 */
package app.device.profiles;

/**
 * Profile with two parameter sets chosen by applyMode. The constructor configures anything only
 * for names with the prefix it tests.
 */
public class WapScanner extends BaseProfile {
    @Override
    public void applyDefaults() {
        // Capacity and polling are applied after the base start on every restart, including the
        // restarts from applyMode and the constructor.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
    }

    @Override
    public CodecState createCodecState() {
        // standardMode selects a three-channel codec with frame length 1, enabled through
        // setEnabled with 48. Otherwise the codec has two channels and its other fields keep their
        // defaults.
        if (this.standardMode) {
            CodecState pr = new CodecState();
            pr.mode = 2;
            pr.channelCount = 3;
            pr.frameLength = 1;
            pr.setEnabled(true, 48);
            return pr;
        }
        CodecState pr2 = new CodecState();
        pr2.mode = 2;
        pr2.channelCount = 2;
        return pr2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void applyMode(boolean highMode) {
        // The flag is stored before either branch, so the restart at the end and later
        // createCodecState calls see the new mode.
        this.standardMode = highMode;
        // The two branches differ only in settings.thresholds, settings.divisors,
        // gains.bands[1][0] and ranges.frequencies; every other value is the same in both.
        if (!highMode) {
            this.settings.exposure = 0;
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 160;
            this.settings.thresholds[2] = 200;
            this.settings.thresholds[3] = 240;

            int[] outTable = new int[256];
            for (int i = 0; i<256; i++) { outTable[i] = 256*Tables.curves[4*256+i]; }
            this.settings.table = outTable;

            this.settings.scale = 4e7f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 16;
            this.settings.divisors[2] = 20;
            this.settings.divisors[3] = 24;

            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40;
            this.gains.bands[1][0] = 50;
            this.gains.bands[2][0] = 80;
            this.gains.bands[3][0] = 100;
            // Only index 0 of each bands and rangesB pair is written, here and in the constructor;
            // index 1 keeps whatever value it held before.
            this.gains.rangesB[0][0] = 40;
            this.gains.rangesB[1][0] = 60;
            this.gains.rangesB[2][0] = 80;
            this.gains.rangesB[3][0] = 100;
            // gains.count is 0 in both modes, while the constructor's set uses 1.
            this.gains.count = 0;
            this.gains.offsets[0] = 0;
            this.gains.attack = 2.2f;
            // release is 3.6 in both modes; the constructor's set uses 5.
            this.gains.release = 3.6f;

            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40;
            this.ranges.levels[1] = 60;
            this.ranges.levels[2] = 80;
            this.ranges.levels[3] = 100;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            // Multiplication runs before division: 512 * 2 = 1024, then 1024 / 5 = 204. Writing
            // height * (2 / 5) would give 0.
            this.ranges.span = this.settings.height * 2 / 5;
            this.ranges.alignment = 16;
            // maxDepth is 48 in both modes but 64 in the constructor's set.
            this.ranges.maxDepth = 48;
            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1000;
            this.ranges.frequencies[1] = 1250;
            this.ranges.frequencies[2] = 1600;
            this.ranges.frequencies[3] = 2000;

            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = true;

            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 2000;
            this.ranges.bands[1] = 2500;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        } else {
            this.settings.exposure = 0;
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            // High-mode thresholds step lower: 130, 160, 200 against the low mode's 160, 200, 240.
            // Divisors below drop in the same way.
            this.settings.thresholds[1] = 130;
            this.settings.thresholds[2] = 160;
            this.settings.thresholds[3] = 200;

            int[] outTable = new int[256];
            for (int i = 0; i<256; i++) { outTable[i] = 256*Tables.curves[4*256+i]; }
            this.settings.table = outTable;

            this.settings.scale = 4e7f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 13;
            this.settings.divisors[2] = 16;
            this.settings.divisors[3] = 20;

            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40;
            // 60 here, against 50 in the low mode.
            this.gains.bands[1][0] = 60;
            this.gains.bands[2][0] = 80;
            this.gains.bands[3][0] = 100;
            this.gains.rangesB[0][0] = 40;
            this.gains.rangesB[1][0] = 60;
            this.gains.rangesB[2][0] = 80;
            this.gains.rangesB[3][0] = 100;
            this.gains.count = 0;
            this.gains.offsets[0] = 0;
            this.gains.attack = 2.2f;
            this.gains.release = 3.6f;

            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40;
            this.ranges.levels[1] = 60;
            this.ranges.levels[2] = 80;
            this.ranges.levels[3] = 100;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            this.ranges.span = this.settings.height * 2 / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 48;
            this.ranges.depth = 4;
            // Range frequencies here equal ranges.bands (2000 to 4000), whereas the low mode uses
            // 1000 to 2000.
            this.ranges.frequencies[0] = 2000;
            this.ranges.frequencies[1] = 2500;
            this.ranges.frequencies[2] = 3200;
            this.ranges.frequencies[3] = 4000;

            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = true;

            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 2000;
            this.ranges.bands[1] = 2500;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        }
        // Set for both branches, before the restart below, so applyDefaults sees it.
        this.ranges.active = true;
        // The restart comes last, so it only sees the mode once every group above holds its new
        // values.
        applyDefaults();
    }

    public WapScanner(String name) {
        super(name);
        // The prefix test includes the trailing space. For names without it, every field stays at
        // the base state, setPrefix is not called and scanning never starts.
        if (name.startsWith("UX-8PA ")) {
            setPrefix("WAP");
            // These values differ from the low-mode set in applyMode (deltas[3] 25, modeCode 1,
            // highGain 5, history 64). A later applyMode(false) replaces them.
            this.settings.exposure = 0;
            this.settings.apertureAngle = 1.3962634f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 160;
            this.settings.thresholds[2] = 200;
            this.settings.thresholds[3] = 240;

            int[] outTable = new int[256];
            for (int i=0; i<256; i++) { outTable[i] = 256*Tables.curves[4*256+i]; }
            this.settings.table = outTable;

            this.settings.scale = 4e7f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 16;
            this.settings.divisors[2] = 20;
            this.settings.divisors[3] = 25;

            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40;
            // 60 here matches the high mode, while the low mode in applyMode uses 50.
            this.gains.bands[1][0] = 60;
            this.gains.bands[2][0] = 80;
            this.gains.bands[3][0] = 100;
            this.gains.rangesB[0][0] = 40;
            this.gains.rangesB[1][0] = 60;
            this.gains.rangesB[2][0] = 80;
            this.gains.rangesB[3][0] = 100;
            this.gains.count = 1;
            this.gains.offsets[0] = 0;
            this.gains.attack = 2.2f;
            this.gains.release = 5;

            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40;
            this.ranges.levels[1] = 60;
            this.ranges.levels[2] = 80;
            this.ranges.levels[3] = 100;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            this.ranges.span = this.settings.height * 2 / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1000;
            this.ranges.frequencies[1] = 1250;
            this.ranges.frequencies[2] = 1600;
            this.ranges.frequencies[3] = 2000;

            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = true;

            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 2000;
            this.ranges.bands[1] = 2500;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
            // The constructor sets active inside the name test, unlike applyMode, so names that
            // fail the test leave it at its base value.
            this.ranges.active = true;

            synchronized (this) {}
            // standardMode is not touched in this constructor, so createCodecState and
            // getSessionMode answer from its base value until applyMode runs.
            applyDefaults();
        }
    }

    /**
     * Assigns nothing itself and does not call applyDefaults, leaving every group in the base
     * state.
     */
    public WapScanner() {}

    @Override
    public boolean isStandardMode() { if (this.standardMode) { return true; } else { return false; } }

    @Override
    public boolean isActive() { return true; }

    @Override
    public int getSessionMode() {
        // Session mode is the inverse of standardMode: 0 when it is set, 1 otherwise.
        if (this.standardMode) {
            return 0;
        }
        return 1;
    }

    @Override
    public ProfileBase copy() {
        // The copy ends up with applyMode's values for the current mode, not the constructor's.
        // With a matching name it starts scanning twice.
        WapScanner other = new WapScanner(this.spec);
        other.applyMode(this.standardMode);
        return other;
    }
    
    @Override
    public ScanlineTransform createTransform() {
        // This profile provides no transform; callers receive null.
        return null;
    }
    
    @Override
    public Coordinates createCoordinates() {
        // This profile provides no coordinates either; callers receive null.
        return null;
    }    
}
