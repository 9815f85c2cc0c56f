/*
 * Sets up the DWP camera profile by filling the inherited settings, gains and ranges objects with
 * fixed values, after which applyDefaults derives the low, high and center positions from the
 * layout width and ranges.maxDepth and lets values stored in SettingsStore override them. The
 * constructor builds the wide layout; applyMode rebuilds everything for either the wide layout or
 * the narrow one and always ends with applyDefaults. The standardMode flag it stores is true for
 * the narrow layout and decides what createCodecState and createCoordinates return. copy produces
 * a new instance through the same constructor and applyMode path.
 */
package app.device.profiles;

/**
 * Profile for the DWP model. The constructor and applyMode(false) must set identical values;
 * applyMode(true) switches to a narrow layout.
 */
public class DwpCamera extends BaseProfile {

    /**
     * Builds the wide layout; applyDefaults runs last because it reads settings.width and
     * ranges.maxDepth, which are set here.
     */
    public DwpCamera(String deviceName) {
        super(deviceName);
        setPrefix("DWP");
        this.settings.exposure = 10.0f;
        // Must match the angle that createCoordinates passes to Coordinates.configure, where it
        // is repeated as a double literal.
        this.settings.apertureAngle = 2.6354473f;
        this.settings.flag = false;
        // width feeds the scan buffer, createCoordinates and the center defaults in applyDefaults;
        // height feeds ranges.span.
        this.settings.width = 256;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 30;
        this.settings.thresholds[1] = 60;
        this.settings.thresholds[2] = 90;
        this.settings.thresholds[3] = 120;
        this.settings.table = new int[256];

        // Fills the 256 entries from Tables.curves indexes 1024 to 1279, each multiplied by 256; a
        // new array replaces the old one on every build.
        for (int i = 0; i < 256; ++i) {
            this.settings.table[i] = 256 * Tables.curves[i + 1024];
        }

        this.settings.scale = 4.0E7f;
        this.settings.divisors[0] = 3;
        this.settings.divisors[1] = 6;
        this.settings.divisors[2] = 9;
        this.settings.divisors[3] = 12;
        this.gains.mode = 1;
        this.gains.order = 2;
        this.gains.bands[0][0] = 10.0f;
        this.gains.bands[0][1] = 20.0f;
        this.gains.bands[1][0] = 10.0f;
        this.gains.bands[1][1] = 30.0f;
        this.gains.bands[2][0] = 15.0f;
        this.gains.bands[2][1] = 40.0f;
        this.gains.bands[3][0] = 15.0f;
        this.gains.bands[3][1] = 60.0f;
        this.gains.rangesB[0][0] = 10.0f;
        this.gains.rangesB[0][1] = 20.0f;
        this.gains.rangesB[1][0] = 10.0f;
        this.gains.rangesB[1][1] = 25.0f;
        this.gains.rangesB[2][0] = 15.0f;
        this.gains.rangesB[2][1] = 30.0f;
        this.gains.rangesB[3][0] = 15.0f;
        this.gains.rangesB[3][1] = 40.0f;
        // Three entries go with the three offsets set below; the narrow layout pairs a count of 1
        // with a single offset.
        this.gains.count = 3;
        this.gains.offsets[0] = 0;
        this.gains.offsets[1] = 7;
        this.gains.offsets[2] = -7;
        this.gains.attack = 6.5f;
        this.gains.release = 8.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 10.0f;
        this.ranges.levels[1] = 20.0f;
        this.ranges.levels[2] = 30.0f;
        this.ranges.levels[3] = 40.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // Integer division: 512 / 3 gives 170, the same in both layouts because height stays 512.
        this.ranges.span = this.settings.height / 3;
        this.ranges.alignment = 16;
        // Besides its role here, maxDepth sets the default low and high positions in
        // applyDefaults: half of 64, 32, is taken off the center.
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 6.6666665f;
        this.ranges.taps = 16;
        this.ranges.order = 3;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = 7;
        this.ranges.offsets[2] = -7;
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 10;
        this.ranges.thresholds[1] = 20;
        this.ranges.thresholds[2] = 30;
        this.ranges.thresholds[3] = 40;
        // Four, matching the four bands set next.
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 2000;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 6.6666665f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        // Three, matching the three weights set next.
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;
        synchronized (this) {
        }
        // Runs after every field above, since it reads width and maxDepth and can override
        // positions with stored values.
        applyDefaults();
    }

    @Override
    public CodecState createCodecState() {
        // Narrow layout gets mode 2 and three channels; the wide layout gets a CodecState with its
        // default values.
        if (standardMode) {
            CodecState state = new CodecState();
            state.mode = 2;
            state.channelCount = 3;
            return state;
        } else {
            return new CodecState();
        }
    }

