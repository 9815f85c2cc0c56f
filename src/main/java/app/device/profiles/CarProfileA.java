/*
 * Holds one model's imaging, gain and range parameters on top of ExtendedProfile, and builds codec
 * state, coordinates and a session mode from them. For a matching name the constructor writes the
 * same set that applyMode(false) writes and then calls applyDefaults. applyMode writes either set,
 * records the flag in standardMode and reapplies defaults. createCodecState, createCoordinates and
 * getSessionMode read standardMode, so their output follows the latest applyMode call; copy
 * rebuilds from spec and replays that call. The constructor never assigns standardMode itself.
 */
package app.device.profiles;

/**
 * Model settings for names starting with "UX-5CA ", with a simple mode that swaps the whole
 * parameter set. applyMode rewrites every field the constructor sets, so the two paths must be
 * kept in step.
 */
public class CarProfileA extends ExtendedProfile {

    /**
     * Runs only the ExtendedProfile no-arg constructor, so this class adds no prefix, no parameter
     * set and no applyDefaults call.
     */
    public CarProfileA()
    {
    }

    /**
     * name must not be null, because startsWith is called on it right after super(name).
     */
    public CarProfileA(String name)
    {
        super(name);

        // Other model names keep the inherited defaults
        if(!name.startsWith("UX-5CA "))
        {
            // Returning here also skips the applyDefaults() call at the end of this constructor.
            return;
        }

        // Only names that pass the check get this prefix.
        setPrefix("WAP");

        // From here to the last ranges write, the values equal those in applyMode's false branch.
        // A new matching profile therefore starts with the non-standard set, even though
        // standardMode is not assigned here.
        settings.exposure = 45.0f;
        settings.apertureAngle = 0.85346603f;
        settings.flag = false;
        settings.width = 128;
        settings.height = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.curve[0] = 512;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;
        settings.thresholds[0] = 90;
        // Entry i is Tables.curves[1024 + i] * 256, so Tables.curves must hold at least 1280
        // values. A fresh array is assigned rather than filled in place, so code still holding the
        // previous settings.table keeps its old contents.
        int[] newLookup = new int[256];
        for (int i = 0; i < 256; ++i) {
            newLookup[i] = Tables.curves[1024+i] * 256;
        }
        settings.table = newLookup;
        settings.scale = 40000000.0f;
        settings.divisors[2] = 22;
        settings.divisors[3] = 31;
        settings.divisors[0] = 9;
        settings.divisors[1] = 16;
        // Only column 0 of each gains.bands and gains.rangesB row is written, and any further
        // columns keep their earlier values.
        gains.mode = 1;
        gains.order = 1;
        gains.bands[0][0] = 30.000000f;
        gains.bands[1][0] = 50.000000f;
        gains.bands[2][0] = 70.000000f;
        gains.bands[3][0] = 100.000000f;
        gains.rangesB[0][0] = 40.000000f;
        gains.rangesB[1][0] = 60.000000f;
        gains.rangesB[2][0] = 80.000000f;
        gains.rangesB[3][0] = 100.000000f;
        gains.count = 0;
        gains.offsets[0] = 0;
        gains.attack = 3.200000f;
        gains.release = 5.000000f;
        ranges.stageCount = 4;
        ranges.levels[1] = 50.000000f;
        ranges.levels[2] = 70.000000f;
        ranges.levels[3] = 100.000000f;
        ranges.levels[0] = 30.000000f;
        ranges.attack = 20;
        ranges.blockSize = 16;
        // Depends on height being written first: 512 * 2 / 5 = 1024 / 5, which integer division
        // truncates to 204.
        ranges.span = settings.height * 2 / 5;
        ranges.alignment = 16;
        ranges.maxDepth = 64;
        ranges.depth = 4;
        ranges.frequencies[3] = 3200;
        ranges.frequencies[2] = 2500;
        ranges.frequencies[1] = 1600;
        ranges.frequencies[0] = 1250;
        ranges.ratio = 2.5f;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
        ranges.enabled = false;
        ranges.passes = 4;
        ranges.thresholds[3] = 100;
        ranges.thresholds[1] = 50;
        ranges.thresholds[0] = 30;
        ranges.thresholds[2] = 80;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[3] = 2500;
        ranges.bands[2] = 2000;
        ranges.bands[1] = 1600;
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

        // Runs after every field write, so the delay and flag set by this class's applyDefaults
        // land last.
        applyDefaults();
    }

