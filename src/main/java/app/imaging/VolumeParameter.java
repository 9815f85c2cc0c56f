/*
 * Holds a gain table with an index range, an offset range and steer values, each kept as an A and
 * a B copy; useAlt selects which copy the getters read, while the setters write only the A copy.
 * Both table reads use the minIndex to maxIndex bounds and return 0 outside them.
 */
package app.imaging;

public class VolumeParameter extends ConfigNode {

    public int[] table;
    public float[] values;
    public int minIndex;
    public int maxIndex;
    public int minOffset;
    public int maxOffset;
    public int steerCount;
    public int indexB;
    public int indexA;
    public int offsetB;
    public int offsetA;
    public int steerB;
    public int steerA;
    public float gainScale;

    public int getSteer() {
        return useAlt ? steerB : steerA;
    }

    public int getOffset() {
        return useAlt ? offsetB : offsetA;
    }

    //=== Get Gain
    public float getGain(int index) {
        // The bounds are inclusive: with minIndex 0 and maxIndex 9, index 9 reads values[9] and
        // index 10 returns 0.
        return index >= minIndex && index <= maxIndex
                ? values[index] : 0;
    }

    public int getIndex() {
        return useAlt ? indexB : indexA;
    }

    public float getGain() {
        // Scales the current table entry and adds the current offset; values[i] 20, gainScale 4
        // and offset 3 give 8. A gainScale of 0 gives Infinity or NaN instead of an exception.
        return getGain(getIndex()) / gainScale + getOffset();
    }

    public VolumeParameter(int[] table,
                           float[] values,
                           int minIndex,
                           int maxIndex,
                           int minOffset,
                           int maxOffset,
                           int defaultIndex,
                           int steerCount,
                           boolean writable,
                           boolean useAlt,
                           float gainScale,
                           int indexA,
                           int indexB,
                           int steer
    ) {
        key = "pw_volume";
        this.table = table;
        this.values = values;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
        this.steerCount = steerCount;
        this.writable = writable;
        this.useAlt = useAlt;
        this.gainScale = gainScale;
        this.indexA = indexA;
        this.indexB = indexA;
        this.offsetA = indexB;
        this.offsetB = indexB;
        this.steerA = steer;
        this.steerB = steer;
        // A writable node starts out marked as changed.
        if (writable) {
            changed = true;
        }
    }

    /**
     * Like setIndexA, this notifies only the owner, while setOffsetA also notifies children; all
     * three skip notification when useAlt is on or the node is not writable.
     */
    public void setSteerA(int steer) {
        boolean flag = false;
        if (writable) {
            this.steerA = steer;
            changed = true;
            flag = true;
        }
        if (flag && !useAlt && owner != null) {
            ((StateController) owner).notifyChanged(this);
        }
    }

    public void setIndexA(int i) {
        boolean needNotify = false;
        if (writable) {
            indexA = i;
            changed = true;
            needNotify = true;
        }
        if (needNotify && !useAlt) {
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    public void setOffsetA(int index) {
        boolean needNotify = false;
        if (writable) {
            offsetA = index;
            changed = true;
            needNotify = true;
        }
        if (needNotify && !useAlt) {
            notifyChildren();
            if (owner != null) {
                ((StateController) owner).notifyChanged(this);
            }
        }
    }

    public int angleAt(int index) {
        // Reads table rather than values, under the same index bounds as getGain(int).
        return index >= minIndex && index <= maxIndex
                ? table[index] : 0;
    }

    @Override
    public void mergeFrom(Visitor node) {
        if (node == null || node == this) {
            return;
        }
        // Values from the other node that fall outside this node's index or offset range are
        // ignored, while steer values are copied as they are; changed and children are updated
        // even if nothing was copied.
        VolumeParameter other = (VolumeParameter) node;
        if (writable && other.writable) {
            if (other.indexA >= minIndex && other.indexA <= maxIndex) {
                indexA = other.indexA;
            }
            if (other.offsetA >= minOffset && other.offsetA <= maxOffset) {
                offsetA = other.offsetA;
            }
            steerA = other.steerA;
        }
        if (useAlt && other.useAlt) {
            if (other.indexB >= minIndex && other.indexB <= maxIndex) {
                indexB = other.indexB;
            }
            if (other.offsetB >= minOffset && other.offsetB <= maxOffset) {
                offsetB = other.offsetB;
            }
            steerB = other.steerB;
        }
        changed = true;
        notifyChildren();
    }
}
