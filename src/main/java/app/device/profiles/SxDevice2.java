/*
 * Defines the SX-1TB profile. For names with that prefix, the constructor writes a 128 by 512
 * frame, thresholds, a lookup table, divisors, a two-column gains table and three range offsets.
 * It calls no applyDefaults and reads nothing from the settings store, so ranges fields other than
 * order and offsets keep ProfileBase's values. The overrides build coordinates and a frame buffer
 * from settings.width and pull a 3-bit value out of a byte.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Specific definitions for the SX-1TB class
 */
public class SxDevice2 extends ProfileBase {
    public SxDevice2(String profileType) {
        super(profileType);
        // Other names return before setPrefix, leaving ProfileBase's values untouched.
        if (!profileType.startsWith("SX-1TB "))
            return;
        // The SL-5H profile uses the same prefix.
        setPrefix("WLP");

        this.settings.exposure = 100000;
        this.settings.apertureAngle = Codec.angleFromRange(38.4f);
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;

        this.settings.curve[0] = 512;
        this.settings.curve[1] = 512;
        this.settings.curve[2] = 512;
        this.settings.curve[3] = 512;

        this.settings.thresholds[0] = 20;
        this.settings.thresholds[1] = 30;
        this.settings.thresholds[2] = 40;
        this.settings.thresholds[3] = 60;

        int lookup[] = new int[256];
        for (int k = 0; k < lookup.length; k++) {
            lookup[k] = Tables.curves[4 * 256 + k] * 256;
        }
        this.settings.table = lookup;

        this.settings.scale = 40000000;
        this.settings.divisors[0] = 2;
        this.settings.divisors[1] = 3;
        this.settings.divisors[2] = 4;
        this.settings.divisors[3] = 6;

        // gains.mode and gains.count are not written here and keep their ProfileBase values.
        this.gains.order = 2;
        this.gains.bands[0][0] = 8.0f;
        this.gains.bands[0][1] = 15.0f;
        this.gains.bands[1][0] = 10.0f;
        this.gains.bands[1][1] = 20.0f;
        this.gains.bands[2][0] = 10.0f;
        this.gains.bands[2][1] = 25.0f;
        this.gains.bands[3][0] = 10.0f;
        this.gains.bands[3][1] = 30.0f;

        this.gains.rangesB[0][0] = 4.0f;
        this.gains.rangesB[0][1] = 10.0f;
        this.gains.rangesB[1][0] = 8.0f;
        this.gains.rangesB[1][1] = 15.0f;
        this.gains.rangesB[2][0] = 8.0f;
        this.gains.rangesB[2][1] = 20.0f;
        this.gains.rangesB[3][0] = 8.0f;
        this.gains.rangesB[3][1] = 25.0f;

        this.gains.attack = 7.5f;
        this.gains.release = 10.0f;

        this.ranges.order = 3;
        // The offsets run 0, -7, 7, the opposite sign order from the EQC profile.
        this.ranges.offsets[0] = 0;
        this.ranges.offsets[1] = -7;
        this.ranges.offsets[2] = 7;

        setFlag(true);
        synchronized (this) {}
    }

    @Override
    public Coordinates createCoordinates() {
        float[] of = new float[4];
        for (int i = 0; i < 4; i++)
            of[i] = getDistance(i);
        return ViewUtils.createCoordinates(settings.width, settings.height, 0.3f, 0.122173056f, of);
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // The raster width follows settings.width, which is 128 here.
        return new FrameBuffer(settings.width, 0);
    }

    @Override
    public int decodeByte(byte b) {
        // Masking before the shift keeps the result in 0 to 7 even for negative bytes. (byte) 0xF3
        // sign-extends to 0xFFFFFFF3, the mask leaves 0x70 and the shift gives 7, while 0x5A gives
        // 5.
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
