package app.imaging;

/**
 * The colour box, key color_power_quadrangle: scan lines left..right, samples start..end, and the
 * steer index of the box (sent as its top byte). The bounds are kept for the callers that move the
 * box.
 */
public class ColorQuadrangleParam extends ConfigNode {
    public float[] steers;
    public int minSteer;
    public int maxSteer;
    public int step;
    public int maxDepth;
    public int minLine;
    public int maxLine;
    public int minSpan;
    public int maxSpan;
    public int minWidth;
    public int maxWidth;
    public int steer;
    public int left;
    public int right;
    public int start;
    public int end;

    public ColorQuadrangleParam(float[] steers, int minSteer, int maxSteer, int step, int maxDepth,
                                int minLine, int maxLine, int minSpan, int maxSpan, int minWidth, int maxWidth,
                                boolean writable, boolean useAlt, int steer, int left, int right, int start, int end) {
        this.key = "color_power_quadrangle";
        this.steers = steers;
        this.minSteer = minSteer;
        this.maxSteer = maxSteer;
        this.step = step;
        this.maxDepth = maxDepth;
        this.minLine = minLine;
        this.maxLine = maxLine;
        this.minSpan = minSpan;
        this.maxSpan = maxSpan;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.writable = writable;
        this.useAlt = useAlt;
        this.steer = steer;
        this.left = left;
        this.right = right;
        this.start = start;
        this.end = end;
        if (writable) {
            this.changed = true;
        }
    }

    @Override
    public void mergeFrom(Visitor visitor) {
        if (visitor == null || visitor == this) {
            return;
        }
        ColorQuadrangleParam other = (ColorQuadrangleParam) visitor;
        if (this.writable && other.writable) {
            this.steer = other.steer;
            this.left = other.left;
            this.right = other.right;
            this.start = other.start;
            this.end = other.end;
        }
        this.changed = true;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * The steer index of the box.
     */
    public int getTop() {
        return steer;
    }

    /**
     * The steer angle (degrees) at index, or 0 outside minSteer..maxSteer.
     */
    public float getZoomAt(int index) {
        if (index >= minSteer && index <= maxSteer) {
            return steers[index];
        }
        return 0.0f;
    }

    public void setBox(int left, int right, int start, int end) {
        if (this.writable) {
            this.left = left;
            this.right = right;
            this.start = start;
            this.end = end;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }

    public void setSteer(int steer) {
        if (this.writable) {
            this.steer = steer;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
