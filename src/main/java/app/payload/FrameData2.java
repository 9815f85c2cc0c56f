package app.payload;

/**
 * One colour (velocity) frame, kept under "color_data" beside the B frame it overlays. The box
 * spans lines firstLine..lastLine and samples firstSample..lastSample; the data holds the box
 * lines, each with the B frame's samples per line, filled only inside the box.
 */
public class FrameData2 {
    /** Signed velocities, as shown. */
    public byte[] fullPixels;
    /** The colour data as received (the input of the denoiser). */
    public byte[] thumbPixels;
    /** First line of the box. */
    public int firstLine;
    /** Last line of the box. */
    public int lastLine;
    /** First sample of the box. */
    public int firstSample;
    /** Last sample of the box. */
    public int lastSample;
    /** Steer angle of the box in degrees. */
    public float steerAngle;
    /** Pulse repetition frequency (Hz). */
    public float prf;
    /** Transmit frequency f0 (MHz). */
    public float frequency;
    /** Focus depths in mm, marked on the depth scale. */
    public float[] focusDepths;
    /** Colour gain. */
    public int gain;
    /** Wall filter. */
    public int wallFilter;
    /** Set by the profile sessions; such frames show through ColorExViewer. */
    public boolean enabled = false;
}
