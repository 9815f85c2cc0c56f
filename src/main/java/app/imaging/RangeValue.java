package app.imaging;

public class RangeValue extends VolumeParameter
{
    @Override
    public void setSteerA(int steer) {
        // A value that is not writable ignores the call entirely. Otherwise the A and B copies always
        // receive the same value.
        boolean enabled = this.writable;
        if (enabled) {
            this.steerA = steer;
            this.steerB = steer;
            this.changed = true;
        }
        // With useAlt, the value is stored and marked changed but not announced. Unlike offset and
        // index, steer never triggers recalculate().
        if (enabled && !this.useAlt) {
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    @Override
    public void setOffsetA(int offset) {
        boolean enabled = this.writable;
        if (enabled) {
            this.offsetA = offset;
            this.offsetB = offset;
            this.changed = true;
        }
        if (enabled && !this.useAlt) {
            recalculate();
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    @Override
    public void setIndexA(int index) {
        boolean enabled = this.writable;
        if (enabled) {
            this.indexA = index;
            this.indexB = index;
            this.changed = true;
        }
        if (enabled && !this.useAlt) {
            recalculate();
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    /**
     * Keeps the gate offset within minOffset..maxOffset.
     */
    public void recalculate() {
        offsetA = Math.max(minOffset, Math.min(maxOffset, offsetA));
        offsetB = offsetA;
    }

    public RangeValue(int[] levels, float[] scales, int low, int high, int start, int end, int min, int max, boolean enabled, boolean locked, float factor, int count, int limit, int step) {
        super(levels, scales, low, high, start, end, min, max, enabled, locked, factor, count, limit, step);
    }
}
