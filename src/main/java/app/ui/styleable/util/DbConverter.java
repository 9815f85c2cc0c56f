package app.ui.styleable.util;

/**
 * Conversions used to build probe packets.
 */
public class DbConverter {
    /**
     * One byte per value, its low 8 bits: {0x55, 0xAA, 0x1FF} gives 55 AA FF.
     */
    public static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
