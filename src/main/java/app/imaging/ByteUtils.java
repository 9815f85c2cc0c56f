/*
 * Byte-array helpers: concat returns one input unchanged when the other is null or empty, and
 * otherwise returns a new array holding a followed by b.
 */
package app.imaging;

public class ByteUtils {

    public byte[] concat(byte[] a, byte[] b) {
        if (b == null || b.length <= 0) {
            return a;
        }
        if (a == null || a.length <= 0) {
            return b;
        }
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    public byte[] findParam(StateController controller, String key) {
        throw null;
    }
}
