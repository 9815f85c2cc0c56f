package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Every setting matches KcbProfile2 value for value, apart from the name "WAP".
 */
public class WapSecondaryProfile extends ModelBase {
    public WapSecondaryProfile(String deviceName) {
        super(deviceName);
        setName("WAP");
        params.angleDeg = 60.0f;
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
        // Copies entries 1024 to 1279 of GammaTables.values, each scaled by 256.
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
        config.channelCount = 1;
        config.levelsA[0][0] = 40.0f;
        config.levelsA[1][0] = 60.0f;
        config.levelsA[2][0] = 80.0f;
        config.levelsA[3][0] = 100.0f;
        config.levelsB[0][0] = 40.0f;
        config.levelsB[1][0] = 60.0f;
        config.levelsB[2][0] = 80.0f;
        config.levelsB[3][0] = 100.0f;
        config.lowCut = 3.2f;
        config.highCut = 5.0f;
        envelope.step = 4;
        envelope.limits[0] = 40.0f;
        envelope.limits[1] = 60.0f;
        envelope.limits[2] = 80.0f;
        envelope.limits[3] = 100.0f;
        envelope.attack = 10;
        envelope.release = 16;
        // Integer division: 512 / 3 = 170.
        envelope.scale = params.depth / 3;
        envelope.passes = 4;
        envelope.frequencies[0] = 1000;
        envelope.frequencies[1] = 1250;
        envelope.frequencies[2] = 1600;
        envelope.frequencies[3] = 2000;
        envelope.ratio = 2.5f;
        envelope.taps = 16;
        envelope.order = 1;
        envelope.offsets[0] = 0;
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
        // setupViews runs only after every field above is assigned.
        super.setupViews();
        setDelay(40);
        setOption(false);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        minLevel = ViewUtils.readIntPref(params.sampleCount, 2, -30, settingsStore, getMinKey());
        maxLevel = ViewUtils.readIntPref(params.sampleCount, 2, 30, settingsStore, getMaxKey());
        // When nothing is stored, the count defaults to 160 / 2 = 80.
        sampleCount = settingsStore.getInt(getCountKey(), params.sampleCount / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public DynamicSource createVariant() {
        DynamicSource dynamicSource = new DynamicSource();
        dynamicSource.fullSize = params.depth;
        // 512 / 2 = 256, derived from fullSize, so keep this order.
        dynamicSource.halfSize = dynamicSource.fullSize / 2;
        dynamicSource.enabled = true;
        dynamicSource.paused = true;
        dynamicSource.looping = true;
        return dynamicSource;
    }

    @Override
    public CodecState getTimings() {
        CodecState codecState = new CodecState();
        // Only active is set, and the rest of CodecState keeps its constructor values.
        codecState.active = true;
        return codecState;
    }

    @Override
    public int getVariant() {
        return 1;
    }
}
