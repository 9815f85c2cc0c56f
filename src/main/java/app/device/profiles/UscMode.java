/*
 * Fills a profile's shared settings (Codec.Params), gains (filter parameters) and ranges (Config)
 * with fixed values for one of two layouts, then builds the session, scan buffer and coordinates
 * from them. The constructor and applyMode(false) write the 256-wide layout. applyMode(true)
 * writes the 128-wide one. applyMode also stores its argument in standardMode, which maxLevel,
 * createCoordinates and copy read later. Every layout change ends in applyDefaults, which rereads
 * the stored limits and center value for the new width, so writing settings.width directly skips
 * that reread.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile with two layouts, standard (width 256) and high-res (width 128). applyMode rewrites the
 * shared params, filter and config objects in place for the chosen layout.
 */
public class UscMode extends BaseMode {
    public UscMode(final String name) {
        super(name);

        // The constructor writes the same values as applyMode(false). Keep the two in step, or a
        // new instance will differ from one switched back to standard.
        setPrefix("USC");

        // standardMode is not written here. Until the first applyMode call it keeps the
        // superclass's value, and maxLevel and createCoordinates follow that value even though the
        // fields hold the 256-wide layout.
        Codec.Params p = settings;

        p.flag = false;
        p.width = 256;
        p.height = 512;
        p.exposure = 10.0F;
        p.apertureAngle = 2.6354473F;

        int[] sizes = settings.curve;
        sizes[0] = 512;
        sizes[1] = 512;
        sizes[2] = 512;
        sizes[3] = 512;

        int[] offsets = settings.thresholds;
        offsets[0] = 30;
        offsets[1] = 60;
        offsets[2] = 90;
        offsets[3] = 120;

        // A new table is allocated and then assigned, so any reference to the previous
        // settings.table held elsewhere keeps the old values. Entries come from
        // Tables.curves[1024..1279], each multiplied by 256, so Tables.curves must hold at least
        // 1280 values.
        int[] table = new int[256];

        for (int i = 0; i < 256; ++i) {
            table[i] = Tables.curves[1024 + i] * 256;
        }

        settings.table = table;
        settings.scale = 40000000.0F;

        int[] steps = settings.divisors;
        steps[0] = 3;
        steps[1] = 6;
        steps[2] = 9;
        steps[3] = 12;

        // order 2 matches the two columns written in each row of bands and rangesB, and count 3
        // matches the three offsets 0, 7 and -7.
        ProfileBase.FilterParams filters = this.gains;
        filters.mode = 1;
        filters.order = 2;
        float[][] curveA = filters.bands;
        curveA[0][0] = 10.0F;
        curveA[0][1] = 20.0F;
        curveA[1][0] = 10.0F;
        curveA[1][1] = 30.0F;
        curveA[2][0] = 15.0F;
        curveA[2][1] = 40.0F;
        curveA[3][0] = 15.0F;
        curveA[3][1] = 60.0F;
        float[][] curveB = filters.rangesB;
        curveB[0][0] = 10.0F;
        curveB[0][1] = 20.0F;
        curveB[1][0] = 10.0F;
        curveB[1][1] = 25.0F;
        curveB[2][0] = 15.0F;
        curveB[2][1] = 30.0F;
        curveB[3][0] = 15.0F;
        curveB[3][1] = 40.0F;
        filters.count = 3;
        filters.offsets[0] = 0;
        filters.offsets[1] = 7;
        filters.offsets[2] = -7;
        filters.attack = 6.5F;
        filters.release = 8.0F;

        // stageCount 4 matches the four levels, order 3 the three deltas, pwPrfCount 4 the four
        // bands, mode 1 the single offsetsB entry and levelCount 3 the three weights.
        ProfileBase.Config config = this.ranges;
        config.stageCount = 4;
        float[] levels = config.levels;
        levels[0] = 10.0F;
        levels[1] = 20.0F;
        levels[2] = 30.0F;
        levels[3] = 40.0F;
        config.attack = 10;
        config.blockSize = 16;
        // Integer division gives 512 / 3 = 170. span is derived from settings.height, so height
        // must be written before this line.
        config.span = settings.height / 3;
        config.alignment = 16;
        config.maxDepth = 64;
        config.depth = 4;
        int[] frequencies = config.frequencies;
        frequencies[0] = 1250;
        frequencies[1] = 2000;
        frequencies[2] = 3200;
        frequencies[3] = 4000;
        // 2.0F / 0.3F here and 10.0F / 1.5F for scale both come to about 6.667F.
        config.ratio = 2.0F / 0.3F;
        config.taps = 16;
        config.order = 3;
        int[] deltas = config.offsets;
        deltas[0] = 0;
        deltas[1] = 7;
        deltas[2] = -7;
        config.enabled = false;
        config.passes = 4;
        int[] thresholds = config.thresholds;
        thresholds[0] = 10;
        thresholds[1] = 20;
        thresholds[2] = 30;
        thresholds[3] = 40;
        config.pwPrfCount = 4;
        int[] bands = config.bands;
        bands[0] = 1250;
        bands[1] = 2000;
        bands[2] = 3200;
        bands[3] = 4000;
        config.spacing = 8;
        config.scale = 10.0F / 1.5F;
        config.mode = 1;
        config.offsetsB[0] = 0;
        config.levelCount = 3;
        int[] weights = config.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        config.active = false;

        synchronized (this) {
        }
        // refresh reads settings.width for the pref ranges and the default, so it must run after the
        // width is assigned.
        applyDefaults();
    }

