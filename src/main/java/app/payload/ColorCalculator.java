package app.payload;

/**
 * Turns the colour or power values of a projection into colour-table indices for a bitmap that
 * starts at the top left of the view's image: the projection sits offsetX, offsetY pixels in.
 * An index of -1 leaves the pixel transparent.
 */
public class ColorCalculator {
    /** B values, per projection pixel. */
    public byte[] pixels;
    /** Signed velocities, per projection pixel (0: no colour). */
    public byte[] sampleValues;
    /** Power values, per projection pixel (0: no colour). */
    public byte[] cursorPos;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Velocity v (-128..127) becomes index v + 128.
     */
    public int[][] getColorIndex() {
        int[][] index = blank();
        if (sampleValues != null) {
            for (int p = 0; p < sampleValues.length; p++) {
                if (sampleValues[p] != 0 && p / width + offsetY >= 0 && p % width + offsetX >= 0) {
                    index[p / width + offsetY][p % width + offsetX] = sampleValues[p] + 128;
                }
            }
        }
        return index;
    }

    /**
     * Power v (0..255) is its own index.
     */
    public int[][] getPowerIndex() {
        int[][] index = blank();
        if (cursorPos != null) {
            for (int p = 0; p < cursorPos.length; p++) {
                if (cursorPos[p] != 0 && p / width + offsetY >= 0 && p % width + offsetX >= 0) {
                    index[p / width + offsetY][p % width + offsetX] = cursorPos[p] & 255;
                }
            }
        }
        return index;
    }

    public int[][] blank() {
        int[][] index = new int[height + Math.max(0, offsetY)][width + Math.max(0, offsetX)];
        for (int[] row : index) {
            java.util.Arrays.fill(row, -1);
        }
        return index;
    }
}
