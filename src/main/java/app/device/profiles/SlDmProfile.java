/*
 * Configures a profile for specs starting with "SL-5V " or "DM-1L ". The constructor assigns
 * imaging, gain and range parameters, runs the parent defaults and then reads low, high and center
 * limits from SettingsStore. createGraph turns the four getDistance values and the settings' width
 * and height into a Coordinates object with a channel-dependent factor. createSession builds a
 * StreamDecoder with two such graphs, the scan buffer, a mode-2 codec state and the profile as
 * owner.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SlDmProfile extends ModelBase {
    public SlDmProfile(String s) {
        super(s);
        // Other specs return here with only the parent constructor's state and no prefix.
        if(!s.startsWith("SL-5V ") && !s.startsWith("DM-1L ")) {
            return;
        }

        String code;
        if(s.startsWith("SL-5V ")) {
            code = "WLP";
            this.setPrefix(code);
        } else if(s.startsWith("DM-1L")) {
            code = "DMA";
            this.setPrefix(code);
        }

        this.settings.exposure = 100000f;
        // The angle comes from Codec.angleFromRange(30.72f), narrowed to float.
        this.settings.apertureAngle = ((float)Codec.angleFromRange(30.72f));
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;
        this.settings.curve[0] = 502;
        this.settings.curve[1] = 502;
        this.settings.curve[2] = 502;
        this.settings.curve[3] = 502;
        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 40;
        this.settings.thresholds[2] = 60;
        this.settings.thresholds[3] = 100;
        this.settings.table = Tables.Curve.build(-0.1, 1.0, 0.8, 1.0);
        this.settings.scale = 40e6f;
        this.settings.divisors[0] = 2;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 6;
        this.settings.divisors[3] = 10;
        this.gains.mode = 0;
        this.gains.order = 2;
        this.gains.bands[0][0] = 6f;
        this.gains.bands[0][1] = 15f;
        this.gains.bands[1][0] = 9f;
        this.gains.bands[1][1] = 20f;
        this.gains.bands[2][0] = 12f;
        this.gains.bands[2][1] = 25f;
        this.gains.bands[3][0] = 15f;
        this.gains.bands[3][1] = 30f;
        this.gains.rangesB[0][0] = 4f;
        this.gains.rangesB[0][1] = 12f;
        this.gains.rangesB[1][0] = 9f;
        this.gains.rangesB[1][1] = 15f;
        this.gains.rangesB[2][0] = 9f;
        this.gains.rangesB[2][1] = 20f;
        this.gains.rangesB[3][0] = 12f;
        this.gains.rangesB[3][1] = 25f;
        this.gains.attack = 8f;
        this.gains.release = 12f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 6f;
        this.ranges.levels[1] = 12f;
        this.ranges.levels[2] = 20f;
        this.ranges.levels[3] = 25f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // 512 / 2 gives a span of 256.
        this.ranges.span = this.settings.height / 2;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 6.6666665f;
        this.ranges.taps = 16;
        // Order 3 matches the three offsets filled below, as mode 3 matches the three offsetsB
        // entries.
        this.ranges.order = 3;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = 7;
        this.ranges.offsets[2] = -7;
        this.ranges.enabled = true;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 6;
        this.ranges.thresholds[1] = 12;
        this.ranges.thresholds[2] = 20;
        this.ranges.thresholds[3] = 25;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 2000;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 6.6666665f;
        this.ranges.mode = 3;
        this.ranges.offsetsB[0] = 0;
        this.ranges.offsetsB[1] = 12;
        this.ranges.offsetsB[2] = -12;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = true;
        synchronized (this) {}
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(true);
        SettingsStore store = SettingsStore.getInstance(null);
        // Low and high come from readIntPref with width 128, 2 and offsets -30 and +30; center
        // falls back to width / 2 = 64 when nothing is stored.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, store, this.getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, store, this.getHighKey());
        this.centerValue = store.getInt(this.getCountKey(), this.settings.width / 2);
    }

    /**
     * The graph uses getDistance(0..3) and the sample and FFT sizes. Channels 0 and 1 get a factor of
     * about 0.12; the rest get 0.24.
     */
    public Coordinates createGraph(int channel) {
        float values[] = new float[4];
        // getDistance is read fresh on every call, so each graph sees the current distances.
        for(int v = 0; v < 4; ++v) {
            values[v] = this.getDistance(v);
        }

        int width = this.settings.width;
        int height = this.settings.height;
        float f;
        // channels below 2 use half the width factor
        if(channel < 2) {
            // 0.24f widened to double and halved, then narrowed to float, gives about 0.12;
            // negative channels also take this branch.
            f = (float) (0.24f / 2.0);
        }
        else {
            f = 0.24f;
        }

        // The second factor is the same for every channel; only f varies.
        return ViewUtils.createCoordinates(width, height, f, 0.122173056f, values);
    }

    @Override
    public CodecState createCodecState() {
        CodecState cfg = new CodecState();
        // Only mode is set; the other CodecState fields keep their defaults.
        cfg.mode = 2;
        return cfg;
    }

    @Override
    public CameraSessionBase createSession() {
        // The primary graph uses channel 2 (factor 0.24) and the secondary uses channel 0 (factor
        // 0.12). sessionMode is always 0.
        StreamDecoder state = new StreamDecoder();
        state.primaryState = this.createGraph(2);
        state.secondaryState = this.createGraph(0);
        state.meterConfig = this.createScanBuffer();
        state.codecState = this.createCodecState();
        state.transform = new ScanlineTransform();
        state.owner = this;
        state.sessionMode = 0;
        return state;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
