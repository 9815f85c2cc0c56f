package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Holds three fixed profiles for names starting with "UX-1C " and forwards to the one setLevel
 * selected. Its params, filter and envelope are that profile's own objects, not copies.
 */
public class UxModel extends DelegatingPreset {

    /**
     * These stay null when the model name does not start with "UX-1C ".
     */
    public PaOffVariant offVariant;
    public PaOnVariant onVariant;
    public UxBVariant bVariant;

    /**
     * Variant selected at level 0 when override is false.
     */
    public static class PaOffVariant extends BaseProfile2 {

        @Override
        public CodecState createSettings() {
            CodecState settings = new CodecState();
            settings.mode = 2;
            settings.channelCount = 2;
            return settings;
        }

        /**
         * The 45.0 and 0.8709192967451703 here are literals that repeat params.threshold and
         * params.scale. Editing those fields does not change the renderer.
         */
        @Override
        public Coordinates getRenderer() {
            float[] fractions = new float[4];
            for (int i = 0; i < 4; i++) {
                fractions[i] = getFraction(i);
            }
            Coordinates coords = new Coordinates();
            coords.setup(this.params.width, this.params.height, 45.0, 0.8709192967451703, 0.12217304763960307, fractions);
            return coords;
        }

        @Override
        public ScanlineTransform getPreview() {
            return null;
        }

        @Override
        public ScanBuffer getExtra() {
            return super.getExtra();
        }

        public PaOffVariant(String modelName) {
            super(modelName);
            // Any name beginning with "UX-1C " passes this check. Other names return here, keep
            // the base values, and skip initialize and the preference reads.
            if (!modelName.startsWith("UX-1C  ") && !modelName.startsWith("UX-1C ")) {
                return;
            }
            setModelName("UXC");
            this.params.threshold = 45.0f;
            this.params.scale = 0.8709193f;
            this.params.enabled = false;
            this.params.width = 160;
            this.params.height = 512;
            this.params.counts[0] = 512;
            this.params.counts[1] = 512;
            this.params.counts[2] = 512;
            this.params.counts[3] = 512;
            this.params.levels[0] = 90;
            this.params.levels[1] = 160;
            this.params.levels[2] = 220;
            this.params.levels[3] = 305;
            this.params.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.params.table[i] = Tables.values[i + 1024] * 256;
            }
            this.params.rate = 40000000.0f;
            this.params.steps[0] = 9;
            this.params.steps[1] = 16;
            this.params.steps[2] = 22;
            this.params.steps[3] = 31;
            this.filter.mode = 1;
            this.filter.order = 1;
            this.filter.lowPoints[0][0] = 40.0f;
            this.filter.lowPoints[1][0] = 60.0f;
            this.filter.lowPoints[2][0] = 80.0f;
            this.filter.lowPoints[3][0] = 100.0f;
            this.filter.highPoints[0][0] = 40.0f;
            this.filter.highPoints[1][0] = 60.0f;
            this.filter.highPoints[2][0] = 80.0f;
            this.filter.highPoints[3][0] = 100.0f;
            this.filter.count = 3;
            this.filter.offsets[0] = 0;
            this.filter.offsets[1] = -7;
            this.filter.offsets[2] = 7;
            this.filter.lowScale = 3.2f;
            this.filter.highScale = 5.0f;
            this.envelope.stageCount = 4;
            this.envelope.gains[0] = 40.0f;
            this.envelope.gains[1] = 60.0f;
            this.envelope.gains[2] = 80.0f;
            this.envelope.gains[3] = 100.0f;
            this.envelope.attack = 20;
            this.envelope.release = 16;
            // In integer arithmetic 512 * 2 / 5 = 204; minus 12 gives 192.
            this.envelope.window = ((this.params.height * 2) / 5) - 12;
            this.envelope.holdCount = 16;
            this.envelope.holdSize = 64;
            this.envelope.order = 4;
            this.envelope.freqs[0] = 1250;
            this.envelope.freqs[1] = 1600;
            this.envelope.freqs[2] = 2000;
            this.envelope.freqs[3] = 2500;
            this.envelope.slope = 2.5f;
            this.envelope.decay = 16;
            this.envelope.passes = 1;
            this.envelope.offsets[0] = 0;
            this.envelope.enabled = false;
            this.envelope.subOrder = 4;
            this.envelope.subGains[0] = 40;
            this.envelope.subGains[1] = 60;
            this.envelope.subGains[2] = 80;
            this.envelope.subGains[3] = 100;
            this.envelope.subStages = 4;
            this.envelope.subFreqs[0] = 1250;
            this.envelope.subFreqs[1] = 1600;
            this.envelope.subFreqs[2] = 2000;
            this.envelope.subFreqs[3] = 2500;
            this.envelope.subAttack = 8;
            this.envelope.subSlope = 2.5f;
            this.envelope.subPasses = 1;
            this.envelope.subOffsets[0] = 0;
            this.envelope.tapCount = 3;
            this.envelope.tapWeights[0] = 255;
            this.envelope.tapWeights[1] = 128;
            this.envelope.tapWeights[2] = 64;
            this.envelope.tapEnabled = false;
            super.initialize();
            setDelay(40);
            setSymmetric(false);
            SettingsStore prefs = SettingsStore.getInstance(null);
            this.lowValue = ViewUtils.readIntPref(this.params.width, 2, -30, prefs, getLowKey());
            this.highValue = ViewUtils.readIntPref(this.params.width, 2, 30, prefs, getHighKey());
            this.blendValue = prefs.getInt(getBlendKey(), this.params.width / 2);
        }

