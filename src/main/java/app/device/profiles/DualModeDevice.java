/*
 * Models a device with two operating modes, each a full BaseProfile2 preset: ModeBDevice at level
 * 0 and ModeADevice at any other level. setLevel points delegate at the chosen mode and makes
 * settings, gains and ranges refer to that mode's objects. Inherited Codec methods such as
 * getWidth and getDistance therefore follow the active mode. createSession asks the delegate for a
 * session and moves its parts into a new session owned by this device. Both mode classes set their
 * values only when the spec starts with "UX-2C ".
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DualModeDevice extends DelegatingPreset {
    public ModeADevice modeA = null;
    public ModeBDevice modeB = null;

    /**
     * modeA and modeB are built only for a "UX-2C " spec. Otherwise they stay null and this
     * constructor does not call setLevel.
     */
    public DualModeDevice(String str) {
        super(str);
        if (str.startsWith("UX-2C ")) {
            setPrefix("UXC");
            this.modeA = new ModeADevice(str);
            this.modeB = new ModeBDevice(str);
            // Level 0 selects modeB, whose settings, gains and ranges then replace the objects
            // this device started with.
            setLevel(0, false);
        }
    }

    @Override
    public ProfileBase copy() {
        // Builds a fresh device from the same spec, so both modes are constructed again and reread
        // their stored values. It then applies this device's level and lock flag.
        DualModeDevice dual = new DualModeDevice(this.spec);
        dual.setLevel(this.level, this.levelLocked);
        return dual;
    }

    @Override
    public String getName() {
        // Gives "UX-2CA" at level 0 and "UX-2CB" otherwise. The name setZoom and setGain pass to
        // the session store therefore changes with the level.
        return this.delegate.getName();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        DeviceInfo session = new DeviceInfo();
        // The delegate's session must be a DeviceInfo or the cast throws. Its disconnect listener
        // is removed before its parts are taken, and that session itself is not returned.
        DeviceInfo state = (DeviceInfo) this.delegate.createSession();
        state.removeDisconnectListener();
        session.meterConfig = state.meterConfig;
        session.transform = state.transform;
        session.coordinates = state.coordinates;
        session.codecState = state.codecState;
        session.sectorCount = state.sectorCount;
        session.sessionMode = state.sessionMode;
        // Ownership goes to this device, not to the mode that built the parts.
        session.owner = this;
        // Half the active mode's width: 64 for modeB's 128, or 128 for modeA's 256.
        session.setFrameSize(this.delegate.settings.width / 2);
        return session;
    }

    @Override
    public int maxLevel(int zoom, boolean lower) {
        return this.delegate.maxLevel(zoom, lower);
    }

    @Override
    public void setLevel(int level, boolean locked) {
        this.level = level;
        this.levelLocked = locked;
        // Any level other than 0, including a negative one, picks modeA.
        this.delegate = level == 0 ? this.modeB : this.modeA;
        BaseProfile2 profile2 = this.delegate;
        // The modes are null when the spec did not start with "UX-2C ". In that case level and
        // lock are still stored, but settings, gains and ranges keep their previous objects.
        if (profile2 != null) {
            // These are the mode's own objects, not copies, so a change made through either side
            // is seen by both.
            this.settings = profile2.settings;
            this.gains = this.delegate.gains;
            this.ranges = this.delegate.ranges;
        }
    }

    /**
     * Mode A uses a 256-wide, 512-high frame, with its curve, thresholds, divisors, gains and
     * ranges fixed in the constructor.
     */
    public static class ModeADevice extends BaseProfile2 {
        public ModeADevice(String str) {
            super(str);
            // Without the "UX-2C " prefix none of the values below are set, and the object keeps
            // what BaseProfile2 and Codec give it.
            if (str.startsWith("UX-2C ")) {
                setPrefix("UXC");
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
                // This reads Tables.curves entries 1024 to 1279, so that table must hold at least
                // 1280 values. Each value is scaled by 256.
                this.settings.table = new int[256];
                for (int i = 0; i < 256; i++) {
                    this.settings.table[i] = Tables.curves[i + 1024] * 256;
                }
                // With this scale, divisors 3, 6, 9 and 12 give getDistance values 0.0585, 0.117,
                // 0.1755 and 0.234. The matching getRatio values are about 1.33e7, 6.67e6, 4.44e6
                // and 3.33e6.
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
                // Each count here equals the number of entries filled after it: three gain
                // offsets, three range offsets for ranges.order 3, and three weights for
                // levelCount 3.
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
                this.ranges.attack = 25;
                this.ranges.blockSize = 16;
                // Integer division: 512 / 3 gives 170.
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
                this.ranges.active = false;
                // applyDefaults is called only once every field above is set, so it sees this
                // mode's values rather than inherited ones.
                super.applyDefaults();
                setDelay(40);
                setFlag(false);
                SettingsStore store = SettingsStore.getInstance(null);
                this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, store, getLowKey());
                this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, store, getHighKey());
                // Falls back to half the width, 128 here, when nothing is stored under
                // getCountKey.
                this.centerValue = store.getInt(getCountKey(), this.settings.width / 2);
            }
        }

        @Override
        public ScanlineTransform createTransform() {
            ScanlineTransform settings = new ScanlineTransform();
            // blockSize follows the frame height of 512, and rowLength is half of that, 256.
            settings.blockSize = this.settings.height;
            settings.rowLength = settings.blockSize / 2;
            settings.flipEnabled = true;
            settings.cropEnabled = true;
            settings.halfResolution = false;
            return settings;
        }

        @Override
        public Coordinates createCoordinates() {
            float[] distances = new float[4];
            // One distance per level, taken from getDistance on this mode's settings. The array
            // size matches the four divisors.
            for (int i = 0; i < distances.length; i++) {
                distances[i] = getDistance(i);
            }
            Coordinates coords = new Coordinates();
            // The fourth argument is the same angle held in settings.apertureAngle, here at double
            // precision.
            coords.configure(this.settings.width, this.settings.height, 10.0d, 2.6354471705114375d, 0.12217304763960307d, distances);
            return coords;
        }

        @Override
        public CodecState createCodecState() {
            CodecState settings = new CodecState();
            settings.active = false;
            return settings;
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return new ScanBuffer(this.settings.width, 32, 1);
        }

        @Override
        public int maxLevel(int zoom, boolean locked) {
            // The locked flag is ignored. Zoom 0 or 1 allows up to 87, and any other zoom allows
            // 149.
            if (zoom == 0 || zoom == 1) {
                return 87;
            }
            return 149;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String getName() {
            return "UX-2CB";
        }

        @Override
        public boolean usesHardwareZoom() {
            return true;
        }

        @Override
        public int decodeByte(byte status) {
            // Keeps bits 4 to 6 of the status byte, so the result is 0..7. For example, 0x35 gives
            // 3, and -1 gives 7 because the mask drops the sign-extended bits.
            return (status & 112) >> 4;
        }
    }

    /**
     * Mode B uses a 128-wide, 512-high frame. Unlike ModeADevice, it leaves gains.mode,
     * gains.count, gains.offsets, ranges.alignment and ranges.maxDepth at their inherited values,
     * and it fills five range offsets instead of three.
     */
    public static class ModeBDevice extends BaseProfile2 {
        public ModeBDevice(String str) {
            super(str);
            if (str.startsWith("UX-2C ")) {
                setPrefix("UXC");
                this.settings.exposure = 100000.0f;
                // angleFromRange(64.128) is about 6.41e-4.
                this.settings.apertureAngle = Codec.angleFromRange(64.128f);
                this.settings.flag = true;
                this.settings.width = 128;
                this.settings.height = 512;
                this.settings.curve[0] = 502;
                this.settings.curve[1] = 502;
                this.settings.curve[2] = 502;
                this.settings.curve[3] = 502;
                this.settings.thresholds[0] = 40;
                this.settings.thresholds[1] = 60;
                this.settings.thresholds[2] = 80;
                this.settings.thresholds[3] = 100;
                this.settings.table = new int[256];
                for (int i = 0; i < 256; i++) {
                    this.settings.table[i] = Tables.curves[i + 1024] * 256;
                }
                this.settings.scale = 4.0E7f;
                this.settings.divisors[0] = 4;
                this.settings.divisors[1] = 6;
                this.settings.divisors[2] = 8;
                // Divisors 4, 6, 8 and 10 give getDistance values 0.078, 0.117, 0.156 and 0.195.
                this.settings.divisors[3] = 10;
                // sectionCount and gains.order are not set here, unlike modeA, so they
                // keep their inherited values. The same holds for ranges.blockCount and span.
                this.gains.order = 2;
                this.gains.bands[0][0] = 10.0f;
                this.gains.bands[0][1] = 20.0f;
                this.gains.bands[1][0] = 10.0f;
                this.gains.bands[1][1] = 30.0f;
                this.gains.bands[2][0] = 15.0f;
                this.gains.bands[2][1] = 40.0f;
                this.gains.bands[3][0] = 15.0f;
                this.gains.bands[3][1] = 70.0f;
                this.gains.rangesB[0][0] = 10.0f;
                this.gains.rangesB[0][1] = 20.0f;
                this.gains.rangesB[1][0] = 10.0f;
                this.gains.rangesB[1][1] = 25.0f;
                this.gains.rangesB[2][0] = 15.0f;
                this.gains.rangesB[2][1] = 30.0f;
                this.gains.rangesB[3][0] = 15.0f;
                this.gains.rangesB[3][1] = 40.0f;
                this.gains.attack = 6.5f;
                this.gains.release = 8.0f;
                this.ranges.stageCount = 4;
                this.ranges.levels[0] = 10.0f;
                this.ranges.levels[1] = 20.0f;
                this.ranges.levels[2] = 30.0f;
                this.ranges.levels[3] = 50.0f;
                this.ranges.attack = 10;
                this.ranges.blockSize = 16;
                // 512 / 2 gives 256.
                this.ranges.span = this.settings.height / 2;
                this.ranges.depth = 4;
                this.ranges.frequencies[0] = 1250;
                this.ranges.frequencies[1] = 2000;
                this.ranges.frequencies[2] = 3200;
                this.ranges.frequencies[3] = 4000;
                this.ranges.ratio = 6.6666665f;
                this.ranges.taps = 16;
                // Order 5 and mode 5 pair with five entries each in ranges.offsets and
                // ranges.offsetsB. Both arrays must hold at least five values or the stores below
                // throw.
                this.ranges.order = 5;
                this.ranges.offsets[0] = 0;
                this.ranges.offsets[1] = -7;
                this.ranges.offsets[2] = -12;
                this.ranges.offsets[3] = 7;
                this.ranges.offsets[4] = 12;
                this.ranges.enabled = true;
                this.ranges.passes = 4;
                this.ranges.thresholds[0] = 10;
                this.ranges.thresholds[1] = 20;
                this.ranges.thresholds[2] = 30;
                this.ranges.thresholds[3] = 50;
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
                setFlag(false);
                SettingsStore store = SettingsStore.getInstance(null);
                this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, store, getLowKey());
                this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, store, getHighKey());
                // Defaults to 64, half the width.
                this.centerValue = store.getInt(getCountKey(), this.settings.width / 2);
            }
        }

        @Override
        public ScanlineTransform createTransform() {
            ScanlineTransform settings = new ScanlineTransform();
            settings.blockSize = this.settings.height;
            settings.rowLength = settings.blockSize / 2;
            settings.flipEnabled = true;
            settings.cropEnabled = true;
            settings.halfResolution = false;
            return settings;
        }

        @Override
        public Coordinates createCoordinates() {
            float[] distances = new float[4];
            for (int i = 0; i < distances.length; i++) {
                distances[i] = getDistance(i);
            }
            return ViewUtils.createCoordinates(this.settings.width, this.settings.height, 0.3f, 0.122173056f, distances);
        }

        @Override
        public ScanBuffer createScanBuffer() {
            return new ScanBuffer(this.settings.width, 32, 1);
        }

        @Override
        public int maxLevel(int zoom, boolean locked) {
            if (zoom == 0 || zoom == 1) {
                // The locked flag is ignored. Zoom 0 or 1 allows 108, and any other zoom allows
                // 140.
                return 108;
            }
            return 140;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public String getName() {
            return "UX-2CA";
        }

        @Override
        public boolean usesHardwareZoom() {
            return true;
        }

        @Override
        public int decodeByte(byte status) {
            return (status & 112) >> 4;
        }
    }
}
