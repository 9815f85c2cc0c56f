package app.payload;

/**
 * FrameBuilder.encode copies every field here except bufferB, length, mode, limit, coefficients
 * and enabled.
 */
public class PowerData {
    public byte[] bufferA;
    public byte[] bufferB;
    public int count;
    public int depth;
    public int length;
    public float scale;
    public int gain;
    public int rate;
    public int mode;
    public int limit;
    public float[] coefficients;
    public boolean enabled = false;
}
