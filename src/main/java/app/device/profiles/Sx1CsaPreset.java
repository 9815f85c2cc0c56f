/*
 * Configures a profile whose constructor fills the inherited settings, gains and ranges groups
 * only for product strings starting with the checked prefix, then calls applyDefaults, sets delay
 * and flag, and reads three limits from the settings store. The factory methods read settings at
 * call time, so they see whatever values the constructor left: createTransform and
 * createScanBuffer take height and width from it, while createCoordinates repeats exposure and
 * aperture as literals. Construct the object before using the factories, since each one depends on
 * fields set there.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx1CsaPreset extends ProfileBase {
    @Override // app.device.profiles.ProfileBase
    public boolean isEnabled() {
        return true;
    }

    public Sx1CsaPreset(String productVendor) {
        super(productVendor);
        // The trailing space is part of the prefix, so "SX-1CSA" alone does not match.
        // productVendor must be non-null because startsWith is called on it. On a mismatch nothing
        // below runs, including applyDefaults and the limit reads.
        if (!productVendor.startsWith("SX-1CSA ")) {
            return;
        }
        // Runs only for a matched prefix. Every assignment from here to applyDefaults writes into
        // fields inherited from ProfileBase, and any field not assigned keeps the base class
        // value.
        super.setPrefix("WAP");
        settings.exposure = 60;
        settings.apertureAngle = 1.0471976f;
        // params refers to the same object as super.settings, so writing flag and width through it
        // changes settings directly.
        Codec.Params params = super.settings;
        params.flag = false;
        params.width = 160;
        super.settings.height = 512;
        super.settings.curve[0] = 512;
        super.settings.curve[1] = 512;
        super.settings.curve[2] = 512;
        super.settings.curve[3] = 512;
        super.settings.thresholds[0] = 90;
        super.settings.thresholds[1] = 160;
        super.settings.thresholds[2] = 220;
        super.settings.thresholds[3] = 305;
        // 256-entry curve from the shared tables, scaled by 256
        int[] grayMap = new int[256];
        for (int da = 0; da < 256; da++) {
            // The offset 4 * 256 selects entries 1024 to 1279 of Tables.curves, so that array must
            // hold at least 1280 values or this loop throws.
            grayMap[da] = Tables.curves[(4 * 256) + da] * 256;
        }
        super.settings.table = grayMap;
        super.settings.scale = 40000000.0f;
        super.settings.divisors[0] = 9;
        super.settings.divisors[1] = 16;
        super.settings.divisors[2] = 22;
        super.settings.divisors[3] = 31;
        // Only column 0 of each bands and rangesB row is filled, alongside gains.order = 1;
        // gains.count = 3 goes with the three offsets set below.
        super.gains.mode = 1;
        super.gains.order = 1;
        super.gains.bands[0][0] = 40.0f;
        super.gains.bands[1][0] = 60.0f;
        super.gains.bands[2][0] = 80.0f;
        super.gains.bands[3][0] = 100.0f;
        super.gains.attack = 3.2f;
        super.gains.release = 5.0f;
        super.gains.rangesB[0][0] = 40.0f;
        super.gains.rangesB[1][0] = 60.0f;
        super.gains.rangesB[2][0] = 80.0f;
        super.gains.rangesB[3][0] = 100.0f;
        super.gains.count = 3;
        super.gains.offsets[0] = 0;
        super.gains.offsets[1] = -7;
        super.gains.offsets[2] = 7;
        // levels and thresholds hold the same four values, 40 to 100, and ratio and scale both
        // hold 2.5f; edit each pair together to keep them equal.
        super.ranges.stageCount = 4;
        super.ranges.levels[0] = 40.0f;
        super.ranges.levels[1] = 60.0f;
        super.ranges.levels[2] = 80.0f;
        super.ranges.levels[3] = 100.0f;
        super.ranges.attack = 20;
        super.ranges.blockSize = 16;
        // Integer arithmetic: (512 * 2) / 5 is 1024 / 5, which truncates to 204. Height must
        // already be set, as it is above.
        super.ranges.span = (super.settings.height * 2) / 5;
        super.ranges.alignment = 16;
        super.ranges.maxDepth = 80;
        super.ranges.depth = 4;
        // bands below are not a copy of frequencies: bands[0..2] equal frequencies[1..3], and
        // bands[3] adds 2500.
        super.ranges.frequencies[0] = 1000;
        super.ranges.frequencies[1] = 1250;
        super.ranges.frequencies[2] = 1600;
        super.ranges.frequencies[3] = 2000;
        super.ranges.ratio = 2.5f;
        super.ranges.taps = 16;
        super.ranges.order = 1;
        super.ranges.offsets[0] = 0;
        super.ranges.enabled = false;
        super.ranges.passes = 4;
        super.ranges.thresholds[0] = 40;
        super.ranges.thresholds[1] = 60;
        super.ranges.thresholds[2] = 80;
        super.ranges.thresholds[3] = 100;
        super.ranges.pwPrfCount = 4;
        super.ranges.bands[0] = 1250;
        super.ranges.bands[1] = 1600;
        super.ranges.bands[2] = 2000;
        super.ranges.bands[3] = 2500;
        super.ranges.spacing = 8;
        super.ranges.scale = 2.5f;
        super.ranges.mode = 1;
        super.ranges.offsetsB[0] = 0;
        super.ranges.levelCount = 3;
        super.ranges.weights[0] = 255;
        super.ranges.weights[1] = 128;
        super.ranges.weights[2] = 64;
        super.ranges.active = false;

        synchronized (this) {
        }
        // Runs after every field above is set, so anything it reads from these groups sees this
        // preset's values rather than the base defaults.
        super.applyDefaults();

        super.setDelay(40);
        super.setFlag(true);

        SettingsStore settings = SettingsStore.getInstance(null);
        // The limit reads follow applyDefaults and pass settings.width (160), the fixed 2, and -30
        // or 30 together with the stored key, using the store from
        // SettingsStore.getInstance(null).
        super.lowLimit = ViewUtils.readIntPref(super.settings.width, 2, -30, settings, super.getLowKey());
        super.highLimit = ViewUtils.readIntPref(super.settings.width, 2, 30, settings, super.getHighKey());
        // getInt receives width / 2, that is 160 / 2 = 80, as its second argument.
        super.centerValue = settings.getInt(super.getCountKey(), super.settings.width / 2);
    }

    @Override // app.device.profiles.ProfileBase
    public int getSessionMode() {
        // Returns 2, where Sx4CaPreset returns 1; the other two presets do not override this.
        return 2;
    }

    @Override // app.device.profiles.ProfileBase
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            // Fills one distance per index 0 to 3 and passes all four to configure.
            angles[i] = super.getDistance(i);
        }
        Codec.Params params = super.settings;
        int channels = params.width;
        int windowSize = params.height;
        Coordinates win = new Coordinates();
        // 60.0 and 1.0471975511965976 (π/3) repeat settings.exposure and settings.apertureAngle as literals, so
        // update them together. 0.12217304763960307 equals 7π/180.
        win.configure(channels, windowSize,
                60.0, 1.0471975511965976, 0.12217304763960307,
                angles);
        return win;
    }

    @Override // app.device.profiles.ProfileBase
    public CodecState createCodecState() {
        CodecState opts = new CodecState();
        opts.mode = 2;
        return opts;
    }

    @Override // app.device.profiles.ProfileBase
    public ScanlineTransform createTransform() {
        ScanlineTransform transform = new ScanlineTransform();
        // Height is read at call time: 512 after a matched constructor gives blockSize 512 and
        // rowLength 256. halfResolution stays false here, unlike Sx4CaPreset.
        transform.blockSize = super.settings.height;
        transform.rowLength = transform.blockSize / 2;
        transform.flipEnabled = true;
        transform.cropEnabled = true;
        transform.halfResolution = false;
        return transform;
    }

    @Override // app.device.profiles.ProfileBase
    public ScanBuffer createScanBuffer() {
        // Sized from settings.width at call time, 160 after a matched constructor.
        return new ScanBuffer(super.settings.width, 40);
    }
}