    @Override
    public Coordinates createCoordinates() {
        // Only the wide layout builds Coordinates; the narrow layout returns null.
        if (standardMode) {
            return null;
        } else {
            float[] scales = new float[4];

            for (int i = 0; i < 4; ++i) {
                // One distance per index 0 to 3 from getDistance, handed to configure as the
                // scales argument.
                scales[i] = getDistance(i);
            }

            int width = this.settings.width;
            int height = this.settings.height;
            Coordinates coordinates = new Coordinates();
            // 0.12217... is 7 degrees in radians
            coordinates.configure(width, height, 10.0D, 2.6354471705114375D, 0.12217304763960307D, scales);
            return coordinates;
        }
    }


    @Override
    public ScanBuffer createScanBuffer() {
        // Width follows the layout, so the wide one gives 256 lines and the narrow one 128.
        return new ScanBuffer(this.settings.width, 32, 1);
    }

    @Override
    public boolean supportsZoom() {
        return true;
    }

    @Override
    public boolean supportsFocus() {
        return true;
    }

    @Override
    public int decodeByte(byte header) {
        // Keeps bits 4 to 6 of the header, giving 0 to 7; header 0x35 gives 3, and masking before
        // the shift keeps sign bits of a negative byte out.
        return (header & 112) >> 4;
    }

