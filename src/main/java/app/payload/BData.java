package app.payload;

/**
 * One B-mode frame, kept under "b_data": width lines of height samples, stored line after line,
 * and the probe geometry the scan converter (ViewportRenderer) needs to place them.
 */
public class BData {
    /** The lines as received, line after line (width x height bytes). */
    public byte[] data;
    /** The processed lines (enhanced, filtered or converted); shown instead of data when set. */
    public byte[] enhancedFrame;
    /** Number of lines. */
    public int width;
    /** Samples per line. */
    public int height;
    /** Curvature radius of the probe face in mm; 99999 or more is a linear probe. */
    public float radius;
    /** Angle in radians from the first to the last line (for a linear probe: its width / radius). */
    public float angle;
    /** 256 gray levels, each scaled by 256. */
    public int[] grayMap;
    /** B gain shown in the labels. */
    public int gain;
    /** Samples that cover depth. */
    public int size;
    /** Imaging depth in mm. */
    public int depth;
    /** Sample rate at this depth (Hz). */
    public float rate;
    /** The frame carries the extended fields below (dynamic range, enhance, harmonic, focus). */
    public boolean enabled;
    public int dynamicRange;
    public int enhance;
    public boolean harmonic;
    /** Focus depths in mm, marked on the depth scale. */
    public float[] heights;
    /** Transmit frequency in MHz; read by MainActivity's output indices, written by no session yet. */
    public float attr;

    // Written by the profile sessions and read by none of the viewers.
    public int referenceId;
    public int modelId;
    public int frameInfo;
    /** Palette index of the probe. */
    public int palette;
    /** The probe runs at its high frame rate. */
    public boolean highRate;
    public boolean enhanced;
    public int modeFlags;
    public float filterStrength;
}
