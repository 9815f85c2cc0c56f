/*
 * Holds an integer setting under pw_dynamic_range with two slots, defaultValue and value, bounded
 * by minBound and maxBound. The writable flag governs defaultValue and the useAlt flag governs
 * value, both in mergeFrom and setValue, and useAlt picks which slot effectiveValue reports.
 */
package app.imaging;

public class DynamicRangeParam extends ConfigNode {
    public int minBound;
    public int maxBound;
    public int value;
    public int defaultValue;

    public DynamicRangeParam(int minBound, int maxBound, boolean writable, boolean useAlt, int value) {
        this.key = "pw_dynamic_range";
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = value;
        this.defaultValue = value;
        if (writable) {
            this.changed = true;
        }
    }

    @Override
    public void mergeFrom(Visitor entry) {
        // Merging with null or with itself does nothing, not even setting changed.
        if (entry == null || entry == this) {
            return;
        }
        DynamicRangeParam other = (DynamicRangeParam) entry;
        if (this.writable && other.writable) {
            int fallback = other.defaultValue;
            // Out-of-range values are dropped silently: with bounds 0..10, an incoming 12 leaves
            // the slot as it was, yet changed is still set below.
            if (fallback >= this.minBound && fallback <= this.maxBound) {
                this.defaultValue = fallback;
            }
        }
        if (this.useAlt && other.useAlt) {
            int candidate = other.value;
            if (candidate >= this.minBound && candidate <= this.maxBound) {
                this.value = candidate;
            }
        }
        this.changed = true;
    }

    public int effectiveValue() {
        return this.useAlt ? this.value : this.defaultValue;
    }

    public void setValue(int value) {
        // Unlike mergeFrom, setValue applies no bounds check.
        if (this.writable) {
            this.defaultValue = value;
            this.changed = true;
        }
        // The owner is told only when the written slot is the one effectiveValue reports, that is
        // when useAlt is off.
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
