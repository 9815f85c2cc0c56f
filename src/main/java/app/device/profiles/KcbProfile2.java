/*
 * Fills the inherited settings, gains and ranges structures with fixed values under the KCB
 * prefix, runs applyDefaults once they are all set, then loads lowLimit, highLimit and centerValue
 * from SettingsStore. Each override call builds a fresh object: a ScanlineTransform sized from
 * settings.height and a CodecState with active set, plus a session mode of 1. Because
 * createTransform reads settings.height when it is called, any change to that value also reaches
 * the transform.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KcbProfile2 extends ModelBase {
    public KcbProfile2(String deviceName) {
        super(deviceName);
        setPrefix("KCB");
        settings.exposure = 60.0f;
        settings.apertureAngle = 1.0471976f;
        settings.flag = false;
        settings.width = 160;
        // Width and height set here feed the span, the transform and the preference defaults
        // below.
        settings.height = 512;
        settings.curve[0] = 512;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;
        // Copies entries 1024 to 1279 of Tables.curves, each scaled by 256.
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
        // Only column 0 of each bands and rangesB row is assigned; the other columns keep what
        // ModelBase left.
        gains.order = 1;
        gains.bands[0][0] = 40.0f;
        gains.bands[1][0] = 60.0f;
        gains.bands[2][0] = 80.0f;
        gains.bands[3][0] = 100.0f;
        gains.rangesB[0][0] = 40.0f;
        gains.rangesB[1][0] = 60.0f;
        gains.rangesB[2][0] = 80.0f;
        gains.rangesB[3][0] = 100.0f;
        gains.attack = 3.2f;
        gains.release = 5.0f;
        ranges.stageCount = 4;
        ranges.levels[0] = 40.0f;
        ranges.levels[1] = 60.0f;
        ranges.levels[2] = 80.0f;
        ranges.levels[3] = 100.0f;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // Integer division after height is set: 512 / 3 = 170.
        ranges.span = settings.height / 3;
        ranges.depth = 4;
        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 1250;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 2000;
        ranges.ratio = 2.5f;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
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
        // applyDefaults is called only after all fields above are set, so it reads these values.
        super.applyDefaults();
        // These run after applyDefaults, so that call cannot replace the delay of 40 or the flag.
        setDelay(40);
        setFlag(false);
        // One store instance from getInstance serves all three preference reads below.
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, settingsStore, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, settingsStore, getHighKey());
        // With nothing stored under the count key, centerValue is 160 / 2 = 80.
        centerValue = settingsStore.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform dynamicSource = new ScanlineTransform();
        // A blockSize of 512 gives rowLength 512 / 2 = 256; halfResolution is on here, unlike in
        // WapPrimaryProfile.
        dynamicSource.blockSize = settings.height;
        dynamicSource.rowLength = dynamicSource.blockSize / 2;
        dynamicSource.flipEnabled = true;
        dynamicSource.cropEnabled = true;
        dynamicSource.halfResolution = true;
        return dynamicSource;
    }

    @Override
    public CodecState createCodecState() {
        CodecState codecState = new CodecState();
        // Only active is changed from the constructed defaults.
        codecState.active = true;
        return codecState;
    }

    @Override
    public int getSessionMode() {
        // Session mode 1, where WapPrimaryProfile reports 2.
        return 1;
    }
}
