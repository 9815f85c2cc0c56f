/*
 * Configures a probe 128 wide with the ULC prefix in flagged form: radius 100000 and an angle
 * already passed through Codec.angleFromRange. It fills four depth steps, two-column gain bands
 * and range tables with five steer offsets and the range block switched on, then base defaults and
 * stored limits. Its coordinate table comes from ViewUtils with four per-depth distances, and its
 * codec state is inactive in mode 2.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UlcProfile extends ProfileBase {

    public UlcProfile(String code) {
        super(code);

        setPrefix("ULC");

        settings.exposure = 100000.0f;
        // publishFrame recomputes radius and angle only when the stored angle exceeds pi;
        // otherwise these stored values reach the frame as given.
        settings.apertureAngle = Codec.angleFromRange(38.4f);
        settings.flag = true;
        settings.width = 128;
        settings.height = 8 * 64;

        // 502 for each depth step, below the 512 set as height.
        settings.curve[0] = 502;
        settings.curve[1] = 502;
        settings.curve[2] = 502;
        settings.curve[3] = 502;

        settings.thresholds[0] = 20;
        settings.thresholds[1] = 40;
        settings.thresholds[2] = 60;
        settings.thresholds[3] = 100;

        int[] table = new int[256];

        for (int n = 0; n < table.length; n++) {
            int m = n + 4 * 256;
            table[n] = (int)(256 * Tables.curves[m]);
        }

        settings.table = table;

        settings.scale = 40000000;

        // The thresholds over ten: 20, 40, 60, 100 give 2, 4, 6, 10.
        settings.divisors[0] = 2;
        settings.divisors[1] = 4;
        settings.divisors[2] = 6;
        settings.divisors[3] = 10;

        gains.order =  2;

        gains.bands[0][0] =   6;
        gains.bands[0][1] =  15;

        gains.bands[1][0] =   9;
        gains.bands[1][1] =  20;

        gains.bands[2][0] =  12;
        gains.bands[2][1] =  25;

        gains.bands[3][0] =  15;
        gains.bands[3][1] =  30;

        gains.rangesB[0][0] =   4;
        gains.rangesB[0][1] =   9;

        gains.rangesB[1][0] =   9;
        gains.rangesB[1][1] =  15;

        gains.rangesB[2][0] =   9;
        gains.rangesB[2][1] =  20;

        gains.rangesB[3][0] =  12;
        gains.rangesB[3][1] =  25;

        gains.attack = 7.5f;
        gains.release = 10;

        ranges.stageCount = 4;

        ranges.levels[0] = 6;
        ranges.levels[1] = 12;
        ranges.levels[2] = 20;
        ranges.levels[3] = 25;

        ranges.attack = 10;
        ranges.blockSize = 16;
        // 512 / 2 = 256.
        ranges.span = settings.height / 2;

        ranges.depth = 4;

        ranges.frequencies[0] = 1250;
        ranges.frequencies[1] = 2000;
        ranges.frequencies[2] = 3200;
        ranges.frequencies[3] = 4000;

        ranges.ratio = (20.0f/3.0f);
        ranges.taps  = 16;
        // Five offsets follow, 0, 7, 12 and their negatives, and offsetsB repeats them.
        ranges.order = 5;

        ranges.offsets[0] = 0;
        ranges.offsets[1] = 7;
        ranges.offsets[2] = 12;
        ranges.offsets[3] = -7;
        ranges.offsets[4] = -12;

        // enabled and active are both true here, where KcbProfile, SapProfile and SxProfile leave
        // them false.
        ranges.enabled = true;

        ranges.passes = 4;

        ranges.thresholds[0] = 6;
        ranges.thresholds[1] = 12;
        ranges.thresholds[2] = 20;
        ranges.thresholds[3] = 25;

        ranges.pwPrfCount = 4;

        ranges.bands[0] = 1250;
        ranges.bands[1] = 2000;
        ranges.bands[2] = 3200;
        ranges.bands[3] = 4000;

        ranges.spacing = 8;
        ranges.scale = (20.0f / 3.0f);
        ranges.mode = 5;

        ranges.offsetsB[0] = 0;
        ranges.offsetsB[1] = 7;
        ranges.offsetsB[2] = 12;
        ranges.offsetsB[3] = -7;
        ranges.offsetsB[4] = -12;

        ranges.levelCount = 3;

        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;

        ranges.active = true;

        synchronized (this) {
        }

        super.applyDefaults();
        setDelay(40);
        setFlag(true);

        SettingsStore preferences = SettingsStore.getInstance(null);

        String key = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, preferences, key);

        key = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, preferences, key);

        key = getCountKey();
        // With nothing stored, 128 / 2 = 64.
        centerValue = preferences.getInt(key, settings.width / 2);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {
        // One weight for each depth index 0 to 3, taken from getDistance, to match the four-entry
        // depth arrays.
        float[] weights = new float[4];

        for (int n = 0; n < weights.length; n++) {
            weights[n] = getDistance(n);
        }

        // Only width and height come from settings; the two constants are fixed, so a change to
        // exposure or apertureAngle does not reach this call.
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, weights);
    }


    @Override
    public CodecState createCodecState() {
        CodecState options = new CodecState();
        // Inactive and in mode 2, where KcbProfile only sets active and SapProfile only sets the
        // mode.
        options.active = false;
        options.mode = 2;
        return options;
    }
}
