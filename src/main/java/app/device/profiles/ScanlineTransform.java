package app.device.profiles;

/**
 * Reorders raw scan data. Each transform is a no-op unless its flag is set.
 */
public class ScanlineTransform {
    public boolean flipEnabled = false;
    public boolean cropEnabled = false;
    public boolean halfResolution = false;
    public int blockSize = 512; // Bytes per block to flip
    public int rowLength = 256;

    /**
     * Flips the input data block by block according to blockSize.
     * @param data Input byte array
     * @return Flipped byte array
     */
    public byte[] flipRows(final byte[] data)
    {
        // When disabled, the same array is returned, not a copy.
        if (!flipEnabled)
            return data;

        if (data == null)
            return null;
        // Data that fits in a single block has nothing to reorder.
        if (data.length <= blockSize)
            return data;
        // Only whole blocks are moved, and the result's tail past them stays zero. For example,
        // 1100 bytes with 512-byte blocks swaps two blocks and leaves the last 76 bytes zero.
        final int total = data.length / blockSize;
        byte[] flipped = new byte[data.length];
        for (int i = 0; i < total; i++)
        {
            System.arraycopy(data, i * blockSize, flipped, (total - 1 - i) * blockSize, blockSize);
        }
        return flipped;
    }

    /**
     * Keeps the scanlines from start to end, in reverse order.
     * @param data Input byte array
     * @param start Start index (scanline index, 0-based)
     * @param end End index (scanline index, 0-based)
     * @return Cropped byte array
     */
    public byte[] cropRows(byte[] data, int start, int end) {
        if (!cropEnabled)
            return data;

        int N = rowLength;
        // Bytes beyond the last whole row are ignored.
        int total = data.length / N;

        if (halfResolution) {
            // Row indices are halved, so 10..21 becomes 5..10, which is 6 rows.
            start = start / 2;
            end = end / 2;
        }

        int selected = end - start + 1;
        // An empty or oversized range returns the input unchanged.
        if (selected <= 0 || total < selected || end >= total)
            return data;
        byte[] cropped = new byte[selected * N];
        for (int i = 0; i < selected; i++) {
            // Row i of the result is row end - i of data.
            int src_start = (start + selected - 1 - i) * N;
            int dst_start = i * N;
            System.arraycopy(data, src_start, cropped, dst_start, N);
        }
        return cropped;
    }
}