    /**
     * Rebuilds the whole configuration for the chosen mode, then reapplies the views.
     * ranges.active ends false in both modes.
     */
    @Override
    public void applyMode(boolean enable) {
        // Stored first, so later calls to createCodecState and createCoordinates follow the new
        // layout.
        standardMode = enable;
        if (!standardMode) {
            this.settings.exposure = 10.0f;
            this.settings.apertureAngle = 2.6354473f;
            this.settings.flag = false;
            this.settings.width = 256;
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 30;
            this.settings.thresholds[1] = 60;
            this.settings.thresholds[2] = 90;
            this.settings.thresholds[3] = 120;
            this.settings.table = new int[256];

            for (int i = 0; i < 256; ++i) {
                this.settings.table[i] = 256 * Tables.curves[i + 1024];
            }

            this.settings.scale = 4.0E7f;
            this.settings.divisors[0] = 3;
            this.settings.divisors[1] = 6;
            this.settings.divisors[2] = 9;
            this.settings.divisors[3] = 12;
            this.gains.mode = 1;
            this.gains.order = 2;
            this.gains.bands[0][0] = 10.0f;
            this.gains.bands[0][1] = 20.0f;
            this.gains.bands[1][0] = 10.0f;
            this.gains.bands[1][1] = 30.0f;
            this.gains.bands[2][0] = 15.0f;
            this.gains.bands[2][1] = 40.0f;
            this.gains.bands[3][0] = 15.0f;
            this.gains.bands[3][1] = 60.0f;
            this.gains.rangesB[0][0] = 10.0f;
            this.gains.rangesB[0][1] = 20.0f;
            this.gains.rangesB[1][0] = 10.0f;
            this.gains.rangesB[1][1] = 25.0f;
            this.gains.rangesB[2][0] = 15.0f;
            this.gains.rangesB[2][1] = 30.0f;
            this.gains.rangesB[3][0] = 15.0f;
            this.gains.rangesB[3][1] = 40.0f;
            this.gains.count = 3;
            this.gains.offsets[0] = 0;
            this.gains.offsets[1] = 7;
            this.gains.offsets[2] = -7;
            this.gains.attack = 6.5f;
            this.gains.release = 8.0f;
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 10.0f;
            this.ranges.levels[1] = 20.0f;
            this.ranges.levels[2] = 30.0f;
            this.ranges.levels[3] = 40.0f;
            this.ranges.attack = 10;
            this.ranges.blockSize = 16;
            // 170, recomputed from the height just set.
            this.ranges.span = this.settings.height / 3;
            this.ranges.alignment = 16;
            this.ranges.maxDepth = 64;
            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1250;
            this.ranges.frequencies[1] = 2000;
            this.ranges.frequencies[2] = 3200;
            this.ranges.frequencies[3] = 4000;
            this.ranges.ratio = 6.6666665f;
            this.ranges.taps = 16;
            this.ranges.order = 3;
            this.ranges.offsets[0] = 0;
            this.ranges.offsets[1] = 7;
            this.ranges.offsets[2] = -7;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 10;
            this.ranges.thresholds[1] = 20;
            this.ranges.thresholds[2] = 30;
            this.ranges.thresholds[3] = 40;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 1250;
            this.ranges.bands[1] = 2000;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 6.6666665f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        } else {
            // narrow mode: half the lines and half the angle span, single steering angle
            this.settings.exposure = 10.0f;
            // Half of the wide angle 2.6354473, matching the halved width.
            this.settings.apertureAngle = 1.3177236f;
            this.settings.flag = false;
            // Half the wide lineCount; the centered defaults in applyDefaults shrink with it.
            this.settings.width = 128;
            // Height stays 512, so ranges.span is still 170.
            this.settings.height = 512;
            this.settings.curve[0] = 512;
            this.settings.curve[1] = 512;
            this.settings.curve[2] = 512;
            this.settings.curve[3] = 512;
            this.settings.thresholds[0] = 30;
            this.settings.thresholds[1] = 60;
            this.settings.thresholds[2] = 90;
            this.settings.thresholds[3] = 120;
            this.settings.table = new int[256];

            for (int i = 0; i < 256; ++i) {
                this.settings.table[i] = 256 * Tables.curves[i + 1024];
            }

            this.settings.scale = 4.0E7f;
            this.settings.divisors[0] = 3;
            this.settings.divisors[1] = 6;
            this.settings.divisors[2] = 9;
            this.settings.divisors[3] = 12;
            this.gains.mode = 1;
            this.gains.order = 2;
            this.gains.bands[0][0] = 10.0f;
            this.gains.bands[0][1] = 20.0f;
            this.gains.bands[1][0] = 10.0f;
            this.gains.bands[1][1] = 30.0f;
            this.gains.bands[2][0] = 15.0f;
            this.gains.bands[2][1] = 40.0f;
            this.gains.bands[3][0] = 15.0f;
            this.gains.bands[3][1] = 60.0f;
            this.gains.rangesB[0][0] = 10.0f;
            this.gains.rangesB[0][1] = 20.0f;
            this.gains.rangesB[1][0] = 10.0f;
            this.gains.rangesB[1][1] = 25.0f;
            this.gains.rangesB[2][0] = 15.0f;
            this.gains.rangesB[2][1] = 30.0f;
            this.gains.rangesB[3][0] = 15.0f;
            this.gains.rangesB[3][1] = 40.0f;
            // One entry only; gains.offsets[1] and [2] keep their previous values, as do
            // ranges.alignment and ranges.maxDepth, which this branch does not assign.
            this.gains.count = 1;
            this.gains.offsets[0] = 0;
            this.gains.attack = 6.5f;
            this.gains.release = 8.0f;
            this.ranges.stageCount = 4;
            this.ranges.levels[0] = 10.0f;
            this.ranges.levels[1] = 20.0f;
            this.ranges.levels[2] = 30.0f;
            this.ranges.levels[3] = 40.0f;
            this.ranges.attack = 10;
            this.ranges.blockSize = 16;
            this.ranges.span = this.settings.height / 3;
            this.ranges.depth = 4;
            this.ranges.frequencies[0] = 1250;
            this.ranges.frequencies[1] = 2000;
            this.ranges.frequencies[2] = 3200;
            this.ranges.frequencies[3] = 4000;
            this.ranges.ratio = 6.6666665f;
            this.ranges.taps = 16;
            this.ranges.order = 3;
            this.ranges.offsets[0] = 0;
            this.ranges.offsets[1] = 7;
            this.ranges.offsets[2] = -7;
            this.ranges.enabled = false;
            this.ranges.passes = 4;
            this.ranges.thresholds[0] = 10;
            this.ranges.thresholds[1] = 20;
            this.ranges.thresholds[2] = 30;
            this.ranges.thresholds[3] = 40;
            this.ranges.pwPrfCount = 4;
            this.ranges.bands[0] = 1250;
            this.ranges.bands[1] = 2000;
            this.ranges.bands[2] = 3200;
            this.ranges.bands[3] = 4000;
            this.ranges.spacing = 8;
            this.ranges.scale = 6.6666665f;
            this.ranges.mode = 1;
            this.ranges.offsetsB[0] = 0;
            this.ranges.levelCount = 3;
            this.ranges.weights[0] = 255;
            this.ranges.weights[1] = 128;
            this.ranges.weights[2] = 64;
        }
        // Set after both branches; the constructor sets the same value before its own
        // applyDefaults call.
        this.ranges.active = false;

        applyDefaults();
    }

    @Override
    public void applyDefaults() {
        // Base defaults run first, so the delay of 40 and the cleared flag set here replace
        // whatever they chose.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
        SettingsStore store = SettingsStore.getInstance(null);
        // Stored values win; without one, low and high both default to width/2 - maxDepth/2, which
        // is 128 - 32 = 96 in the wide layout and 64 - 32 = 32 in the narrow one while maxDepth is
        // 64.
        this.lowLimit = store.getInt(this.getLowKey(), this.settings.width / 2 - this.ranges.maxDepth / 2);
        String gateKey = this.getHighKey();
        int center = this.settings.width / 2;
        this.highLimit = store.getInt(gateKey, center - this.ranges.maxDepth / 2);
        // Without a stored value the center is half the width: 128 wide, 64 narrow.
        this.centerValue = store.getInt(this.getCountKey(), this.settings.width / 2);
    }

    @Override
    public DwpCamera copy() {
        // Only the name and mode are copied; applyDefaults reloads the positions from SettingsStore.
        DwpCamera camera = new DwpCamera(this.spec);
        // The constructor has already built the wide layout and run applyDefaults; this call
        // rebuilds for the source's mode, so applyDefaults runs twice.
        camera.applyMode(this.standardMode);
        return camera;
    }
}
