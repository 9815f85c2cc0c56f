/*
 * Holds a gain integer in two copies. setValue writes value, and getValue returns defaultValue
 * while useAlt is set. During merges each copy is bounded by minValue and maxValue.
 */
package app.imaging;

/**
 * 脉冲多普勒增益参数：管理 PW 多普勒通道的增益调节。
 */
public class PwGainParam extends ConfigNode {
    public int value;
    public int defaultValue;
    public int minValue;
    public int maxValue;

    @Override
    public void mergeFrom(final Visitor that) {
        if ((that == null) || (that == this)) {return;}

        final PwGainParam latest = (PwGainParam) that;
        if (this.writable && latest.writable) {
            final int v = latest.value;
            // A merged value outside minValue..maxValue is dropped and the old one kept. For
            // example, with range 0..100 an incoming 120 leaves value unchanged, yet changed is
            // still set below.
            if (v >= this.minValue && v <= this.maxValue) {
                this.value = v;
            }
        }

        if (this.useAlt && latest.useAlt) {
            final int dv = latest.defaultValue;
            if (dv >= this.minValue && dv <= this.maxValue) {
                this.defaultValue = dv;
            }
        }

        this.changed = true;
    }

    public PwGainParam(final int minValue, final int maxValue, final boolean writable, final boolean useAlt, final int value) {
        this.key = "pw_gain";
        this.minValue = minValue;
        this.maxValue = maxValue;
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

    public void setValue(int value) {
        if (this.writable) {
            // Unlike mergeFrom, setValue applies no range check, so any int is stored.
            this.value = value;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
