package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Specific definitions for the SX-1TB class
 */
public class SxDevice2 extends ProfileBase {
    /**
     * Profile for "SX-1TB " names; the trailing space is part of the match.
     */
    public SxDevice2(String profileType) {
        super(profileType);
        if (!profileType.startsWith("SX-1TB "))
            return;
        // This is the same name as WlpDevice3.
        setName("WLP");

        this.params.sampleRate = 100000;
        this.params.scale = Codec.toRatio(38.4f);
        this.params.enabled = true;
        this.params.width = 128;
        this.params.height = 512;

        this.params.bands[0] = 512;
        this.params.bands[1] = 512;
        this.params.bands[2] = 512;
        this.params.bands[3] = 512;

        this.params.thresholds[0] = 20;
        this.params.thresholds[1] = 30;
        this.params.thresholds[2] = 40;
        this.params.thresholds[3] = 60;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            // 4 * 256 + k is the same index as 1024 + k, so the table needs at least 1280 entries.
            lookup[k] = Lut.table[4 * 256 + k] * 256;
        }
        this.params.lookup = lookup;

        this.params.clockRate = 40000000;
        this.params.steps[0] = 2;
        this.params.steps[1] = 3;
        this.params.steps[2] = 4;
        this.params.steps[3] = 6;

        this.filter.channels = 2;
        this.filter.gainsA[0][0] = 8.0f;
        this.filter.gainsA[0][1] = 15.0f;
        this.filter.gainsA[1][0] = 10.0f;
        this.filter.gainsA[1][1] = 20.0f;
        this.filter.gainsA[2][0] = 10.0f;
        this.filter.gainsA[2][1] = 25.0f;
        this.filter.gainsA[3][0] = 10.0f;
        this.filter.gainsA[3][1] = 3.0f;

        this.filter.gainsB[0][0] = 4.0f;
        this.filter.gainsB[0][1] = 10.0f;
        this.filter.gainsB[1][0] = 8.0f;
        this.filter.gainsB[1][1] = 15.0f;
        this.filter.gainsB[2][0] = 8.0f;
        this.filter.gainsB[2][1] = 20.0f;
        this.filter.gainsB[3][0] = 8.0f;
        this.filter.gainsB[3][1] = 25.0f;

        this.filter.lowCut = 7.5f;
        this.filter.highCut = 10.0f;

        // Only the offsets are set in config. configured is not set, and applyPrintSettings is not
        // called here.
        this.config.offsetCount = 3;
        this.config.offsets[0] = 0;
        this.config.offsets[1] = -7;
        this.config.offsets[2] = 7;

        setCentered(true);
        synchronized (this) {}
    }

    @Override
    public Coordinates createCurve() {
        float[] of = new float[4];
        for (int i = 0; i < 4; i++)
            of[i] = getCoefficient(i);
        return ViewUtils.createCoordinates(params.width, params.height, 0.3f, 0.122173056f, of);
    }

    @Override
    public FrameBuffer createRaster() {
        // The raster width follows params.width, which is 128 here.
        return new FrameBuffer(params.width, 0);
    }

    @Override
    public int getDensity(byte b) {
        // The result is always 0..7, and bits outside the mask are ignored. For example, 0x5A
        // gives 0x50 >> 4 = 5, and (byte) 0xF0 gives 7.
        return (b & 0x70) >> 4; // bits 4..6 of the byte
    }

    @Override
    public boolean isCutterCapable() {
        return false;
    }
    @Override
    public boolean isAutoCutCapable() {
        return false;
    }
    @Override
    public boolean isDuplexCapable() {
        return true;
    }
}
