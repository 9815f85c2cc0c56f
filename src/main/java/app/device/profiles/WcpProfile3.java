/*
 * Configures a single fixed layout for one device family. The constructor writes settings, gains
 * and ranges, resets through the base defaults, sets delay and flag, and then reads limit and
 * center values from the settings store. Those stored values are read after the layout because the
 * arguments passed with them are computed from settings.width. The create methods build the
 * transform, codec state, coordinates and buffer from the current settings, and none of the layout
 * depends on the model name.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WcpProfile3 extends ProfileBase {

    public WcpProfile3(final String model) {
        super(model);
        setPrefix("WCP");
        // Scan geometry and sampling.
        final Codec.Params scp = settings;
        scp.exposure = 20;
        // Must stay equal to the angle literal in createCoordinates, which repeats it at double
        // precision. Radius 20 is repeated there too.
        scp.apertureAngle = 1.7435839f;
        scp.flag = false;
        scp.width = 160;
        scp.height = 512;
        scp.curve[0] = 512;
        scp.curve[1] = 512;
        scp.curve[2] = 512;
        scp.curve[3] = 512;
        scp.thresholds[0] = 60;
        scp.thresholds[1] = 90;
        scp.thresholds[2] = 120;
        scp.thresholds[3] = 160;
        int[] tbl = new int[256];
        for (int i = 0; i < 256; i++) {
            tbl[i] = 256 * Tables.curves[1024 + i];
        }
        scp.table = tbl;
        scp.scale = 40e6f;
        scp.divisors[0] = 6;
        scp.divisors[1] = 9;
        scp.divisors[2] = 12;
        scp.divisors[3] = 16;
        // Filter parameters.
        final ProfileBase.FilterParams sfp = gains;
        sfp.mode = 1;
        sfp.order = 1;
        sfp.bands[0][0] = 20;
        sfp.bands[1][0] = 40;
        sfp.bands[2][0] = 60;
        sfp.bands[3][0] = 80;
        sfp.rangesB[0][0] = 20;
        sfp.rangesB[1][0] = 40;
        sfp.rangesB[2][0] = 60;
        sfp.rangesB[3][0] = 80;
        sfp.count = 3;
        sfp.offsets[0] = 0;
        sfp.offsets[1] = 7;
        sfp.offsets[2] = -7;
        sfp.attack = 5;
        sfp.release = 7;
        // Configuration parameters.
        final ProfileBase.Config ccp = ranges;
        ccp.stageCount = 4;
        ccp.levels[0] = 20;
        ccp.levels[1] = 40;
        ccp.levels[2] = 60;
        ccp.levels[3] = 80;
        ccp.attack = 20;
        ccp.blockSize = 16;
        // 2 * 512 = 1024, and 1024 / 5 truncates to 204.
        ccp.span = 2 * scp.height / 5;
        ccp.alignment = 16;
        ccp.maxDepth = 80;
        ccp.depth = 4;
        ccp.frequencies[0] = 1250;
        ccp.frequencies[1] = 1600;
        ccp.frequencies[2] = 2000;
        ccp.frequencies[3] = 2500;
        ccp.ratio = 5;
        ccp.taps = 16;
        // Order 3 comes with the three offsets written just below (0, 7 and -7). In gains, the
        // same three values go with count 3.
        ccp.order = 3;
        ccp.offsets[0] = 0;
        ccp.offsets[1] = 7;
        ccp.offsets[2] = -7;
        ccp.enabled = false;
        ccp.passes = 4;
        ccp.thresholds[0] = 20;
        ccp.thresholds[1] = 40;
        ccp.thresholds[2] = 60;
        ccp.thresholds[3] = 80;
        ccp.pwPrfCount = 4;
        ccp.bands[0] = 1250;
        ccp.bands[1] = 1600;
        ccp.bands[2] = 2000;
        ccp.bands[3] = 2500;
        ccp.spacing = 8;
        ccp.scale = 5;
        ccp.mode = 1;
        ccp.offsetsB[0] = 0;
        ccp.levelCount = 3;
        ccp.weights[0] = 255;
        ccp.weights[1] = 128;
        ccp.weights[2] = 64;
        ccp.active = false;
        // The base reset is called directly. Delay and flag are set after it, so the reset does
        // not overwrite them.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);
        // Load settings.
        final SettingsStore pm = SettingsStore.getInstance(null);
        lowLimit = ViewUtils.readIntPref(scp.width, 2, -30, pm, getLowKey());
        highLimit = ViewUtils.readIntPref(scp.width, 2, 30, pm, getHighKey());
        // The value passed with the key is half the width: 160 / 2 = 80.
        centerValue = pm.getInt(getCountKey(), scp.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        final ScanlineTransform r = new ScanlineTransform();
        // blockSize takes the full height, 512, and the value of that assignment is halved for
        // rowLength, giving 256.
        r.rowLength = (r.blockSize = settings.height) / 2;
        r.flipEnabled = true;
        r.cropEnabled = true;
        r.halfResolution = false;
        return r;
    }

    @Override
    public CodecState createCodecState() {
        final CodecState r = new CodecState();
        r.mode = 2;
        return r;
    }

    @Override
    public Coordinates createCoordinates() {
        final float[] agc = new float[3 + 1];
        // The four entries are read through getDistance at call time, so they reflect the
        // profile's state when the coordinates are built.
        for (int i = 0; i <= 3; i++) agc[i] = getDistance(i);
        final Coordinates r = new Coordinates();
        r.configure(settings.width, settings.height, 20.0, 1.7435839227423353,
                0.12217304763960307, agc);
        return r;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // The buffer uses the width, 160, and a fixed 40.
        return new FrameBuffer(settings.width, 40);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getSessionMode() {
        // Fixed at 2; no flag is consulted.
        return 2;
    }

}
