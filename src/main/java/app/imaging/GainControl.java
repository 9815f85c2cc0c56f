/*
 * Holds an integer gain bounded by minGain..maxGain, plus an alternate copy that getGain returns
 * instead when useAlt is set. Merging and setGain update these values, flag the node changed and,
 * for a writable node outside alt mode, notify its owning StateController.
 */
package app.imaging;

public class GainControl extends ConfigNode {

    public int minGain;
    public int maxGain;
    public int gain;
    public int gainAlt;

    /** Takes over the other node's gains where both allow it and they lie in range. */
    @Override
    public void mergeFrom(Visitor visitor) {
        if (visitor == null || visitor == this) {
            return;
        }
        // The cast throws ClassCastException for any other visitor type. A gain outside this
        // node's minGain..maxGain is dropped rather than clamped: with range 0..100, an incoming
        // 120 leaves gain as it was.
        GainControl param = (GainControl) visitor;
        if (writable && param.writable) {
            int paramGain = param.gain;
            if (paramGain >= this.minGain && paramGain <= this.maxGain) {
                this.gain = paramGain;
            }
        }
        if (useAlt && param.useAlt) {
            int paramAltGain = param.gainAlt;
            if (paramAltGain >= this.minGain && paramAltGain <= this.maxGain) {
                this.gainAlt = paramAltGain;
            }
        }
        // This is set even when neither gain was taken.
        changed = true;
    }

    public GainControl(int minGain, int maxGain, boolean writable, boolean useAlt, int gain) {
        key = "gain";

        this.minGain = minGain;
        this.maxGain = maxGain;
        this.writable = writable;
        this.useAlt = useAlt;
        this.gain = gain;
        // The alternate gain starts equal to the primary one.
        gainAlt = gain;
        // A writable gain starts out flagged as changed.
        if (writable) {
            changed = true;
        }
    }

    public int getGain() {
        if (useAlt) {
            return gainAlt;
        }
        return gain;
    }

    /**
     * Only gain is written here, never gainAlt, which is what getGain returns when useAlt is set.
     */
    public void setGain(int gain) {
        if (this.writable) {
            this.gain = gain;
            this.changed = true;
        }
        // The owner must be a StateController, or the cast throws.
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
