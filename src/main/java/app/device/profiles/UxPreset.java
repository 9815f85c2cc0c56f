package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Switches between two sub-profiles. Level 0 uses modeB ("UX-2DA", code WRP), and any other level
 * uses modeA ("UX-2DB", code UXC). params, filter and config point at the selected sub-profile's
 * objects.
 */
public class UxPreset extends DelegatingPreset {

    /**
     * Both stay null when the name does not start with "UX-2D ". A later setLevel then leaves
     * params, filter and config unchanged.
     */
    public UxModeA modeA = null;
    public UxModeB modeB = null;

    /**
     * UXC sub-profile. It reports itself as unsupported and is named "UX-2DB".
     */
    public static class UxModeA extends BaseProfile2 {

        public UxModeA(String name) {
            super(name);
            // Only UX-2D models are configured here
            if (!name.startsWith("UX-2D ")) {
                // Not a matching model, keep the default parameters
                return;
            }

            // Set the imaging mode to UXC
            setPrefix("UXC");

            ProfileBase.Config config = this.ranges;

            // Configure codec parameters
            Codec.Params params = this.settings;
            params.exposure = 10.0F;
            // Must equal the 2.111848394913139 passed to Coordinates.configure in createCoordinates,
            // just as a scale of 10 matches the 10.0 passed there.
            params.apertureAngle = 2.1118484F;
            params.flag = false;
            params.width = 128;                    // Image width
            params.height = 512;                    // Image height

            params.curve[0] = 502;                  // First filter block parameter
            params.curve[1] = 502;                  // Second filter block parameter
            params.curve[2] = 502;                  // Third filter block parameter
            params.curve[3] = 502;                  // Fourth filter block parameter

            // Intensity gain thresholds
            params.thresholds[0] = 40;                  // Threshold for first filter block
            params.thresholds[1] = 60;                  // Threshold for second filter block
            params.thresholds[2] = 80;                  // Threshold for third filter block
            params.thresholds[3] = 100;                 // Threshold for fourth filter block

            // Initialize gamma correction table for intensity transformation
            int[] gammaTable = new int[256];        // Lookup table for gamma correction curve
            // Same slice, entries 1024 to 1279, of Tables.curves as the other presets.
            for (int i = 0; i < 256; i++) {         // Generate gamma table for all possible byte values
                // Formula: output = 256 * gammaTable[4 * 256 + input]
                // The 4*256 offset selects a specific gamma curve
                gammaTable[i] = Tables.curves[4 * 256 + i] * 256;
            }
            params.table = gammaTable;              // Store gamma correction lookup table

            params.scale = 4.0E7F;     // Curve limit for processing (40 million)

            // Shift values
            params.divisors[0] = 4;
            params.divisors[1] = 6;
            params.divisors[2] = 8;
            params.divisors[3] = 10;

            // Configure filter parameters
            ProfileBase.FilterParams filter = this.gains;
            filter.mode = 1;
            filter.order = 2;

            // Coefficient ranges
            filter.bands[0][0] = 10.0F;    // Lower bound for block 0
            filter.bands[0][1] = 20.0F;    // Upper bound for block 0
            filter.bands[1][0] = 10.0F;    // Lower bound for block 1
            filter.bands[1][1] = 30.0F;    // Upper bound for block 1
            filter.bands[2][0] = 15.0F;    // Lower bound for block 2
            filter.bands[2][1] = 40.0F;    // Upper bound for block 2
            filter.bands[3][0] = 15.0F;    // Lower bound for block 3
            filter.bands[3][1] = 60.0F;    // Upper bound for block 3

            // Limit ranges
            filter.rangesB[0][0] = 10.0F;    // Lower bound for block 0
            filter.rangesB[0][1] = 20.0F;    // Upper bound for block 0
            filter.rangesB[1][0] = 10.0F;    // Lower bound for block 1
            filter.rangesB[1][1] = 25.0F;    // Upper bound for block 1
            filter.rangesB[2][0] = 15.0F;    // Lower bound for block 2
            filter.rangesB[2][1] = 30.0F;    // Upper bound for block 2
            filter.rangesB[3][0] = 15.0F;    // Lower bound for block 3
            filter.rangesB[3][1] = 40.0F;    // Upper bound for block 3

            filter.count = 3;                      // Filter length in taps
            filter.offsets[0] = 0;                  // Center tap index
            filter.offsets[1] = 7;                  // First side tap index (offset from center)
            filter.offsets[2] = -7;                 // Second side tap index (offset from center)

            filter.attack = 6.5F;        // Minimum gain threshold
            filter.release = 8.0F;       // Maximum gain threshold

            // Configure system configuration

            // Frequency measure block setting
            config.stageCount = 4; // Filter order for measurement block
            // The 10.0F literal compiles only because thresholds holds a floating-point type; the
            // int values below widen to it.
            config.levels[0] = 10.0F; // Threshold value for sample 0
            config.levels[1] = 20; // Threshold value for sample 1
            config.levels[2] = 30; // Threshold value for sample 2
            config.levels[3] = 40; // Threshold value for sample 3

            config.attack = 16;  // Window size for calculations
            config.blockSize = 16; // Size of data blocks for processing
            // 512 / 3 = 170, with the remainder 2 dropped. This gives a shorter span than modeB's
            // 256.
            config.span = params.height / 3;  // Span value
            config.depth = 4; // Depth of processing

            config.frequencies[0] = 1250;  // Frequency 0
            config.frequencies[1] = 2000;  // Frequency 1
            config.frequencies[2] = 3200; // Frequency 2
            config.frequencies[3] = 4000; // Frequency 3
            config.ratio = 6.6666665f;  // Ratio value

            // Post processing filter setting
            config.taps = 16;        // Filter length
            // Three offsets follow: 0, +7 and -7. The deltas below use the same three for mode 3.
            config.order = 3;          // Number of filter taps
            config.offsets[0] = 0;     // Filter tap offsets from center
            config.offsets[1] = 7;
            config.offsets[2] = -7;
            config.enabled = true;    // Filter enabled flag

            // Secondary frequency gate
            config.passes = 4;  // Number of frequency bands
            config.thresholds[0] = 10; // Gate level for stage 0
            config.thresholds[1] = 20;  // Gate level for stage 1
            config.thresholds[2] = 30;  // Gate level for stage 2
            config.thresholds[3] = 40;  // Gate level for stage 3
            config.pwPrfCount = 4;  // Number of taps
            config.bands[0] = 1250; // Frequency band 0
            config.bands[1] = 2000;  // Frequency band 1
            config.bands[2] = 3200;  // Frequency band 2
            config.bands[3] = 4000;  // Frequency band 3
            config.spacing = 8;   // Shift value
            config.scale = 6.6666665f;   // Gain value

            // Echo enhancer
            config.mode = 3;          // Cycle mode type
            config.offsetsB[0] = 0;  // Center sample position
            config.offsetsB[1] = 7;
            config.offsetsB[2] = -7;
            config.levelCount = 3;
            config.weights[0] = 0xff;   // Full precision
            config.weights[1] = 0x80;   // Medium precision
            config.weights[2] = 0x40;   // Low precision
            config.active = false;        // Cycle mode active flag

            synchronized (this) {}

            // Called after all values above are set. A non-matching name returns earlier and never
            // reaches it.
            super.applyDefaults();

            // Set the delay
            setDelay(60);

            // Set the orientation flag
            setFlag(false);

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
        public boolean isSupported() {
            return false;
        }

        @Override
        public Coordinates createCoordinates() {
            float[] levelCopies = new float[4];
            for (int i = 0; i < 4; i++) {
                levelCopies[i] = getDistance(i);
            }
            Codec.Params params = this.settings;
            Coordinates coordinates = new Coordinates();
            // The values 10.0 and 2.111848394913139 repeat settings.exposure and settings.apertureAngle.
            coordinates.configure(params.width, params.height, 10.0d, 2.111848394913139d, 0.12217304763960307d, levelCopies);
            return coordinates;
        }

        @Override
        public int maxLevel(int mode, boolean inner) {
            switch (mode) {
                case 0:
                case 1:
                    if (inner) {
                        return 110;
                    } else {
                        return 109;
                    }
            }
            return 141;
        }

        @Override
        public CodecState createCodecState() {
            return new CodecState();
        }

        @Override
        public String getName() {
            return "UX-2DB";
        }

        @Override
        public ScanBuffer createScanBuffer() {

            return super.createScanBuffer();
        }
    }

