package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile with two layouts, standard (width 256) and high-res (width 128). setHighRes rewrites the
 * shared params, filter and config objects in place for the chosen layout.
 */
public class UscMode extends BaseMode {
    public UscMode(final String name) {
        super(name);

        // The constructor writes the same values as setHighRes(false). Keep the two in step, or a
        // new instance will differ from one switched back to standard.
        setCode("USC");

        Codec.Params p = params;

        p.flag = false;
        p.width = 256;
        p.height = 512;
        p.gain = 10.0F;
        p.threshold = 2.6354473F;

        int[] sizes = params.sizes;
        sizes[0] = 512;
        sizes[1] = 512;
        sizes[2] = 512;
        sizes[3] = 512;

        int[] offsets = params.offsets;
        offsets[0] = 30;
        offsets[1] = 60;
        offsets[2] = 90;
        offsets[3] = 120;

        // A new array is built here, so this profile never shares its table with another. Entries
        // 1024..1279 of gammaTable are read, so that table must hold at least 1280 values. Each
        // entry is multiplied by 256, so 3 becomes 768.
        int[] table = new int[256];

        for (int i = 0; i < 256; ++i) {
            table[i] = Tables.gammaTable[1024 + i] * 256;
        }

        params.table = table;
        params.rate = 40000000.0F;

        int[] steps = params.steps;
        steps[0] = 3;
        steps[1] = 6;
        steps[2] = 9;
        steps[3] = 12;

        FilterParams filters = this.filter;
        filters.lowOrder = 1;
        filters.highOrder = 2;
        float[][] curveA = filters.curveA;
        curveA[0][0] = 10.0F;
        curveA[0][1] = 20.0F;
        curveA[1][0] = 10.0F;
        curveA[1][1] = 30.0F;
        curveA[2][0] = 15.0F;
        curveA[2][1] = 40.0F;
        curveA[3][0] = 15.0F;
        curveA[3][1] = 60.0F;
        float[][] curveB = filters.curveB;
        curveB[0][0] = 10.0F;
        curveB[0][1] = 20.0F;
        curveB[1][0] = 10.0F;
        curveB[1][1] = 25.0F;
        curveB[2][0] = 15.0F;
        curveB[2][1] = 30.0F;
        curveB[3][0] = 15.0F;
        curveB[3][1] = 40.0F;
        filters.selector = 3;
        filters.shifts[0] = 0;
        filters.shifts[1] = 7;
        filters.shifts[2] = -7;
        filters.limitA = 6.5F;
        filters.limitB = 8.0F;

        Config config = this.config;
        config.stages = 4;
        float[] levels = config.levels;
        levels[0] = 10.0F;
        levels[1] = 20.0F;
        levels[2] = 30.0F;
        levels[3] = 40.0F;
        config.attack = 10;
        config.blockSize = 16;
        // Integer division of the height assigned above gives 512 / 3 = 170. The height must be
        // set before this line.
        config.bins = params.height / 3;
        config.depth = 16;
        config.capacity = 64;
        config.groups = 4;
        int[] frequencies = config.frequencies;
        frequencies[0] = 1250;
        frequencies[1] = 2000;
        frequencies[2] = 3200;
        frequencies[3] = 4000;
        // This evaluates to about 6.667.
        config.ratio = 2.0F / 0.3F;
        config.window = 16;
        // order is 3 and three deltas are filled below. In every preset here, order equals the
        // number of deltas filled.
        config.order = 3;
        int[] deltas = config.deltas;
        deltas[0] = 0;
        deltas[1] = 7;
        deltas[2] = -7;
        config.smooth = false;
        config.passes = 4;
        int[] thresholds = config.thresholds;
        thresholds[0] = 10;
        thresholds[1] = 20;
        thresholds[2] = 30;
        thresholds[3] = 40;
        config.phases = 4;
        int[] bands = config.bands;
        bands[0] = 1250;
        bands[1] = 2000;
        bands[2] = 3200;
        bands[3] = 4000;
        config.spread = 8;
        // 10 / 1.5, also about 6.667.
        config.scale = 10.0F / 1.5F;
        config.mode = 1;
        config.lags[0] = 0;
        config.taps = 3;
        int[] weights = config.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        config.bypass = false;

        synchronized (this) {
        }
        // refresh reads params.width for the pref ranges and the default, so it must run after the
        // width is assigned.
        refresh();
    }

