/*
 * Holds a "focus" setting that indexes rows of a float table, with a main and an alternate active
 * index chosen by useAlt. Each node records the static generation counter as its priority when it
 * is built. mergeFrom copies values only between nodes built in the same generation, so calling
 * advanceGeneration makes later nodes ignore merges from earlier ones.
 */
package app.imaging;

public class FocusParam2 extends ConfigNode {
    public static int generation = 0;
    public static void advanceGeneration() { generation++; }


    public float[][] table;
    public int minIndex;
    public int maxIndex;
    public int value;
    public int activeValue;
    public FocusParam2(float[][] table, int min, int max, boolean writable, boolean useAlt, int initial) {
        this.key = "focus";
        this.table = table;
        this.minIndex = min;
        this.maxIndex = max;
        this.writable = writable;
        this.useAlt = useAlt;
        this.value = initial;
        this.activeValue = initial;
        this.pending = false;
        // Captures the generation current at construction; later advanceGeneration calls don't
        // change it.
        this.priority = generation;
        if (writable) this.changed = true;
    }

    /**
     * Means over the row returned by getRowAt; for a row {1, 2, 3} the sum 6 divided by the count
     * 3 gives 2.
     */
    public float getAverageAt(int index) {
        float[] row = this.getRowAt(index);
        int accumulator = 0;
        float stat = 0.0f;
        for (float value : row) {
            stat += value;
            ++accumulator;
        }
        return stat / (float) accumulator;
    }

    public int getActiveValue() {
        return this.useAlt ? this.activeValue : this.value;
    }

    /**
     * Bounds come from the table length, not from minIndex..maxIndex, and an index outside
     * 0..length-1 yields null.
     */
    public float[] getRowAt(int index) {
        if (index < 0 || index >= this.table.length) return null;
        return this.table[index];
    }

    @Override public void mergeFrom(Visitor visitor) {
        if (visitor == null || visitor == this) return;
        FocusParam2 other = (FocusParam2) visitor;
        // A mismatched generation returns before changed is set, unlike the other guards below.
        if (other.priority != this.priority) return;
        if (this.writable && other.writable) this.value = other.value;
        if (this.useAlt && other.useAlt) this.activeValue = other.activeValue;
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
