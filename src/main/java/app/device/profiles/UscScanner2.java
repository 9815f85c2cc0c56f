package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile that sets its whole parameter set in the constructor, then starts scanning and reads
 * stored range preferences.
 */
public class UscScanner2 extends BaseProfile2 {
    public UscScanner2(String name) {
        super(name);
        this.setName("USC");

        this.params.gainBase = 10;
        this.params.angle = 2.6354473f;
        this.params.inverted = false;

        this.params.width = 256;
        this.params.height = 512;
        this.params.sizes[0] = 512;
        this.params.sizes[1] = 512;
        this.params.sizes[2] = 512;
        this.params.sizes[3] = 512;
        this.params.limits[0] = 30;
        this.params.limits[1] = 60;
        this.params.limits[2] = 90;
        this.params.limits[3] = 120;

        int[] outTable = new int[256];
        // Each entry is 256 times the matching entry of the fifth 256-entry block of Tables.values
        // (indices 1024 to 1279). A source value of 3 gives 768.
        for (int i=0; i<256; i++) { outTable[i] = 256*Tables.values[4*256+i]; }
        this.params.table = outTable;

        this.params.maxRate = 4e7f;
        this.params.deltas[0] = 3;
        this.params.deltas[1] = 6;
        this.params.deltas[2] = 9;
        this.params.deltas[3] = 12;

        this.filter.typeA = 1;
        this.filter.typeB = 2;
        this.filter.rangesA[0][0] = 10;
        this.filter.rangesA[0][1] = 20;
        this.filter.rangesA[1][0] = 10;
        this.filter.rangesA[1][1] = 30;
        this.filter.rangesA[2][0] = 15;
        this.filter.rangesA[2][1] = 40;
        this.filter.rangesA[3][0] = 15;
        this.filter.rangesA[3][1] = 60;
        this.filter.rangesB[0][0] = 10;
        this.filter.rangesB[0][1] = 20;
        this.filter.rangesB[1][0] = 10;
        this.filter.rangesB[1][1] = 25;
        this.filter.rangesB[2][0] = 15;
        this.filter.rangesB[2][1] = 30;
        this.filter.rangesB[3][0] = 15;
        this.filter.rangesB[3][1] = 40;
        this.filter.modeCode = 3;
        this.filter.offsets[0] = 0;
        this.filter.offsets[1] = 7;
        this.filter.offsets[2] = -7;
        this.filter.lowGain = 6;
        this.filter.highGain = 8;

        this.envelope.order = 4;
        this.envelope.levels[0] = 10;
        this.envelope.levels[1] = 20;
        this.envelope.levels[2] = 30;
        this.envelope.levels[3] = 40;
        this.envelope.windowA = 20;
        this.envelope.windowB = 16;
        // Depends on params.height being set above. Integer division truncates: 512 / 3 = 170.
        this.envelope.blockCount = this.params.height / 3;
        this.envelope.taps = 16;
        this.envelope.history = 64;
        this.envelope.channels = 4;
        this.envelope.frequencies[0] = 1250;
        this.envelope.frequencies[1] = 2000;
        this.envelope.frequencies[2] = 3200;
        this.envelope.frequencies[3] = 4000;

        // Float literals keep the fraction (about 6.667). Integer 20 / 3 would give 6.
        this.envelope.ratio = 20.0f / 3.0f;
        this.envelope.shiftCount = 16;
        this.envelope.stride = 1;
        this.envelope.offsets[0] = 0;
        this.envelope.enabled = false;

        this.envelope.depth = 4;
        this.envelope.thresholdsA[0] = 10;
        this.envelope.thresholdsA[1] = 20;
        this.envelope.thresholdsA[2] = 30;
        this.envelope.thresholdsA[3] = 40;
        this.envelope.countB = 4;
        this.envelope.thresholdsB[0] = 1250;
        this.envelope.thresholdsB[1] = 2000;
        this.envelope.thresholdsB[2] = 3200;
        this.envelope.thresholdsB[3] = 4000;
        this.envelope.spanB = 8;
        this.envelope.ratioB = 20.0f / 3.0f;
        this.envelope.strideB = 1;
        this.envelope.offsetsB[0] = 0;
        this.envelope.passes = 3;
        this.envelope.levelsB[0] = 255;
        this.envelope.levelsB[1] = 128;
        this.envelope.levelsB[2] = 64;
        this.envelope.active = false;

        synchronized (this) {}
        // Runs only after every field above is assigned, so startScan sees the USC values.
        // Capacity and polling are set after it returns.
        super.startScan();

        this.setCapacity(40);
        this.setPolling(false);

        SettingsStore s = SettingsStore.getInstance(null);
        // Both range preferences take params.width, so width must be assigned before this point.
        // The stored default falls back to 256 / 2 = 128.
        minValue = ViewUtils.readIntPref(this.params.width, 2, -30, s, getMinKey());
        maxValue = ViewUtils.readIntPref(this.params.width, 2, 30, s, getMaxKey());
        defaultValue = s.getInt(getDefaultKey(), this.params.width / 2);
    }

    @Override
    public int maxLevel(int channel, boolean isHigh) {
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
    public ScanlineTransform createSettings() {
        ScanlineTransform settings = new ScanlineTransform();
        settings.blockSize = this.params.height;
        // Half the block size taken from params.height: 512 gives 256.
        settings.rowLength = settings.blockSize / 2;
        settings.flipEnabled = true;
        settings.cropEnabled = true;
        settings.halfResolution = false;
        return settings;
    }

    @Override
    public CodecState createProfile() {
        CodecState pr = new CodecState();
        pr.active = false;
        return pr;
    }

    @Override
    public Coordinates createFilter() {
        float[] gains = new float[4];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = gainAt(i);
        }
        Coordinates filter = new Coordinates();
        // 10.0 and the angle equal gainBase and params.angle up to float rounding, so change them
        // together.
        filter.configure(this.params.width, this.params.height, 10.0d, 2.6354471705114375d, 0.12217304763960307d, gains);
        return filter;
    }

    @Override
    public int extractMode(byte status) {
        // Mask 112 keeps bits 4 to 6 and clears the sign bit, so the result is always 0 to 7. For
        // example, status 0x5A gives 5.
        return ((byte) (status & 112)) >> 4;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public CameraSessionBase createOutput() {
        // Throws ClassCastException if the base class returns anything other than a
        // DeviceController.
        DeviceController d = (DeviceController) super.createOutput();
        int i = this.params.width;
        d.sectorCount = i;
        d.extraSectorCount = 32;
        d.mirrored = true;
        d.lastSequence = i;
        return d;
    }

    @Override
    public ScanBuffer createBuffer() {
        // Sized from params.width (256).
        return new ScanBuffer(this.params.width, 32, 1);
    }
}
