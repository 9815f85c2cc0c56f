/*
 * Sets up the WHP channel profile on ChannelBase and supplies a filter that rewrites rows of a
 * buffer of 512-byte rows from other rows. Unlike the other profiles here, its constructor calls
 * no applyDefaults and reads no limits.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile named "WHP". Its constructor sets only params and filterParams. Its lookup table starts
 * at 0x500, so Tables.curves needs at least 0x600 (1536) entries.
 */
public class WhpProfile3 extends ChannelBase {

    public WhpProfile3(String key) {
        super(key);
        this.setPrefix("WHP");
        this.settings.exposure = 100000.0f;
        this.settings.apertureAngle = Codec.angleFromRange(25.6f);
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
        this.settings.thresholds[3] = 55;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++)
            lut[i] = Tables.curves[i + 0x500] * 0x100;
        this.settings.table = lut;
        // scale is 50e6 here, against 40e6 in the other profiles that set it.
        this.settings.scale = 50e6f;
        this.settings.divisors[0] = 3;
        this.settings.divisors[1] = 4;
        this.settings.divisors[2] = 5;
        this.settings.divisors[3] = 7;
        this.gains.order = 2;
        this.gains.bands[0][0] = 6.0f;
        this.gains.bands[0][1] = 12.0f;
        this.gains.bands[1][0] = 9.0f;
        this.gains.bands[1][1] = 15.0f;
        this.gains.bands[2][0] = 9.0f;
        this.gains.bands[2][1] = 20.0f;
        this.gains.bands[3][0] = 9.0f;
        this.gains.bands[3][1] = 25.0f;
        this.gains.rangesB[0][0] = 6.0f;
        this.gains.rangesB[1][0] = 9.0f;
        this.gains.rangesB[2][0] = 12.0f;
        this.gains.rangesB[3][0] = 15.0f;
        this.gains.attack = 10.0f;
        this.gains.release = 14.0f;
        synchronized(this) {}
    }

    @Override
    public byte[] filter(byte[] input) {
        // Counts whole 512-byte rows; any trailing bytes past levels * 512 stay as copied. The
        // input needs at least 1536 bytes (three rows), or the read of source[col + 1024] throws.
        int levels = input.length / 512;

        byte[] output = new byte[input.length];
        System.arraycopy(input, 0, output, 0, output.length);

        // Reads come from this separate copy, so writes into output never change a byte that is
        // read later in the loop.
        byte[] source = new byte[input.length];
        System.arraycopy(input, 0, source, 0, source.length);

        // Fill the first two and the last two 512-byte rows from the nearest inner row
        for (int col = 0; col < 512; col++) {
            int center = col + 512;

            // col + 1024 is row 2, so rows 0 and 1 both take row 2's byte in the same column.
            output[col]       = source[col + 1024];
            output[center]    = source[col + 1024];

            int right       = ViewUtils.scaleAddOffset(levels, -0x01, 512, col);
            int leftSrc     = ViewUtils.scaleAddOffset(levels, -0x03, 512, col);
            output[right] = source[leftSrc];

            int rightFill   = ViewUtils.scaleAddOffset(levels, -0x02, 512, col);
            // Both this index and the one computed with offset -1 get the same byte, taken from
            // the index computed with -3.
            output[rightFill] = source[leftSrc];
        }

        return output;
    }
}
