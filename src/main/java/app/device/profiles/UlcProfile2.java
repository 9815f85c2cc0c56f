/*
 * Configures a ModelBase profile under the ULC prefix. It sets two values per gains row, turns
 * ranges on and derives apertureAngle from Codec.angleFromRange. It then runs applyDefaults, sets
 * delay 40 and loads the limits and centerValue from SettingsStore. createCodecState hands out a
 * new inactive CodecState in mode 2 on each call.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UlcProfile2 extends ModelBase {
    public UlcProfile2(String deviceName) {
        super(deviceName);
        setPrefix("ULC");
        // An exposure of 100000 and a flag of true differ from the 60 and false used by the KCB
        // profile.
        settings.exposure = 100000.0f;
        // Computed during construction by Codec.angleFromRange(33.6f) rather than given as a
        // literal angle.
        settings.apertureAngle = Codec.angleFromRange(33.6f);
        settings.flag = true;
        settings.width = 160;
        settings.height = 512;
        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;
        settings.thresholds[0] = 20;
        settings.thresholds[1] = 40;
        settings.thresholds[2] = 60;
        settings.thresholds[3] = 80;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Copies entries 1024 to 1279 of Tables.curves, each scaled by 256.
            gammaTable[i] = Tables.curves[i + 1024] * 256;
        }
        settings.table = gammaTable;
        settings.scale = 40000000.0f;
        settings.divisors[0] = 2;
        settings.divisors[1] = 4;
        settings.divisors[2] = 6;
        settings.divisors[3] = 8;
        gains.mode = 0;
        // With order 2, columns 0 and 1 of every bands and rangesB row are filled, and both tables
        // get the same pairs.
        gains.order = 2;
        gains.bands[0][0] = 6.0f;
        gains.bands[0][1] = 15.0f;
        gains.bands[1][0] = 9.0f;
        gains.bands[1][1] = 20.0f;
        gains.bands[2][0] = 9.0f;
        gains.bands[2][1] = 25.0f;
        gains.bands[3][0] = 9.0f;
        gains.bands[3][1] = 30.0f;
        gains.rangesB[0][0] = 6.0f;
        gains.rangesB[0][1] = 15.0f;
        gains.rangesB[1][0] = 9.0f;
        gains.rangesB[1][1] = 20.0f;
        gains.rangesB[2][0] = 9.0f;
        gains.rangesB[2][1] = 25.0f;
        gains.rangesB[3][0] = 9.0f;
        gains.rangesB[3][1] = 30.0f;
        gains.attack = 7.5f;
        gains.release = 10.0f;
        ranges.stageCount = 4;
        ranges.levels[0] = 9.0f;
        ranges.levels[1] = 15.0f;
        ranges.levels[2] = 20.0f;
        ranges.levels[3] = 30.0f;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // 512 / 2 = 256, where the KCB and WAP secondary profiles use height / 3 = 170.
        ranges.span = settings.height / 2;
        ranges.depth = 4;
        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;
        ranges.ratio = 6.6666665f;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
        // ranges.enabled and ranges.active are both true here; the KCB and WAP secondary profiles
        // set both to false.
        ranges.enabled = true;
        ranges.passes = 4;
        ranges.thresholds[0] = 9;
        ranges.thresholds[1] = 15;
        ranges.thresholds[2] = 20;
        ranges.thresholds[3] = 30;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1600;
        ranges.bands[1] = 2500;
        ranges.bands[2] = 4000;
        ranges.bands[3] = 6400;
        ranges.spacing = 8;
        ranges.scale = 6.6666665f;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = true;
        // empty block: only takes and releases this object's lock
        synchronized (this) {}
        // applyDefaults runs only after every field above is assigned.
        super.applyDefaults();
        // Set after applyDefaults, so that call cannot override them.
        setDelay(40);
        setFlag(false);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, settingsStore, getLowKey());
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, settingsStore, getHighKey());
        // Falls back to 160 / 2 = 80 when no count is stored.
        centerValue = settingsStore.getInt(getCountKey(), settings.width / 2);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CodecState createCodecState() {
        CodecState codecState = new CodecState();
        // Each call builds a new state with active off and mode 2; other fields keep their
        // defaults.
        codecState.active = false;
        codecState.mode = 2;
        return codecState;
    }
}