    /**
     * false writes the same values as the constructor, and true writes an alternate set. For
     * example, true changes settings.thresholds from 90, 160, 220, 305 to 90, 120, 140, 160, and
     * ranges.frequencies from 1250–3200 to 2500–5000. No name check is made, so every field is
     * filled even on a profile whose constructor returned early.
     */
    @Override
    public void applyMode(boolean mode) {

        // Stored before the fields are rewritten, so applyDefaults() and the getters below see the new
        // mode.
        standardMode = mode;

        if(!mode) {
            settings.exposure = 45.0f;
            settings.apertureAngle = 0.85346603f;
            settings.flag = false;
            settings.width = 128;
            settings.height = 512;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.curve[0] = 512;
            settings.thresholds[1] = 160;
            settings.thresholds[2] = 220;
            settings.thresholds[3] = 305;
            settings.thresholds[0] = 90;
            int[] newLookup = new int[256];
            for (int i = 0; i < 256; ++i) {
                newLookup[i] = Tables.curves[1024+i] * 256;
            }
            settings.table = newLookup;
            settings.scale = 40000000.0f;
            settings.divisors[2] = 22;
            settings.divisors[3] = 31;
            settings.divisors[0] = 9;
            settings.divisors[1] = 16;
            gains.mode = 1;
            gains.order = 1;
            gains.bands[0][0] = 30.000000f;
            gains.bands[1][0] = 50.000000f;
            gains.bands[2][0] = 70.000000f;
            gains.bands[3][0] = 100.000000f;
            gains.rangesB[0][0] = 40.000000f;
            gains.rangesB[1][0] = 60.000000f;
            gains.rangesB[2][0] = 80.000000f;
            gains.rangesB[3][0] = 100.000000f;
            gains.count = 0;
            gains.offsets[0] = 0;
            gains.attack = 3.200000f;
            gains.release = 5.000000f;
            ranges.stageCount = 4;
            ranges.levels[1] = 50.000000f;
            ranges.levels[2] = 70.000000f;
            ranges.levels[3] = 100.000000f;
            ranges.levels[0] = 30.000000f;
            ranges.attack = 20;
            ranges.blockSize = 16;
            ranges.span = settings.height * 2 / 5;
            ranges.alignment = 16;
            ranges.maxDepth = 64;
            ranges.depth = 4;
            ranges.frequencies[3] = 3200;
            ranges.frequencies[2] = 2500;
            ranges.frequencies[1] = 1600;
            ranges.frequencies[0] = 1250;
            ranges.ratio = 2.5f;
            ranges.taps = 16;
            ranges.order = 1;
            ranges.offsets[0] = 0;
            ranges.enabled = false;
            ranges.passes = 4;
            ranges.thresholds[3] = 100;
            ranges.thresholds[1] = 50;
            ranges.thresholds[0] = 30;
            ranges.thresholds[2] = 80;
            ranges.pwPrfCount = 4;
            ranges.bands[0] = 1250;
            ranges.bands[3] = 2500;
            ranges.bands[2] = 2000;
            ranges.bands[1] = 1600;
            ranges.spacing = 8;
            ranges.scale = 2.5f;
            ranges.mode = 1;
            ranges.offsetsB[0] = 0;
            ranges.levelCount = 3;
            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;
        }
        else
        {
            // Standard set: exposure 0, smaller divisors (9, 12, 14, 16), and gain rows 0–1 and
            // 2–3 paired at 50 and 80.
            settings.exposure = 0.0f;
            settings.apertureAngle = 0.83775806f;
            settings.flag = false;
            settings.width = 128;
            settings.height = 512;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.curve[0] = 512;
            settings.thresholds[1] = 120;
            settings.thresholds[2] = 140;
            settings.thresholds[3] = 160;
            settings.thresholds[0] = 90;
            int[] newLookup = new int[256];
            for (int i = 0; i < 256; ++i) {
                newLookup[i] = Tables.curves[1024+i] * 256;
            }
            settings.table = newLookup;
            settings.scale = 40000000.0f;
            settings.divisors[2] = 14;
            settings.divisors[3] = 16;
            settings.divisors[0] = 9;
            settings.divisors[1] = 12;
            gains.mode = 1;
            gains.order = 1;
            gains.bands[0][0] = 50.000000f;
            gains.bands[1][0] = 50.000000f;
            gains.bands[2][0] = 80.000000f;
            gains.bands[3][0] = 80.000000f;
            gains.rangesB[0][0] = 50.000000f;
            gains.rangesB[1][0] = 50.000000f;
            gains.rangesB[2][0] = 80.000000f;
            gains.rangesB[3][0] = 80.000000f;
            gains.count = 0;
            gains.offsets[0] = 0;
            gains.attack = 2.500000f;
            gains.release = 5.000000f;
            ranges.stageCount = 4;
            ranges.levels[1] = 50.000000f;
            ranges.levels[2] = 80.000000f;
            ranges.levels[3] = 80.000000f;
            ranges.levels[0] = 50.000000f;
            ranges.attack = 20;
            ranges.blockSize = 16;
            // Also 204, since height is 512 in both branches.
            ranges.span = settings.height * 2 / 5;
            ranges.alignment = 16;
            ranges.maxDepth = 64;
            ranges.depth = 4;
            ranges.frequencies[3] = 5000;
            ranges.frequencies[2] = 4000;
            ranges.frequencies[1] = 3200;
            ranges.frequencies[0] = 2500;
            ranges.ratio = 2.5f;
            ranges.taps = 16;
            ranges.order = 1;
            ranges.offsets[0] = 0;
            ranges.enabled = false;
            ranges.passes = 4;
            ranges.thresholds[3] = 80;
            ranges.thresholds[1] = 50;
            ranges.thresholds[0] = 50;
            ranges.thresholds[2] = 80;
            ranges.pwPrfCount = 4;
            ranges.bands[0] = 2000;
            ranges.bands[3] = 4000;
            ranges.bands[2] = 3200;
            ranges.bands[1] = 2500;
            ranges.spacing = 8;
            ranges.scale = 2.5f;
            ranges.mode = 1;
            ranges.offsetsB[0] = 0;
            ranges.levelCount = 3;
            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;
        }

        // Written after the branch, so both modes end with ranges inactive.
        ranges.active = false;

        // Reruns on every mode change, so delay 40 and flag false are set again after the rewrite.
        applyDefaults();
    }