    /**
     * WRP sub-profile, the one selected at level 0 and named "UX-2DA".
     */
    public static class UxModeB extends BaseProfile2 {

        public UxModeB(String name) {

            super(name);
            // Only UX-2D models are configured here
            if (!name.startsWith("UX-2D ")) {
                // Not a matching model, keep the default parameters
                return;
            }

            // Set the imaging mode to WRP
            setPrefix("WRP");

            // Configure codec parameters
            Codec.Params params = this.settings;
            params.exposure = 1.0E5F;
            params.apertureAngle = Codec.angleFromRange(51.2F); // Sensor scan angle
            params.flag = true;
            params.width = 128;                    // Image width
            params.height = 512;                    // Image height

            // Filter block gains
            params.curve[0] = 502;                 // First filter block parameter
            params.curve[1] = 502;                 // Second filter block parameter
            params.curve[2] = 502;                 // Third filter block parameter
            params.curve[3] = 502;                 // Fourth filter block parameter

            // Intensity gain thresholds
            params.thresholds[0] = 40;                  // Threshold for first filter block
            params.thresholds[1] = 60;                  // Threshold for second filter block
            params.thresholds[2] = 80;                  // Threshold for third filter block
            params.thresholds[3] = 100;                 // Threshold for fourth filter block

            // Initialize gamma correction table for intensity transformation
            int[] gammaTable = new int[256];        // Lookup table for gamma correction curve
            for (int i = 0; i < 256; i++) {         // Generate gamma table for all possible byte values
                // Formula: output = 256 * gammaTable[4 * 256 + input]
                // The 4*256 offset selects a specific gamma curve
                gammaTable[i] = Tables.curves[i + 256 * 4] * 256;
            }
            params.table = gammaTable;              // Store gamma correction lookup table

            params.scale = 4.0E7F;     // Limit threshold for processing (40 million)

            // Shift values
            params.divisors[0] = 4;
            params.divisors[1] = 6;
            params.divisors[2] = 8;
            params.divisors[3] = 10;


            // Configure filter parameters
            ProfileBase.FilterParams filter = this.gains;

            filter.order = 2;

            // Coefficient ranges
            filter.bands[0][0] = 10.0F;    // Lower bound for block 0
            filter.bands[0][1] = 20.0F;    // Upper bound for block 0
            filter.bands[1][0] = 10.0F;    // Lower bound for block 1
            filter.bands[1][1] = 30.0F;    // Upper bound for block 1
            filter.bands[2][0] = 15.0F;    // Lower bound for block 2
            filter.bands[2][1] = 40.0F;    // Upper bound for block 2
            filter.bands[3][0] = 15.0F;    // Lower bound for block 3
            filter.bands[3][1] = 70.0F;   // Upper bound for block 3

            // Limit ranges
            filter.rangesB[0][0] = 10.0F;    // Lower bound for block 0
            filter.rangesB[0][1] = 20.0F;    // Upper bound for block 0
            filter.rangesB[1][0] = 10.0F;    // Lower bound for block 1
            filter.rangesB[1][1] = 25.0F;    // Upper bound for block 1
            filter.rangesB[2][0] = 15.0F;    // Lower bound for block 2
            filter.rangesB[2][1] = 30.0F;    // Upper bound for block 2
            filter.rangesB[3][0] = 15.0F;    // Lower bound for block 3
            filter.rangesB[3][1] = 40.0F;    // Upper bound for block 3

            filter.attack = 6.5F;        // Minimum gain threshold
            filter.release = 8.0F;       // Maximum gain threshold


            ProfileBase.Config config = this.ranges;

            // Frequency measure block setting
            config.stageCount = 4;    // Filter order for measurement block
            config.levels[0] = 10.0F; // Threshold value for sample 0
            config.levels[1] = 20; // Threshold value for sample 1
            config.levels[2] = 30; // Threshold value for sample 2
            // The top threshold is 50 here, against 40 in modeA. gateLevels[3] follows it.
            config.levels[3] = 50; // Threshold value for sample 3

            config.attack = 10;  // Window size for calculations
            config.blockSize = 16; // Size of data blocks for processing
            // 512 / 2 = 256.
            config.span = params.height / 2;  // Span value
            config.depth = 4; // Depth of processing

            config.frequencies[0] = 1250;  // Frequency 0
            config.frequencies[1] = 2000;  // Frequency 1
            config.frequencies[2] = 3200; // Frequency 2
            config.frequencies[3] = 4000; // Frequency 3
            config.ratio = 6.6666665f;  // Ratio value

            // Post processing filter setting
            config.taps = 16;        // Filter length
            config.order = 3;          // Number of filter taps
            config.offsets[0] = 0;     // Filter tap offsets from center
            config.offsets[1] = 7;
            config.offsets[2] = -7;
            config.enabled = true;    // Filter enabled flag

            // Secondary frequency gate
            config.passes = 4;  // Number of frequency bands
            config.thresholds[0] = 10; // Gate level for stage 0
            config.thresholds[1] = 20;  // Gate level for stage 1
            config.thresholds[2] = 30;  // Gate level for stage 2
            config.thresholds[3] = 50;  // Gate level for stage 3
            config.pwPrfCount = 4;  // Number of taps
            config.bands[0] = 1250; // Frequency band 0
            config.bands[1] = 2000;  // Frequency band 1
            config.bands[2] = 3200;  // Frequency band 2
            config.bands[3] = 4000;  // Frequency band 3
            config.spacing = 8;   // Shift value
            config.scale = 6.6666665f;   // Gain value

            // Echo enhancer
            config.mode = 3;          // Cycle mode type
            config.offsetsB[0] = 0;  // Center sample position
            config.offsetsB[1] = 7;
            config.offsetsB[2] = -7;
            config.levelCount = 3;
            config.weights[0] = 0xff;   // Full precision
            config.weights[1] = 0x80;   // Medium precision
            config.weights[2] = 0x40;   // Low precision
            config.active = true;        // Cycle mode active flag

            synchronized (this) {}

            super.applyDefaults();

            // Set the delay
            setDelay(40);

            // Set the orientation flag
            setFlag(false);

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
        public int maxLevel(int mode, boolean inner) {
            switch (mode) {
                case 0:
                case 1:
                    if (inner) {
                        return 79;
                    } else {
                        return 79;
                    }
                case 7:
                    // Looks up CameraCallback on every call. The cast throws ClassCastException if
                    // device is not a DeviceController.
                    if (((DeviceInfo) CameraCallback.getInstance(null).device).getCode() > 3) {
                        return 80;
                    }
            }
            return 120;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getName() {
            return "UX-2DA";
        }
    }

    /**
     * The sub-profile constructors repeat the prefix check, so both are configured only for "UX-2D
     * " names. Each builds its own params, filter and config and reads the line-range settings.
     */
    public UxPreset(String name) {
        super(name);
        // Only UX-2D models are configured here
        if (!name.startsWith("UX-2D ")) {
            // Not a matching model, keep the default parameters
            return;
        }

        // Set the imaging mode
        setPrefix("UXC");

        // Initialize the device profiles
        this.modeA = new UxModeA(name);
        this.modeB = new UxModeB(name);

        // Select the default level
        setLevel(0, false);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int maxLevel(int mode, boolean inner) {
        return this.delegate.maxLevel(mode, inner);
    }

    @Override
    public ProfileBase copy() {
        // Rebuilds both sub-profiles from the model name, then restores only level and
        // levelLocked. No other state carries over.
        UxPreset copy = new UxPreset(this.spec);
        copy.setLevel(this.level, this.levelLocked);
        return copy;
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public void setLevel(int level, boolean inner) {
        // The inner argument is stored as levelLocked.
        this.level = level;
        this.levelLocked = inner;
        // Only level 0 picks modeB. Every other value, negatives included, picks modeA.
        this.delegate = level == 0 ? this.modeB : this.modeA;
        if (this.delegate != null) {
            // These are reference assignments: the preset and the delegate share the same objects,
            // so a change made through either one is seen by both.
            this.settings = this.delegate.settings;
            this.gains = this.delegate.gains;
            this.ranges = this.delegate.ranges;
        }
    }

    @Override
    public CameraSessionBase createSession() {
        // A new AutoModeSensor takes its settings from the delegate's session, which is built here
        // only to be copied from.
        DeviceInfo session = new DeviceInfo();
        // Throws ClassCastException if the delegate's session is not a CodecPipeline.
        CodecPipeline template = (CodecPipeline) this.delegate.createSession();
        session.meterConfig = template.meterConfig;
        session.transform = template.transform;
        session.coordinates = template.coordinates;
        session.codecState = template.codecState;
        session.sessionMode = template.getSessionMode();
        session.owner = this;
        // Half the delegate's width: 128 / 2 = 64 for both sub-profiles.
        session.setFrameSize(this.delegate.settings.width / 2);
        return session;
    }
}
