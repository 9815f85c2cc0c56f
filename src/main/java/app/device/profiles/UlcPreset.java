package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Unlike the SX and UX presets, this one has no model-name check. Every instance, whatever its
 * name, gets the ULC values and runs initialize.
 */
public class UlcPreset extends BaseProfile2 {

    public UlcPreset(String name) {
        super(name);
        // Set the imaging mode to ULC
        setPrefix("ULC");

        // Configure codec signal processing parameters
        Codec.Params params = this.settings;
        params.exposure = 1.0E5F;
        // The angle goes through Codec.toAngle rather than a raw radian literal.
        params.apertureAngle = Codec.angleFromRange(38.4F); // Sensor scan angle
        params.flag = true;
        params.width = 128;                    // Image width
        params.height = 512;                    // Image height

        // Filter block gains
        params.curve[0] = 502;                  // First filter block parameter
        params.curve[1] = 502;                  // Second filter block parameter
        params.curve[2] = 502;                  // Third filter block parameter
        params.curve[3] = 502;                  // Fourth filter block parameter

        // Intensity gain thresholds
        params.thresholds[0] = 20;                  // Threshold for first filter block
        params.thresholds[1] = 40;                  // Threshold for second filter block
        params.thresholds[2] = 60;                  // Threshold for third filter block
        params.thresholds[3] = 100;                 // Threshold for fourth filter block

        // Initialize gamma correction table for intensity transformation
        int[] gammaTable = new int[256];        // Lookup table for gamma correction curve
        for (int i = 0; i < 256; i++) {         // Generate gamma table for all possible byte values
            // Formula: output = 256 * gammaTable[4 * 256 + input]
            // The 4*256 offset selects a specific gamma curve
            gammaTable[i] = Tables.curves[4 * 256 + i] * 256;
        }
        params.table = gammaTable;              // Store gamma correction lookup table

        params.scale = 4.0E7F;     // Limit threshold for processing (40 million)

        // Shift values
        params.divisors[0] = 2;
        params.divisors[1] = 4;
        params.divisors[2] = 6;
        params.divisors[3] = 10;

        // Configure filter parameters
        ProfileBase.FilterParams filter = this.gains;
        filter.mode = 1;
        // Two stages, so each block in ranges and limits below gets two columns: a lower bound and
        // an upper bound.
        filter.order = 2;

        // Coefficient ranges
        filter.bands[0][0] = 6.0F;    // Lower bound for block 0
        filter.bands[0][1] = 15.0F;    // Upper bound for block 0
        filter.bands[1][0] = 9.0F;    // Lower bound for block 1
        filter.bands[1][1] = 20.0F;    // Upper bound for block 1
        filter.bands[2][0] = 12.0F;    // Lower bound for block 2
        filter.bands[2][1] = 25.0F;    // Upper bound for block 2
        filter.bands[3][0] = 15.0F;    // Lower bound for block 3
        filter.bands[3][1] = 30.0F;    // Upper bound for block 3

        filter.count = 3;                      // Filter length in taps
        filter.offsets[0] = 0;                  // Center tap index
        // Side taps are listed +7 then -7, the reverse of the order in SxPreset.
        filter.offsets[1] = 7;                  // First side tap index (offset from center)
        filter.offsets[2] = -7;                 // Second side tap index (offset from center)

        // Limit ranges
        filter.rangesB[0][0] = 4.0F;    // Lower bound for block 0
        filter.rangesB[0][1] = 9.0F;    // Upper bound for block 0
        filter.rangesB[1][0] = 9.0F;    // Lower bound for block 1
        filter.rangesB[1][1] = 15.0F;    // Upper bound for block 1
        filter.rangesB[2][0] = 9.0F;    // Lower bound for block 2
        filter.rangesB[2][1] = 20.0F;    // Upper bound for block 2
        filter.rangesB[3][0] = 12.0F;   // Lower bound for block 3
        filter.rangesB[3][1] = 25.0F;   // Upper bound for block 3

        filter.attack = 7.5F;        // Minimum gain threshold
        filter.release = 10.0F;       // Maximum gain threshold


        // Configure system configuration
        ProfileBase.Config config = this.ranges;

        // Frequency measure block setting
        config.stageCount = 4;    // Filter order for measurement block
        config.levels[0] = 6; // Threshold value for sample 0
        config.levels[1] = 12; // Threshold value for sample 1
        config.levels[2] = 20; // Threshold value for sample 2
        config.levels[3] = 25; // Threshold value for sample 3

        config.attack = 10;  // Window size for calculations
        config.blockSize = 16; // Size of data blocks for processing
        // 512 / 2 = 256.
        config.span = params.height / 2;  // Span value
        config.depth = 4; // Depth of processing

        config.frequencies[0] = 1250; // Frequency 0
        config.frequencies[1] = 2000; // Frequency 1
        config.frequencies[2] = 3200; // Frequency 2
        config.frequencies[3] = 4000; // Frequency 3
        // Same value as ranges.scale below, so change both together.
        config.ratio = 6.6666665f;  // Ratio value

        // Post processing filter setting
        config.taps = 16;        // Filter length
        // Five offsets follow, mirrored around 0 (±7, ±12). The deltas below repeat the same
        // pattern for mode 5.
        config.order = 5;          // Number of filter taps
        config.offsets[0] = 0;     // Filter tap offsets from center
        config.offsets[1] = 7;
        config.offsets[2] = 12;
        config.offsets[3] = -7;
        config.offsets[4] = -12;
        config.enabled = true;    // Filter enabled flag

        // Secondary frequency gate
        config.passes = 4;  // Number of frequency bands
        config.thresholds[0] = 6;   // Gate level for stage 0
        config.thresholds[1] = 12;  // Gate level for stage 1
        config.thresholds[2] = 20;  // Gate level for stage 2
        config.thresholds[3] = 25;  // Gate level for stage 3
        config.pwPrfCount = 4;  // Number of taps
        config.bands[0] = 1250;  // Frequency band 0
        config.bands[1] = 2000;  // Frequency band 1
        config.bands[2] = 3200;  // Frequency band 2
        config.bands[3] = 4000;  // Frequency band 3
        config.spacing = 8;   // Shift value
        config.scale = 6.6666665f;   // Gain value

        // Echo enhancer
        config.mode = 5;          // Cycle mode type
        config.offsetsB[0] = 0;  // Center sample position
        config.offsetsB[1] = 7;
        config.offsetsB[2] = 12;
        config.offsetsB[3] = -7;
        config.offsetsB[4] = -12;
        config.levelCount = 3;
        config.weights[0] = 0xff;   // Full precision
        config.weights[1] = 0x80;   // Medium precision
        config.weights[2] = 0x40;   // Low precision
        config.active = true;        // Cycle mode active flag

        synchronized (this) {}

        // initialize sees every value written above.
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

    @Override
    public Coordinates createCoordinates() {
        // Copies the current levels into a new array for the coordinates.
        float[] _levelCopies = new float[4];
        for (int i = 0; i < 4; i++) {
            _levelCopies[i] = getDistance(i);
        }
        Codec.Params params = this.settings;
        // 0.122173056F is the float form of the double that SxPreset passes to Coordinates.configure.
        return ViewUtils.createCoordinates(params.width, params.height, 0.3f, 0.122173056F, _levelCopies);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.active = false;
        state.mode = 2;
        return state;
    }

    @Override
    public int maxLevel(int mode, boolean inner) {
        switch (mode) {
            case 0:
            case 1:
                if (inner) {
                    return 77;
                } else {
                    return 59;
                }
        }
        return 111;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast throws ClassCastException if the base session is not a DeviceController.
        DeviceInfo vc = (DeviceInfo) super.createSession();
        // Sector count follows settings.width, which is 128 here, plus 32 extra sectors.
        vc.sectorCount = settings.width;
        vc.extraSectorCount = 32;
        return vc;
    }
}
