/*
 * Configures one device family in two layouts, both held in the inherited settings, gains and
 * ranges objects and chosen by the standardMode flag. The constructor writes the normal layout
 * only for model names that begin with "SX-8CXA ". applyMode rewrites all three objects for
 * whichever layout the flag selects and then resets through the overridden applyDefaults.
 * createCodecState, createCoordinates and createScanBuffer read the flag or the current settings
 * when they are called, so they follow the last applyMode call. copy rebuilds the profile from the
 * model name and then replays the same flag.
 */
package app.device.profiles;

/**
 * Has two layouts switched by applyMode: normal (160 lines, radius 45) and compact (128 lines,
 * radius 0). createTransform returns null in both.
 */
public class WapProfile8 extends BaseProfile {

    public WapProfile8(final String model) {
        super(model);
        // The trailing space means only names continuing after "SX-8CXA " match. Other names skip
        // setup here, but applyMode still fills every field.
        if (model.startsWith("SX-8CXA ")) {
            // setPrefix appears only inside this branch. For a non-matching name, nothing in this
            // class sets "WAP", even after applyMode has filled the layout fields.
            setPrefix("WAP");

            // Must match the non-compact branch of applyMode, which rewrites these same fields
            // when copy() or a caller selects normal mode.
            final Codec.Params scp = settings;
            scp.exposure = 45;
            scp.apertureAngle = 0.8709193f;
            scp.flag = false;
            scp.width = 160;
            scp.height = 512;
            scp.curve[0] = 512;
            scp.curve[1] = 512;
            scp.curve[2] = 512;
            scp.curve[3] = 512;
            scp.thresholds[0] = 90;
            scp.thresholds[1] = 160;
            scp.thresholds[2] = 220;
            scp.thresholds[3] = 305;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                // Each entry is a Tables.curves value multiplied by 256, read from indices 1024
                // through 1279. A new array is built on every pass, so the layouts and copies
                // never share one table instance.
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.table = tbl;
            scp.scale = 40e6f;
            scp.divisors[0] = 9;
            scp.divisors[1] = 16;
            scp.divisors[2] = 22;
            scp.divisors[3] = 31;

            // Filter parameters.
            final ProfileBase.FilterParams sfp = gains;
            sfp.mode = 1;
            sfp.order = 1;
            sfp.bands[0][0] = 40;
            sfp.bands[1][0] = 60;
            sfp.bands[2][0] = 80;
            sfp.bands[3][0] = 100;
            sfp.rangesB[0][0] = 40;
            sfp.rangesB[1][0] = 60;
            sfp.rangesB[2][0] = 80;
            sfp.rangesB[3][0] = 100;
            sfp.count = 3;
            sfp.offsets[0] = 0;
            // count is 3 and exactly three offsets are written: 0 in the middle, with -7 and +7 on
            // either side.
            sfp.offsets[1] = -7;
            sfp.offsets[2] = 7;
            sfp.attack = 3.2f;
            sfp.release = 5;

            // Configuration parameters.
            final ProfileBase.Config ccp = ranges;
            ccp.stageCount = 4;
            ccp.levels[0] = 40;
            ccp.levels[1] = 60;
            ccp.levels[2] = 80;
            ccp.levels[3] = 100;
            ccp.attack = 20;
            ccp.blockSize = 16;
            // The arithmetic is integer, with the multiply first: 512 * 2 = 1024, then 1024 / 5
            // truncates to 204. Height stays 512 in both layouts, so span is 204 in each.
            ccp.span = scp.height * 2 / 5;
            ccp.alignment = 16;
            ccp.maxDepth = 64;
            ccp.depth = 4;
            ccp.frequencies[0] = 1250;
            ccp.frequencies[1] = 1600;
            ccp.frequencies[2] = 2000;
            ccp.frequencies[3] = 2500;
            ccp.ratio = 2.5f;
            ccp.taps = 16;
            ccp.order = 1;
            ccp.offsets[0] = 0;
            ccp.enabled = false;
            ccp.passes = 4;
            ccp.thresholds[0] = 40;
            ccp.thresholds[1] = 60;
            ccp.thresholds[2] = 80;
            ccp.thresholds[3] = 100;
            ccp.pwPrfCount = 4;
            ccp.bands[0] = 1250;
            ccp.bands[1] = 1600;
            ccp.bands[2] = 2000;
            ccp.bands[3] = 2500;
            ccp.spacing = 8;
            ccp.scale = 2.5f;
            ccp.mode = 1;
            ccp.offsetsB[0] = 0;
            ccp.levelCount = 3;
            ccp.weights[0] = 255;
            ccp.weights[1] = 128;
            ccp.weights[2] = 64;
            ccp.active = false;

            applyDefaults();
        }
    }

