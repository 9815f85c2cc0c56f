package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Every setting here is a literal except lowLimit, highLimit and centerValue, which are read from
 * stored preferences at the end.
 */
public class WapPrimaryProfile extends ModelBase {

    public WapPrimaryProfile(String deviceName) {
        super(deviceName);
        setPrefix("WAP");
        settings.exposure = 60.0f;
        // angleRad is angleDeg in radians (60 degrees = pi / 3), so change the two together.
        settings.apertureAngle = 1.0471976f;
        settings.flag = false;
        settings.width = 160;
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;
        // Copies entries 1024 to 1279 of the shared table, each times 256, so Tables.curves
        // must hold at least 1280 entries.
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            gammaTable[i] = Tables.curves[i + 1024] * 256;
        }
        settings.table = gammaTable;
        settings.scale = 40000000.0f;
        settings.divisors[0] = 9;
        settings.divisors[1] = 16;
        settings.divisors[2] = 22;
        settings.divisors[3] = 31;
        gains.mode = 1;
        gains.order = 1;
        gains.bands[0][0] = 40.0f;
        gains.bands[1][0] = 60.0f;
        gains.bands[2][0] = 80.0f;
        gains.bands[3][0] = 100.0f;
        gains.rangesB[0][0] = 40.0f;
        gains.rangesB[1][0] = 60.0f;
        gains.rangesB[2][0] = 80.0f;
        gains.rangesB[3][0] = 100.0f;
        gains.count = 3;
        gains.offsets[0] = 0;
        gains.offsets[1] = 7;
        gains.offsets[2] = -7;
        gains.attack = 3.2f;
        gains.release = 5.0f;
        ranges.stageCount = 4;
        ranges.levels[0] = 40.0f;
        ranges.levels[1] = 60.0f;
        ranges.levels[2] = 80.0f;
        ranges.levels[3] = 100.0f;
        ranges.attack = 20;
        ranges.blockSize = 16;
        // Integer division: (512 * 2) / 5 = 1024 / 5 = 204, the fraction is dropped.
        ranges.span = (settings.height * 2) / 5;
        ranges.alignment = 16;
        ranges.maxDepth = 64;
        ranges.depth = 4;
        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 1250;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 2000;
        ranges.ratio = 2.5f;
        ranges.taps = 16;
        ranges.order = 3;
        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = -7;
        ranges.enabled = false;
        ranges.passes = 4;
        ranges.thresholds[0] = 40;
        ranges.thresholds[1] = 60;
        ranges.thresholds[2] = 80;
        ranges.thresholds[3] = 100;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 1600;
        ranges.bands[2] = 2000;
        ranges.bands[3] = 2500;
        ranges.spacing = 8;
        ranges.scale = 2.5f;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = false;
        // empty block: only takes and releases this object's lock
        synchronized (this) {}
        // applyDefaults runs only after every field above is assigned, so it sees these values.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, settingsStore, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, settingsStore, getHighKey());
        // With nothing stored, the count defaults to half of settings.width: 160 / 2 = 80.
        centerValue = settingsStore.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CodecState createCodecState() {
        CodecState codecState = new CodecState();
        codecState.mode = 2;
        return codecState;
    }

    @Override
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = getDistance(i);
        }
        Coordinates analyzer = new Coordinates();
        // The angle arguments are literals, not read from params. Editing settings.exposure or
        // angleRad does not change them here.
        analyzer.configure(settings.width, settings.height, 60.0d, 1.0471975511965976d, 0.12217304763960307d, angles);
        return analyzer;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // The length follows settings.width (160 here), while the 32 is fixed.
        return new FrameBuffer(settings.width, 32);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform dynamicSource = new ScanlineTransform();
        dynamicSource.blockSize = settings.height;
        // 512 / 2 = 256. halfSize is derived from fullSize, so fullSize must be set first.
        dynamicSource.rowLength = dynamicSource.blockSize / 2;
        dynamicSource.flipEnabled = true;
        dynamicSource.cropEnabled = true;
        dynamicSource.halfResolution = false;
        return dynamicSource;
    }

    /**
     * This profile reports variant 2, and the source it creates does not loop.
     */
    @Override
    public int getSessionMode() {
        return 2;
    }
}
