/*
 * Integer setting with two stored values, baseValue and enhancedValue. getValue picks between them
 * according to useAlt, and values are copied from other nodes only when they fall within this
 * node's minLevel..maxLevel.
 */
package app.imaging;

public class ImageEnhanceNode extends ConfigNode {

    public int minLevel;

    public int maxLevel;

    public int baseValue;

    public int enhancedValue;

    /**
     * 从同类节点复制取值（仅复制在取值范围内的值）
     */
    @Override
    public void mergeFrom(Visitor conf) {
        // Any other non-null node is cast, so a node of a different type throws
        // ClassCastException. changed is set even when neither value passes the flag and range
        // checks.
        if (conf != null && conf != this) {
            ImageEnhanceNode srcConfig = (ImageEnhanceNode) conf;
            if (writable && srcConfig.writable) {
                if (srcConfig.baseValue >= minLevel && srcConfig.baseValue <= maxLevel) {
                    this.baseValue = srcConfig.baseValue;
                }
            }
            if (useAlt && srcConfig.useAlt) {
                if (srcConfig.enhancedValue >= minLevel && srcConfig.enhancedValue <= maxLevel) {
                    this.enhancedValue = srcConfig.enhancedValue;
                }
            }
            changed = true;
        }
    }

    public ImageEnhanceNode(int minSel, int maxSel, boolean readable, boolean writable, int val) {
        super();
        this.key = "image_enhance";
        this.minLevel = minSel;
        this.maxLevel = maxSel;
        // The readable argument sets writable, and the writable argument sets useAlt.
        this.writable = readable;
        this.useAlt = writable;
        this.baseValue = val;
        this.enhancedValue = val;
    }

    public int getValue() {
        if (useAlt) {
            return enhancedValue;
        }
        return baseValue;
    }

    public void setValue(int value) {
        if (this.writable) {
            this.baseValue = value;
            this.changed = true;
        }
        // The owner is notified only for a writable node whose useAlt is false; the new value is
        // not range-checked.
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
