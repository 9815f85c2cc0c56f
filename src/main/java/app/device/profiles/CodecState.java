/*
 * Holds per-session codec state and offers byte-array helpers that callers invoke directly.
 * applyMask zeroes input entries whose paired block samples exceed a level. The four upsample and
 * average methods double a grid's rows or columns by inserting midpoints. shiftLines moves each
 * 256-byte line by an offset. The helpers read and write no fields; only the constructor and
 * setEnabled touch them. The upsample pair treats bytes as signed values that wrap at ±128, while
 * the average pair treats them as unsigned 0 to 255.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;
import java.util.ArrayList;

/**
 * Per-session frame state, with helpers that mask, interpolate and shift
 * frame data.
 */
public class CodecState {
    /**
     * The constructor starts both history lists empty and both last frames null.
     */
    public ArrayList<byte[]> historyA;
    public byte[] lastA;
    public ArrayList<byte[]> historyB;
    public byte[] lastB;
    public int index;
    public boolean flagA;
    public boolean flagB;
    public boolean muted;
    public boolean active;
    public boolean enabled;
    public int channelCount;
    public int frameLength;
    public int mode;
    /**
     * Both tables are allocated by the constructor with 256 zero entries.
     */
    public float[] gainTable;
    public float[] levelTable;
    /**
     * Within this class, count changes only through setEnabled.
     */
    public int count;

    /**
     * Precondition: blocks holds at least end*512 bytes and in at least (end-start)*256. The
     * result is copied back into in, so the caller's own array is modified and returned. The level
     * and the samples compare as unsigned 0 to 255.
     */
    public final byte[] applyMask(byte[] in, byte[] blocks, int start, int end, int level) {
        int _level = level & 0xff;
        byte[] mask = new byte[in.length];
        System.arraycopy(in, 0, mask, 0, in.length);

        byte[] _blocks = new byte[blocks.length];
        System.arraycopy(blocks, 0, _blocks, 0, blocks.length);

        // Block j fills the 256 entries starting at (j-start)*256, and an entry is zeroed if
        // either of its two samples exceeds the level. With start=2, sample 5 of block 3 is
        // blocks[1541], which clears mask[258], the entry it shares with sample 4.
        for (int j  = start; j < end; j++) {
            for (int i = 0; i < 512; i++) {
                // Each pair of block samples maps to one output entry
                if ((_blocks[j * 512 + i] & 0xff) > (_level & 0xff)) {
                    mask[(j - start) * 256 + i / 2] = 0;
                }
            }
        }

        System.arraycopy(mask, 0, in, 0, in.length);
        return in;
    }

    /**
     * Disabling keeps the previous count, and a count of zero or less leaves it unchanged even
     * when enabling.
     */
    public void setEnabled(boolean enabled, int count) {
        this.enabled = enabled;
        if (this.enabled && count > 0) {
            this.count = count;
        }
    }

    /**
     * Input row i goes to output row 2i, and each odd row gets a midpoint, giving 2*rows-1 rows of
     * dwidth bytes. Only columns start to end, inclusive, are written; the others stay zero. rows
     * must be at least 1, because rows=0 makes the array size negative.
     */
    public byte[] upsampleRows(byte[] in, int rows, int dwidth, int start, int end) {
        int scaledRows = rows * 2;
        byte[] out = new byte[(scaledRows - 1) * dwidth];

        for (int i = 0; i < rows; i++) {
            for (int j = start; j <= end; j++) {
                out[i * 2 * dwidth + j] = in[i * dwidth + j];
            }
        }

        for (int i = 1; i < scaledRows - 1; i += 2) {
            for (int j = start; j <= end; j++) {
                int a = out[ViewUtils.scaleAddOffset(i, -1, dwidth, j)];
                int b = out[ViewUtils.scaleAddOffset(i, 1, dwidth, j)];

                // Average signed values across the wrap-around point
                if (a > 0 && b < 0 || a < 0 && b > 0) {
                    if (a > b) {
                        if ((a - b) >= 128) {
                            b = b + 256;
                        }
                    }
                    else {
                        if ((b - a) >= 128) {
                            a = a + 256;
                        }
                    }
                }

                // Integer division truncates toward zero. The unwrapped average can reach 128 or
                // more, so it is folded back into the signed byte range.
                int v = (a + b) / 2;
                if (v >= 128) {
                    v = v - 256;
                }

                out[i * dwidth + j] =(byte)v;
            }
        }

        return out;
    }

