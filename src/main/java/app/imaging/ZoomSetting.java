/*
 * Zoom setting under key "zoom", with a count of levels and per-level tables. mergeFrom copies
 * another setting's choice when it is in range, and getValue returns the saved choice when useAlt
 * is set.
 */
package app.imaging;

public class ZoomSetting extends ConfigNode {
    public int count;
    public float[] levels;
    public int[] lowerBounds;
    public int savedValue;
    public int value;
    public int[] upperBounds;

    @Override
    public void mergeFrom(Visitor visitor) {
        // Null or self is ignored; any other visitor must be a ZoomSetting, as the cast demands.
        if (visitor != null && visitor != this) {
            ZoomSetting zoomSetting = (ZoomSetting) visitor;
            boolean isWritable = this.writable;
            if (isWritable && zoomSetting.writable) {
                int otherValue = zoomSetting.value;
                // Only indexes 0..count-1 are taken: with count 3, a value of 3 is dropped.
                if (otherValue >= 0 && otherValue <= this.count - 1) {
                    this.value = otherValue;
                }
            }
            if (this.useAlt && zoomSetting.useAlt) {
                int otherSaved = zoomSetting.savedValue;
                if (otherSaved >= 0 && otherSaved <= this.count - 1) {
                    this.savedValue = otherSaved;
                }
            }
            // Set, with children notified, even when nothing was copied.
            this.changed = true;
            notifyChildren();
        }
    }

    public void setValue(int newValue) {
        boolean isWritable = this.writable;
        if (isWritable) {
            // No range check here, unlike mergeFrom.
            this.value = newValue;
            this.changed = true;
        }
        if (isWritable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }

    public ZoomSetting(int count, float[] levels, int[] upperBounds, int[] lowerBounds, boolean writable, boolean useAlt, int initialValue) {
        this.key = "zoom";
        this.count = count;
        this.levels = levels;
        this.upperBounds = upperBounds;
        this.lowerBounds = lowerBounds;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = initialValue;
        this.savedValue = initialValue;
        if (writable) {
            this.changed = true;
        }
    }

    public float getInterval(int index) {
        // A level of 2E7 gives 0.0385. An out-of-range index yields level 0, so the float division
        // returns Infinity.
        return 770000.0f / getLevel(index);
    }

    public float getLevel(int index) {
        if (index >= 0 && index < this.count) {
            return this.levels[index];
        }
        return 0.0f;
    }

    public int getValue() {
        return this.useAlt ? this.savedValue : this.value;
    }
}
