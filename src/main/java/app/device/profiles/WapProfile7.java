/*
 * Fills the blocks of a profile only when the name starts with "SX-2CA ". For any other name the
 * constructor stops after super(name) and also skips applyDefaults and the stored limits. For
 * matching names it sets settings, gains and ranges, runs applyDefaults, overrides delay and flag,
 * and reads the level window from SettingsStore. The overrides give sessions mode 1, a codec state
 * with active set, and a transform with halfResolution turned on.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WapProfile7 extends ProfileBase {
    public WapProfile7(String name) {
        super(name);
        if (!name.startsWith("SX-2CA ")) {
            return;
        }
        setPrefix("WAP");
        this.settings.exposure = 60.0f;
        this.settings.apertureAngle = 1.0471976f;
        this.settings.flag = false;
        this.settings.width = 160;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 90;
        this.settings.thresholds[1] = 160;
        this.settings.thresholds[2] = 220;
        this.settings.thresholds[3] = 305;
        this.settings.table = new int[256];
        // Uses the same source row as AspProfile: entries 1024 to 1279 of Tables.curves, each
        // multiplied by 256.
        for (int i = 0; i < 256; i++) {
            this.settings.table[i] = Tables.curves[(4 * 256) + i] * 256;
        }
        this.settings.scale = 4.0E7f;
        this.settings.divisors[0] = 9;
        this.settings.divisors[1] = 16;
        this.settings.divisors[2] = 22;
        this.settings.divisors[3] = 31;
        // With order 1, only the first entry of each bands and rangesB row is filled.
        this.gains.order = 1;
        this.gains.bands[0][0] = 40.0f;
        this.gains.bands[1][0] = 60.0f;
        this.gains.bands[2][0] = 80.0f;
        this.gains.bands[3][0] = 100.0f;
        this.gains.rangesB[0][0] = 40.0f;
        this.gains.rangesB[1][0] = 60.0f;
        this.gains.rangesB[2][0] = 80.0f;
        this.gains.rangesB[3][0] = 100.0f;
        this.gains.attack = 3.2f;
        this.gains.release = 5.0f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 40.0f;
        this.ranges.levels[1] = 60.0f;
        this.ranges.levels[2] = 80.0f;
        this.ranges.levels[3] = 100.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        // Integer division: 512 / 3 gives 170, so height must be assigned before this line.
        this.ranges.span = this.settings.height / 3;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1000;
        this.ranges.frequencies[1] = 1250;
        this.ranges.frequencies[2] = 1600;
        this.ranges.frequencies[3] = 2000;
        this.ranges.ratio = 3.3333333f;
        this.ranges.order = 1;
        this.ranges.taps = 16;
        this.ranges.offsets[0] = 0;
        // ranges.enabled and ranges.active are both false for this profile, while AspProfile sets
        // both true.
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 40;
        this.ranges.thresholds[1] = 60;
        this.ranges.thresholds[2] = 80;
        this.ranges.thresholds[3] = 100;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 1600;
        this.ranges.bands[2] = 2000;
        this.ranges.bands[3] = 2500;
        this.ranges.spacing = 8;
        this.ranges.scale = 3.3333333f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;
        synchronized (this) {
        }
        super.applyDefaults();
        // These run after applyDefaults, so they replace whatever it left for sensitivity and auto
        // mode.
        setDelay(40);
        setFlag(false);
        // Restore the stored level window around half the buffer size
        SettingsStore prefs = SettingsStore.getInstance(null);
        this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, getLowKey());
        this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, getHighKey());
        // With width 160, the fallback for the centre value is 80.
        this.centerValue = prefs.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform transform = new ScanlineTransform();
        // Here rowLength takes the full height (512) and blockSize half of it (256), the reverse
        // of AspProfile.
        transform.rowLength = this.settings.height;
        transform.blockSize = transform.rowLength / 2;
        transform.flipEnabled = true;
        transform.cropEnabled = true;
        transform.halfResolution = true;
        return transform;
    }

    @Override
    public boolean hasRemoteControl() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return 1;
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        state.active = true;
        return state;
    }
}
