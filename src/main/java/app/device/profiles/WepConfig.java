/*
 * Configures the "WEP" profile in its constructor for every version. It assigns the settings,
 * gains and ranges blocks before calling applyDefaults, then sets delay 40 and flag false. Unlike
 * PlcConfig, createSession builds a PaSettingsHandler itself instead of calling
 * super.createSession. It fills that handler from createScanBuffer and createCodecState and leaves
 * coordinates null. Both the session and the scan buffer use settings.width (160) sectors with 32
 * extra.
 */
package app.device.profiles;

public class WepConfig extends BaseProfile2 {
    public WepConfig(String version) {
        super(version);
        setPrefix("WEP");
        settings.exposure = 13f;
        // 70 degrees in radians; the factor is computed in double and cast to float before
        // multiplying.
        settings.apertureAngle = 70 * (float)(Math.PI / 180);
        settings.flag = false;

        settings.width = 160;
        settings.height = 512;

        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;

        settings.thresholds[0] = 30;
        settings.thresholds[1] = 50;
        settings.thresholds[2] = 70;
        settings.thresholds[3] = 90;

        settings.scale = 40000000;

        settings.divisors[0] = 3;
        settings.divisors[1] = 5;
        settings.divisors[2] = 7;
        settings.divisors[3] = 9;

        settings.table = new int[256];
        for (int i = 0; i < 256; i ++) {
            settings.table[i] = 256 * (Tables.curves[1024 + i]);
        }

        gains.mode = 1;
        gains.order = 1;

        // Only column 0 of each bands and rangesB row is set, matching gains.order = 1, and
        // gains.count = 1 pairs with the single offset.
        gains.bands[0][0] = 12;
        gains.bands[1][0] = 20;
        gains.bands[2][0] = 30;
        gains.bands[3][0] = 40;

        gains.rangesB[0][0] = 12;
        gains.rangesB[1][0] = 20;
        gains.rangesB[2][0] = 30;
        gains.rangesB[3][0] = 40;

        gains.attack = 8;
        gains.release = 11;

        gains.count = 1;
        gains.offsets[0] = 0;

        ranges.stageCount = 4;
        ranges.levels[0] = 12;
        ranges.levels[1] = 20;
        ranges.levels[2] = 30;
        ranges.levels[3] = 40;

        ranges.attack = 20;
        ranges.blockSize = 16;
        // 512 / 3 = 170 by integer division.
        ranges.span = settings.height / 3;
        ranges.alignment = 16;
        ranges.maxDepth = 64;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 20.0f / 3.0f;
        ranges.taps = 16;
        // mode 1 matches the one entry set in ranges.offsets; modeB and offsetsB follow the same
        // rule.
        ranges.order = 1;
        ranges.offsets[0] = 0;
        ranges.passes = 4;
        ranges.thresholds[0] = 12;
        ranges.thresholds[1] = 20;
        ranges.thresholds[2] = 30;
        ranges.thresholds[3] = 40;
        // pwPrfCount = 4 matches the four bands entries, which repeat ranges.frequencies.
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;
        ranges.spacing = 8;
        ranges.scale = 20.0f / 3.0f;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        // Both enabled and active are false, whereas PlcConfig sets them true.
        ranges.enabled = false;
        ranges.active = false;

        synchronized (this) {
        }

        super.applyDefaults();
        setDelay(40);
        setFlag(false);
    }

    @Override
    public CodecState createCodecState() {
        CodecState options = new CodecState();
        options.mode = 2;
        // Same mode as PlcConfig's codec state, but with active explicitly cleared.
        options.active = false;
        return options;
    }

    @Override
    public CameraSessionBase createSession() {
        PaSettingsHandler pl = new PaSettingsHandler();

        pl.owner = this;
        // createScanBuffer and createCodecState return new objects, so each pipeline gets its own buffer
        // and state.
        pl.meterConfig = createScanBuffer();
        // The session gets no Coordinates object, and createCoordinates is not called from here.
        pl.coordinates = null;
        pl.codecState = createCodecState();
        pl.transform = new ScanlineTransform();
        pl.sessionMode = 0;

        // The frame size is half the width: 160 / 2 = 80.
        pl.setFrameSize(settings.width / 2);
        pl.paEnabled = true;
        pl.sectorCount = settings.width;
        // 32 matches the extra count passed to ScanBuffer in createScanBuffer.
        pl.extraSectorCount = 32;

        return pl;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        return new ScanBuffer(settings.width, 32, 1);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return 0;
    }

    @Override
    public int maxLevel(int depth, boolean test) {
        // The test flag is ignored. Depth 0 or 1 gives 100, and any other depth, including a
        // negative one, gives 153.
        if (depth != 0 && depth != 1)
            return 153;
        return 100;
    }
}
