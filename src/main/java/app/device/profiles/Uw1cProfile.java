/*
 * Configures a profile for specs starting with "UW-1C ", using a 256-wide scan line and a sector
 * layout of 256 plus 32. The constructor assigns all parameters and runs the parent defaults.
 * createCoordinates, createScanBuffer and createSession all read settings.width, so changing it
 * moves all three together. decodeByte, maxLevel and getSessionMode give fixed answers that do not
 * depend on the profile's state.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Uw1cProfile extends ModeVariant {
    public Uw1cProfile(String s) {
        super(s);
        // Other specs keep only the parent constructor's state.
        if(!s.startsWith("UW-1C ")) {
            return;
        }

        this.setPrefix("UWP");
        this.settings.exposure = 100000f;
        this.settings.apertureAngle = ((float)Codec.angleFromRange(76.8f));
        this.settings.flag = true;
        // 256 samples, which createSession and createScanBuffer reuse as the sector count.
        this.settings.width = 256;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 40;
        this.settings.thresholds[2] = 60;
        this.settings.thresholds[3] = 100;
        this.settings.table = new int[256];
        // Entry v reads Tables.curves[1024 + v] scaled by 256, so v = 0 reads index 1024 and v =
        // 255 reads index 1279.
        for(int v = 0; v < 0x100; ++v) {
            this.settings.table[v] = Tables.curves[v + 0x400] * 256;
        }

        this.settings.scale = 40e6f;
        this.settings.divisors[0] = 2;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 6;
        this.settings.divisors[3] = 10;
        this.gains.mode = 1;
        this.gains.order = 2;
        this.gains.bands[0][0] = 10f;
        this.gains.bands[0][1] = 20f;
        this.gains.bands[1][0] = 10f;
        this.gains.bands[1][1] = 25f;
        this.gains.bands[2][0] = 15f;
        this.gains.bands[2][1] = 30f;
        this.gains.bands[3][0] = 15f;
        this.gains.bands[3][1] = 40f;
        this.gains.rangesB[0][0] = 10f;
        this.gains.rangesB[0][1] = 20f;
        this.gains.rangesB[1][0] = 10f;
        this.gains.rangesB[1][1] = 25f;
        this.gains.rangesB[2][0] = 15f;
        this.gains.rangesB[2][1] = 30f;
        this.gains.rangesB[3][0] = 15f;
        this.gains.rangesB[3][1] = 35f;
        // Three gain offsets follow, matching count 3.
        this.gains.count = 3;
        this.gains.offsets[0] = 0;
        this.gains.offsets[1] = 7;
        this.gains.offsets[2] = -7;
        this.gains.attack = 7.5f;
        this.gains.release = 10f;
        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 10f;
        this.ranges.levels[1] = 20f;
        this.ranges.levels[2] = 30f;
        this.ranges.levels[3] = 40f;
        this.ranges.attack = 20;
        this.ranges.blockSize = 16;
        // Integer math: 512 * 2 / 5 = 1024 / 5 = 204.
        this.ranges.span = this.settings.height * 2 / 5;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;
        this.ranges.ratio = 6.666667f;
        this.ranges.taps = 16;
        // Order 5 and mode 5 match the five offsets and the five offsetsB entries filled below.
        this.ranges.order = 5;
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = 7;
        this.ranges.offsets[2] = 12;
        this.ranges.offsets[3] = -7;
        this.ranges.offsets[4] = -12;
        this.ranges.enabled = false;
        this.ranges.passes = 4;
        this.ranges.thresholds[0] = 10;
        this.ranges.thresholds[1] = 20;
        this.ranges.thresholds[2] = 30;
        this.ranges.thresholds[3] = 40;
        this.ranges.pwPrfCount = 4;
        this.ranges.bands[0] = 1250;
        this.ranges.bands[1] = 2000;
        this.ranges.bands[2] = 3200;
        this.ranges.bands[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 6.666667f;
        this.ranges.mode = 5;
        this.ranges.offsetsB[0] = 0;
        this.ranges.offsetsB[1] = 7;
        this.ranges.offsetsB[2] = 12;
        this.ranges.offsetsB[3] = -7;
        this.ranges.offsetsB[4] = -12;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;
        synchronized (this) {}
        // Called through super; no stored low, high or center limits are read for this profile.
        super.applyDefaults();
        this.setDelay(40);
        this.setFlag(true);
    }

    @Override
    public Coordinates createCoordinates() {
        float gains[] = new float[4];
        for(int v = 0; v < 4; ++v) {
            gains[v] = this.getDistance(v);
        }

        // Uses a fixed factor of 0.3 together with the four getDistance values.
        return ViewUtils.createCoordinates(this.settings.width, this.settings.height, 0.3f, 0.122173056f, gains);
    }

    @Override
    public CodecState createCodecState() {
        CodecState cfg = new CodecState();
        cfg.mode = 2;
        return cfg;
    }


    @Override
    public CameraSessionBase createSession() {
        // The base state must be a DeviceInfo or the cast throws ClassCastException. The sector
        // counts 256 and 32 match createScanBuffer.
        DeviceInfo state = (DeviceInfo) super.createSession();
        state.sectorCount = this.settings.width;
        state.extraSectorCount = 32;
        return state;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // 256 by 32 with 1 as the third argument, matching the counts set in createSession.
        return new FrameBuffer(this.settings.width, 32, 1);
    }

    @Override
    public int decodeByte(byte value) {
        // bits 4..6 of the byte
        return (value & 0x70) >> 4;
    }

    @Override
    public int getSessionMode() {
        // Fixed at 2, independent of any mode flag.
        return 2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public int maxLevel(int index, boolean flag) {
        // The flag is ignored; indices 0 and 1 cap at 83, and every other index, negative ones
        // included, caps at 111.
        if(index == 0 || index == 1) {
            return 83;
        }
        return 111;
    }
}
