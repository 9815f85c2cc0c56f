package app.payload;

/**
 * The B lines of a frame as FrameBuilder hands them to the projection.
 */
public class FrameData {
    public byte[] pixels;
    /** Lines. */
    public int width;
    /** Samples per line. */
    public int height;
}
