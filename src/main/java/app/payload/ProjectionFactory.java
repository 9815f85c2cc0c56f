package app.payload;

/**
 * Reads the probe geometry of a frame from its B data.
 */
public class ProjectionFactory {

    /**
     * The line count falls back to the data length over the samples per line when the frame does
     * not give it. One sample is depth / size mm long (the samples that cover the depth); without a
     * depth it is 770000 / rate mm (half the speed of sound over the sample rate).
     */
    public static CodecKey buildParams(RequestContext ctx) {
        BData b = (BData) ctx.attributes.get("b_data");
        CodecKey key = new CodecKey();
        key.samples = b.height;
        byte[] lines = b.enhancedFrame != null ? b.enhancedFrame : b.data;
        key.lines = b.width > 0 ? b.width : (lines != null && b.height > 0 ? lines.length / b.height : 0);
        key.radius = b.radius;
        key.angle = b.angle;
        int covered = b.size > 0 ? b.size : b.height;
        if (b.depth > 0 && covered > 0) {
            key.pitch = (double) b.depth / covered;
        } else if (b.rate > 0) {
            key.pitch = 770000.0 / b.rate;
        } else {
            key.pitch = 1;
        }
        return key;
    }
}