        /**
         * The override flag is ignored here. Levels 0 and 1 cap at 111 and every other level caps
         * at 200.
         */
        @Override
        public int maxLevel(int level, boolean override) {
            return (level == 0 || level == 1) ? 111 : 200;
        }

        @Override
        public int getLevel() {
            return 1;
        }

        /**
         * Returns a fixed name, not the "UXC" set in the constructor.
         */
        @Override
        public String getModelName() {
            return "UX-1CA_PAOFF";
        }
    }

    /**
     * Variant selected at level 0 when override is true.
     */
    public static class PaOnVariant extends BaseProfile2 {

        @Override
        public CodecState createSettings() {
            CodecState settings = new CodecState();
            settings.mode = 2;
            settings.channelCount = 3;
            settings.frameLength = 1;
            settings.setEnabled(true, 48);
            return settings;
        }

        @Override
        public boolean isFlagged() {
            return false;
        }

        /**
         * This variant has no renderer, so callers get null.
         */
        @Override
        public Coordinates getRenderer() {
            return null;
        }

        @Override
        public ScanlineTransform getPreview() {
            return null;
        }

        @Override
        public ScanBuffer getExtra() {
            return super.getExtra();
        }

        public PaOnVariant(String modelName) {
            super(modelName);
            if (!modelName.startsWith("UX-1C  ") && !modelName.startsWith("UX-1C ")) {
                return;
            }
            setModelName("UXC");
            this.params.threshold = 0.0f;
            this.params.scale = 1.1868238f;
            this.params.enabled = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.counts[0] = 512;
            this.params.counts[1] = 512;
            this.params.counts[2] = 512;
            this.params.counts[3] = 512;
            this.params.levels[0] = 90;
            this.params.levels[1] = 120;
            this.params.levels[2] = 140;
            this.params.levels[3] = 160;
            this.params.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.params.table[i] = Tables.values[i + 1024] * 256;
            }
            this.params.rate = 40000000.0f;
            this.params.steps[0] = 9;
            this.params.steps[1] = 12;
            this.params.steps[2] = 14;
            this.params.steps[3] = 16;
            this.filter.mode = 1;
            this.filter.order = 1;
            this.filter.lowPoints[0][0] = 50.0f;
            this.filter.lowPoints[1][0] = 50.0f;
            this.filter.lowPoints[2][0] = 80.0f;
            this.filter.lowPoints[3][0] = 80.0f;
            this.filter.highPoints[0][0] = 50.0f;
            this.filter.highPoints[1][0] = 50.0f;
            this.filter.highPoints[2][0] = 80.0f;
            this.filter.highPoints[3][0] = 80.0f;
            this.filter.count = 3;
            this.filter.offsets[0] = 0;
            this.filter.offsets[1] = -7;
            this.filter.offsets[2] = 7;
            this.filter.lowScale = 2.5f;
            this.filter.highScale = 5.0f;
            this.envelope.stageCount = 4;
            this.envelope.gains[0] = 50.0f;
            this.envelope.gains[1] = 50.0f;
            this.envelope.gains[2] = 80.0f;
            this.envelope.gains[3] = 80.0f;
            this.envelope.attack = 20;
            this.envelope.release = 16;
            // In integer arithmetic 512 * 2 / 5 = 204, with no subtraction in this variant.
            this.envelope.window = (this.params.height * 2) / 5;
            this.envelope.holdCount = 16;
            this.envelope.holdSize = 64;
            this.envelope.order = 4;
            this.envelope.freqs[0] = 2500;
            this.envelope.freqs[1] = 3200;
            this.envelope.freqs[2] = 4000;
            this.envelope.freqs[3] = 5000;
            this.envelope.slope = 2.5f;
            this.envelope.decay = 16;
            this.envelope.passes = 1;
            this.envelope.offsets[0] = 0;
            this.envelope.enabled = false;
            this.envelope.subOrder = 4;
            this.envelope.subGains[0] = 50;
            this.envelope.subGains[1] = 50;
            this.envelope.subGains[2] = 80;
            this.envelope.subGains[3] = 80;
            this.envelope.subStages = 4;
            this.envelope.subFreqs[0] = 2000;
            this.envelope.subFreqs[1] = 2500;
            this.envelope.subFreqs[2] = 3200;
            this.envelope.subFreqs[3] = 4000;
            this.envelope.subAttack = 8;
            this.envelope.subSlope = 2.5f;
            this.envelope.subPasses = 1;
            this.envelope.subOffsets[0] = 0;
            this.envelope.tapCount = 3;
            this.envelope.tapWeights[0] = 255;
            this.envelope.tapWeights[1] = 128;
            this.envelope.tapWeights[2] = 64;
            this.envelope.tapEnabled = false;
            super.initialize();
            setDelay(40);
            setSymmetric(false);
            SettingsStore prefs = SettingsStore.getInstance(null);
            this.lowValue = ViewUtils.readIntPref(this.params.width, 2, -30, prefs, getLowKey());
            this.highValue = ViewUtils.readIntPref(this.params.width, 2, 30, prefs, getHighKey());
            this.blendValue = prefs.getInt(getBlendKey(), this.params.width / 2);
        }

        /**
         * This is the only variant where override changes the cap. Levels 0 and 1 cap at 66 with
         * override and 51 without; all other levels cap at 95.
         */
        @Override
        public int maxLevel(int level, boolean override) {
            if (level == 0 || level == 1) {
                return override ? 66 : 51;
            }
            return 95;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public String getModelName() {
            return "UX-1CA_PAON";
        }
    }

    /**
     * Variant selected for every level other than 0.
     */
    public static class UxBVariant extends BaseProfile2 {
        @Override
        public boolean isFlagged() {
            return true;
        }

        @Override
        public CodecState createSettings() {
            CodecState settings = new CodecState();
            settings.mode = 2;
            return settings;
        }

        @Override
        public Coordinates getRenderer() {
            float[] fractions = new float[4];
            for (int i = 0; i < 4; i++) {
                fractions[i] = getFraction(i);
            }
            Coordinates coords = new Coordinates();
            coords.setup(this.params.width, this.params.height, 45.0, 0.8709192967451703, 0.12217304763960307, fractions);
            return coords;
        }

        @Override
        public ScanlineTransform getPreview() {
            // Both sizes follow height: blockSize is 512 and rowLength is 256.
            ScanlineTransform transform = new ScanlineTransform();
            transform.blockSize = this.params.height;
            transform.rowLength = this.params.height / 2;
            transform.cropEnabled = true;
            transform.flipEnabled = true;
            transform.halfResolution = false;
            return transform;
        }

        @Override
        public ScanBuffer getExtra() {
            return super.getExtra();
        }

        public UxBVariant(String modelName) {
            super(modelName);
            // Effectively the same condition as in the PA variants. Names that do not start with
            // "UX-1C " keep the base values.
            if (!modelName.startsWith("UX-1C ")) {
                return;
            }
            setModelName("UXC");
            this.params.threshold = 45.0f;
            this.params.scale = 0.8709193f;
            this.params.enabled = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.counts[0] = 502;
            this.params.counts[1] = 502;
            this.params.counts[2] = 502;
            this.params.counts[3] = 502;
            this.params.levels[0] = 20;
            this.params.levels[1] = 40;
            this.params.levels[2] = 60;
            this.params.levels[3] = 80;
            this.params.table = new int[256];
            for (int i = 0; i < 256; i++) {
                this.params.table[i] = Tables.values[i + 1024] * 256;
            }
            this.params.rate = 40000000.0f;
            this.params.steps[0] = 2;
            this.params.steps[1] = 4;
            this.params.steps[2] = 6;
            this.params.steps[3] = 8;
            this.filter.mode = 1;
            this.filter.order = 2;
            this.filter.lowPoints[0][0] = 6.0f;
            this.filter.lowPoints[0][1] = 15.0f;
            this.filter.lowPoints[1][0] = 9.0f;
            this.filter.lowPoints[1][1] = 20.0f;
            this.filter.lowPoints[2][0] = 12.0f;
            this.filter.lowPoints[2][1] = 25.0f;
            this.filter.lowPoints[3][0] = 15.0f;
            this.filter.lowPoints[3][1] = 30.0f;
            this.filter.highPoints[0][0] = 4.0f;
            this.filter.highPoints[0][1] = 9.0f;
            this.filter.highPoints[1][0] = 9.0f;
            this.filter.highPoints[1][1] = 15.0f;
            this.filter.highPoints[2][0] = 9.0f;
            this.filter.highPoints[2][1] = 20.0f;
            this.filter.highPoints[3][0] = 12.0f;
            this.filter.highPoints[3][1] = 25.0f;
            this.filter.lowScale = 7.5f;
            this.filter.highScale = 10.0f;
            this.filter.count = 3;
            this.filter.offsets[0] = 0;
            this.filter.offsets[1] = -7;
            this.filter.offsets[2] = 7;
            this.envelope.stageCount = 4;
            this.envelope.gains[0] = 6.0f;
            this.envelope.gains[1] = 12.0f;
            this.envelope.gains[2] = 20.0f;
            this.envelope.gains[3] = 25.0f;
            this.envelope.attack = 10;
            this.envelope.release = 16;
            // 512 / 2 - 12 = 244.
            this.envelope.window = (this.params.height / 2) - 12;
            this.envelope.order = 4;
            this.envelope.freqs[0] = 1250;
            this.envelope.freqs[1] = 2000;
            this.envelope.freqs[2] = 3200;
            this.envelope.freqs[3] = 4000;
            this.envelope.slope = 6.6666665f;
            this.envelope.decay = 16;
            this.envelope.passes = 5;
            this.envelope.offsets[0] = 0;
            this.envelope.offsets[1] = -7;
            this.envelope.offsets[2] = -12;
            this.envelope.offsets[3] = 7;
            this.envelope.offsets[4] = 12;
            this.envelope.enabled = true;
            this.envelope.subOrder = 4;
            this.envelope.subGains[0] = 6;
            this.envelope.subGains[1] = 12;
            this.envelope.subGains[2] = 20;
            this.envelope.subGains[3] = 25;
            this.envelope.subStages = 4;
            this.envelope.subFreqs[0] = 1250;
            this.envelope.subFreqs[1] = 2000;
            this.envelope.subFreqs[2] = 3200;
            this.envelope.subFreqs[3] = 4000;
            this.envelope.subAttack = 8;
            this.envelope.subSlope = 6.6666665f;
            this.envelope.subPasses = 5;
            this.envelope.subOffsets[0] = 0;
            this.envelope.subOffsets[1] = -7;
            this.envelope.subOffsets[2] = -12;
            this.envelope.subOffsets[3] = 7;
            this.envelope.subOffsets[4] = 12;
            this.envelope.tapCount = 3;
            this.envelope.tapWeights[0] = 255;
            this.envelope.tapWeights[1] = 128;
            this.envelope.tapWeights[2] = 64;
            this.envelope.tapEnabled = true;
            super.initialize();
            setDelay(40);
            // Only this variant turns symmetric on; both PA variants pass false.
            setSymmetric(true);
            SettingsStore prefs = SettingsStore.getInstance(null);
            this.lowValue = ViewUtils.readIntPref(this.params.width, 2, -30, prefs, getLowKey());
            this.highValue = ViewUtils.readIntPref(this.params.width, 2, 30, prefs, getHighKey());
            this.blendValue = prefs.getInt(getBlendKey(), this.params.width / 2);
        }

        @Override
        public int maxLevel(int level, boolean override) {
            return (level == 0 || level == 1) ? 81 : 142;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public CameraSessionBase createState() {
            return super.createState();
        }

        @Override
        public String getModelName() {
            return "UX-1CB";
        }
    }

    /**
     * Forwards to the selected variant, so the cap follows the most recent setLevel call.
     */
    @Override
    public int maxLevel(int level, boolean override) {
        return this.delegate.maxLevel(level, override);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setLevel(int level, boolean override) {
        // Level and lock are stored even when no variant exists, so copy can replay them.
        this.level = level;
        this.levelLocked = override;
        // level 0 picks the PA variant by the override flag, any other level the B variant
        this.delegate = level == 0 ? override ? this.onVariant : this.offVariant : this.bVariant;
        // Skipped when the variants were never built, in which case the wrapper keeps its own
        // params, filter and envelope. Otherwise the references are shared, so writes through the
        // wrapper's fields change the selected variant.
        if (this.delegate != null) {
            this.params = this.delegate.params;
            this.filter = this.delegate.filter;
            this.envelope = this.delegate.envelope;
        }
    }

    @Override
    public ProfileBase copy() {
        // A fresh instance rebuilds its variants in the constructor and re-reads preferences. Only
        // level and lock carry over, so edits to this instance's params, filter or envelope are
        // not copied.
        UxModel copy = new UxModel(this.modelName);
        copy.setLevel(this.level, this.levelLocked);
        return copy;
    }

    @Override
    public String getModelName() {
        // Reports the selected variant's fixed name, not "UXC". Right after construction this is
        // "UX-1CA_PAOFF".
        return this.delegate.getModelName();
    }

    /**
     * Unpacks the variant's session into an AutoModeSensor whose owner is this wrapper, not the
     * variant.
     */
    @Override
    public CameraSessionBase createState() {
        AutoModeSensor state = new AutoModeSensor();
        // The variant must produce a CodecPipeline, or this cast throws.
        CodecPipeline inner = (CodecPipeline) this.delegate.createState();
        state.mode = inner.mode;
        state.stream = inner.stream;
        state.coords = inner.coords;
        state.codecState = inner.codecState;
        state.config = inner.getConfig();
        state.owner = this;
        // Half the selected variant's width: 80 for the PA-off variant and 64 for the other two.
        state.setFrameSize(this.delegate.params.width / 2);
        return state;
    }

    public UxModel(String modelName) {
        super(modelName);
        this.offVariant = null;
        this.onVariant = null;
        this.bVariant = null;
        if (!modelName.startsWith("UX-1C ")) {
            return;
        }
        setModelName("UXC");
        // All three variants must exist before setLevel, which reads them. Each runs its own
        // constructor with the same name.
        this.offVariant = new PaOffVariant(modelName);
        this.onVariant = new PaOnVariant(modelName);
        this.bVariant = new UxBVariant(modelName);
        // Starts on the PA-off variant: level 0 with no override.
        setLevel(0, false);
    }
}
