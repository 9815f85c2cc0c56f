/*
 * Configures a profile 160 samples wide and 512 long, with fixed settings, gain bands and range
 * stages. It then applies the superclass defaults and reads the low, high and center limits from
 * SettingsStore. Its sessions are DeviceInfo instances whose sectorCount equals the width, plus 32
 * extra sectors. Its codec state starts inactive in mode 2.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * The "ULC" profile.
 */
public class UlcStream extends BaseProfile2 {
    @Override
    public CodecState createCodecState() {
        CodecState result = new CodecState();
        result.active = false;
        result.mode = 2;

        return result;
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast requires the superclass to return a DeviceInfo for this profile.
        DeviceInfo controller = (DeviceInfo)super.createSession();
        controller.sectorCount = settings.width;
        controller.extraSectorCount = 32;

        return controller;
    }

    @Override
    public int decodeByte(byte value) {
        // Keeps bits 4 to 6 and shifts them down, giving 0 to 7; sign extension of a negative byte
        // does not reach those bits. Example: 0x5A masks to 0x50, which is 80, and 80 / 16 is 5.
        return (value & 0x70) / 16;
    }

    /**
     * Index 2 and any index not listed return 161, and 7 returns 111. 0 and 1 return 100 when weak
     * and 80 otherwise.
     */
    @Override
    public int maxLevel(int index, boolean weak) {
        switch (index) {
        default:
        case 2:
            return 161;
        case 7:
            return 111;
        case 0:
        case 1:
            if (weak) {
                return 100;
            }
            return 80;
        }
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public UlcStream(String name) {
        super(name);

        if (true) {
            setPrefix("ULC");
            settings.exposure = 100000f;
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
            // Each entry is Tables.curves[1024 + i] * 256, the block starting at 1024; WrpStream
            // reads the same block.
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                _levelTable[i] = Tables.curves[256 * 4 + i] * 256;
            }
            settings.table = _levelTable;
            settings.scale = 40e6f;
            settings.divisors[0] = 2;
            settings.divisors[1] = 4;
            settings.divisors[2] = 6;
            settings.divisors[3] = 8;

            gains.mode = 0;
            gains.order = 2;

            gains.bands[0][0] = 6.0f;
            gains.bands[0][1] = 15.0f;
            gains.bands[1][0] = 9.0f;
            gains.bands[1][1] = 20.0f;
            gains.bands[2][0] = 9.0f;
            gains.bands[2][1] = 25.0f;
            gains.bands[3][0] = 9.0f;
            gains.bands[3][1] = 30.0f;

            // rangesB repeats the bands values, pair for pair.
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
            // Half the height set above, so 256.
            ranges.span = settings.height / 2;
            ranges.depth = 4;
            ranges.frequencies[0] = 1250;
            ranges.frequencies[1] = 2000;
            ranges.frequencies[2] = 3200;
            ranges.frequencies[3] = 4000;
            // About 6.67; scale below gets the same value.
            ranges.ratio = 1000.0f / 150.0f;
            ranges.taps = 16;
            ranges.order = 1;
            ranges.offsets[0] = 0;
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
            ranges.scale = 1000.0f / 150.0f;
            ranges.mode = 1;

            ranges.offsetsB[0] = 0;
            ranges.levelCount = 3;

            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;

            ranges.active = true;
        }

        synchronized (this) {}
        super.applyDefaults();
        setDelay(40);
        setFlag(false);

        // This local shadows the settings field, so the profile's own values are reached through
        // this.settings.
        SettingsStore settings = SettingsStore.getInstance(null);
        String settingName = getLowKey();
        lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, settingName);
        settingName = getHighKey();
        highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, settingName);
        settingName = getCountKey();
        // Without a stored value, centerValue defaults to half the width, 80.
        centerValue = settings.getInt(settingName, this.settings.width / 2);
    }
}