    @Override
    public ProfileBase copy() {
        // The copy is rebuilt from the name alone. Only the high-res choice is carried over, and
        // applyMode reruns refresh, so the copy rereads its prefs.
        UscMode copy = new UscMode(this.spec);
        // standardMode is passed as the isHighRes argument, so the copy ends with the width of
        // this profile's last applyMode call.
        copy.applyMode(standardMode);
        return copy;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int maxLevel(final int part, final boolean hfr) {
        // Parts 0 and 1 depend on hfr, and any other part gets one fixed value. standardMode is
        // true after applyMode(true), the 128-wide layout, and that gets the lower limits: part 0
        // with hfr gives 71 there but 107 after applyMode(false).
        if (super.standardMode) {
            if (part != 0 && part != 1) {
                return 91;
            }
            return hfr ? 71 : 50;
        }
        if (part != 0 && part != 1) {
            return 128;
        }
        return hfr ? 107 : 88;
    }

    /** Its session is a pipeline session, not BaseMode's ColorSettings. */
    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        // A pipeline session built as ProfileBase builds one (BaseMode's own is a ColorSettings).
        PaSettingsHandler m = (PaSettingsHandler) assemble(new PaSettingsHandler());
        // 256 after applyMode(false), 128 after applyMode(true).
        m.sectorCount = this.settings.width;
        // Session height is fixed at 32 whatever settings.height is. Frame size is half the width:
        // 128 in standard mode, 64 in high-res.
        m.extraSectorCount = 32;
        m.setFrameSize(this.settings.width / 2);
        return m;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // Width and the fixed 32 match the sectorCount and extraSectorCount that createSession
        // sets.
        return new ScanBuffer(this.settings.width, 32, 1);
    }

    @Override
    public Coordinates createCoordinates() {
        // Null after applyMode(true), so callers must handle a null result.
        if (standardMode) {
            return null;
        }
        float[] angles = new float[4];

        // The four getDistance values are read once here, so later changes to them do not reach
        // the returned Coordinates.
        for (int i = 0; i < 4; ++i) {
            angles[i] = getDistance(i);
        }

        Coordinates coords = new Coordinates();
        // Only width and height come from settings. 10.0 and 2.6354471705114375 equal the exposure
        // and apertureAngle of the 256-wide layout, which is the only layout in which this line
        // runs after an applyMode call.
        coords.configure(this.settings.width, this.settings.height, 10.0, 2.6354471705114375, 0.12217304763960307, angles);
        return coords;
    }

