/*
 * Puts three fixed sub-profiles behind one preset and forwards the name, level limits and session
 * building to the one currently chosen. setLevel picks that delegate from a level and a lock flag.
 * It then points this preset's settings, gains and ranges at the delegate's own objects, so both
 * share the same parameter sets. Each nested profile fills those sets in its constructor only when
 * the name begins with "UX-8P ", then runs its base defaults and sets delay and flag.
 * createSession wraps the delegate's session in a new DeviceInfo owned by this preset.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Ux8pMode extends DelegatingPreset {
    /**
     * All three stay null unless the name starts with "UX-8P ". In that case each is built from
     * the same name.
     */
    public WapMode wapMode;
    public PaoMode paoMode;
    public WlpMode wlpMode;

    public Ux8pMode(final String name) {
        super(name);
        this.wapMode = null;
        this.paoMode = null;
        this.wlpMode = null;

        // Without this prefix, setPrefix, the sub-profiles and setLevel are all skipped, so the
        // delegate keeps the superclass's value.
        if (!name.startsWith("UX-8P ")) return;

        setPrefix("UXC");
        this.wapMode = new WapMode(name);
        this.paoMode = new PaoMode(name);
        this.wlpMode = new WlpMode(name);
        // Level 0, unlocked, selects wapMode and shares its parameter sets.
        setLevel(0, false);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ProfileBase copy() {
        // The copy builds new sub-profiles from the name and then picks the same level and lock,
        // so edits made to this preset's shared parameter sets are not carried over.
        Ux8pMode copy = new Ux8pMode(this.spec);
        copy.setLevel(this.level, this.levelLocked);
        return copy;
    }

    @Override
    public int maxLevel(final int part, final boolean hfr) {
        // For example, after setLevel(0, true) selects paoMode, part 0 gives 66.
        return this.delegate.maxLevel(part, hfr);
    }

    // Picks the sub-mode and shares its parameter sets with this preset.
    @Override
    public void setLevel(final int wall, final boolean lock) {
        super.level = wall;
        super.levelLocked = lock;
        // Any nonzero wall selects wlpMode whatever lock is. Wall 0 picks paoMode when locked and
        // wapMode otherwise.
        this.delegate = ((wall != 0) ? this.wlpMode : (lock ? this.paoMode : this.wapMode));
        // When the chosen sub-profile is null, as with a name lacking the prefix, delegate becomes
        // null and settings, gains and ranges keep their previous objects.
        if (this.delegate != null) {
            // References are assigned, not values. Writes through these fields change the
            // delegate, and after a level switch those edits stay with the previous sub-profile.
            this.settings = this.delegate.settings;
            this.gains = this.delegate.gains;
            this.ranges = this.delegate.ranges;
        }
    }

    @Override
    public String getName() {
        // UX-8PA_PAOFF, UX-8PA_PAON or UX-8PB, depending on the chosen sub-profile.
        return this.delegate.getName();
    }

    @Override
    public CameraSessionBase createSession() {
        // The delegate's session fields are copied into a new SessionCopy, so owner points at this
        // preset. getSessionMode is read once, at creation.
        DeviceInfo m = new DeviceInfo();
        // The cast requires the delegate's session to be a CodecPipeline.
        CodecPipeline stack = (CodecPipeline) this.delegate.createSession();
        m.meterConfig = stack.meterConfig;
        m.transform = stack.transform;
        m.coordinates = stack.coordinates;
        m.codecState = stack.codecState;
        m.sessionMode = stack.getSessionMode();
        m.owner = this;
        // All three sub-profiles set width 128, so the frame size is 64.
        m.setFrameSize(this.delegate.settings.width / 2);
        return m;
    }

    /**
     * Selected by setLevel(0, true). It is 128 wide, reports session mode 0 and uses the same UXC
     * prefix as the preset.
     */
    public static class PaoMode extends BaseProfile2 {
        public PaoMode(final String name) {
            super(name);

            if (!name.startsWith("UX-8P ")) return;

            setPrefix("UXC");
            Codec.Params p = super.settings;
            p.flag = false;
            p.width = 128;
            p.height = 512;
            p.exposure = 0.0F;
            p.apertureAngle = 1.3962634F;

            int[] sizes = super.settings.curve;
            sizes[0] = 512;
            sizes[1] = 512;
            sizes[2] = 512;
            sizes[3] = 512;

            int[] offsets = super.settings.thresholds;
            offsets[0] = 90;
            offsets[1] = 130;
            offsets[2] = 160;
            offsets[3] = 200;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.curves[1024 + i] * 256;
            }

            super.settings.table = table;
            super.settings.scale = 40000000.0F;

            int[] steps = super.settings.divisors;
            steps[0] = 9;
            steps[1] = 13;
            steps[2] = 16;
            steps[3] = 20;

            ProfileBase.FilterParams fp = super.gains;
            fp.mode = 1;
            fp.order = 1;
            // order 1 matches writing only column 0 of each bands and rangesB row. The second
            // columns keep whatever they held.
            float[][] curveA = fp.bands;
            curveA[0][0] = 40.0F;
            curveA[1][0] = 60.0F;
            curveA[2][0] = 80.0F;
            curveA[3][0] = 100.0F;
            float[][] curveB = fp.rangesB;
            curveB[0][0] = 40.0F;
            curveB[1][0] = 60.0F;
            curveB[2][0] = 80.0F;
            curveB[3][0] = 100.0F;
            fp.count = 0;
            fp.offsets[0] = 0;
            fp.attack = 2.2F;
            fp.release = 3.6F;

            ProfileBase.Config cfg = super.ranges;
            cfg.stageCount = 4;
            float[] levels = cfg.levels;
            levels[0] = 40.0F;
            levels[1] = 60.0F;
            levels[2] = 80.0F;
            levels[3] = 100.0F;
            cfg.attack = 20;
            cfg.blockSize = 16;
            // 512 * 2 = 1024, and 1024 / 5 = 204 in integer arithmetic.
            cfg.span = super.settings.height * 2 / 5;
            cfg.alignment = 16;
            cfg.maxDepth = 48;
            cfg.depth = 4;
            int[] frequencies = cfg.frequencies;
            frequencies[0] = 2000;
            frequencies[1] = 2500;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            cfg.ratio = 2.5F;
            cfg.taps = 16;
            cfg.order = 1;
            cfg.offsets[0] = 0;
            cfg.enabled = true;
            cfg.passes = 4;
            int[] thresholds = cfg.thresholds;
            thresholds[0] = 40;
            thresholds[1] = 60;
            thresholds[2] = 80;
            thresholds[3] = 100;
            cfg.pwPrfCount = 4;
            int[] bands = cfg.bands;
            bands[0] = 2000;
            bands[1] = 2500;
            bands[2] = 3200;
            bands[3] = 4000;
            cfg.spacing = 8;
            cfg.scale = 2.5F;
            cfg.mode = 1;
            cfg.offsetsB[0] = 0;
            cfg.levelCount = 3;
            int[] weights = cfg.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
            cfg.active = true;

            // Defaults run after all parameter sets are filled. Delay and flag are set afterwards,
            // so they replace anything the defaults wrote.
            super.applyDefaults();
            setDelay(40);
            setFlag(false);
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return super.createScanBuffer();
        }

        @Override
        public CodecState createCodecState() {
            // Mode 2 with three channels, frame length 1 and setEnabled(true, 48). WapMode sets
            // only mode and two channels.
            CodecState s = new CodecState();
            s.mode = 2;
            s.channelCount = 3;
            s.frameLength = 1;
            s.setEnabled(true, 48);
            return s;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean hasFeature() {
            return false;
        }

        @Override
        public int getSessionMode() {
            // Ux8pMode.createSession copies this into the wrapping session's sessionMode. WapMode
            // returns 1, and WlpMode does not override it.
            return 0;
        }

        @Override
        public int maxLevel(final int part, final boolean hfr) {
            // hfr is ignored: parts 0 and 1 give 66, and any other part gives 111.
            return (part != 0 && part != 1) ? 111 : 66;
        }

        @Override
        public String getName() {
            return "UX-8PA_PAON";
        }

        @Override
        public ScanlineTransform createTransform() {
            // Neither a transform nor coordinates are built for this profile, so callers get null
            // from both.
            return null;
        }

        @Override
        public Coordinates createCoordinates() {
            return null;
        }
    }

    /**
     * Selected by setLevel(0, false). It matches PaoMode except for its prefix, thresholds,
     * divisors, filter count and release, maxDepth 64, lower frequencies, codec state, session
     * mode 1, limits and name.
     */
    public static class WapMode extends BaseProfile2 {
        public WapMode(final String name) {
            super(name);
            if (!name.startsWith("UX-8P ")) return;

            setPrefix("WAP");
            Codec.Params p = super.settings;
            p.flag = false;
            p.width = 128;
            p.height = 512;
            p.exposure = 0.0F;
            p.apertureAngle = 1.3962634F;

            int[] sizes = super.settings.curve;
            sizes[0] = 512;
            sizes[1] = 512;
            sizes[2] = 512;
            sizes[3] = 512;

            int[] offsets = super.settings.thresholds;
            offsets[0] = 90;
            offsets[1] = 160;
            offsets[2] = 200;
            offsets[3] = 240;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.curves[1024 + i] * 256;
            }

            super.settings.table = table;
            super.settings.scale = 40000000.0F;

            int[] steps = super.settings.divisors;
            steps[0] = 9;
            steps[1] = 16;
            steps[2] = 20;
            steps[3] = 25;

            ProfileBase.FilterParams fp = super.gains;
            fp.mode = 1;
            fp.order = 1;
            float[][] curveA = fp.bands;
            curveA[0][0] = 40.0F;
            curveA[1][0] = 60.0F;
            curveA[2][0] = 80.0F;
            curveA[3][0] = 100.0F;
            float[][] curveB = fp.rangesB;
            curveB[0][0] = 40.0F;
            curveB[1][0] = 60.0F;
            curveB[2][0] = 80.0F;
            curveB[3][0] = 100.0F;
            // count 1 here, against 0 in PaoMode; offsets[0] is written in both.
            fp.count = 1;
            fp.offsets[0] = 0;
            fp.attack = 2.2F;
            fp.release = 5.0F;

            ProfileBase.Config cfg = super.ranges;
            cfg.stageCount = 4;
            float[] levels = cfg.levels;
            levels[0] = 40.0F;
            levels[1] = 60.0F;
            levels[2] = 80.0F;
            levels[3] = 100.0F;
            cfg.attack = 20;
            cfg.blockSize = 16;
            cfg.span = super.settings.height * 2 / 5;
            cfg.alignment = 16;
            cfg.maxDepth = 64;
            cfg.depth = 4;
            int[] frequencies = cfg.frequencies;
            frequencies[0] = 1000;
            frequencies[1] = 1250;
            frequencies[2] = 1600;
            frequencies[3] = 2000;
            cfg.ratio = 2.5F;
            cfg.taps = 16;
            cfg.order = 1;
            cfg.offsets[0] = 0;
            cfg.enabled = true;
            cfg.passes = 4;
            int[] thresholds = cfg.thresholds;
            thresholds[0] = 40;
            thresholds[1] = 60;
            thresholds[2] = 80;
            thresholds[3] = 100;
            cfg.pwPrfCount = 4;
            int[] bands = cfg.bands;
            bands[0] = 2000;
            bands[1] = 2500;
            bands[2] = 3200;
            bands[3] = 4000;
            cfg.spacing = 8;
            cfg.scale = 2.5F;
            cfg.mode = 1;
            cfg.offsetsB[0] = 0;
            cfg.levelCount = 3;
            int[] weights = cfg.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
            cfg.active = true;

            synchronized (this) {
            }
            super.applyDefaults();
            setDelay(40);
            setFlag(false);
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return super.createScanBuffer();
        }

        @Override
        public CodecState createCodecState() {
            CodecState s = new CodecState();
            s.mode = 2;
            s.channelCount = 2;
            return s;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean hasFeature() {
            return false;
        }

        @Override
        public int getSessionMode() {
            return 1;
        }

        @Override
        public int maxLevel(final int part, final boolean hfr) {
            // hfr is ignored: parts 0 and 1 give 90, and any other part gives 142.
            return (part != 0 && part != 1) ? 142 : 90;
        }

        @Override
        public String getName() {
            return "UX-8PA_PAOFF";
        }

        @Override
        public ScanlineTransform createTransform() {
            return null;
        }

        @Override
        public Coordinates createCoordinates() {
            return null;
        }
    }

    /**
     * Selected by any nonzero level. Of the three sub-profiles it alone sets flag true, computes
     * its apertureAngle through Codec.angleFromRange and builds coordinates.
     */
    public static class WlpMode extends BaseProfile2 {
        public WlpMode(final String name) {
            super(name);
            if (!name.startsWith("UX-8P ")) return;

            setPrefix("WLP");
            Codec.Params p = super.settings;
            p.flag = true;
            p.width = 128;
            p.height = 512;
            p.exposure = 100000.0F;
            p.apertureAngle = Codec.angleFromRange(25.6F);

            int[] sizes = super.settings.curve;
            // 502 here, where PaoMode and WapMode write 512.
            sizes[0] = 502;
            sizes[1] = 502;
            sizes[2] = 502;
            sizes[3] = 502;

            int[] offsets = super.settings.thresholds;
            offsets[0] = 20;
            offsets[1] = 40;
            offsets[2] = 60;
            offsets[3] = 100;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.curves[1024 + i] * 256;
            }

            super.settings.table = table;
            super.settings.scale = 40000000.0F;

            int[] steps = super.settings.divisors;
            steps[0] = 2;
            steps[1] = 4;
            steps[2] = 6;
            steps[3] = 10;

            ProfileBase.FilterParams fp = super.gains;
            fp.mode = 1;
            fp.order = 2;
            float[][] curveA = fp.bands;
            curveA[0][0] = 6.0F;
            curveA[0][1] = 15.0F;
            curveA[1][0] = 10.0F;
            curveA[1][1] = 20.0F;
            curveA[2][0] = 15.0F;
            curveA[2][1] = 30.0F;
            curveA[3][0] = 20.0F;
            curveA[3][1] = 40.0F;
            float[][] curveB = fp.rangesB;
            curveB[0][0] = 6.0F;
            curveB[0][1] = 10.0F;
            curveB[1][0] = 10.0F;
            curveB[1][1] = 20.0F;
            curveB[2][0] = 15.0F;
            curveB[2][1] = 25.0F;
            curveB[3][0] = 15.0F;
            curveB[3][1] = 30.0F;
            fp.attack = 7.5F;
            fp.release = 10.0F;
            fp.count = 3;
            fp.offsets[0] = 0;
            fp.offsets[1] = 7;
            fp.offsets[2] = -7;

            ProfileBase.Config cfg = super.ranges;
            cfg.stageCount = 4;
            float[] levels = cfg.levels;
            levels[0] = 10.0F;
            levels[1] = 15.0F;
            levels[2] = 25.0F;
            levels[3] = 35.0F;
            cfg.attack = 10;
            cfg.blockSize = 16;
            // 512 / 2 = 256. alignment and maxDepth are not written, so they keep whatever ranges
            // held before.
            cfg.span = super.settings.height / 2;
            cfg.depth = 4;
            int[] frequencies = cfg.frequencies;
            frequencies[0] = 1250;
            frequencies[1] = 2000;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            cfg.ratio = 5.0F;
            cfg.taps = 16;
            // order 5 and mode 5 match the five entries written to offsets and offsetsB, and
            // pwPrfCount 8 matches the eight bands. These arrays must therefore hold at least five
            // and eight entries.
            cfg.order = 5;
            int[] deltas = cfg.offsets;
            deltas[0] = 0;
            deltas[1] = 7;
            deltas[2] = 12;
            deltas[3] = -7;
            deltas[4] = -12;
            cfg.enabled = true;
            cfg.passes = 4;
            int[] thresholds = cfg.thresholds;
            thresholds[0] = 10;
            thresholds[1] = 15;
            thresholds[2] = 25;
            thresholds[3] = 35;
            cfg.pwPrfCount = 8;
            int[] bands = cfg.bands;
            bands[0] = 1250;
            bands[1] = 2000;
            bands[2] = 3200;
            bands[3] = 4000;
            bands[4] = 2500;
            bands[5] = 4000;
            bands[6] = 6400;
            bands[7] = 8000;
            cfg.spacing = 8;
            cfg.scale = 5.0F;
            cfg.mode = 5;
            int[] lags = cfg.offsetsB;
            lags[0] = 0;
            lags[1] = 7;
            lags[2] = 12;
            lags[3] = -7;
            lags[4] = -12;
            cfg.levelCount = 3;
            int[] weights = cfg.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
            cfg.active = true;

            synchronized (this) {
            }
            super.applyDefaults();
            setDelay(40);
            // This agrees with settings.flag = true above; the other two sub-profiles pass false.
            setFlag(true);
        }

        @Override
        public Coordinates createCoordinates() {
            // The four getDistance values are read once, when the coordinates are built.
            float[] angles = new float[4];
            for (int i = 0; i < 4; ++i) {
                angles[i] = getDistance(i);
            }
            // 0.122173056F is the same number that UscMode.createCoordinates passes as a double.
            return ViewUtils.createCoordinates(super.settings.width, super.settings.height, 0.20F, 0.122173056F, angles);
        }

        @Override
        public CodecState createCodecState() {
            CodecState s = new CodecState();
            // Only mode is set; every other CodecState field keeps its initial value.
            s.mode = 2;
            return s;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getName() {
            return "UX-8PB";
        }

        @Override
        public int maxLevel(final int part, final boolean hfr) {
            if (part != 0 && part != 1) {
                // Part 7 gets a lower limit on devices with a code above 3.
                if (part == 7 && ((DeviceInfo) CameraCallback.getInstance(null).device).getCode() > 3) {
                    return 80;
                }
                return 120;
            }
            // Parts 0 and 1 always give 79, and hfr is never read.
            return 79;
        }
    }
}
