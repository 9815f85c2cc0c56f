package app.payload;

/**
 * The colour calculator of one frame over a sector (or linear) projection: the frame's B, colour
 * and power values already projected, with the projection's tables.
 */
public class ArcProjection extends ColorCalculator {
    public String name;
    public int[] fullPixels;
    public int[] scaledPixels;
    public int[] thumbPixels;
    public int columns;
    public float radius;
    public float arcSpan;

    public ArcProjection(String name, byte[] pixels, byte[] sampleValues, byte[] cursorPos, int[] fullPixels,
                         int[] scaledPixels, int height, int columns, int[] thumbPixels, int width,
                         float radius, float arcSpan) {
        this.name = name;
        this.pixels = pixels;
        this.sampleValues = sampleValues;
        this.cursorPos = cursorPos;
        this.fullPixels = fullPixels;
        this.scaledPixels = scaledPixels;
        this.height = height;
        this.columns = columns;
        this.thumbPixels = thumbPixels;
        this.width = width;
        this.radius = radius;
        this.arcSpan = arcSpan;
    }
}
