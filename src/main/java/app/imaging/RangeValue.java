package app.imaging;

public class RangeValue extends VolumeParameter
{
    @Override
    public void setSteerA(int steer) {
        // A disabled value ignores the call entirely. When enabled, the A and B copies always
        // receive the same value.
        boolean enabled = this.enabled;
        if (enabled) {
            this.steerA = steer;
            this.steerB = steer;
            this.dirty = true;
        }
        // When locked, the value is stored and marked dirty but not announced. Unlike offset and
        // index, steer never triggers recalculate().
        if (enabled && !this.locked) {
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    @Override
    public void setOffsetA(int offset) {
        boolean enabled = this.enabled;
        if (enabled) {
            this.offsetA = offset;
            this.offsetB = offset;
            this.dirty = true;
        }
        if (enabled && !this.locked) {
            recalculate();
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    @Override
    public void setIndexA(int index) {
        boolean enabled = this.enabled;
        if (enabled) {
            this.indexA = index;
            this.indexB = index;
            this.dirty = true;
        }
        if (enabled && !this.locked) {
            recalculate();
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    public RangeValue(int[] levels, float[] scales, int low, int high, int start, int end, int min, int max, boolean enabled, boolean locked, float factor, int count, int limit, int step) {
        super(levels, scales, low, high, start, end, min, max, enabled, locked, factor, count, limit, step);
    }
}
