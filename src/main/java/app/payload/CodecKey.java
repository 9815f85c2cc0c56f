package app.payload;

/**
 * The probe geometry a projection is built for; two frames with equal keys share one projection.
 */
public class CodecKey {
    public int lines;
    public int samples;
    /** mm */
    public float radius;
    /** radians, first to last line */
    public float angle;
    /** mm per sample */
    public double pitch;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CodecKey)) {
            return false;
        }
        CodecKey k = (CodecKey) o;
        return lines == k.lines && samples == k.samples && radius == k.radius && angle == k.angle && pitch == k.pitch;
    }

    @Override
    public int hashCode() {
        return ((lines * 31 + samples) * 31 + Float.floatToIntBits(radius)) * 31 + Float.floatToIntBits(angle) + Double.hashCode(pitch);
    }
}
