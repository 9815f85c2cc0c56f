/*
 * Holds the "pw_steer" setting: an index into an int table, with a main and an alternate active
 * index chosen by useAlt. getValueAt maps an index to its table entry. mergeFrom copies indices
 * from another node only when both nodes allow it and the index lies in minIndex..maxIndex.
 * setValue writes without a range check and notifies the owning StateController only when the node
 * is not in alternate mode.
 */
package app.imaging;

public class SteerParam extends ConfigNode {
    public int minIndex;
    public int maxIndex;
    public int[] values;
    public int value;
    public int activeValue;

    public SteerParam(int[] values, int min, int max, boolean writable, boolean useAlt, int initial) {
        this.key = "pw_steer";
        this.values = values;
        this.minIndex = min;
        this.maxIndex = max;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = initial;
        this.activeValue = initial;
        if (writable) this.changed = true;
    }

    /**
     * The bounds are minIndex..maxIndex, not the array length; with min 0, max 4 and index 5 the
     * result is 0.
     */
    public int getValueAt(int index) {
        if (index >= this.minIndex && index <= this.maxIndex)
            return this.values[index];
        return 0;
    }

    public int getActiveValue() {
        return this.useAlt ? this.activeValue : this.value;
    }

    @Override public void mergeFrom(Visitor visitor) {
        if (visitor == null || visitor == this) return;
        SteerParam other = (SteerParam) visitor;
        if (this.writable && other.writable && other.value >= this.minIndex && other.value <= this.maxIndex) {
            this.value = other.value;
        }
        if (this.useAlt && other.useAlt && other.activeValue >= this.minIndex && other.activeValue <= this.maxIndex) {
            this.activeValue = other.activeValue;
        }
        // changed is set even when neither index passed its checks.
        this.changed = true;
    }

    public void setValue(int value) {
        boolean writable = this.writable;
        if (writable) {
            this.value = value;
            this.changed = true;
        }
        if (writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