    /**
     * Input column j goes to column 2j of an output row 2*dwidth wide, and odd columns 2*start+1
     * to 2*end-1 get the same wrapped midpoint as upsampleRows. With start=0 and end=3, samples
     * land at 0, 2, 4 and 6, midpoints at 1, 3 and 5, and column 7 and above stay zero.
     */
    public byte[] upsampleColumns(byte[] in, int rows, int dwidth, int start, int end) {
        byte[] out = new byte[2 * rows * dwidth];

        for (int i = 0; i < rows; i++) {
            for (int j = start; j <= end; j++) {
                out[i * dwidth * 2 + j * 2] = in[i * dwidth + j];
            }

            for (int j = start * 2 + 1; j < end * 2; j += 2) {
                int a = out[i * dwidth * 2 + (j - 1)];
                int b = out[i * dwidth * 2 + (j + 1)];

                if (a > 0 && b < 0 || a < 0 && b > 0) {
                    if (a > b) {
                        if ((a - b) >= 128) {
                            b = b + 256;
                        }
                    }
                    else {
                        if ((b - a) >= 128) {
                            a = a + 256;
                        }
                    }
                }

                int v = (a + b) / 2;
                if (v >= 128) {
                    v = v - 256;
                }

                out[i * dwidth * 2 + j] =(byte)v;
            }
        }

        return out;
    }

    /**
     * Uses the layout of upsampleRows, but the midpoint is a plain unsigned average with no wrap.
     * Bytes -1 and 1 read as 255 and 1 and give 128, stored as byte -128, where upsampleRows gives
     * 0.
     */
    public byte[] averageRows(byte[] in, int rows, int dwidth, int start, int end) {
        int updateRows = rows * 2;
        byte[] out = new byte[(updateRows - 1) * dwidth];

        for (int i = 0; i < rows; i++) {
            for (int j = start; j <= end; j++) {
                out[i * 2 * dwidth + j] = in[i * dwidth + j];
            }
        }

        for (int i = 1; i < updateRows - 1; i += 2) {
            for (int j = start; j <= end; j++) {
                int a = out[ViewUtils.scaleAddOffset(i, -1, dwidth, j)] & 0xff;
                int b = out[ViewUtils.scaleAddOffset(i, 1, dwidth, j)] & 0xff;

                out[i * dwidth + j] = (byte)(((a + b) / 2) & 0xff);
            }
        }

        return out;
    }

    /**
     * Column-doubling counterpart of averageRows, laid out as in upsampleColumns.
     */
    public byte[] averageColumns(byte[] in, int rows, int dwidth, int start, int end) {
        byte[] out = new byte[2 * rows * dwidth];

        for (int i = 0; i < rows; i++) {
            for (int j = start; j <= end; j++) {
                out[i * dwidth * 2 + j * 2] = in[i * dwidth + j];
            }

            for (int j = start * 2 + 1; j < end * 2; j += 2) {
                int a = out[i * dwidth * 2 + (j - 1)] & 0xff;
                int b = out[i * dwidth * 2 + (j + 1)] & 0xff;

                out[i * dwidth * 2 + j] = (byte)(((a + b) / 2) & 0xff);
            }
        }

        return out;
    }

    /**
     * In each whole 256-byte line, position i takes data[i-offset]. Positions whose source falls
     * outside the line keep their value, and a trailing partial line stays as copied. With offset
     * 3, result[k+3] takes data[k] and entries 0 to 2 are unchanged; a negative offset shifts left
     * the same way. Reads come from data, not result, so no value moves twice.
     */
    public final byte[] shiftLines(byte[] data, int offset) {
        byte[] result = new byte[data.length];
        System.arraycopy(data, 0, result, 0, data.length);

        int smallScale = 256;
        int frameCount = result.length / smallScale;
        for (int j = 0; j < frameCount; j++) {
            for (int i = 0; i < smallScale; i++) {
                int k = j * 256;
                int v = i - offset;
                if (v >= 0) {
                    if (v < 256) {
                        result[k + i] = data[k + i - offset];
                    }
                }
            }
        }

        return result;
    }

    /**
     * enabled, count and frameLength keep Java's defaults of false and 0.
     */
    public CodecState() {
        muted = false;
        active = false;
        channelCount = 2;
        mode = 0;
        gainTable = new float[256];
        levelTable = new float[256];
        flagA = false;
        flagB = false;
        index = 0;
        historyA = new ArrayList<byte[]>();
        lastA = null;
        historyB = new ArrayList<byte[]>();
        lastB = null;
    }
}
