package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Single-mode profile. Unlike the UX-2C profiles, it applies its settings for any spec.
 */
public class ExposureDevice extends ProfileBase {
    public ExposureDevice(String str) {
        super(str);
        setPrefix("EXP");
        this.settings.exposure = 60.0f;
        this.settings.apertureAngle = 1.0471976f;
        this.settings.flag = false;
        this.settings.width = 160;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 140;
        this.settings.thresholds[2] = 160;
        this.settings.thresholds[3] = 180;
        this.settings.table = new int[256];
        // This needs Tables.gamma to hold at least 1280 entries.
        for (int i = 0; i < 256; i++) {
            this.settings.table[i] = Tables.gamma[i + 1024] * 256;
        }
        this.settings.scale = 4.0E7f;
        // Distances from these divisors: 780000 * 9 / 4.0E7 = 0.1755, then 0.273, 0.312 and 0.351.
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 14;
        this.settings.divisors[2] = 16;
        this.settings.divisors[3] = 18;
        this.exposureConfig.sectionCount = 1;
        // With one channel, only the first column of rangesA and rangesB is filled.
        this.exposureConfig.channelCount = 1;
        this.exposureConfig.rangesA[0][0] = 20.0f;
        this.exposureConfig.rangesA[1][0] = 40.0f;
        this.exposureConfig.rangesA[2][0] = 60.0f;
        this.exposureConfig.rangesA[3][0] = 80.0f;
        this.exposureConfig.rangesB[0][0] = 20.0f;
        this.exposureConfig.rangesB[1][0] = 40.0f;
        this.exposureConfig.rangesB[2][0] = 60.0f;
        this.exposureConfig.rangesB[3][0] = 80.0f;
        this.exposureConfig.order = 1;
        this.exposureConfig.offsets[0] = 0;
        this.exposureConfig.thresholdA = 3.5f;
        this.exposureConfig.thresholdB = 5.0f;
        this.meterConfig.stageCount = 4;
        this.meterConfig.levels[0] = 40.0f;
        this.meterConfig.levels[1] = 60.0f;
        this.meterConfig.levels[2] = 80.0f;
        this.meterConfig.levels[3] = 100.0f;
        this.meterConfig.threshold = 10;
        this.meterConfig.windowSize = 16;
        // 512 / 3 gives 170.
        this.meterConfig.limit = this.settings.height / 3;
        this.meterConfig.blockCount = 16;
        this.meterConfig.span = 64;
        this.meterConfig.order = 4;
        this.meterConfig.frequencies[0] = 1000;
        this.meterConfig.frequencies[1] = 1250;
        this.meterConfig.frequencies[2] = 1600;
        this.meterConfig.frequencies[3] = 2000;
        this.meterConfig.step = 2.5f;
        this.meterConfig.depth = 16;
        this.meterConfig.tapCount = 1;
        this.meterConfig.offsets[0] = 0;
        this.meterConfig.enabledFlag = false;
        this.meterConfig.repeat = 4;
        this.meterConfig.values[0] = 40;
        this.meterConfig.values[1] = 60;
        this.meterConfig.values[2] = 80;
        this.meterConfig.values[3] = 100;
        this.meterConfig.repeatB = 4;
        this.meterConfig.frequencies2[0] = 1250;
        this.meterConfig.frequencies2[1] = 1600;
        this.meterConfig.frequencies2[2] = 2000;
        this.meterConfig.frequencies2[3] = 2500;
        this.meterConfig.span2 = 8;
        this.meterConfig.step2 = 2.5f;
        this.meterConfig.mode2 = 1;
        this.meterConfig.offsets2[0] = 0;
        this.meterConfig.count2 = 3;
        this.meterConfig.table[0] = 255;
        this.meterConfig.table[1] = 128;
        this.meterConfig.table[2] = 64;
        this.meterConfig.flagB = false;
        super.setupViews();
        setPeriod(40);
        setActive(false);
        SettingsStore store = SettingsStore.getInstance(null);
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, store, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, store, getHighKey());
        // The centre falls back to half the width, 80.
        this.centerValue = store.getInt(getCenterKey(), this.settings.width / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean isHeld() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public CameraSessionBase createSession() {
        // The base session must be a CodecPipeline or the cast throws. The buffer's listener is
        // set to the receiver before the receiver is attached to the session.
        CodecPipeline session = (CodecPipeline) super.createSession();
        session.owner = this;
        StreamReceiver helper = new StreamReceiver(session);
        helper.socket = new StreamBuffer();
        helper.socket.listener = helper;
        session.attach(helper);
        // Half the width: 80.
        session.setFrameSize(this.settings.width / 2);
        return session;
    }

    @Override
    public ScanBuffer createBuffer() {
        // This returns a FrameBuffer, where the UX-2C profiles use ScanBuffer.
        return new FrameBuffer(this.settings.width, 32);
    }
}
