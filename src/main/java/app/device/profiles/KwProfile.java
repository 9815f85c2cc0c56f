/*
 * Configures a capture profile for device ids beginning "KW-1C ". The constructor fills the
 * inherited settings, gains and ranges structures with fixed values. It then holds the instance
 * lock while it calls applyDefaults, setDelay(40) and setFlag(true). Any other id returns right
 * after super(deviceId), so the base values stay in place and no prefix is set. The factory
 * overrides read settings.width and settings.height (256 and 512 here), so the scan buffer, the
 * session sector count and the coordinate grid all follow the constructor's geometry.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class KwProfile extends BaseProfile2 {
    public KwProfile(String deviceId) {
        super(deviceId);
        // The trailing space is part of the match, so an id of "KW-1C" with nothing after it is
        // rejected.
        if (!deviceId.startsWith("KW-1C ")) return;

        setPrefix("KWA");

        settings.exposure = 100000.0f;
        Codec.Params ch = settings;
        ch.apertureAngle = Codec.angleFromRange(76.8f);
        ch.flag = true;
        ch.width = 256;
        ch.height = 512;
        int[] gridSizes = ch.curve;
        gridSizes[0] = 512;
        gridSizes[1] = 512;
        gridSizes[2] = 512;
        gridSizes[3] = 512;
        int[] thresholds = ch.thresholds;
        thresholds[0] = 20;
        thresholds[1] = 40;
        thresholds[2] = 60;
        thresholds[3] = 100;
        int[] gammaTable = new int[256];
        for (int i = 0; i < 256; i++) {
            // Copies row 4 of Tables.curves (offsets 1024 to 1279) and multiplies each entry by
            // 256. Tables.curves must hold at least 1280 entries.
            gammaTable[i] = Tables.curves[1024 + i] * 256;
        }
        ch.table = gammaTable;
        settings.scale = 4.0E7f;
        int[] steps = ch.divisors;
        steps[0] = 2;
        steps[1] = 4;
        steps[2] = 6;
        steps[3] = 10;
        ProfileBase.FilterParams filt = gains;
        filt.mode = 1;
        filt.order = 2;
        // first pair of start/end levels
        filt.bands[0][0] = 10.0f;
        filt.bands[0][1] = 20.0f;
        filt.bands[1][0] = 10.0f;
        filt.bands[1][1] = 25.0f;
        filt.bands[2][0] = 15.0f;
        filt.bands[2][1] = 30.0f;
        filt.bands[3][0] = 15.0f;
        filt.bands[3][1] = 40.0f;
        filt.getClass();
        // second pair
        filt.rangesB[0][0] = 10.0f;
        filt.rangesB[0][1] = 20.0f;
        filt.rangesB[1][0] = 10.0f;
        filt.rangesB[1][1] = 25.0f;
        filt.rangesB[2][0] = 15.0f;
        filt.rangesB[2][1] = 30.0f;
        filt.rangesB[3][0] = 15.0f;
        // This last end level is the only entry where rangesB differs from bands: 35 here against
        // 40.
        filt.rangesB[3][1] = 35.0f;
        // Exactly three taps are written below, so count and the number of offsets agree.
        filt.count = 3;
        int[] taps = filt.offsets;
        taps[0] = 0;
        taps[1] = 7;
        taps[2] = -7;
        filt.attack = 7.5f;
        filt.release = 10.0f;
        ranges.getClass();
        ProfileBase.Config cfg = ranges;
        cfg.stageCount = 4;
        cfg.levels[0] = 10.0f;
        cfg.levels[1] = 20.0f;
        cfg.levels[2] = 30.0f;
        cfg.levels[3] = 40.0f;
        cfg.attack = 20;
        cfg.blockSize = 16;
        // Integer division gives 512 * 2 / 5 = 1024 / 5 = 204. This reads ch.height, so height
        // must already be set.
        cfg.span = ch.height * 2 / 5;
        cfg.alignment = 16;
        cfg.maxDepth = 64;
        cfg.depth = 4;
        // frequencies and bands below hold the same four values, and ratio and scale are both
        // 6.666667f. Keep each pair in step when editing.
        int[] freqs0 = cfg.frequencies;
        freqs0[0] = 1250;
        freqs0[1] = 2000;
        freqs0[2] = 3200;
        freqs0[3] = 4000;
        cfg.ratio = 6.666667f;
        cfg.taps = 16;
        // Five offsets follow for order = 5. The same pattern repeats with mode = 5 and the five
        // offsetsB entries.
        cfg.order = 5;
        int[] offs = cfg.offsets;
        offs[0] = 0;
        offs[1] = 7;
        offs[2] = 12;
        offs[3] = -7;
        offs[4] = -12;
        cfg.enabled = false;
        cfg.passes = 4;
        int[] levelTable = cfg.thresholds;
        // Integer copy of cfg.levels, so change both together.
        levelTable[0] = 10;
        levelTable[1] = 20;
        levelTable[2] = 30;
        levelTable[3] = 40;
        cfg.pwPrfCount = 4;
        int[] freqs1 = cfg.bands;
        freqs1[0] = 1250;
        freqs1[1] = 2000;
        freqs1[2] = 3200;
        freqs1[3] = 4000;
        cfg.spacing = 8;
        cfg.scale = 6.666667f;
        cfg.mode = 5;
        int[] offs2 = cfg.offsetsB;
        offs2[0] = 0;
        offs2[1] = 7;
        offs2[2] = 12;
        offs2[3] = -7;
        offs2[4] = -12;
        cfg.levelCount = 3;
        int[] weights = cfg.weights;
        // Three weights are written, matching levelCount = 3.
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        cfg.active = false;

        // Runs only after every field above has been written, and runs under the instance lock.
        synchronized (this) {
            super.applyDefaults();
            setDelay(40);
            setFlag(true);
        }
    }

    @Override
    public CodecState createCodecState() {
        CodecState settings = new CodecState();
        settings.mode = 2;
        return settings;
    }

    @Override
    public Coordinates createCoordinates() {
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            // getDistance(0) to getDistance(3) fill the four-entry array passed as the last
            // argument.
            angles[i] = getDistance(i);
        }
        // These two literals equal the values that WlpProfile returns from getScale and getAngle.
        float scaleX = 0.3f;
        float scaleY = 0.122173056f;
        return ViewUtils.createCoordinates(settings.width, settings.height, scaleX, scaleY, angles);
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast throws ClassCastException if the base session is not a DeviceInfo.
        DeviceInfo view = (DeviceInfo) super.createSession();
        // 256 sectors, the same width that createScanBuffer passes.
        view.sectorCount = settings.width;
        // The same 32 is passed as the second ScanBuffer argument in createScanBuffer.
        view.extraSectorCount = 32;
        return view;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        return new ScanBuffer(settings.width, 32, 1);
    }

    @Override
    public int maxLevel(int ch, boolean inverted) {
        // inverted is ignored. Channels 0 and 1 cap at 83, and every other channel caps at 111.
        return ch == 0 || ch == 1 ? 83 : 111;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int decodeByte(byte b) {
        // Keeps bits 4 to 6 and shifts them down, giving 0 to 7 for any byte, negative ones
        // included. For example, 0x5A gives 0x50 >> 4 = 5.
        return (b & 0x70) >> 4;
    }

    @Override
    public int getSessionMode() {
        // Fixed at 2, the same value that createCodecState stores in mode.
        return 2;
    }
}
