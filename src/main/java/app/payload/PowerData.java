package app.payload;

/**
 * FrameBuilder.encode copies every field here except bufferB, prf, gain, wallFilter, coefficients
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
    public int prf;
    /** Steer angle of the box in degrees. */
    public float steerAngle;
    /** First line of the box. */
    public int firstLine;
    /** Last line of the box. */
    public int lastLine;
    /** Power gain. */
    public int gain;
    /** Wall filter. */
    public int wallFilter;
    /** Focus depths in mm, marked on the depth scale. */
    public float[] coefficients;
    /** Set by the profile sessions; such frames show through ColorExViewer. */
    public boolean enabled = false;
}