    @Override
    public ProfileBase copy() {
        // The copy is rebuilt from the name alone. Only the high-res choice is carried over, and
        // setHighRes reruns refresh, so the copy rereads its prefs.
        UscMode copy = new UscMode(this.name);
        copy.setHighRes(highRes);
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
        // Parts 0 and 1 get the lower limits, chosen by hfr, and every other part shares one
        // higher limit. High-res uses 50/71 and 91; standard uses 88/107 and 128.
        if (super.highRes) {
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

    @Override
    public CameraSessionBase createSession() {
        // This cast throws ClassCastException if the base session is not a PaSettingsHandler.
        PaSettingsHandler m = (PaSettingsHandler) super.createSession();
        m.width = this.params.width;
        // Session height is fixed at 32 whatever params.height is. Frame size is half the width:
        // 128 in standard mode, 64 in high-res.
        m.height = 32;
        m.setFrameSize(this.params.width / 2);
        return m;
    }

    @Override
    public ScanBuffer createBuffer() {
        return new ScanBuffer(this.params.width, 32, 1);
    }

    @Override
    public Coordinates createCoordinates() {
        // High-res has no coordinates, so callers get null and must handle it.
        if (highRes) {
            return null;
        }
        float[] angles = new float[4];

        for (int i = 0; i < 4; ++i) {
            angles[i] = angleAt(i);
        }

        Coordinates coords = new Coordinates();
        coords.setup(this.params.width, this.params.height, 10.0, 2.6354471705114375, 0.12217304763960307, angles);
        return coords;
    }

    @Override
    public void refresh() {
        super.refresh();
        setDuration(40);
        setSync(false);
        // These run after super.refresh(), so they take the last word over anything it sets.
        SettingsStore store = SettingsStore.getInstance(null);
        String key = getLowKey();
        this.lowPref = ViewUtils.readIntPref(this.params.width, 2, -30, store, key);
        key = getHighKey();
        this.highPref = ViewUtils.readIntPref(this.params.width, 2, 30, store, key);
        key = getDefaultKey();
        // width / 2 is passed as the fallback, which is 128 in standard mode.
        this.defaultPref = store.getInt(key, this.params.width / 2);
    }

    @Override
    public void setHighRes(boolean isHighRes) {
        highRes = isHighRes;
        Codec.Params p;

        // Both branches write into the same params, filter and config objects. Anything a branch
        // does not assign keeps its previous value.
        if (!isHighRes) {
            p = this.params;
            p.flag = false;
            p.width = 256;
            p.height = 512;
            p.gain = 10.0F;
            p.threshold = 2.6354473F;

            int[] sizes = params.sizes;
            sizes[0] = 512;
            sizes[1] = 512;
            sizes[2] = 512;
            sizes[3] = 512;

            int[] offsets = params.offsets;
            offsets[0] = 30;
            offsets[1] = 60;
            offsets[2] = 90;
            offsets[3] = 120;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.gammaTable[1024 + i] * 256;
            }

            params.table = table;
            params.rate = 40000000.0F;

            int[] steps = params.steps;
            steps[0] = 3;
            steps[1] = 6;
            steps[2] = 9;
            steps[3] = 12;

            FilterParams filters = this.filter;
            filters.lowOrder = 1;
            filters.highOrder = 2;
            float[][] curveA = filters.curveA;
            curveA[0][0] = 10.0F;
            curveA[0][1] = 20.0F;
            curveA[1][0] = 10.0F;
            curveA[1][1] = 30.0F;
            curveA[2][0] = 15.0F;
            curveA[2][1] = 40.0F;
            curveA[3][0] = 15.0F;
            curveA[3][1] = 60.0F;
            float[][] curveB = filters.curveB;
            curveB[0][0] = 10.0F;
            curveB[0][1] = 20.0F;
            curveB[1][0] = 10.0F;
            curveB[1][1] = 25.0F;
            curveB[2][0] = 15.0F;
            curveB[2][1] = 30.0F;
            curveB[3][0] = 15.0F;
            curveB[3][1] = 40.0F;
            filters.selector = 3;
            filters.shifts[0] = 0;
            filters.shifts[1] = 7;
            filters.shifts[2] = -7;
            filters.limitA = 6.5F;
            filters.limitB = 8.0F;

            Config config = this.config;
            config.stages = 4;
            float[] levels = config.levels;
            levels[0] = 10.0F;
            levels[1] = 20.0F;
            levels[2] = 30.0F;
            levels[3] = 40.0F;
            config.attack = 10;
            config.blockSize = 16;
            config.bins = params.height / 3;
            config.depth = 16;
            config.capacity = 64;
            config.groups = 4;
            int[] frequencies = config.frequencies;
            frequencies[0] = 1250;
            frequencies[1] = 2000;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            config.ratio = 2.0F / 0.3F;
            config.window = 16;
            config.order = 3;
            int[] deltas = config.deltas;
            deltas[0] = 0;
            deltas[1] = 7;
            deltas[2] = -7;
            config.smooth = false;
            config.passes = 4;
            int[] thresholds = config.thresholds;
            thresholds[0] = 10;
            thresholds[1] = 20;
            thresholds[2] = 30;
            thresholds[3] = 40;
            config.phases = 4;
            int[] bands = config.bands;
            bands[0] = 1250;
            bands[1] = 2000;
            bands[2] = 3200;
            bands[3] = 4000;
            config.spread = 8;
            config.scale = 10.0F / 1.5F;
            config.mode = 1;
            config.lags[0] = 0;
            config.taps = 3;
            int[] weights = config.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
        } else {
            // High-res differs in width 128, the threshold and filters.selector 1. It also assigns
            // less: shifts[1..2], config.depth and config.capacity are not written, so they keep
            // the values from the constructor or an earlier standard call.
            p = this.params;
            p.flag = false;
            p.width = 128;
            p.height = 512;
            p.gain = 10.0F;
            // This is half the standard threshold: 2.6354473 / 2 ≈ 1.3177236.
            p.threshold = 1.3177236F;

            int[] sizes = params.sizes;
            sizes[0] = 512;
            sizes[1] = 512;
            sizes[2] = 512;
            sizes[3] = 512;

            int[] offsets = params.offsets;
            offsets[0] = 30;
            offsets[1] = 60;
            offsets[2] = 90;
            offsets[3] = 120;

            int[] table = new int[256];

            for (int i = 0; i < 256; ++i) {
                table[i] = Tables.gammaTable[1024 + i] * 256;
            }

            params.table = table;
            params.rate = 40000000.0F;

            int[] steps = params.steps;
            steps[0] = 3;
            steps[1] = 6;
            steps[2] = 9;
            steps[3] = 12;

            FilterParams filters = this.filter;
            filters.lowOrder = 1;
            filters.highOrder = 2;
            float[][] curveA = filters.curveA;
            curveA[0][0] = 10.0F;
            curveA[0][1] = 20.0F;
            curveA[1][0] = 10.0F;
            curveA[1][1] = 30.0F;
            curveA[2][0] = 15.0F;
            curveA[2][1] = 40.0F;
            curveA[3][0] = 15.0F;
            curveA[3][1] = 60.0F;
            float[][] curveB = filters.curveB;
            curveB[0][0] = 10.0F;
            curveB[0][1] = 20.0F;
            curveB[1][0] = 10.0F;
            curveB[1][1] = 25.0F;
            curveB[2][0] = 15.0F;
            curveB[2][1] = 30.0F;
            curveB[3][0] = 15.0F;
            curveB[3][1] = 40.0F;
            filters.selector = 1;
            filters.shifts[0] = 0;
            filters.limitA = 6.5F;
            filters.limitB = 8.0F;

            Config config = this.config;
            config.stages = 4;
            float[] levels = config.levels;
            levels[0] = 10.0F;
            levels[1] = 20.0F;
            levels[2] = 30.0F;
            levels[3] = 40.0F;
            config.attack = 10;
            config.blockSize = 16;
            config.bins = params.height / 3;
            config.groups = 4;
            int[] frequencies = config.frequencies;
            frequencies[0] = 1250;
            frequencies[1] = 2000;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            config.ratio = 2.0F / 0.3F;
            config.window = 16;
            config.order = 3;
            int[] deltas = config.deltas;
            deltas[0] = 0;
            deltas[1] = 7;
            deltas[2] = -7;
            config.smooth = false;
            config.passes = 4;
            int[] thresholds = config.thresholds;
            thresholds[0] = 10;
            thresholds[1] = 20;
            thresholds[2] = 30;
            thresholds[3] = 40;
            config.phases = 4;
            int[] bands = config.bands;
            bands[0] = 1250;
            bands[1] = 2000;
            bands[2] = 3200;
            bands[3] = 4000;
            config.spread = 8;
            config.scale = 10.0F / 1.5F;
            config.mode = 1;
            config.lags[0] = 0;
            config.taps = 3;
            int[] weights = config.weights;
            weights[0] = 255;
            weights[1] = 128;
            weights[2] = 64;
        }

        // This runs for both layouts. refresh comes last, so the prefs are read against the width
        // just chosen.
        config.bypass = false;
        refresh();
    }

    // Bits 4..6 of the value hold the mode.
    @Override
    public int decodeMode(final byte value) {
        // Example: 0x35 & 0x70 = 0x30, and shifting gives 3. The mask also drops the sign bits a
        // negative byte gains when widened, so (byte) 0xF0 gives 7. The result is always 0..7.
        return (value & 0x70) >> 4;
    }

}
