package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Preset for names starting with "SX-2CSA " (trailing space included). Any other name keeps the
 * ProfileBase defaults and skips initialize, the delay, the flag and the stored line-range
 * settings.
 */
public class SxPreset extends ProfileBase {

    public SxPreset(String name) {
        // The prefix check runs after super(name), so a non-matching name still gets a fully
        // constructed base profile.
        super(name);
        // Only SX-2CSA models are configured here
        if (!name.startsWith("SX-2CSA ")) {
            // Not a matching model, keep the default parameters
            return;
        }

        // Set the imaging mode to WAP
        setPrefix("WAP");

        // Configure codec parameters
        Codec.Params params = this.settings;
        // Keep in step with the 60.0 passed to Coordinates.configure in createCoordinates.
        params.exposure = 60.0F;
        // Same angle as the Math.PI / 3.0 passed to Coordinates.configure, so change both together.
        params.apertureAngle = 1.0471976F;              // 60 degrees in radians
        params.flag = false;
        params.width = 160;                     // Image width
        params.height = 512;                    // Image height

        // Filter block gains
        params.curve[0] = 512;                  // First filter block gain parameter
        params.curve[1] = 512;                  // Second filter block gain parameter
        params.curve[2] = 512;                  // Third filter block gain parameter
        params.curve[3] = 512;                  // Fourth filter block gain parameter

        // Intensity gain thresholds
        params.thresholds[0] = 90;                  // Threshold for first filter block
        params.thresholds[1] = 160;                 // Threshold for second filter block
        params.thresholds[2] = 220;                 // Threshold for third filter block
        params.thresholds[3] = 305;                 // Threshold for fourth filter block

        // Initialize gamma correction table for intensity transformation
        int[] gammaTable = new int[256];        // Lookup table for gamma correction curve
        // Reads entries 1024 to 1279 of Tables.curves, so that table must hold at least 1280
        // values. Each value is scaled by 256, the same as a left shift by 8.
        for (int i = 0; i < 256; i++) {         // Generate gamma table for all possible byte values
            // Formula: output = 256 * gammaTable[4 * 256 + input]
            // The 4*256 offset selects a specific gamma curve
            gammaTable[i] = Tables.curves[4 * 256 + i] * 256;
        }
        // Each construction builds its own array, so instances do not share this table.
        params.table = gammaTable;              // Store gamma correction lookup table

        params.scale = 4.0E7F;     // Limit threshold for processing (40 million)

        // Shift values
        params.divisors[0] = 9;
        params.divisors[1] = 16;
        params.divisors[2] = 22;
        params.divisors[3] = 31;

        // Configure filter parameters
        ProfileBase.FilterParams filter = this.gains;
        // Only column 0 of ranges and limits is filled below, one value for each of the four
        // blocks.
        filter.mode = 1;
        filter.order = 1;

        // Range arrays
        filter.bands[0][0] = 40.0F;
        filter.bands[1][0] = 60.0F;
        filter.bands[2][0] = 80.0F;
        filter.bands[3][0] = 100.0F;

        // Limit arrays
        filter.rangesB[0][0] = 40.0F;
        filter.rangesB[1][0] = 60.0F;
        filter.rangesB[2][0] = 80.0F;
        filter.rangesB[3][0] = 100.0F;

        // Matches the three entries written to indices below.
        filter.count = 3;                      // Filter length in taps
        filter.offsets[0] = 0;                  // Center tap index
        filter.offsets[1] = -7;                 // First side tap index (offset from center)
        filter.offsets[2] = 7;                  // Second side tap index (offset from center)

        filter.attack = 3.2F;        // Minimum gain threshold
        filter.release = 5.0F;        // Maximum gain threshold


        // Configure system configuration
        ProfileBase.Config config = this.ranges;

        // Frequency measure block setting
        config.stageCount = 4;  // Filter order for measurement block
        // Same 40/60/80/100 steps as gains.bands, gains.rangesB and gateLevels, so keep them
        // aligned when tuning.
        config.levels[0] = 40; // Range 1 threshold
        config.levels[1] = 60; // Range 2 threshold
        config.levels[2] = 80; // Range 3 threshold
        config.levels[3] = 100; // Range 4 threshold

        config.attack = 20;  // Window size for calculations
        config.blockSize = 16; // Size of data blocks for processing
        // Must come after settings.height is set. Integer division: (512 * 2) / 5 = 1024 / 5 = 204,
        // and the remainder 4 is dropped.
        config.span = (params.height * 2) / 5;  // Span value
        config.depth = 4; // Depth of processing

        // The bands below are these values shifted one place: they start at 1250 and end at 2500.
        config.frequencies[0] = 1000;  // Base frequency
        config.frequencies[1] = 1250;  // Frequency 1
        config.frequencies[2] = 1600;  // Frequency 2
        config.frequencies[3] = 2000;  // Frequency 3
        config.ratio = 2.5f;  // Ratio value

        // Post processing filter setting
        config.taps = 16;        // Filter length
        // Only offsets[0] is written, matching a count of 1.
        config.order = 1;          // Number of filter taps
        config.offsets[0] = 0;     // Filter tap offsets from center
        config.enabled = false;    // Filter enabled flag

        // Secondary frequency gate
        config.passes = 4;  // Number of frequency bands
        config.thresholds[0] = 40;  // Gate level for stage 0
        config.thresholds[1] = 60;  // Gate level for stage 1
        config.thresholds[2] = 80;  // Gate level for stage 2
        config.thresholds[3] = 100; // Gate level for stage 3
        config.pwPrfCount = 4;  // Number of taps
        config.bands[0] = 1250;  // Frequency band 0
        config.bands[1] = 1600;  // Frequency band 1
        config.bands[2] = 2000;  // Frequency band 2
        config.bands[3] = 2500;  // Frequency band 3
        config.spacing = 8;  // Shift value
        config.scale = 2.5f;  // Gain value

        // Echo enhancer
        config.mode = 1;          // Cycle mode type
        // In every preset here, mode equals the number of deltas written. One delta goes with mode
        // 1.
        config.offsetsB[0] = 0;     // Center sample position
        // Three passes, matching the three weights below.
        config.levelCount = 3;
        config.weights[0] = 0xFF;   // Full precision
        config.weights[1] = 0x80;   // Medium precision
        config.weights[2] = 0x40;   // Low precision
        config.active = false;        // Cycle mode active flag

        // Taking and releasing the monitor on this makes the writes above visible to any thread
        // that later synchronizes on the same object.
        synchronized (this) {}

        // Runs only after every params, filter and config value above has been written.
        super.applyDefaults();

        // Set the delay
        setDelay(40);

        // Set the orientation flag
        setFlag(true);

        // Initialize the scan line range configuration from the settings store
        SettingsStore prefs = SettingsStore.getInstance(null);

        // Min range of line slider
        this.lowLimit = ViewUtils.readIntPref(params.width, 2, -30, prefs, getLowKey());
        // Max range of line configuration
        this.highLimit = ViewUtils.readIntPref(params.width, 2, 30, prefs, getHighKey());

        // Current default range of line configuration restored from last setting
        this.centerValue = prefs.getInt(getCountKey(), params.width / 2);
    }



    /**
     * Row length is derived from blockSize: 512 / 2 = 256, so changing settings.height changes both.
     */
    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform transform = new ScanlineTransform();
        transform.blockSize = settings.height;
        transform.rowLength = transform.blockSize / 2;
        transform.flipEnabled = true;
        transform.cropEnabled = true;
        transform.halfResolution = false;
        return transform;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.mode = 2;
        return state;
    }

    /**
     * Copies the four current levels into a new array before handing them to setup.
     */
    @Override
    public Coordinates createCoordinates() {
        float[] _levelCopies = new float[4];
        for (int i = 0; i < 4; i++) {
            _levelCopies[i] = getDistance(i);
        }
        Codec.Params params = this.settings;

        Coordinates coordinates = new Coordinates();
        // The values 60.0 and PI / 3 repeat settings.exposure and settings.apertureAngle. The last angle also
        // appears, as a float, in UlcPreset.
        coordinates.configure(params.width, params.height, 60.0d, Math.PI / 3.0d, 0.12217304763960307d, _levelCopies);
        return coordinates;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // Buffer width follows settings.width, which is 160 here.
        return new ScanBuffer(settings.width, 40);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getSessionMode() {
        // Fixed at two streams for this preset.
        return 2;
    }
}
