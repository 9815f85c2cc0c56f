/*
 * Holds a low and a high frequency and two enabled flags; useAlt picks which flag isEnabled
 * reports, while setEnabled and writable govern only enabled3.
 */
package app.imaging;

public class HarmonicParameter extends ConfigNode {

    public float lowFrequency;
    public float highFrequency;
    public boolean enabled3;
    public boolean enabledB;

    public float getFrequency(boolean isHigh) {
        return isHigh ? highFrequency : lowFrequency;
    }

    public boolean isEnabled() {
        return useAlt ? enabledB : enabled3;
    }

    /**
     * Writes enabled3 only when writable, and notifies children and owner only when useAlt is off;
     * with useAlt on, the write is kept but isEnabled still returns enabledB.
     */
    public void setEnabled(boolean flag) {
        boolean needNotify = false;
        if (writable) {
            enabled3 = flag;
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

    public HarmonicParameter(
            float low,
            float high,
            boolean writable,
            boolean useAlt,
            boolean enabled
    ) {
        key = "harmonic";
        lowFrequency = low;
        highFrequency = high;
        this.writable = writable;
        this.useAlt = useAlt;
        this.enabled3 = enabled;
        this.enabledB = enabled;
        if (writable) {
            changed = true;
        }
    }


    @Override
    public void mergeFrom(Visitor node) {
        if (node == null || node == this) {
            return;
        }
        // Each flag is copied only when both nodes allow it, yet changed is set and children are
        // notified even when nothing was copied.
        HarmonicParameter LineName = (HarmonicParameter) node;
        if (writable && LineName.writable) {
            enabled3 = LineName.enabled3;
        }
        if (useAlt && LineName.useAlt) {
            enabledB = LineName.enabledB;
        }
        changed = true;
        notifyChildren();
    }
}
