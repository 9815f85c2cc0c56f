package app.device.profiles;

import app.ui.helpers.ViewUtils;
import app.ui.probe.settings.store.ProbeStore;

/**
 * Sector profile built on BaseMode. It sets startLine, endLine and middleLine rather than left,
 * right and center lines.
 */
public class WapProfile extends BaseMode {

    public WapProfile(String code) {
        super(code);

        setModelCode("WAP");

        config.radius = 60;
        config.angle = 1.0471976f;
        config.linear = false;
        config.lineCount = 160;
        config.sampleCount = 8 * 64;

        config.depthSamples[0] = 8 * 64;
        config.depthSamples[1] = 8 * 64;
        config.depthSamples[2] = 8 * 64;
        config.depthSamples[3] = 8 * 64;

        config.depths[0] = 90;
        config.depths[1] = 160;
        config.depths[2] = 220;
        config.depths[3] = 305;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            // Reads offsets 1280 to 1535, the block just after the one the other profiles use.
            int m = n + 5 * 256;
            table[n] = (int) (256 * Tables.grayTables[m]);
        }

        config.grayMap = table;

        config.sampleRate = 40000000;

        config.depthTicks[0] = 9;
        config.depthTicks[1] = 16;
        config.depthTicks[2] = 22;
        config.depthTicks[3] = 31;

        flowSettings.columnCount = 2;

        flowSettings.primaryRanges[0][0] = 30;
        flowSettings.primaryRanges[0][1] = 60;

        flowSettings.primaryRanges[1][0] = 40;
        flowSettings.primaryRanges[1][1] = 80;

        flowSettings.primaryRanges[2][0] = 40;
        flowSettings.primaryRanges[2][1] = 100;

        flowSettings.primaryRanges[3][0] = 40;
        flowSettings.primaryRanges[3][1] = 120;

        flowSettings.secondaryRanges[0][0] = 40;
        flowSettings.secondaryRanges[1][0] = 60;
        flowSettings.secondaryRanges[2][0] = 80;
        flowSettings.secondaryRanges[3][0] = 120;

        flowSettings.minScale = 3.2f;
        flowSettings.maxScale = 5;

        modeSettings.rangeCount = 4;

        modeSettings.ranges[0] = 40;
        modeSettings.ranges[1] = 60;
        modeSettings.ranges[2] = 80;
        modeSettings.ranges[3] = 120;

        // PRFs do not rise with range: the two shorter ranges use 2000 and the two longer ones use
        // 1600.
        modeSettings.prfs[0] = 2000;
        modeSettings.prfs[1] = 2000;
        modeSettings.prfs[2] = 1600;
        modeSettings.prfs[3] = 1600;

        modeSettings.prfScale = 2.5f;

        SettingsStore preferences = SettingsStore.getInstance(null);

        // Defaults to 160 / 2 - 16 = 64.
        startLine = preferences.getInt(getStartKey(), config.lineCount / 2 - 16);

        String key = getEndKey();
        endLine = ViewUtils.readIntPref(config.lineCount, 2, 16, preferences, key);

        key = getMiddleKey();
        // Defaults to 160 / 2 = 80.
        middleLine = preferences.getInt(key, config.lineCount / 2);

        dynamicRange = 60;

        // The value is stored as the string "60". The cast throws ClassCastException if the
        // listener is not a ProbeStore.
        if (Codec.settingsListener != null) {
            ((ProbeStore) Codec.settingsListener).putSetting(deviceName, "COLOR_BD_DYNAMIC_RANGE", "60");
        }

        synchronized (this) {
        }
    }

    @Override
    public CameraSessionBase createSession() {
        MedianFilterProcessor session = new MedianFilterProcessor();
        // 160 by 32, created already enabled.
        ScanBuffer meterConfig = new ScanBuffer(config.lineCount, 32);
        meterConfig.enabled = true;
        session.meterConfig = meterConfig;
        // owner must be set before setFrameSize, because setFrameSize reads
        // owner.config.lineCount. The frame size here is 80.
        session.owner = this;
        session.setFrameSize(config.lineCount / 2);
        return session;
    }
}
