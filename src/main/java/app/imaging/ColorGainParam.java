package app.imaging;

/**
 * Colour and power gain, key color_power_gain. getValue follows useAlt like the PW gain.
 */
public class ColorGainParam extends ConfigNode {
    public int value;
    public int defaultValue;
    public int minValue;
    public int maxValue;

    public ColorGainParam(int minValue, int maxValue, boolean writable, boolean useAlt, int value) {
        this.key = "color_power_gain";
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

    @Override
    public void mergeFrom(Visitor that) {
        if (that == null || that == this) {
            return;
        }
        ColorGainParam latest = (ColorGainParam) that;
        if (this.writable && latest.writable && latest.value >= this.minValue && latest.value <= this.maxValue) {
            this.value = latest.value;
        }
        if (this.useAlt && latest.useAlt && latest.defaultValue >= this.minValue && latest.defaultValue <= this.maxValue) {
            this.defaultValue = latest.defaultValue;
        }
        this.changed = true;
    }

    public int getValue() {
        return this.useAlt ? this.defaultValue : this.value;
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
