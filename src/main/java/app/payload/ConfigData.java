package app.payload;

/**
 * Plain field holder with no logic. Numbers start at zero, arrays at null and enabled at false.
 * One PW frame, kept under "pw_data".
 */
public class ConfigData {
    /** Audio samples (16-bit left/right), played by AudioPlayer. */
    public byte[] payloadA;
    /** Spectrum lines (512-byte lines of four 128-byte columns), filled into PacketCache. */
    public byte[] payloadB;
    /** PW gain. */
    public int frameCount;
    /** Last sample of the gate. */
    public int bitDepth;
    /** Correction angle in degrees. */
    public int length;
    /** Transmit frequency f0 (MHz). */
    public float threshold;
    /** Gate size in mm. */
    public float offset;
    /** Pulse repetition frequency (Hz). */
    public int mode;
    /** Line of the gate. */
    public int sampleRate;
    /** First sample of the gate. */
    public int channels;
    /** Steer angle in degrees. */
    public float gain;
    /** Focus depths in mm, marked on the depth scale. */
    public float[] coefficients;
    /** Set by the profile sessions; such frames show through PwViewer. */
    public boolean enabled = false;
}
