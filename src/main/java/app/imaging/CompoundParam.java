/*
 * Keeps a compound on/off switch in two copies: enabled2 is what setEnabled writes, and
 * defaultEnabled is what isEnabled reports while useAlt is set. mergeFrom copies each copy from a
 * peer only when both sides share the matching flag. A writable, non-alt instance reports
 * setEnabled calls to its owner, cast to StateController.
 */
package app.imaging;

/**
 * 复合参数：管理影像增强/复合成像的开关状态和参数。
 */
public class CompoundParam extends ConfigNode {
    public boolean enabled2;
    public boolean defaultEnabled;

    @Override
    public void mergeFrom(final Visitor that) {
        if ((that == null) || (that == this)) {return;}

        final CompoundParam latest = (CompoundParam) that;
        if (this.writable && latest.writable) {
            this.enabled2 = latest.enabled2;
        }

        if (this.useAlt && latest.useAlt) {
            this.defaultEnabled = latest.defaultEnabled;
        }

        // Marked changed even when neither flag allowed a copy.
        this.changed = true;
    }

    public void setEnabled(final boolean enabled) {
        if (this.writable) {
            this.enabled2 = enabled;
            this.changed = true;
        }

        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }

    public CompoundParam(final int[] array, final boolean writable, final boolean useAlt, final boolean b) {
        this.key = "compound";
        this.writable = writable;
        this.useAlt = useAlt;
        this.enabled2 = b;
        this.defaultEnabled = b;
        if (writable) {
            this.changed = true;
        }
    }

    public boolean isEnabled() {
        return this.useAlt ? this.defaultEnabled : this.enabled2;
    }
}
