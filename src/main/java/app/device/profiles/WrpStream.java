/*
 * Configures a profile 128 samples wide and 512 long, with fixed settings, gain bands and range
 * stages that use three offsets. It then applies the superclass defaults and reads the low, high
 * and center limits from SettingsStore. Each session is a CodecPipeline with a fresh default
 * CodecState. Its coordinates are built from the width, the height and four distances from
 * getDistance.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * The "WRP" profile.
 */
public class WrpStream extends ProfileBase {
    @Override
    public CameraSessionBase createSession() {
        // The cast requires the superclass to return a CodecPipeline for this profile.
        CodecPipeline session = (CodecPipeline)super.createSession();

        // Default state: mode 0, two channels, inactive.
        session.codecState = new CodecState();

        // This local shadows the gains field and holds getDistance(0) to getDistance(3).
        float[] gains = new float[4];

        for (int i = 0; i < 4; i++) {
            gains[i] = getDistance(i);
        }

        Codec.Params params = this.settings;

        int sampleCount = params.width;
        int sampleLength = params.height;

        final float license = 0.4f;
        session.coordinates = ViewUtils.createCoordinates(sampleCount, sampleLength, license,
            0.122173056f, gains);

        return session;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public WrpStream(String name) {
        super(name);

        if (true) {
            setPrefix("WRP");
            settings.exposure = 100000f;
            settings.apertureAngle = Codec.angleFromRange(51.2f);
            settings.flag = true;
            settings.width = 128;
            settings.height = 512;
            settings.curve[0] = 502;
            settings.curve[1] = 502;
            settings.curve[2] = 502;
            settings.curve[3] = 502;
            settings.thresholds[0] = 40;
            settings.thresholds[1] = 60;
            settings.thresholds[2] = 80;
            settings.thresholds[3] = 100;
            // Same source as UlcStream: Tables.curves[1024 + i] scaled by 256.
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                _levelTable[i] = Tables.curves[256 * 4 + i] * 256;
            }
            settings.table = _levelTable;
            settings.scale = 40e6f;
            settings.divisors[0] = 4;
            settings.divisors[1] = 6;
            settings.divisors[2] = 8;
            settings.divisors[3] = 10;

            gains.order = 2;

            gains.bands[0][0] = 10.0f;
            gains.bands[0][1] = 20.0f;
            gains.bands[1][0] = 10.0f;
            gains.bands[1][1] = 30.0f;
            gains.bands[2][0] = 15.0f;
            gains.bands[2][1] = 40.0f;
            gains.bands[3][0] = 15.0f;
            gains.bands[3][1] = 70.0f;

            // rangesB matches bands in stage 0. In stages 1 to 3 it keeps the first values and
            // lowers the second.
            gains.rangesB[0][0] = 10.0f;
            gains.rangesB[0][1] = 20.0f;
            gains.rangesB[1][0] = 10.0f;
            gains.rangesB[1][1] = 25.0f;
            gains.rangesB[2][0] = 15.0f;
            gains.rangesB[2][1] = 30.0f;
            gains.rangesB[3][0] = 15.0f;
            gains.rangesB[3][1] = 40.0f;

            gains.attack = 6.5f;
            gains.release = 8.0f;

            ranges.stageCount = 4;
            ranges.levels[0] = 10.0f;
            ranges.levels[1] = 20.0f;
            ranges.levels[2] = 30.0f;
            ranges.levels[3] = 50.0f;
            ranges.attack = 10;
            ranges.blockSize = 16;
            ranges.span = settings.height / 2;
            ranges.depth = 4;
            ranges.frequencies[0] = 1250;
            ranges.frequencies[1] = 2000;
            ranges.frequencies[2] = 3200;
            ranges.frequencies[3] = 4000;
            ranges.ratio = 1000.0f / 150.0f;
            ranges.taps = 16;
            // Both offsets and offsetsB get 0, 7 and -7, with order and mode 3; UlcStream sets a
            // single offset with order and mode 1.
            ranges.order = 3;
            ranges.offsets[0] = 0;
            ranges.offsets[1] = 7;
            ranges.offsets[2] = -7;
            ranges.enabled = true;
            ranges.passes = 4;

            ranges.thresholds[0] = 10;
            ranges.thresholds[1] = 20;
            ranges.thresholds[2] = 30;
            ranges.thresholds[3] = 50;

            ranges.pwPrfCount = 4;

            // These bands equal the frequencies set above.
            ranges.bands[0] = 1250;
            ranges.bands[1] = 2000;
            ranges.bands[2] = 3200;
            ranges.bands[3] = 4000;

            ranges.spacing = 8;
            ranges.scale = 1000.0f / 150.0f;
            ranges.mode = 3;

            ranges.offsetsB[0] = 0;
            ranges.offsetsB[1] = 7;
            ranges.offsetsB[2] = -7;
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

        // This local shadows the settings field, so the profile's values are reached through
        // this.settings.
        SettingsStore settings = SettingsStore.getInstance(null);
        String settingName = getLowKey();
        lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, settingName);
        settingName = getHighKey();
        highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, settingName);
        settingName = getCountKey();
        // Without a stored value, centerValue defaults to half the width, 64.
        centerValue = settings.getInt(settingName, this.settings.width / 2);
    }
}
