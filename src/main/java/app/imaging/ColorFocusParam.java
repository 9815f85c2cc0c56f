package app.imaging;

/**
 * Colour and power focus, key color_power_focus: an index into a table of focus depth rows.
 */
public class ColorFocusParam extends ConfigNode {
    public float[][] table;
    public int minIndex;
    public int maxIndex;
    public int value;
    public int activeValue;

    public ColorFocusParam(float[][] table, int minIndex, int maxIndex, boolean writable, boolean useAlt, int initial) {
        this.key = "color_power_focus";
        this.table = table;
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
        ColorFocusParam other = (ColorFocusParam) visitor;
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
     * The focus row at index, or null outside the table.
     */
    public float[] getRowAt(int index) {
        if (index < 0 || index >= this.table.length) {
            return null;
        }
        return this.table[index];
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
