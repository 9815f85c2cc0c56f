/*
 * Configures a WAP sector 160 wide on BaseMode with the sixth block of the shared curve tables,
 * four depth steps and gain and range tables, and sets the BD dynamic range to 60, writing it into
 * the probe store when a session factory exists. It does not call applyDefaults. Its session is a
 * Session2 with a ScanBuffer(160, 32) that blends, and a frame size of half the width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;
import app.ui.kus.probe.ProbeStore;

/**
 * Sector profile built on BaseMode. It sets lowLimit, highLimit and centerValue rather than left,
 * right and center lines.
 */
public class WapProfile extends BaseMode {

    public WapProfile(String code) {
        super(code);

        setPrefix("WAP");

        settings.exposure = 60;
        settings.apertureAngle = 1.0471976f;
        settings.flag = false;
        settings.width = 160;
        settings.height = 8 * 64;

        settings.curve[0] = 8 * 64;
        settings.curve[1] = 8 * 64;
        settings.curve[2] = 8 * 64;
        settings.curve[3] = 8 * 64;

        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            // 5 * 256 = 1280: this profile reads the block at 1280, where the other profiles read
            // the one at 1024.
            int m = n + 5 * 256;
            table[n] = (int) (256 * Tables.curves[m]);
        }

        settings.table = table;

        settings.scale = 40000000;

        settings.divisors[0] = 9;
        settings.divisors[1] = 16;
        settings.divisors[2] = 22;
        settings.divisors[3] = 31;

        gains.order = 2;

        gains.bands[0][0] = 30;
        gains.bands[0][1] = 60;

        gains.bands[1][0] = 40;
        gains.bands[1][1] = 80;

        gains.bands[2][0] = 40;
        gains.bands[2][1] = 100;

        gains.bands[3][0] = 40;
        gains.bands[3][1] = 120;

        gains.rangesB[0][0] = 40;
        gains.rangesB[1][0] = 60;
        gains.rangesB[2][0] = 80;
        gains.rangesB[3][0] = 120;

        gains.attack = 3.2f;
        gains.release = 5;

        ranges.stageCount = 4;

        ranges.levels[0] = 40;
        ranges.levels[1] = 60;
        ranges.levels[2] = 80;
        ranges.levels[3] = 120;

        ranges.frequencies[0] = 2000;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 1600;

        ranges.ratio = 2.5f;

        SettingsStore preferences = SettingsStore.getInstance(null);

        // Default 160 / 2 - 16 = 64 when nothing is stored under the low key.
        lowLimit = preferences.getInt(getLowKey(), settings.width / 2 - 16);

        String key = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 16, preferences, key);

        key = getCountKey();
        centerValue = preferences.getInt(key, settings.width / 2);

        bdDynamicRange = 60;

        // sessionFactory must be a ProbeStore or the cast throws; the stored string matches
        // bdDynamicRange.
        if (Codec.sessionFactory != null) {
            ((ProbeStore) Codec.sessionFactory).putSetting(spec, "COLOR_BD_DYNAMIC_RANGE", "60");
        }

        synchronized (this) {
        }
    }

    /** Its session is a pipeline session, not BaseMode's ColorSettings. */
    @Override
    public boolean isProfile() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        Session2 session = new Session2();
        ScanBuffer meterConfig = new ScanBuffer(settings.width, 32);
        meterConfig.blendEnabled = true;
        session.meterConfig = meterConfig;
        // owner must be set before setFrameSize, which reads owner.getWidth(); the size asked for
        // is 80, clamped to at most the width minus 1.
        session.owner = this;
        session.setFrameSize(settings.width / 2);
        return session;
    }
}
