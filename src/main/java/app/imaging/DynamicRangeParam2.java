/*
 * Holds an integer "dynamic_range" setting with a main value and an alternate active value, and
 * getActiveValue picks between them by useAlt. mergeFrom copies each value from another node only
 * when both nodes allow it and the value lies in minLimit..maxLimit. setValue writes without any
 * range check, and it notifies the owning StateController only when the node is not in alternate
 * mode.
 */
package app.imaging;

public class DynamicRangeParam2 extends ConfigNode {
    public int minLimit;
    public int maxLimit;
    public int value;
    public int activeValue;

    public int getActiveValue() {
        return this.useAlt ? this.activeValue : this.value;
    }

    @Override public void mergeFrom(Visitor visitor) {
        if (visitor == null || visitor == this) return;
        DynamicRangeParam2 other = (DynamicRangeParam2) visitor;
        // For example, with limits 0..10, an incoming value of 12 is ignored and the current value
        // stays.
        if (this.writable && other.writable && other.value >= this.minLimit && other.value <= this.maxLimit) {
            this.value = other.value;
        }
        if (this.useAlt && other.useAlt && other.activeValue >= this.minLimit && other.activeValue <= this.maxLimit) {
            this.activeValue = other.activeValue;
        }
        // changed is set even when neither value passed its checks, so a merge always marks the
        // node dirty.
        this.changed = true;
    }
    public DynamicRangeParam2(int min, int max, boolean writable, boolean useAlt, int initial) {
        this.key = "dynamic_range";
        this.minLimit = min;
        this.maxLimit = max;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = initial;
        this.activeValue = initial;
        if (writable) this.changed = true;
    }

    public void setValue(int value) {
        if (this.writable) {
            this.value = value;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
