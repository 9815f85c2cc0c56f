package app.payload;

/**
 * A B frame with its colour box: lines columns..rows, samples depth..bytesPerRow, steered by zoom
 * degrees.
 */
public class ColorFrame extends FrameData {
    public byte[] fullPixels;
    public float zoom;
    public int columns;
    public int rows;
    public int depth;
    public int bytesPerRow;
}
