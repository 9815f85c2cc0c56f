/*
 * Holds a PRF index in two copies plus per-index low and high limit tables. minIndex and maxIndex
 * bound both merged values and limit lookups, and getValue picks defaultValue when useAlt is set.
 */
package app.imaging;

/**
 * 脉冲多普勒脉冲重复频率参数。
 */
public class PwPrfParam extends ConfigNode {
    public int[] rawTable;
    public int[] lowValues;
    public int[] highValues;
    public int value;
    public int defaultValue;
    public int minIndex;
    public int maxIndex;

    @Override
    public void mergeFrom(final Visitor that) {
        if ((that == null) || (that == this)) {return;}

        final PwPrfParam latest = (PwPrfParam) that;
        if (this.writable && latest.writable) {
            final int v = latest.value;
            // Out-of-range merged indices are ignored, while the node is still marked changed.
            if (v >= this.minIndex && v <= this.maxIndex) {
                this.value = v;
            }
        }

        if (this.useAlt && latest.useAlt) {
            final int dv = latest.defaultValue;
            if (dv >= this.minIndex && dv <= this.maxIndex) {
                this.defaultValue = dv;
            }
        }

        this.changed = true;
    }

    public PwPrfParam(final int[] rawTable, final int minIndex, final int maxIndex, final int[] lowValues, final int[] highValues, final boolean writable, final boolean useAlt, final int value) {
        this.key = "pw_prf";
        this.rawTable = rawTable;
        this.lowValues = lowValues;
        this.highValues = highValues;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = value;
        this.defaultValue = value;
        if (writable) {
            this.changed = true;
        }
    }

    public int getValue() {
        return this.useAlt ? this.defaultValue : this.value;
    }

    public float getHighLimit(final int index) {
        // Returns 0.0 for an index outside minIndex..maxIndex instead of reading the table; inside
        // that range the table must be at least maxIndex+1 long. The int entry is widened to
        // float, e.g. 5 becomes 5.0.
        return (index >= this.minIndex && index <= this.maxIndex) ? this.highValues[index] : 0.0f;
    }

    public float getLowLimit(final int index) {
        return (index >= this.minIndex && index <= this.maxIndex) ? this.lowValues[index] : 0.0f;
    }

    public void setValue(int value) {
        if (this.writable) {
            // No range check here, unlike mergeFrom.
            this.value = value;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
