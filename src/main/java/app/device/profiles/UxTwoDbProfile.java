package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxTwoDbProfile extends ModelBase {
    public UxTwoDbProfile(String deviceName) {
        super(deviceName);
        // If the name lacks the "UX-2DB " prefix, the method returns here. The fields keep
        // whatever ModelBase set, setupViews is not called and no preferences are read.
        if (!deviceName.startsWith("UX-2DB ")) {
            return;
        }
        setName("UXC");
        params.angleDeg = 10.0f;
        params.angleRad = 2.1118484f;
        params.halfResolution = false;
        params.sampleCount = 128;
        params.depth = 512;
        params.scaleTable[0] = 502;
        params.scaleTable[1] = 502;
        params.scaleTable[2] = 502;
        params.scaleTable[3] = 502;
        params.thresholds[0] = 40;
        params.thresholds[1] = 60;
        params.thresholds[2] = 80;
        params.thresholds[3] = 100;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // (4 << 8) + i = 1024 + i, the same slice of GammaTables.values the other ModelBase
            // profiles copy.
            gammaTable[i] = GammaTables.values[(4 << 8) + i] * 256;
        }
        params.gammaTable = gammaTable;
        params.frequency = 40000000.0f;
        params.offsets[0] = 4;
        params.offsets[1] = 6;
        params.offsets[2] = 8;
        params.offsets[3] = 10;
        config.active = 1;
        config.channelCount = 2;
        config.levelsA[0][0] = 10.0f;
        config.levelsA[0][1] = 20.0f;
        config.levelsA[1][0] = 10.0f;
        config.levelsA[1][1] = 30.0f;
        config.levelsA[2][0] = 15.0f;
        config.levelsA[2][1] = 40.0f;
        config.levelsA[3][0] = 15.0f;
        config.levelsA[3][1] = 60.0f;
        config.levelsB[0][0] = 10.0f;
        config.levelsB[0][1] = 20.0f;
        config.levelsB[1][0] = 10.0f;
        config.levelsB[1][1] = 25.0f;
        config.levelsB[2][0] = 15.0f;
        config.levelsB[2][1] = 30.0f;
        config.levelsB[3][0] = 15.0f;
        // From row 1 on, the second column of levelsB (25, 30, 40) sits below that of levelsA (30,
        // 40, 60).
        config.levelsB[3][1] = 40.0f;
        config.levelCount = 3;
        config.shifts[0] = 0;
        config.shifts[1] = 7;
        config.shifts[2] = -7;
        config.lowCut = 6.5f;
        config.highCut = 8.0f;
        envelope.step = 4;
        envelope.limits[0] = 10.0f;
        envelope.limits[1] = 20.0f;
        envelope.limits[2] = 30.0f;
        envelope.limits[3] = 40.0f;
        envelope.attack = 16;
        envelope.release = 16;
        // Integer division: 512 / 3 = 170.
        envelope.scale = params.depth / 3;
        envelope.passes = 4;
        envelope.frequencies[0] = 1250;
        envelope.frequencies[1] = 2000;
        envelope.frequencies[2] = 3200;
        envelope.frequencies[3] = 4000;
        envelope.ratio = 6.6666665f;
        envelope.taps = 16;
        envelope.order = 3;
        envelope.offsets[0] = 0;
        envelope.offsets[1] = 7;
        envelope.offsets[2] = -7;
        envelope.filtered = true;
        envelope.thresholdCount = 4;
        envelope.thresholds[0] = 10;
        envelope.thresholds[1] = 20;
        envelope.thresholds[2] = 30;
        envelope.thresholds[3] = 40;
        envelope.bandCount = 4;
        envelope.bands[0] = 1250;
        envelope.bands[1] = 2000;
        envelope.bands[2] = 3200;
        envelope.bands[3] = 4000;
        envelope.bins = 8;
        envelope.bandRatio = 6.6666665f;
        // Mode 3 goes with three phases of 0, 7 and -7, the same triple as shifts and offsets.
        envelope.mode = 3;
        envelope.phases[0] = 0;
        envelope.phases[1] = 7;
        envelope.phases[2] = -7;
        envelope.maskCount = 3;
        envelope.masks[0] = 255;
        envelope.masks[1] = 128;
        envelope.masks[2] = 64;
        envelope.smooth = false;
        // empty block: only takes and releases this object's lock
        synchronized (this) {}
        super.setupViews();
        // Delay is 60 here, where the other ModelBase profiles use 40.
        setDelay(60);
        setOption(false);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        minLevel = ViewUtils.readIntPref(params.sampleCount, 2, -30, settingsStore, getMinKey());
        maxLevel = ViewUtils.readIntPref(params.sampleCount, 2, 30, settingsStore, getMaxKey());
        // When nothing is stored, the count defaults to 128 / 2 = 64.
        sampleCount = settingsStore.getInt(getCountKey(), params.sampleCount / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CodecState getTimings() {
        return new CodecState();
    }

    @Override
    public Analyzer getRenderer() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = getAngle(i);
        }
        Analyzer analyzer = new Analyzer();
        // The literals 10.0 and 2.111848394913139 repeat params.angleDeg and angleRad. Change them
        // together with those fields.
        analyzer.configure(params.sampleCount, params.depth, 10.0d, 2.111848394913139d, 0.12217304763960307d, angles);
        return analyzer;
    }
}
