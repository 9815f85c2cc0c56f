package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Two-channel profile: every levelsA and levelsB row fills both columns, [0] and [1].
 */
public class UlcProfile2 extends ModelBase {
    public UlcProfile2(String deviceName) {
        super(deviceName);
        setName("ULC");
        params.angleDeg = 100000.0f;
        // angleRad comes from computeRate instead of a literal, so it need not equal angleDeg in
        // radians.
        params.angleRad = ChannelConfig.computeRate(33.6f);
        params.halfResolution = true;
        params.sampleCount = 160;
        params.depth = 512;
        params.scaleTable[0] = 502;
        params.scaleTable[1] = 502;
        params.scaleTable[2] = 502;
        params.scaleTable[3] = 502;
        params.thresholds[0] = 20;
        params.thresholds[1] = 40;
        params.thresholds[2] = 60;
        params.thresholds[3] = 80;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Copies entries 1024 to 1279 of GammaTables.values, each scaled by 256.
            gammaTable[i] = GammaTables.values[i + 1024] * 256;
        }
        params.gammaTable = gammaTable;
        params.frequency = 40000000.0f;
        params.offsets[0] = 2;
        params.offsets[1] = 4;
        params.offsets[2] = 6;
        params.offsets[3] = 8;
        config.active = 0;
        config.channelCount = 2;
        config.levelsA[0][0] = 6.0f;
        config.levelsA[0][1] = 15.0f;
        config.levelsA[1][0] = 9.0f;
        config.levelsA[1][1] = 20.0f;
        config.levelsA[2][0] = 9.0f;
        config.levelsA[2][1] = 25.0f;
        config.levelsA[3][0] = 9.0f;
        config.levelsA[3][1] = 30.0f;
        config.levelsB[0][0] = 6.0f;
        config.levelsB[0][1] = 15.0f;
        config.levelsB[1][0] = 9.0f;
        config.levelsB[1][1] = 20.0f;
        config.levelsB[2][0] = 9.0f;
        config.levelsB[2][1] = 25.0f;
        config.levelsB[3][0] = 9.0f;
        config.levelsB[3][1] = 30.0f;
        config.lowCut = 7.5f;
        config.highCut = 10.0f;
        envelope.step = 4;
        envelope.limits[0] = 9.0f;
        envelope.limits[1] = 15.0f;
        envelope.limits[2] = 20.0f;
        envelope.limits[3] = 30.0f;
        envelope.attack = 10;
        envelope.release = 16;
        // 512 / 2 = 256.
        envelope.scale = params.depth / 2;
        envelope.passes = 4;
        envelope.frequencies[0] = 1250;
        envelope.frequencies[1] = 2000;
        envelope.frequencies[2] = 3200;
        envelope.frequencies[3] = 4000;
        // 6.6666665f is the nearest float to 20 / 3. bandRatio below uses the same value.
        envelope.ratio = 6.6666665f;
        envelope.taps = 16;
        envelope.order = 1;
        envelope.offsets[0] = 0;
        envelope.filtered = true;
        envelope.thresholdCount = 4;
        envelope.thresholds[0] = 9;
        envelope.thresholds[1] = 15;
        envelope.thresholds[2] = 20;
        envelope.thresholds[3] = 30;
        envelope.bandCount = 4;
        envelope.bands[0] = 1600;
        envelope.bands[1] = 2500;
        envelope.bands[2] = 4000;
        envelope.bands[3] = 6400;
        envelope.bins = 8;
        envelope.bandRatio = 6.6666665f;
        envelope.mode = 1;
        envelope.phases[0] = 0;
        envelope.maskCount = 3;
        envelope.masks[0] = 255;
        envelope.masks[1] = 128;
        envelope.masks[2] = 64;
        envelope.smooth = true;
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
    public CodecState getTimings() {
        CodecState codecState = new CodecState();
        // Both fields are set explicitly: active is off and mode is 2.
        codecState.active = false;
        codecState.mode = 2;
        return codecState;
    }
}