    @Override
    public boolean isLowLatency() {
        // isLowLatency, isSupported and isEnabled return fixed true values for every model name
        // and layout, including names that the constructor skipped.
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isStandardMode() {
        // The constructor never writes this flag. It reflects the last applyMode call, or the
        // inherited initial value if applyMode has not run.
        return standardMode;
    }

    @Override
    public void applyMode(boolean value) {
        // The flag is stored before the branch, so a later copy, getSessionMode and the create
        // methods all see the layout just applied. true selects the 128-wide compact values; false
        // selects the 160-wide normal values, which the constructor also writes.
        standardMode = value;
        if (standardMode) {
            Codec.Params scp = settings;
            // Compact layout: exposure drops to 0 and width to 128. Height stays 512, so the span
            // written below still comes out at 204.
            scp.exposure = 0;
            // In compact mode createCoordinates returns null, so this geometry is never passed to a
            // Coordinates setup.
            scp.apertureAngle = 1.1868238f;
            scp.flag = false;
            scp.width = 128;
            scp.height = 512;
            scp.curve[0] = 512;
            scp.curve[1] = 512;
            scp.curve[2] = 512;
            scp.curve[3] = 512;
            scp.thresholds[0] = 90;
            scp.thresholds[1] = 120;
            scp.thresholds[2] = 140;
            scp.thresholds[3] = 160;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.table = tbl;
            scp.scale = 40e6f;
            scp.divisors[0] = 9;
            scp.divisors[1] = 12;
            scp.divisors[2] = 14;
            scp.divisors[3] = 16;

            // Filter parameters.
            final ProfileBase.FilterParams sfp = gains;
            sfp.mode = 1;
            sfp.order = 1;
            // In compact mode the gains repeat in pairs (50, 50, 80, 80), where the normal layout
            // steps 40, 60, 80, 100. The levels and thresholds in ranges use the same pairs.
            sfp.bands[0][0] = 50;
            sfp.bands[1][0] = 50;
            sfp.bands[2][0] = 80;
            sfp.bands[3][0] = 80;
            sfp.rangesB[0][0] = 50;
            sfp.rangesB[1][0] = 50;
            sfp.rangesB[2][0] = 80;
            sfp.rangesB[3][0] = 80;
            sfp.count = 3;
            sfp.offsets[0] = 0;
            sfp.offsets[1] = -7;
            sfp.offsets[2] = 7;
            sfp.attack = 2.5f;
            sfp.release = 5;

            // Configuration parameters.
            final ProfileBase.Config ccp = ranges;
            ccp.stageCount = 4;
            ccp.levels[0] = 50;
            ccp.levels[1] = 50;
            ccp.levels[2] = 80;
            ccp.levels[3] = 80;
            ccp.attack = 20;
            ccp.blockSize = 16;
            ccp.span = scp.height * 2 / 5;
            ccp.alignment = 16;
            ccp.maxDepth = 64;
            ccp.depth = 4;
            ccp.frequencies[0] = 2500;
            ccp.frequencies[1] = 3200;
            ccp.frequencies[2] = 4000;
            ccp.frequencies[3] = 5000;
            ccp.ratio = 2.5f;
            ccp.taps = 16;
            ccp.order = 1;
            ccp.offsets[0] = 0;
            ccp.enabled = false;
            ccp.passes = 4;
            ccp.thresholds[0] = 50;
            ccp.thresholds[1] = 50;
            ccp.thresholds[2] = 80;
            ccp.thresholds[3] = 80;
            ccp.pwPrfCount = 4;
            // In the normal layout the bands repeat the frequencies exactly. Here the bands run
            // from 2000 to 4000 while the frequencies run from 2500 to 5000, so the two arrays
            // differ.
            ccp.bands[0] = 2000;
            ccp.bands[1] = 2500;
            ccp.bands[2] = 3200;
            ccp.bands[3] = 4000;
            ccp.spacing = 8;
            ccp.scale = 2.5f;
            ccp.mode = 1;
            ccp.offsetsB[0] = 0;
            ccp.levelCount = 3;
            ccp.weights[0] = 255;
            ccp.weights[1] = 128;
            ccp.weights[2] = 64;
            ccp.active = false;
        }
        else {
            Codec.Params scp = settings;
            // Normal layout: these values are identical to the constructor's. For a matching name,
            // a copy of a normal-mode profile therefore ends with the same fields that the
            // constructor wrote.
            scp.exposure = 45;
            scp.apertureAngle = 0.8709193f;
            scp.flag = false;
            scp.width = 160;
            scp.height = 512;
            scp.curve[0] = 512;
            scp.curve[1] = 512;
            scp.curve[2] = 512;
            scp.curve[3] = 512;
            scp.thresholds[0] = 90;
            scp.thresholds[1] = 160;
            scp.thresholds[2] = 220;
            scp.thresholds[3] = 305;
            int[] tbl = new int[256];
            for (int i = 0; i < 256; i++) {
                tbl[i] = 256 * Tables.curves[1024 + i];
            }
            scp.table = tbl;
            scp.scale = 40e6f;
            scp.divisors[0] = 9;
            scp.divisors[1] = 16;
            scp.divisors[2] = 22;
            scp.divisors[3] = 31;

            // Filter parameters.
            final ProfileBase.FilterParams sfp = gains;
            sfp.mode = 1;
            sfp.order = 1;
            sfp.bands[0][0] = 40;
            sfp.bands[1][0] = 60;
            sfp.bands[2][0] = 80;
            sfp.bands[3][0] = 100;
            sfp.rangesB[0][0] = 40;
            sfp.rangesB[1][0] = 60;
            sfp.rangesB[2][0] = 80;
            sfp.rangesB[3][0] = 100;
            sfp.count = 3;
            sfp.offsets[0] = 0;
            sfp.offsets[1] = -7;
            sfp.offsets[2] = 7;
            sfp.attack = 3.2f;
            sfp.release = 5;

            // Configuration parameters.
            final ProfileBase.Config ccp = ranges;
            ccp.stageCount = 4;
            ccp.levels[0] = 40;
            ccp.levels[1] = 60;
            ccp.levels[2] = 80;
            ccp.levels[3] = 100;
            ccp.attack = 20;
            ccp.blockSize = 16;
            ccp.span = scp.height * 2 / 5;
            ccp.alignment = 16;
            ccp.maxDepth = 64;
            ccp.depth = 4;
            ccp.frequencies[0] = 1250;
            ccp.frequencies[1] = 1600;
            ccp.frequencies[2] = 2000;
            ccp.frequencies[3] = 2500;
            ccp.ratio = 2.5f;
            ccp.taps = 16;
            ccp.order = 1;
            ccp.offsets[0] = 0;
            ccp.enabled = false;
            ccp.passes = 4;
            ccp.thresholds[0] = 40;
            ccp.thresholds[1] = 60;
            ccp.thresholds[2] = 80;
            ccp.thresholds[3] = 100;
            ccp.pwPrfCount = 4;
            ccp.bands[0] = 1250;
            ccp.bands[1] = 1600;
            ccp.bands[2] = 2000;
            ccp.bands[3] = 2500;
            ccp.spacing = 8;
            ccp.scale = 2.5f;
            ccp.mode = 1;
            ccp.offsetsB[0] = 0;
            ccp.levelCount = 3;
            ccp.weights[0] = 255;
            ccp.weights[1] = 128;
            ccp.weights[2] = 64;
            ccp.active = false;
        }
        applyDefaults();
    }

    @Override
    public int getSessionMode() {
        // Returns 0 for the compact layout (flag true) and 1 for the normal layout.
        return standardMode ? 0 : 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        return null;
    }

    @Override
    public CodecState createCodecState() {
        // The compact layout gets three channels, a frame length of 1 and setEnabled(true, 48).
        // The normal layout sets only two channels and leaves everything else as new CodecState()
        // set it.
        if (standardMode) {
            CodecState result = new CodecState();
            result.mode = 2;
            result.channelCount = 3;
            result.frameLength = 1;
            result.setEnabled(true, 48);
            return result;
        }
        CodecState result = new CodecState();
        result.mode = 2;
        result.channelCount = 2;
        return result;
    }

    @Override
    public Coordinates createCoordinates() {
        if (standardMode) {
            // There is no coordinate setup in the compact layout, so callers must handle a null
            // result.
            return null;
        }
        // There are four entries, for indices 0 to 3. Each is read through getDistance at call
        // time.
        final float[] agc = new float[3 + 1];
        for (int i = 0; i <= 3; i++) agc[i] = getDistance(i);
        final Coordinates result = new Coordinates();
        // The 45.0 and the double-precision angle literal repeat the normal branch's exposure and
        // apertureAngle instead of reading settings. Changing those fields in the constructor or
        // in applyMode needs the same change here. Width and height are read live, and are 160 and
        // 512 after a normal-mode applyMode.
        result.configure(settings.width, settings.height, 45.0, 0.8709192967451703,
                0.12217304763960307, agc);
        return result;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // After applyMode the width is 128 in the compact layout and 160 in the normal one; the 32
        // is fixed.
        return new FrameBuffer(settings.width, 32);
    }

    @Override
    public ProfileBase copy() {
        // For a matching name the constructor sets normal values and resets. applyMode then
        // applies this profile's layout, rewriting every field and resetting again.
        WapProfile8 result = new WapProfile8(this.spec);
        result.applyMode(this.standardMode);
        return result;
    }

    @Override
    public void applyDefaults() {
        // Frame rate and auto mode are set after the base reset on every reset, including those
        // from the constructor and applyMode.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
    }
}
