/*
 * Builds a composite UX-1C profile that holds three fully configured variant profiles and forwards
 * most of its behaviour to whichever one the current level selects. Each nested variant's
 * constructor follows the same steps. It fills settings, gains and ranges with fixed values, then
 * applies base defaults, delay and flag, then reads stored limits and a center value whose
 * defaults depend on its width. setLevel picks the delegate and points the outer profile's
 * settings, gains and ranges at that delegate's objects, so the constructor must build all three
 * variants before its first setLevel call. createSession wraps the delegate's pipeline session in
 * a DeviceInfo whose sector count and frame size come from the delegate's width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * The level, the lock and the three variant fields are the state used to choose a delegate.
 * maxLevel, getName and createSession all read that delegate, so they rely on setLevel having run,
 * and the constructor calls it only for names beginning "UX-1C ".
 */
public class UxModel extends DelegatingPreset {

    /**
     * Used at level 0 when the override flag is false; it is also the variant the constructor
     * selects through setLevel(0, false).
     */
    public PaOffVariant offVariant;
    /**
     * Used at level 0 when the override flag is true.
     */
    public PaOnVariant onVariant;
    /**
     * Used for every level other than 0, whatever the override flag.
     */
    public UxBVariant bVariant;

    /**
     * Profile for level 0 without override: a 160 by 512 grid, 45.0 exposure, single-column gain
     * bands from 40 to 100, and session mode 1.
     */
    public static class PaOffVariant extends BaseProfile2 {

        @Override
        public CodecState createCodecState() {
            // Asks for two channels in mode 2; PaOnVariant asks for three, and UxBVariant leaves
            // the channel count at its default.
            CodecState settings = new CodecState();
            settings.mode = 2;
            settings.channelCount = 2;
            return settings;
        }

        /**
         * The 45.0 and 0.8709192967451703 here are literals that repeat settings.exposure and
         * settings.apertureAngle. Editing those fields does not change the renderer.
         */
        @Override
        public Coordinates createCoordinates() {
            float[] fractions = new float[4];
            for (int i = 0; i < 4; i++) {
                fractions[i] = getDistance(i);
            }
            Coordinates coords = new Coordinates();
            // Width and height come from settings, which are 160 by 512 once the constructor has
            // accepted the name; for a rejected name they keep whatever the base class set.
            coords.configure(this.settings.width, this.settings.height, 45.0, 0.8709192967451703, 0.12217304763960307, fractions);
            return coords;
        }

        @Override
        public ScanlineTransform createTransform() {
            // Returns null, unlike UxBVariant, which builds a crop-and-flip transform.
            return null;
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return super.createScanBuffer();
        }

