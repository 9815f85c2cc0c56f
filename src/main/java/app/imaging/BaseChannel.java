/*
 * Config node keyed "base" holding an image width, height, gain and offset, all set once by the
 * constructor.
 */
package app.imaging;

public class BaseChannel extends ConfigNode {
    public int width;
    public int height;
    public float gain;
    public float offset;

    public BaseChannel(int width, int height, float gain, float offset) {
        this.key = "base";
        this.width = width;
        this.height = height;
        this.gain = gain;
        this.offset = offset;
    }

}
