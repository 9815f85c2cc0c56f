package app.payload;

/**
 * Plain field holder with no logic. Numbers start at zero, arrays at null and enabled at false.
 */
public class ConfigData {
    public byte[] payloadA;
    public byte[] payloadB;
    public int frameCount;
    public int bitDepth;
    public int length;
    public float threshold;
    public float offset;
    public int mode;
    public int sampleRate;
    public int channels;
    public float gain;
    public float[] coefficients;
    public boolean enabled = false;
}
