package app.imaging;

/**
 * Splits the 16384-byte PW tail: the first 4096 bytes are 8 spectrum lines of 512 bytes (a line
 * whose bytes 8..23 are all 0xFF is empty), the rest is the trace, which starts with the count n
 * of audio samples (16 bits, low byte first) followed by n samples of 16-bit left and right.
 * primary gets the audio, secondary the non-empty spectrum lines.
 */
public class ChannelFilterA {
    public byte[] primary;
    public byte[] secondary;

    public void fill(byte[] buffer) {
        byte[] lines = new byte[4096];
        int count = 0;
        for (int line = 0; line < 8; line++) {
            boolean empty = true;
            for (int i = 8; i < 24; i++) {
                if (buffer[line * 512 + i] != -1) {
                    empty = false;
                }
            }
            if (!empty) {
                System.arraycopy(buffer, line * 512, lines, count * 512, 512);
                count++;
            }
        }
        secondary = new byte[count * 512];
        System.arraycopy(lines, 0, secondary, 0, secondary.length);
        int samples = (buffer[4096] & 0xff) | (buffer[4097] & 0xff) << 8;
        primary = new byte[Math.min(samples * 4, buffer.length - 4098)];
        System.arraycopy(buffer, 4098, primary, 0, primary.length);
    }
}