    /**
     * super.applyDefaults runs first, so setDelay(40) and setFlag(false) override whatever it sets
     * for those two values.
     */
    @Override
    public void applyDefaults() {

        super.applyDefaults();

        setDelay(40);
        setFlag(false);
    }

    /**
     * No transform is built for this model, and callers receive null in both modes.
     */
    @Override
    public ScanlineTransform createTransform() {
        return null;
    }

    @Override
    public boolean isStandardMode() {
        return standardMode;
    }

    /**
     * Builds a new CodecState on each call. Standard mode gives mode 2, three channels, frame
     * length 1 and setEnabled(true, 48). Otherwise it gives mode 2 with two channels and leaves
     * the other fields as the CodecState constructor sets them.
     */
    @Override
    public CodecState createCodecState() {

        CodecState result;

        if(standardMode) {
            result = new CodecState();
            result.mode = 2;
            result.channelCount = 3;
            result.frameLength = 1;
            result.setEnabled(true, 48);

            return result;
        }

        result = new CodecState();
        result.mode = 2;
        result.channelCount = 2;

        return result;
    }

    /**
     * Standard mode returns null. Otherwise getDistance(0) through getDistance(3) go to configure,
     * together with the current width and height (128 and 512 in either mode) and three fixed
     * constants.
     */
    @Override
    public Coordinates createCoordinates() {

        if(standardMode) {
            return null;
        }

        float[] offsets = new float[4];

        for (int i = 0; i < 4; i++) {
            offsets[i] = getDistance(i);
        }

        Coordinates result = new Coordinates();
        result.configure(settings.width, settings.height, 45.0, 0.8709192967451703, 0.12217304763960307, offsets);

        return result;
    }

    /**
     * Standard mode maps to 0 and non-standard mode maps to 1.
     */
    @Override
    public int getSessionMode() {
        return standardMode ? 0 : 1;
    }

    /**
     * This readiness check, like isAvailable below, reports true unconditionally.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Reruns the constructor with spec, then applyMode restores this profile's mode, so the copy
     * holds that mode's full parameter set. Fields changed one by one after the last applyMode are
     * not carried over, because only these two calls rebuild state.
     */
    @Override
    public ProfileBase copy() {

        CarProfileA m = new CarProfileA(spec);
        m.applyMode(standardMode);
        return m;
    }
}
