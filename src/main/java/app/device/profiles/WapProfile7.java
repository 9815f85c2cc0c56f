package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Fixed settings for model code "WAP", applied only to names with the prefix checked below.
 */
public class WapProfile7 extends ProfileBase {
    public WapProfile7(String name) {
        super(name);
        // The prefix includes the trailing space. Any other name returns with only what
        // super(name) set, and a null name throws NullPointerException.
        if (!name.startsWith("SX-2CA ")) {
            return;
        }
        setModelCode("WAP");
        this.params.maxValue = 60.0f;
        this.params.scale = 1.0471976f;
        this.params.enabled = false;
        this.params.bufferSize = 160;
        this.params.frameSize = 512;
        this.params.lowTable[0] = 512;
        this.params.lowTable[1] = 512;
        this.params.lowTable[2] = 512;
        this.params.lowTable[3] = 512;
        this.params.highTable[0] = 90;
        this.params.highTable[1] = 160;
        this.params.highTable[2] = 220;
        this.params.highTable[3] = 305;
        this.params.levelTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Curve 4 of Tables.curves, from index 4 * 256 = 1024, with each entry multiplied by
            // 256.
            this.params.levelTable[i] = Tables.curves[(4 * 256) + i] * 256;
        }
        this.params.threshold = 4.0E7f;
        this.params.stepTable[0] = 9;
        this.params.stepTable[1] = 16;
        this.params.stepTable[2] = 22;
        this.params.stepTable[3] = 31;
        this.gains.count = 1;
        this.gains.gainTable[0][0] = 40.0f;
        this.gains.gainTable[1][0] = 60.0f;
        this.gains.gainTable[2][0] = 80.0f;
        this.gains.gainTable[3][0] = 100.0f;
        this.gains.levelTable[0][0] = 40.0f;
        this.gains.levelTable[1][0] = 60.0f;
        this.gains.levelTable[2][0] = 80.0f;
        this.gains.levelTable[3][0] = 100.0f;
        this.gains.scaleA = 3.2f;
        this.gains.scaleB = 5.0f;
        this.ranges.sizeA = 4;
        this.ranges.valuesA[0] = 40.0f;
        this.ranges.valuesA[1] = 60.0f;
        this.ranges.valuesA[2] = 80.0f;
        this.ranges.valuesA[3] = 100.0f;
        this.ranges.sizeB = 10;
        this.ranges.sizeC = 16;
        // Integer division: 512 / 3 = 170.
        this.ranges.span = this.params.frameSize / 3;
        this.ranges.divisor = 4;
        this.ranges.valuesB[0] = 1000;
        this.ranges.valuesB[1] = 1250;
        this.ranges.valuesB[2] = 1600;
        this.ranges.valuesB[3] = 2000;
        this.ranges.ratio = 3.3333333f;
        this.ranges.index = 1;
        this.ranges.limit = 16;
        this.ranges.flags[0] = 0;
        this.ranges.enabled = false;
        this.ranges.depth = 4;
        this.ranges.valuesC[0] = 40;
        this.ranges.valuesC[1] = 60;
        this.ranges.valuesC[2] = 80;
        this.ranges.valuesC[3] = 100;
        this.ranges.steps = 4;
        this.ranges.valuesD[0] = 1250;
        this.ranges.valuesD[1] = 1600;
        this.ranges.valuesD[2] = 2000;
        this.ranges.valuesD[3] = 2500;
        this.ranges.spread = 8;
        this.ranges.ratio2 = 3.3333333f;
        this.ranges.index2 = 1;
        this.ranges.flags2[0] = 0;
        this.ranges.depth2 = 3;
        this.ranges.valuesE[0] = 255;
        this.ranges.valuesE[1] = 128;
        this.ranges.valuesE[2] = 64;
        this.ranges.active = false;
        synchronized (this) {
        }
        super.loadDefaults();
        // These run after loadDefaults, so they replace whatever it left for sensitivity and auto
        // mode.
        setSensitivity(40);
        setAutoMode(false);
        // Restore the stored level window around half the buffer size
        SettingsStore prefs = SettingsStore.getInstance(null);
        this.lowLevel = ViewUtils.readIntPref(this.params.bufferSize, 2, -30, prefs, getLowLevelKey());
        this.highLevel = ViewUtils.readIntPref(this.params.bufferSize, 2, 30, prefs, getHighLevelKey());
        // With nothing stored, mid level falls back to 160 / 2 = 80.
        this.midLevel = prefs.getInt(getMidLevelKey(), this.params.bufferSize / 2);
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform transform = new ScanlineTransform();
        transform.rowLength = this.params.frameSize;
        // 512 / 2 = 256. Unlike AspProfile, half resolution is also switched on.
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