        public PaOffVariant(String modelName) {
            super(modelName);
            // The test passes exactly for names starting with "UX-1C ", because a name with a
            // two-space prefix also starts with the one-space one. Any other name keeps the
            // base-class settings and skips the defaults and preference reads below.
            if (!modelName.startsWith("UX-1C  ") && !modelName.startsWith("UX-1C ")) {
                return;
            }
            setPrefix("UXC");
            this.settings.exposure = 45.0f;
            this.settings.apertureAngle = 0.8709193f;
            this.settings.flag = false;
            this.settings.width = 160;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 160;
            this.settings.thresholds[2] = 220;
            this.settings.thresholds[3] = 305;
            // The table gets 256 entries from Tables.curves[1024] to Tables.curves[1279], each
            // multiplied by 256, so Tables.curves needs at least 1280 entries; all three variants
            // read the same slice.
            this.settings.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.settings.table[i] = Tables.curves[i + 1024] * 256;
            }
            this.settings.scale = 40000000.0f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 16;
            this.settings.divisors[2] = 22;
            this.settings.divisors[3] = 31;
            // Order is 1 and only column 0 of bands and rangesB is filled, with the values 40, 60,
            // 80 and 100.
            this.gains.mode = 1;
            this.gains.order = 1;
            this.gains.bands[0][0] = 40.0f;
            this.gains.bands[1][0] = 60.0f;
            this.gains.bands[2][0] = 80.0f;
            this.gains.bands[3][0] = 100.0f;
            this.gains.rangesB[0][0] = 40.0f;
            this.gains.rangesB[1][0] = 60.0f;
            this.gains.rangesB[2][0] = 80.0f;
            this.gains.rangesB[3][0] = 100.0f;
            // The count of 3 equals the three offsets 0, -7 and 7 filled next.
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            this.gains.offsets[2] = 7;
            this.gains.attack = 3.2f;
            this.gains.release = 5.0f;
            // A stageCount of 4 equals the four levels written below, which repeat the 40 to 100
            // steps of the gain bands.
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 40.0f;
            this.ranges.levels[1] = 60.0f;
            this.ranges.levels[2] = 80.0f;
            this.ranges.levels[3] = 100.0f;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            // Integer arithmetic with height 512: 1024 / 5 is 204, minus 12 gives a span of 192.
            // PaOnVariant keeps 204, and UxBVariant uses 512 / 2 - 12 = 244.
            this.ranges.span = ((this.settings.height * 2) / 5) - 12;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            // Frequencies and bands hold the same four values here, 1250 to 2500; PaOnVariant sets
            // each band one step below its frequency.
            this.ranges.frequencies[0] = 1250;
            this.ranges.frequencies[1] = 1600;
            this.ranges.frequencies[2] = 2000;
            this.ranges.frequencies[3] = 2500;
            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 40;
            this.ranges.thresholds[1] = 60;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 100;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 1250;
            this.ranges.bands[1] = 1600;
            this.ranges.bands[2] = 2000;
            this.ranges.bands[3] = 2500;
            this.ranges.spacing = 8;
            this.ranges.scale = 2.5f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            // A levelCount of 3 equals the three weights 255, 128 and 64.
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
            this.ranges.active = false;
            // Defaults, delay and flag are applied only after every field above is set, and before
            // the preference reads.
            super.applyDefaults();
            setDelay(40);
            setFlag(false);
            SettingsStore prefs = SettingsStore.getInstance(null);
            // The limits are read with the width (160 here) and the defaults -30 and 30, so these
            // reads must come after width is assigned.
            this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, getLowKey());
            this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, getHighKey());
            // When no center is stored it falls back to half the width: 160 / 2 = 80 for this
            // variant, 64 for the two 128-wide ones.
            this.centerValue = prefs.getInt(getCountKey(), this.settings.width / 2);
        }

        @Override
        public int maxLevel(int level, boolean override) {
            // Ignores override: levels 0 and 1 are capped at 111, and any other level at 200.
            return (level == 0 || level == 1) ? 111 : 200;
        }

        @Override
        public int getSessionMode() {
            // Only this variant returns 1; PaOnVariant and UxBVariant return 0.
            return 1;
        }

        @Override
        public String getName() {
            // UxModel.getName returns this string while this variant is the delegate.
            return "UX-1CA_PAOFF";
        }
    }

    /**
     * Profile for level 0 with override: a 128 by 512 grid, zero exposure, a larger aperture
     * angle, and neither coordinates nor a transform of its own.
     */
    public static class PaOnVariant extends BaseProfile2 {

        @Override
        public CodecState createCodecState() {
            // Three channels, a frame length of 1 and setEnabled(true, 48); this is the only codec
            // state in this file that calls setEnabled.
            CodecState settings = new CodecState();
            settings.mode = 2;
            settings.channelCount = 3;
            settings.frameLength = 1;
            settings.setEnabled(true, 48);
            return settings;
        }

        @Override
        public boolean isFlagged() {
            // Reports not flagged, and its constructor also passes false to setFlag; UxBVariant
            // reports true.
            return false;
        }

        @Override
        public Coordinates createCoordinates() {
            // Returns null, where the other two variants configure a grid from their distances.
            return null;
        }

        @Override
        public ScanlineTransform createTransform() {
            return null;
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return super.createScanBuffer();
        }

        public PaOnVariant(String modelName) {
            super(modelName);
            // Uses the same name test as PaOffVariant, so only names beginning "UX-1C " are
            // configured.
            if (!modelName.startsWith("UX-1C  ") && !modelName.startsWith("UX-1C ")) {
                return;
            }
            setPrefix("UXC");
            this.settings.exposure = 0.0f;
            this.settings.apertureAngle = 1.1868238f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 90;
            this.settings.thresholds[1] = 120;
            this.settings.thresholds[2] = 140;
            this.settings.thresholds[3] = 160;
            this.settings.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.settings.table[i] = Tables.curves[i + 1024] * 256;
            }
            this.settings.scale = 40000000.0f;
            this.settings.divisors[0] = 9;
            this.settings.divisors[1] = 12;
            this.settings.divisors[2] = 14;
            this.settings.divisors[3] = 16;
            this.gains.mode = 1;
            this.gains.order = 1;
            // The bands come in pairs, 50 for the first two and 80 for the last two, and
            // ranges.levels and ranges.thresholds below repeat that pattern.
            this.gains.bands[0][0] = 50.0f;
            this.gains.bands[1][0] = 50.0f;
            this.gains.bands[2][0] = 80.0f;
            this.gains.bands[3][0] = 80.0f;
            this.gains.rangesB[0][0] = 50.0f;
            this.gains.rangesB[1][0] = 50.0f;
            this.gains.rangesB[2][0] = 80.0f;
            this.gains.rangesB[3][0] = 80.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            this.gains.offsets[2] = 7;
            this.gains.attack = 2.5f;
            this.gains.release = 5.0f;
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 50.0f;
            this.ranges.levels[1] = 50.0f;
            this.ranges.levels[2] = 80.0f;
            this.ranges.levels[3] = 80.0f;
            this.ranges.attack = 20;
            this.ranges.blockSize = 16;
            // 1024 / 5 in integer arithmetic gives 204, and no 12 is subtracted here.
            this.ranges.span = (this.settings.height * 2) / 5;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            // Frequencies run from 2500 to 5000, double the PaOffVariant values, while bands run
            // from 2000 to 4000, each one step below its frequency.
            this.ranges.frequencies[0] = 2500;
            this.ranges.frequencies[1] = 3200;
            this.ranges.frequencies[2] = 4000;
            this.ranges.frequencies[3] = 5000;
            this.ranges.ratio = 2.5f;
            this.ranges.taps = 16;
            this.ranges.order = 1;
            this.ranges.offsets[0] = 0;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 50;
            this.ranges.thresholds[1] = 50;
            this.ranges.thresholds[2] = 80;
            this.ranges.thresholds[3] = 80;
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
            this.ranges.active = false;
            super.applyDefaults();
            setDelay(40);
            setFlag(false);
            SettingsStore prefs = SettingsStore.getInstance(null);
            this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, getLowKey());
            this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, getHighKey());
            // The center defaults to 128 / 2 = 64.
            this.centerValue = prefs.getInt(getCountKey(), this.settings.width / 2);
        }

        @Override
        public int maxLevel(int level, boolean override) {
            if (level == 0 || level == 1) {
                // This is the only maxLevel here that uses override: levels 0 and 1 give 66 with
                // it and 51 without, and other levels give 95.
                return override ? 66 : 51;
            }
            return 95;
        }

        @Override
        public int getSessionMode() {
            return 0;
        }

        @Override
        public String getName() {
            return "UX-1CA_PAON";
        }
    }

    /**
     * Profile for every level but 0: flagged, a 128 by 512 grid, two-column gain bands, five range
     * offsets, and a crop-and-flip scanline transform.
     */
    public static class UxBVariant extends BaseProfile2 {
        @Override
        public boolean isFlagged() {
            return true;
        }

        @Override
        public CodecState createCodecState() {
            CodecState settings = new CodecState();
            // Only the mode is set; channel count and frame length keep their CodecState defaults.
            settings.mode = 2;
            return settings;
        }

        @Override
        public Coordinates createCoordinates() {
            float[] fractions = new float[4];
            for (int i = 0; i < 4; i++) {
                fractions[i] = getDistance(i);
            }
            Coordinates coords = new Coordinates();
            // Uses the same literals as PaOffVariant, but with width 128 the grid is narrower.
            coords.configure(this.settings.width, this.settings.height, 45.0, 0.8709192967451703, 0.12217304763960307, fractions);
            return coords;
        }

        @Override
        public ScanlineTransform createTransform() {
            ScanlineTransform transform = new ScanlineTransform();
            // With height 512 the block is 512 and each row is half that, 256.
            transform.blockSize = this.settings.height;
            transform.rowLength = this.settings.height / 2;
            transform.cropEnabled = true;
            transform.flipEnabled = true;
            transform.halfResolution = false;
            return transform;
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return super.createScanBuffer();
        }

        public UxBVariant(String modelName) {
            super(modelName);
            // Tests only the single-space prefix, the same test as UxModel's constructor.
            if (!modelName.startsWith("UX-1C ")) {
                return;
            }
            setPrefix("UXC");
            this.settings.exposure = 45.0f;
            this.settings.apertureAngle = 0.8709193f;
            this.settings.flag = false;
            this.settings.width = 128;
            this.settings.height = 512;
            // The curve entries are 502, not the 512 the PA variants use.
            this.settings.curve[0] = 502;
            this.settings.curve[1] = 502;
            this.settings.curve[2] = 502;
            this.settings.curve[3] = 502;
            this.settings.thresholds[0] = 20;
            this.settings.thresholds[1] = 40;
            this.settings.thresholds[2] = 60;
            this.settings.thresholds[3] = 80;
            this.settings.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.settings.table[i] = Tables.curves[i + 1024] * 256;
            }
            this.settings.scale = 40000000.0f;
            this.settings.divisors[0] = 2;
            this.settings.divisors[1] = 4;
            this.settings.divisors[2] = 6;
            this.settings.divisors[3] = 8;
            this.gains.mode = 1;
            // Order 2 goes with two filled columns per band: bands rise from 6/15 to 15/30, and
            // rangesB from 4/9 to 12/25.
            this.gains.order = 2;
            this.gains.bands[0][0] = 6.0f;
            this.gains.bands[0][1] = 15.0f;
            this.gains.bands[1][0] = 9.0f;
            this.gains.bands[1][1] = 20.0f;
            this.gains.bands[2][0] = 12.0f;
            this.gains.bands[2][1] = 25.0f;
            this.gains.bands[3][0] = 15.0f;
            this.gains.bands[3][1] = 30.0f;
            this.gains.rangesB[0][0] = 4.0f;
            this.gains.rangesB[0][1] = 9.0f;
            this.gains.rangesB[1][0] = 9.0f;
            this.gains.rangesB[1][1] = 15.0f;
            this.gains.rangesB[2][0] = 9.0f;
            this.gains.rangesB[2][1] = 20.0f;
            this.gains.rangesB[3][0] = 12.0f;
            this.gains.rangesB[3][1] = 25.0f;
            this.gains.attack = 7.5f;
            this.gains.release = 10.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = -7;
            this.gains.offsets[2] = 7;
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 6.0f;
            this.ranges.levels[1] = 12.0f;
            this.ranges.levels[2] = 20.0f;
            this.ranges.levels[3] = 25.0f;
            this.ranges.attack = 10;
            this.ranges.blockSize = 16;
            // 512 / 2 - 12 = 244. Unlike the PA variants, alignment and maxDepth are not set here.
            this.ranges.span = (this.settings.height / 2) - 12;
            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1250;
            this.ranges.frequencies[1] = 2000;
            this.ranges.frequencies[2] = 3200;
            this.ranges.frequencies[3] = 4000;
            this.ranges.ratio = 6.6666665f;
            this.ranges.taps = 16;
            // Order 5 equals the five offsets 0, -7, -12, 7 and 12, and mode 5 goes with the same
            // five values in offsetsB.
            this.ranges.order = 5;
            this.ranges.offsets[0] = 0;
            this.ranges.offsets[1] = -7;
            this.ranges.offsets[2] = -12;
            this.ranges.offsets[3] = 7;
            this.ranges.offsets[4] = 12;
            // Ranges are enabled here, and marked active below; the PA variants set both to false.
            this.ranges.enabled = true;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 6;
            this.ranges.thresholds[1] = 12;
            this.ranges.thresholds[2] = 20;
            this.ranges.thresholds[3] = 25;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 1250;
            this.ranges.bands[1] = 2000;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 6.6666665f;
            this.ranges.mode = 5;
            this.ranges.offsetsB[0] = 0;
            this.ranges.offsetsB[1] = -7;
            this.ranges.offsetsB[2] = -12;
            this.ranges.offsetsB[3] = 7;
            this.ranges.offsetsB[4] = 12;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
            this.ranges.active = true;
            super.applyDefaults();
            setDelay(40);
            // The flag is true here, matching isFlagged; the PA variants pass false.
            setFlag(true);
            SettingsStore prefs = SettingsStore.getInstance(null);
            this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, getLowKey());
            this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, getHighKey());
            this.centerValue = prefs.getInt(getCountKey(), this.settings.width / 2);
        }

        @Override
        public int maxLevel(int level, boolean override) {
            // Ignores override: 81 for levels 0 and 1, and 142 otherwise.
            return (level == 0 || level == 1) ? 81 : 142;
        }

        @Override
        public int getSessionMode() {
            return 0;
        }

        @Override
        public CameraSessionBase createSession() {
            // Defers to the base session. UxModel.createSession calls this when this variant is
            // the delegate and casts the result to CodecPipeline.
            return super.createSession();
        }

        @Override
        public String getName() {
            return "UX-1CB";
        }
    }

    @Override
    public int maxLevel(int level, boolean override) {
        // Forwards to the current delegate, so the caps change with setLevel and follow that
        // delegate's own override rule.
        return this.delegate.maxLevel(level, override);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setLevel(int level, boolean override) {
        // The level and lock are kept so that copy can rebuild the same selection.
        this.level = level;
        this.levelLocked = override;
        // level 0 picks the PA variant by the override flag, any other level the B variant
        this.delegate = level == 0 ? override ? this.onVariant : this.offVariant : this.bVariant;
        // Afterwards the outer settings, gains and ranges refer to the delegate's own objects, so
        // a change made through either is seen by both until the next setLevel.
        if (this.delegate != null) {
            this.settings = this.delegate.settings;
            this.gains = this.delegate.gains;
            this.ranges = this.delegate.ranges;
        }
    }

    @Override
    public ProfileBase copy() {
        // The copy builds its own variants from spec instead of reusing this instance's variants;
        // setLevel then selects the one that matches the stored level and lock.
        UxModel copy = new UxModel(this.spec);
        copy.setLevel(this.level, this.levelLocked);
        return copy;
    }

    @Override
    public String getName() {
        // Returns the delegate's fixed name, such as "UX-1CB" for any level other than 0.
        return this.delegate.getName();
    }

    @Override
    public CameraSessionBase createSession() {
        DeviceInfo state = new DeviceInfo();
        // The cast requires the delegate's session to be a CodecPipeline; any other type throws
        // ClassCastException here.
        CodecPipeline inner = (CodecPipeline) this.delegate.createSession();
        state.meterConfig = inner.meterConfig;
        state.transform = inner.transform;
        state.coordinates = inner.coordinates;
        state.codecState = inner.codecState;
        state.sessionMode = inner.getSessionMode();
        // Sector count and frame size come from the delegate's width: 160 and 80 for the PA-off
        // variant, 128 and 64 for the other two.
        state.sectorCount = this.delegate.settings.width;
        // The owner is this outer model rather than the delegate variant.
        state.owner = this;
        state.setFrameSize(this.delegate.settings.width / 2);
        return state;
    }

    public UxModel(String modelName) {
        super(modelName);
        // The fields start null, and for names not beginning "UX-1C " they stay null and no
        // delegate is chosen.
        this.offVariant = null;
        this.onVariant = null;
        this.bVariant = null;
        if (!modelName.startsWith("UX-1C ")) {
            return;
        }
        setPrefix("UXC");
        // All three variants are built before setLevel, which reads them; the first selection is
        // offVariant.
        this.offVariant = new PaOffVariant(modelName);
        this.onVariant = new PaOnVariant(modelName);
        this.bVariant = new UxBVariant(modelName);
        setLevel(0, false);
    }
}
