package app.payload;

/**
 * A B frame with its power box: lines gain..rate, samples depth..count, steered by scale degrees.
 */
public class PowerFrame extends FrameData {
    public byte[] bufferA;
    public float scale;
    public int gain;
    public int rate;
    public int depth;
    public int count;
}
