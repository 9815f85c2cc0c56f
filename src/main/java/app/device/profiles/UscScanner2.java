/*
 * Configures a USC scanner profile. The constructor fills the inherited settings, gains and ranges
 * groups with fixed values, calls applyDefaults, then sets delay and flag and reads three stored
 * limits from SettingsStore. createTransform, createCoordinates, createSession and
 * createScanBuffer derive their sizes from settings.width and settings.height, so they depend on
 * the constructor having run first. maxLevel and decodeByte answer each call from their arguments
 * alone and read no fields.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscScanner2 extends BaseProfile2 {
    public UscScanner2(String name) {
        super(name);
        this.setPrefix("USC");

        this.settings.exposure = 10;
        this.settings.apertureAngle = 2.6354473f;
        this.settings.flag = false;

        this.settings.width = 256;
        this.settings.height = 512;
        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;
        this.settings.thresholds[0] = 30;
        this.settings.thresholds[1] = 60;
        this.settings.thresholds[2] = 90;
        this.settings.thresholds[3] = 120;

        int[] outTable = new int[256];
        // Each entry is 256 times the matching entry of the fifth 256-entry block of Tables.curves
        // (indices 1024 to 1279). A source value of 3 gives 768.
        for (int i=0; i<256; i++) { outTable[i] = 256*Tables.curves[4*256+i]; }
        // A new table array is built on every construction and replaces whatever settings.table
        // held.
        this.settings.table = outTable;

        this.settings.scale = 4e7f;
        this.settings.divisors[0] = 3;
        this.settings.divisors[1] = 6;
        this.settings.divisors[2] = 9;
        this.settings.divisors[3] = 12;

        this.gains.mode = 1;
        this.gains.order = 2;
        this.gains.bands[0][0] = 10;
        this.gains.bands[0][1] = 20;
        this.gains.bands[1][0] = 10;
        this.gains.bands[1][1] = 30;
        this.gains.bands[2][0] = 15;
        this.gains.bands[2][1] = 40;
        this.gains.bands[3][0] = 15;
        this.gains.bands[3][1] = 60;
        this.gains.rangesB[0][0] = 10;
        this.gains.rangesB[0][1] = 20;
        this.gains.rangesB[1][0] = 10;
        this.gains.rangesB[1][1] = 25;
        this.gains.rangesB[2][0] = 15;
        this.gains.rangesB[2][1] = 30;
        this.gains.rangesB[3][0] = 15;
        this.gains.rangesB[3][1] = 40;
        this.gains.count = 3;
        this.gains.offsets[0] = 0;
        this.gains.offsets[1] = 7;
        this.gains.offsets[2] = -7;
        this.gains.attack = 6;
        this.gains.release = 8;

        this.ranges.stageCount = 4;
        this.ranges.levels[0] = 10;
        this.ranges.levels[1] = 20;
        this.ranges.levels[2] = 30;
        this.ranges.levels[3] = 40;
        this.ranges.attack = 20;
        this.ranges.blockSize = 16;
        // Depends on settings.height being set above. Integer division truncates: 512 / 3 = 170.
        this.ranges.span = this.settings.height / 3;
        this.ranges.alignment = 16;
        this.ranges.maxDepth = 64;
        this.ranges.depth = 4;
        this.ranges.frequencies[0] = 1250;
        this.ranges.frequencies[1] = 2000;
        this.ranges.frequencies[2] = 3200;
        this.ranges.frequencies[3] = 4000;

        // 20/3 is evaluated in float, about 6.6667; ranges.scale below takes the same quotient.
        this.ranges.ratio = 20.0f / 3.0f;
        this.ranges.taps = 16;
        this.ranges.order = 1;
        this.ranges.offsets[0] = 0;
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
        this.ranges.scale = 20.0f / 3.0f;
        this.ranges.mode = 1;
        this.ranges.offsetsB[0] = 0;
        this.ranges.levelCount = 3;
        this.ranges.weights[0] = 255;
        this.ranges.weights[1] = 128;
        this.ranges.weights[2] = 64;
        this.ranges.active = false;

        synchronized (this) {}
        // Runs only after every field above is assigned, so applyDefaults sees the USC values.
        // Capacity and polling are set after it returns.
        super.applyDefaults();

        this.setDelay(40);
        this.setFlag(false);

        SettingsStore s = SettingsStore.getInstance(null);
        // Both range preferences take settings.width, so width must be assigned before this point.
        // The stored default falls back to 256 / 2 = 128.
        lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, s, getLowKey());
        highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, s, getHighKey());
        // Unlike the two limits, this value skips ViewUtils and reads the store's int under
        // getCountKey directly.
        centerValue = s.getInt(getCountKey(), this.settings.width / 2);
    }

    @Override
    public int maxLevel(int channel, boolean isHigh) {
        // Channels 0 and 1 have separate high and low ceilings; every other channel, including
        // negative ones, gets 169.
        switch (channel) {
          case 0:
          case 1:
            if (isHigh) {
              return 107;
            } else {
              return 88;
            }
          default:
            return 169;
        }
    }

    @Override
    public ScanlineTransform createTransform() {
        ScanlineTransform settings = new ScanlineTransform();
        settings.blockSize = this.settings.height;
        // Half the block size taken from settings.height: 512 gives 256.
        settings.rowLength = settings.blockSize / 2;
        // Every transform this profile creates has flip and crop on and half resolution off.
        settings.flipEnabled = true;
        settings.cropEnabled = true;
        settings.halfResolution = false;
        return settings;
    }

    @Override
    public CodecState createCodecState() {
        CodecState pr = new CodecState();
        // Codec processing is switched off for this profile; the other CodecState fields keep
        // their defaults.
        pr.active = false;
        return pr;
    }

    @Override
    public Coordinates createCoordinates() {
        float[] gains = new float[4];
        // One gain for each index 0 to 3, taken from getDistance before configure receives them.
        for (int i = 0; i < gains.length; i++) {
            gains[i] = getDistance(i);
        }
        Coordinates filter = new Coordinates();
        // 10.0 and the angle equal gainBase and settings.apertureAngle up to float rounding, so change them
        // together.
        filter.configure(this.settings.width, this.settings.height, 10.0d, 2.6354471705114375d, 0.12217304763960307d, gains);
        return filter;
    }

    @Override
    public int decodeByte(byte status) {
        // Masks bits 4 to 6 (112 is 0x70) and shifts them down, giving 0 to 7. For status 0x35,
        // 0x35 & 0x70 = 0x30, and 0x30 >> 4 = 3.
        return ((byte) (status & 112)) >> 4;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public CameraSessionBase createSession() {
        // The cast requires the base session to be a DeviceInfo; any other type throws
        // ClassCastException.
        DeviceInfo d = (DeviceInfo) super.createSession();
        int i = this.settings.width;
        // Sector count and mirror base both take settings.width (256), with a fixed 32 extra
        // sectors.
        d.sectorCount = i;
        d.extraSectorCount = 32;
        d.mirrored = true;
        d.mirrorBase = i;
        return d;
    }

    @Override
    public ScanBuffer createScanBuffer() {
        // Sized from settings.width (256).
        return new ScanBuffer(this.settings.width, 32, 1);
    }
}
