package app.payload;

/**
 * Frame filters; none of them is implemented yet.
 */
public class ImageFilter {

    /**
     * Not implemented; always returns {@code null}.
     */
    public byte[] applyStrengthFilter(byte[] bytes, float strength, int rotation, int width, int height, int mode)
    {
        // Every method here returns null for now, so callers must null-check the result before
        // using it as a frame or size it.
        return null;
    }

    /**
     * Not implemented; always returns {@code null}.
     */
    public byte[] applyAngleFilter(byte[] bytes, float strength, int rotation, int width, int height, int mode)
    {
        return null;
    }

    /**
     * Not implemented; always returns {@code null}.
     */
    public byte[] resizeBytes(byte[] bytes, int targetWidth, int targetHeight)
    {
        return null;
    }

    /**
     * Does nothing yet.
     */
    public void prepare(CodecInput codecInput)
    {

    }
}
