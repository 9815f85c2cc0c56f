package app.imaging;

/**
 * Colour and power PRF, key color_power_prf: an index into the PRF table (Hz).
 */
public class ColorPrfParam extends ConfigNode {
    public int[] prfs;
    public int minIndex;
    public int maxIndex;
    public int value;
    public int activeValue;

    public ColorPrfParam(int[] prfs, int minIndex, int maxIndex, boolean writable, boolean useAlt, int initial) {
        this.key = "color_power_prf";
        this.prfs = prfs;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = initial;
        this.activeValue = initial;
        if (writable) {
            this.changed = true;
        }
    }

    @Override
    public void mergeFrom(Visitor visitor) {
        if (visitor == null || visitor == this) {
            return;
        }
        ColorPrfParam other = (ColorPrfParam) visitor;
        if (this.writable && other.writable && other.value >= this.minIndex && other.value <= this.maxIndex) {
            this.value = other.value;
        }
        if (this.useAlt && other.useAlt && other.activeValue >= this.minIndex && other.activeValue <= this.maxIndex) {
            this.activeValue = other.activeValue;
        }
        this.changed = true;
    }

    public int getValue() {
        return this.useAlt ? this.activeValue : this.value;
    }

    /**
     * The PRF in Hz at index, or 0 outside minIndex..maxIndex.
     */
    public int getValueAt(int index) {
        if (index >= this.minIndex && index <= this.maxIndex) {
            return this.prfs[index];
        }
        return 0;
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
