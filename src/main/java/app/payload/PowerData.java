package app.payload;

/**
 * FrameBuilder.encode copies every field here except bufferB, length, mode, limit, coefficients
 * and enabled.
 */
public class PowerData {
    /** Power values, as shown. */
    public byte[] bufferA;
    /** The power data as received (the input of the filter). */
    public byte[] bufferB;
    /** Last sample of the box. */
    public int lastSample;
    /** First sample of the box. */
    public int firstSample;
    /** Pulse repetition frequency (Hz). */
    public int length;
    /** Steer angle of the box in degrees. */
    public float scale;
    /** First line of the box. */
    public int firstLine;
    /** Last line of the box. */
    public int lastLine;
    /** Power gain. */
    public int mode;
    /** Wall filter. */
    public int limit;
    /** Focus depths in mm, marked on the depth scale. */
    public float[] coefficients;
    /** Set by the profile sessions; such frames show through ColorExViewer. */
    public boolean enabled = false;
}
