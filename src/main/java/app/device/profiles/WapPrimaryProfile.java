package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Every setting here is a literal except minLevel, maxLevel and sampleCount, which are read from
 * stored preferences at the end.
 */
public class WapPrimaryProfile extends ModelBase {

    public WapPrimaryProfile(String deviceName) {
        super(deviceName);
        setName("WAP");
        params.angleDeg = 60.0f;
        // angleRad is angleDeg in radians (60 degrees = pi / 3), so change the two together.
        params.angleRad = 1.0471976f;
        params.halfResolution = false;
        params.sampleCount = 160;
        params.depth = 512;
        params.scaleTable[0] = 512;
        params.scaleTable[1] = 512;
        params.scaleTable[2] = 512;
        params.scaleTable[3] = 512;
        params.thresholds[0] = 90;
        params.thresholds[1] = 160;
        params.thresholds[2] = 220;
        params.thresholds[3] = 305;
        // Copies entries 1024 to 1279 of the shared table, each times 256, so GammaTables.values
        // must hold at least 1280 entries.
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            gammaTable[i] = GammaTables.values[i + 1024] * 256;
        }
        params.gammaTable = gammaTable;
        params.frequency = 40000000.0f;
        params.offsets[0] = 9;
        params.offsets[1] = 16;
        params.offsets[2] = 22;
        params.offsets[3] = 31;
        config.active = 1;
        config.channelCount = 1;
        config.levelsA[0][0] = 40.0f;
        config.levelsA[1][0] = 60.0f;
        config.levelsA[2][0] = 80.0f;
        config.levelsA[3][0] = 100.0f;
        config.levelsB[0][0] = 40.0f;
        config.levelsB[1][0] = 60.0f;
        config.levelsB[2][0] = 80.0f;
        config.levelsB[3][0] = 100.0f;
        config.levelCount = 3;
        config.shifts[0] = 0;
        config.shifts[1] = 7;
        config.shifts[2] = -7;
        config.lowCut = 3.2f;
        config.highCut = 5.0f;
        envelope.step = 4;
        envelope.limits[0] = 40.0f;
        envelope.limits[1] = 60.0f;
        envelope.limits[2] = 80.0f;
        envelope.limits[3] = 100.0f;
        envelope.attack = 20;
        envelope.release = 16;
        // Integer division: (512 * 2) / 5 = 1024 / 5 = 204, the fraction is dropped.
        envelope.scale = (params.depth * 2) / 5;
        envelope.decimation = 16;
        envelope.blockSize = 64;
        envelope.passes = 4;
        envelope.frequencies[0] = 1000;
        envelope.frequencies[1] = 1250;
        envelope.frequencies[2] = 1600;
        envelope.frequencies[3] = 2000;
        envelope.ratio = 2.5f;
        envelope.taps = 16;
        envelope.order = 3;
        envelope.offsets[0] = 0;
        envelope.offsets[1] = 7;
        envelope.offsets[2] = -7;
        envelope.filtered = false;
        envelope.thresholdCount = 4;
        envelope.thresholds[0] = 40;
        envelope.thresholds[1] = 60;
        envelope.thresholds[2] = 80;
        envelope.thresholds[3] = 100;
        envelope.bandCount = 4;
        envelope.bands[0] = 1250;
        envelope.bands[1] = 1600;
        envelope.bands[2] = 2000;
        envelope.bands[3] = 2500;
        envelope.bins = 8;
        envelope.bandRatio = 2.5f;
        envelope.mode = 1;
        envelope.phases[0] = 0;
        envelope.maskCount = 3;
        envelope.masks[0] = 255;
        envelope.masks[1] = 128;
        envelope.masks[2] = 64;
        envelope.smooth = false;
        // empty block: only takes and releases this object's lock
        synchronized (this) {}
        // setupViews runs only after every field above is assigned, so it sees these values.
        super.setupViews();
        setDelay(40);
        setOption(true);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        minLevel = ViewUtils.readIntPref(params.sampleCount, 2, -30, settingsStore, getMinKey());
        maxLevel = ViewUtils.readIntPref(params.sampleCount, 2, 30, settingsStore, getMaxKey());
        // With nothing stored, the count defaults to half of params.sampleCount: 160 / 2 = 80.
        sampleCount = settingsStore.getInt(getCountKey(), params.sampleCount / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CodecState getTimings() {
        CodecState codecState = new CodecState();
        codecState.mode = 2;
        return codecState;
    }

    @Override
    public Analyzer getRenderer() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = getAngle(i);
        }
        Analyzer analyzer = new Analyzer();
        // The angle arguments are literals, not read from params. Editing params.angleDeg or
        // angleRad does not change them here.
        analyzer.configure(params.sampleCount, params.depth, 60.0d, 1.0471975511965976d, 0.12217304763960307d, angles);
        return analyzer;
    }

    @Override
    public FrameBuffer createBuffer() {
        // The length follows params.sampleCount (160 here), while the 32 is fixed.
        return new FrameBuffer(params.sampleCount, 32);
    }

    @Override
    public DynamicSource createVariant() {
        DynamicSource dynamicSource = new DynamicSource();
        dynamicSource.fullSize = params.depth;
        // 512 / 2 = 256. halfSize is derived from fullSize, so fullSize must be set first.
        dynamicSource.halfSize = dynamicSource.fullSize / 2;
        dynamicSource.enabled = true;
        dynamicSource.paused = true;
        dynamicSource.looping = false;
        return dynamicSource;
    }

    /**
     * This profile reports variant 2, and the source it creates does not loop.
     */
    @Override
    public int getVariant() {
        return 2;
    }
}