    @Override
    public void applyDefaults() {
        // The superclass defaults run first, so the delay, flag and limits set below replace
        // anything it assigned to them.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
        SettingsStore store = SettingsStore.getInstance(null);
        String key = getLowKey();
        // Both limits are read with the current settings.width, so they are read again whenever
        // applyMode switches width.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, store, key);
        key = getHighKey();
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, store, key);
        key = getCountKey();
        // When no value is stored, this falls back to half the width: 128 for the 256-wide layout
        // and 64 for the 128-wide one.
        this.centerValue = store.getInt(key, this.settings.width / 2);
    }

    @Override
    public void applyMode(boolean isHighRes) {
        // The argument is stored unchanged, so standardMode is true for the 128-wide layout.
        standardMode = isHighRes;
        Codec.Params p;

        if (!isHighRes) {
            // Every field is rewritten on each call, so any edits made to these objects since
            // construction are lost when switching back to this layout.
            p = this.settings;
            p.flag = false;
            p.width = 256;
            p.height = 512;
            p.exposure = 10.0F;
            p.apertureAngle = 2.6354473F;

            int[] sizes = settings.curve;
            sizes[0] = 512;
            sizes[1] = 512;
            sizes[2] = 512;
            sizes[3] = 512;

            int[] offsets = settings.thresholds;
            offsets[0] = 30;
            offsets[1] = 60;
            offsets[2] = 90;
            offsets[3] = 120;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.curves[1024 + i] * 256;
            }

            settings.table = table;
            settings.scale = 40000000.0F;

            int[] steps = settings.divisors;
            steps[0] = 3;
            steps[1] = 6;
            steps[2] = 9;
            steps[3] = 12;

            ProfileBase.FilterParams filters = this.gains;
            filters.mode = 1;
            filters.order = 2;
            float[][] curveA = filters.bands;
            curveA[0][0] = 10.0F;
            curveA[0][1] = 20.0F;
            curveA[1][0] = 10.0F;
            curveA[1][1] = 30.0F;
            curveA[2][0] = 15.0F;
            curveA[2][1] = 40.0F;
            curveA[3][0] = 15.0F;
            curveA[3][1] = 60.0F;
            float[][] curveB = filters.rangesB;
            curveB[0][0] = 10.0F;
            curveB[0][1] = 20.0F;
            curveB[1][0] = 10.0F;
            curveB[1][1] = 25.0F;
            curveB[2][0] = 15.0F;
            curveB[2][1] = 30.0F;
            curveB[3][0] = 15.0F;
            curveB[3][1] = 40.0F;
            filters.count = 3;
            filters.offsets[0] = 0;
            filters.offsets[1] = 7;
            filters.offsets[2] = -7;
            filters.attack = 6.5F;
            filters.release = 8.0F;

            ProfileBase.Config config = this.ranges;
            config.stageCount = 4;
            float[] levels = config.levels;
            levels[0] = 10.0F;
            levels[1] = 20.0F;
            levels[2] = 30.0F;
            levels[3] = 40.0F;
            config.attack = 10;
            config.blockSize = 16;
            config.span = settings.height / 3;
            config.alignment = 16;
            config.maxDepth = 64;
            config.depth = 4;
            int[] frequencies = config.frequencies;
            frequencies[0] = 1250;
            frequencies[1] = 2000;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            config.ratio = 2.0F / 0.3F;
            config.taps = 16;
            config.order = 3;
            int[] deltas = config.offsets;
            deltas[0] = 0;
            deltas[1] = 7;
            deltas[2] = -7;
            config.enabled = false;
            config.passes = 4;
            int[] thresholds = config.thresholds;
            thresholds[0] = 10;
            thresholds[1] = 20;
            thresholds[2] = 30;
            thresholds[3] = 40;
            config.pwPrfCount = 4;
            int[] bands = config.bands;
            bands[0] = 1250;
            bands[1] = 2000;
            bands[2] = 3200;
            bands[3] = 4000;
            config.spacing = 8;
            config.scale = 10.0F / 1.5F;
            config.mode = 1;
            config.offsetsB[0] = 0;
            config.levelCount = 3;
            int[] weights = config.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
        } else {
            // High-res differs in width 128, the threshold and filters.selector 1. It also assigns
            // less: shifts[1..2], ranges.alignment and ranges.maxDepth are not written, so they keep
            // the values from the constructor or an earlier standard call.
            p = this.settings;
            p.flag = false;
            // In settings only width and apertureAngle differ from the other branch. Height stays
            // 512, so span is again 170.
            p.width = 128;
            p.height = 512;
            p.exposure = 10.0F;
            // 1.3177236F is half of 2.6354473F, just as 128 is half of 256.
            p.apertureAngle = 1.3177236F;

            int[] sizes = settings.curve;
            sizes[0] = 512;
            sizes[1] = 512;
            sizes[2] = 512;
            sizes[3] = 512;

            int[] offsets = settings.thresholds;
            offsets[0] = 30;
            offsets[1] = 60;
            offsets[2] = 90;
            offsets[3] = 120;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.curves[1024 + i] * 256;
            }

            settings.table = table;
            settings.scale = 40000000.0F;

            int[] steps = settings.divisors;
            steps[0] = 3;
            steps[1] = 6;
            steps[2] = 9;
            steps[3] = 12;

            ProfileBase.FilterParams filters = this.gains;
            filters.mode = 1;
            filters.order = 2;
            float[][] curveA = filters.bands;
            curveA[0][0] = 10.0F;
            curveA[0][1] = 20.0F;
            curveA[1][0] = 10.0F;
            curveA[1][1] = 30.0F;
            curveA[2][0] = 15.0F;
            curveA[2][1] = 40.0F;
            curveA[3][0] = 15.0F;
            curveA[3][1] = 60.0F;
            float[][] curveB = filters.rangesB;
            curveB[0][0] = 10.0F;
            curveB[0][1] = 20.0F;
            curveB[1][0] = 10.0F;
            curveB[1][1] = 25.0F;
            curveB[2][0] = 15.0F;
            curveB[2][1] = 30.0F;
            curveB[3][0] = 15.0F;
            curveB[3][1] = 40.0F;
            // count is 1 here, matching the single offset written below.
            filters.count = 1;
            filters.offsets[0] = 0;
            filters.attack = 6.5F;
            filters.release = 8.0F;

            ProfileBase.Config config = this.ranges;
            config.stageCount = 4;
            float[] levels = config.levels;
            levels[0] = 10.0F;
            levels[1] = 20.0F;
            levels[2] = 30.0F;
            levels[3] = 40.0F;
            config.attack = 10;
            config.blockSize = 16;
            config.span = settings.height / 3;
            config.depth = 4;
            int[] frequencies = config.frequencies;
            frequencies[0] = 1250;
            frequencies[1] = 2000;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            config.ratio = 2.0F / 0.3F;
            config.taps = 16;
            config.order = 3;
            int[] deltas = config.offsets;
            deltas[0] = 0;
            deltas[1] = 7;
            deltas[2] = -7;
            config.enabled = false;
            config.passes = 4;
            int[] thresholds = config.thresholds;
            thresholds[0] = 10;
            thresholds[1] = 20;
            thresholds[2] = 30;
            thresholds[3] = 40;
            config.pwPrfCount = 4;
            int[] bands = config.bands;
            bands[0] = 1250;
            bands[1] = 2000;
            bands[2] = 3200;
            bands[3] = 4000;
            config.spacing = 8;
            config.scale = 10.0F / 1.5F;
            config.mode = 1;
            config.offsetsB[0] = 0;
            config.levelCount = 3;
            int[] weights = config.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
        }

        // Set once after either branch. The constructor writes config.active itself because it
        // does not call applyMode.
        ranges.active = false;
        // Runs last so that the limits and center value are reread for the width just set.
        applyDefaults();
    }

    // Bits 4..6 of the value hold the mode.
    @Override
    public int decodeByte(final byte value) {
        // The mask also clears the sign bits of the widened byte, so the result is always 0 to 7.
        // For example, 0xB5 & 0x70 is 0x30, which shifts to 3.
        return (value & 0x70) >> 4;
    }

}
