/*
 * Configures a single-preset device profile that is set up only for names beginning with "SX-5CA
 * ". For such names the constructor writes the preset into the inherited settings, gains and
 * ranges objects and applies the superclass defaults plus delay 40 and flag false. It then loads
 * lowLimit, highLimit and centerValue from the SettingsStore instance. Any other name leaves the
 * object with only what the superclass constructor did. createTransform and createCodecState build
 * a new object on each call, and the transform's sizes come from settings.height.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WcpProfile extends ProfileBase {
    public WcpProfile(String str) {
        super(str);
        // The match includes the trailing space, so "SX-5CA" on its own fails and returns before
        // any field is set; startsWith throws NullPointerException for a null name.
        if (!str.startsWith("SX-5CA ")) {
            return;
        }
        setPrefix("WCP");

        this.settings.exposure = 20.0f;
        // A fixed literal that is not computed from exposure.
        this.settings.apertureAngle = 1.7453293f;
        this.settings.flag = false;
        this.settings.width = 160;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 60;
        this.settings.thresholds[1] = 90;
        this.settings.thresholds[2] = 120;
        this.settings.thresholds[3] = 160;
        int[] iArr = new int[256];
        for (int i = 0; i < 256; i++) {
            iArr[i] = Tables.curves[(4 * 256) + i] << 8;
        }
        this.settings.table = iArr;
        this.settings.scale = 40000000.0f;
        this.settings.divisors[0] = 6;
        this.settings.divisors[1] = 9;
        this.settings.divisors[2] = 12;
        this.settings.divisors[3] = 16;

        // With order 2, both columns of every bands and rangesB row are filled, from 20/40 up to
        // 50/100; gains.mode, gains.count and gains.offsets are not assigned in this constructor.
        this.gains.order = 2;
        this.gains.bands[0][0] = 20.0f;
        this.gains.bands[0][1] = 40.0f;
        this.gains.bands[1][0] = 30.0f;
        this.gains.bands[1][1] = 60.0f;
        this.gains.bands[2][0] = 40.0f;
        this.gains.bands[2][1] = 80.0f;
        this.gains.bands[3][0] = 50.0f;
        this.gains.bands[3][1] = 100.0f;
        this.gains.rangesB[0][0] = 20.0f;
        this.gains.rangesB[0][1] = 40.0f;
        this.gains.rangesB[1][0] = 30.0f;
        this.gains.rangesB[1][1] = 60.0f;
        this.gains.rangesB[2][0] = 40.0f;
        this.gains.rangesB[2][1] = 80.0f;
        this.gains.rangesB[3][0] = 50.0f;
        this.gains.rangesB[3][1] = 100.0f;
        this.gains.attack = 5.0f;
        this.gains.release = 7.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 20.0f;
        this.ranges.levels[1] = 40.0f;
        this.ranges.levels[2] = 60.0f;
        this.ranges.levels[3] = 80.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // Integer division: 512 / 3 = 170.
        this.ranges.span = this.settings.height / 3;
        // ranges.alignment and ranges.maxDepth are not assigned in this constructor.
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1000;
        this.ranges.frequencies[1] = 1250;
        this.ranges.frequencies[2] = 1600;
        this.ranges.frequencies[3] = 2000;
        this.ranges.ratio = 5.0f;
        this.ranges.taps = 16;
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 20;
        this.ranges.thresholds[1] = 40;
        this.ranges.thresholds[2] = 60;
        this.ranges.thresholds[3] = 80;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 1600;
        this.ranges.bands[2] = 2000;
        this.ranges.bands[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 5.0f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;

        // acquire and release this object's monitor once
        synchronized (this) {
        }
        // Calls the superclass defaults directly and then sets delay 40 and flag false; the limits
        // are read only after this, using the preset width.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        String lowKey = getLowKey();
        // Both limits go through ViewUtils.readIntPref with width 160 and 2. The low limit passes
        // -30 and the high limit passes 30, each with the store and its own key.
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settingsStore, lowKey);
        String highKey = getHighKey();
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settingsStore, highKey);
        // The second argument is half the width: 160 / 2 = 80.
        this.centerValue = settingsStore.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        // blockSize takes the height (512) and rowLength takes half of it (256), with flip, crop
        // and half resolution all switched on.
        ScanlineTransform scanlineTransform = new ScanlineTransform();
        scanlineTransform.blockSize = this.settings.height;
        scanlineTransform.rowLength = scanlineTransform.blockSize / 2;
        scanlineTransform.flipEnabled = true;
        scanlineTransform.cropEnabled = true;
        scanlineTransform.halfResolution = true;
        return scanlineTransform;
    }

    @Override
    public CodecState createCodecState() {
        // Only active is set; every other field keeps the value a new CodecState has.
        CodecState codecState = new CodecState();
        codecState.active = true;
        return codecState;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
