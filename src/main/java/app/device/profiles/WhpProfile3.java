package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile named "WHP". Its constructor sets only params and filterParams. Its lookup table starts
 * at 0x500, so Tables.entries needs at least 0x600 (1536) entries.
 */
public class WhpProfile3 extends ChannelBase {

    public WhpProfile3(String key) {
        super(key);
        this.setName("WHP");
        this.params.baseAngle = 100000.0f;
        this.params.angleStep = Codec.encodeValue(25.6f);
        this.params.invert = true;
        this.params.width = 128;
        this.params.depth = 512;
        this.params.limits[0] = 512;
        this.params.limits[1] = 512;
        this.params.limits[2] = 512;
        this.params.limits[3] = 512;
        this.params.levels[0] = 20;
        this.params.levels[1] = 30;
        this.params.levels[2] = 40;
        this.params.levels[3] = 55;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.entries[i + 0x500] * 0x100;
        this.params.lookupTable = lut;
        this.params.rate = 50e6f;
        this.params.shifts[0] = 3;
        this.params.shifts[1] = 4;
        this.params.shifts[2] = 5;
        this.params.shifts[3] = 7;
        this.filterParams.count = 2;
        this.filterParams.primaryTable[0][0] = 6.0f;
        this.filterParams.primaryTable[0][1] = 12.0f;
        this.filterParams.primaryTable[1][0] = 9.0f;
        this.filterParams.primaryTable[1][1] = 15.0f;
        this.filterParams.primaryTable[2][0] = 9.0f;
        this.filterParams.primaryTable[2][1] = 20.0f;
        this.filterParams.primaryTable[3][0] = 9.0f;
        this.filterParams.primaryTable[3][1] = 25.0f;
        this.filterParams.secondaryTable[0][0] = 6.0f;
        this.filterParams.secondaryTable[1][0] = 9.0f;
        this.filterParams.secondaryTable[2][0] = 12.0f;
        this.filterParams.secondaryTable[3][0] = 15.0f;
        this.filterParams.lowLimit = 10.0f;
        this.filterParams.highLimit = 14.0f;
        synchronized(this) {}
    }

    @Override
    public byte[] remapBytes(byte[] input) {
        // Count of whole 512-byte rows. A trailing partial row stays as copied.
        int levels = input.length / 512;

        byte[] output = new byte[input.length];
        System.arraycopy(input, 0, output, 0, output.length);

        // Reads come from this untouched copy, so no write into output can feed a later read and
        // the loop order does not matter.
        byte[] source = new byte[input.length];
        System.arraycopy(input, 0, source, 0, source.length);

        // Fill the first two and the last two 512-byte rows from the nearest inner row
        for (int col = 0; col < 512; col++) {
            int center = col + 512;

            // Input needs at least 1536 bytes for this read, and null input throws
            // NullPointerException earlier. For col 5, source[1029] goes into both output[5] and
            // output[517].
            output[col]       = source[col + 1024];
            output[center]    = source[col + 1024];

            int right       = ViewUtils.scaleAddOffset(levels, -0x01, 512, col);
            int leftSrc     = ViewUtils.scaleAddOffset(levels, -0x03, 512, col);
            output[right] = source[leftSrc];

            int rightFill   = ViewUtils.scaleAddOffset(levels, -0x02, 512, col);
            output[rightFill] = source[leftSrc];
        }

        return output;
    }
}
