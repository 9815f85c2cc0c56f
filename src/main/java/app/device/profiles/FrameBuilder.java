/*
 * Serializes the public fields into a 16-byte frame or a 24-byte paired frame. Both builders share
 * the pending flag: each returns null unless pending is set and clears it, so callers set the
 * fields and pending before every build. Both frames end their checksummed span with a one-byte
 * additive checksum.
 */
package app.device.profiles;

public class FrameBuilder {
    public boolean pending;

    public byte checksumSeed;

    public byte channel;
    public boolean reversed;
    public int channelCount;
    public byte valueLow;
    public byte valueHigh;
    public byte extra;
    public byte mode;
    public byte param1;
    public byte param2;
    public byte param3;

    public int payloadLength;

    public byte[] buildFrame() {
        if (!pending) {
            return null;
        }
        pending = false;

        byte[] frame = new byte[16];
        frame[0] = 0x59;
        frame[1] = (byte) 0x95;
        frame[2] = 0;
        frame[3] = 0;
        // When reversed is set, the channel is mirrored as channelCount - 1 - channel modulo 256;
        // with 8 channels, channel 2 becomes 5.
        frame[4] = reversed
                ? (byte) ((byte) channelCount - 1 - channel)
                : channel;
        frame[5] = valueHigh;
        frame[6] = valueLow;
        frame[7] = mode;
        frame[8] = param1;
        frame[9] = param2;
        frame[10] = param3;
        frame[11] = checksumSeed;
        frame[12] = 0x00;
        frame[13] = 0x00;
        frame[14] = 0x00;
        frame[15] = 0x00;

        int sum = 0;
        for (int i = 0; i <= 15; i++) {
            sum += (frame[i] & 0xFF);
        }
        // Two's complement of the low sum byte, taken while frame[15] is still 0, so all 16 bytes
        // then sum to 0 mod 256; a sum ending in 0x37 gives 0xC9.
        frame[15] = (byte) (((0 - (sum & 0xFF)) & 0xFF));

        return frame;
    }

    public byte[] buildPairedFrame() {
        if (!pending) {
            return null;
        }
        pending = false;

        byte[] frame = new byte[24];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) 0xFF;
        frame[3] = 0x00;
        // Byte 4 holds 24, the array length.
        frame[4] = (byte) 24;
        frame[5] = 0x00;
        frame[6] = 0x30;
        frame[7] = 0x00;
        frame[8] = reversed
                ? (byte) ((byte) channelCount - 1 - channel)
                : channel;
        frame[9] = valueHigh;
        frame[10] = valueLow;
        frame[11] = mode;
        frame[12] = param1;
        frame[13] = param2;
        frame[14] = param3;
        frame[15] = checksumSeed;
        frame[16] = 0x00;
        frame[17] = 0x00;
        frame[18] = 0x00;
        frame[19] = 0x00;
        frame[20] = 0x00;
        frame[21] = 0x00;
        frame[22] = 0x00;
        frame[23] = 0x00;

        int sum = 0;
        for (int i = 0; i <= 15; i++) {
            sum += (frame[i] & 0xFF);
        }
        // The sum is taken while frame[5] is still 0 and the checksum is then stored there, so
        // bytes 0 to 15 sum to 0 mod 256; bytes 16 to 23 stay zero.
        frame[5] = (byte) (((0 - (sum & 0xFF)) & 0xFF));

        return frame;
    }
}
