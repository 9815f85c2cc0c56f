/*
 * Byte-level frame operations. maskByThreshold zeroes frame samples wherever a separate mask
 * exceeds a threshold. interpolateLines and averageLines double each line's width by placing the
 * original samples at even columns and filling the odd columns from their neighbours. These
 * methods depend neither on each other nor on the fields, which are only set by the constructor
 * and setActive.
 */
package app.imaging;

import java.util.ArrayList;

public class FrameFilter {

    public byte[] lastFrame;
    public boolean locked;
    public ArrayList<byte[]> pending;
    public boolean ready;
    public ArrayList<byte[]> history;
    public int activeLevel;
    public boolean active;
    public byte[] cache;
    public float[] gainTable;
    public int offset;
    public float[] curveTable;
    public int step;
    public int frameSize;

    public FrameFilter() {
        ready = false;
        step = 2;
        offset = 0;
        gainTable = new float[256];
        curveTable = new float[256];
        locked = false;
        pending = new ArrayList<byte[]>();
        lastFrame = null;
        history = new ArrayList<byte[]>();
        cache = null;
    }

    /**
     * The mask is read as rows of 512 bytes and the frame is written as rows of 256, so mask
     * columns j and j+1 both map to frame column j/2 and either one above the threshold zeroes it.
     * Frame rows count from startRow: for startRow 3, mask index 3*512+10 maps to frame index 5.
     * The work is done on a copy that is then copied back, so the frame passed in is changed in
     * place and also returned.
     */
    public final byte[] maskByThreshold(byte[] frame, byte[] mask, int startRow, int endRow, int threshold) {
        int center = 512;
        byte thresh = (byte) (255 & threshold);
        byte[] src = new byte[frame.length];
        byte[] maskCopy = null;

        System.arraycopy(frame, 0, src, 0, frame.length);

        maskCopy = new byte[mask.length];
        System.arraycopy(mask, 0, maskCopy, 0, mask.length);

        for (int i = startRow; i <= endRow; i++) {
            for (int j = 0; j < center; j++) {
                int idx = i * center + j;
                // Both sides are masked with 255, so the comparison is unsigned; a threshold of
                // 300 becomes 44.
                if ((255 & maskCopy[idx]) > (255 & thresh)) {
                    src[j / 2 + (i - startRow) * (center / 2)] = 0;
                }
            }
        }

        System.arraycopy(src, 0, frame, 0, frame.length);
        return frame;
    }

    public void setActive(boolean on, int level) {
        this.active = on;
        // A zero or negative level keeps the previous activeLevel, so switching off with level 0
        // keeps the last level.
        if (on && level > 0) {
            this.activeLevel = level;
        }
    }

    /**
     * Treats samples as signed bytes on a wrapping scale. When neighbours of opposite sign differ
     * by 128 or more, the smaller one is lifted by 256 before averaging, and a midpoint of 128 or
     * more is wrapped back down. For -100 and 100 the gap is 200, so -100 becomes 156, the
     * midpoint is 128 and the stored byte is -128. Columns outside startCol..endCol stay 0.
     */
    public byte[] interpolateLines(byte[] data, int lineHeight, int lineSize, int startCol, int endCol) {
        byte[] result = new byte[lineHeight * lineSize * 2];
        for (int i = 0; i < lineHeight; i++) {
            for (int j = startCol; j <= endCol; j++) {
                result[(i * lineSize) * 2 + (j * 2 + 0)] = data[i * lineSize + j];
            }
            int k = startCol * 2 + 1;
            // Odd columns run from startCol*2+1 up to endCol*2-1, so each lies between two copied
            // samples; the odd slot after endCol has no right neighbour and stays 0.
            while (k < endCol * 2) {
                int baseIdx = i * lineSize * 2 + k;
                int leftValue = result[baseIdx - 1];
                int rightValue = result[baseIdx + 1];
                if ((leftValue > 0 && rightValue < 0) || (leftValue < 0 && rightValue > 0)) {
                    if (leftValue > rightValue) {
                        if (leftValue - rightValue >= 128) {
                            rightValue += 256;
                        }
                    } else if (rightValue - leftValue >= 128) {
                        leftValue += 256;
                    }
                }
                int midpoint = (leftValue + rightValue) / 2;
                if (midpoint >= 128) {
                    midpoint -= 256;
                }
                result[baseIdx] = (byte) midpoint;
                k += 2;
            }
        }
        return result;
    }

    /**
     * Same layout as interpolateLines, but samples are read as unsigned 0..255 and averaged
     * plainly, so 10 and 250 give 130 with no wrap.
     */
    public byte[] averageLines(byte[] data, int lineHeight, int lineSize, int startCol, int endCol) {
        byte[] result = new byte[lineHeight * lineSize * 2];
        for (int i = 0; i < lineHeight; i++) {
            // Populate even columns from the original data
            for (int j = startCol; j <= endCol; j++) {
                result[(i * lineSize) * 2 + (j * 2 + 0)] = data[i * lineSize + j];
            }

            // Interpolate between previous and next sample
            int k = startCol * 2 + 1;
            while (k < endCol * 2) {
                int baseIdx = i * lineSize * 2 + k;
                int prev = result[baseIdx - 1] & 255;
                int next = result[baseIdx + 1] & 255;
                int avg = (prev + next) / 2;
                result[baseIdx] = (byte) (avg & 255);
                k += 2;
            }
        }
        return result;
    }
}
