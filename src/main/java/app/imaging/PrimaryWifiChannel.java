/*
 * A ZoomSetting whose setValue also stores the new value as savedValue.
 */
package app.imaging;

public class PrimaryWifiChannel extends ZoomSetting {

    public PrimaryWifiChannel(int i, float[] f, int[] ar, int[] ar1, boolean v, boolean v1, int i1) {
        super(i, f, ar, ar1, v, v1, i1);
    }

    @Override
    public void setValue(int n) {
        if (this.writable) {
            this.value = this.savedValue = n;
            this.changed = true;
        }

        // Children and owner are notified even when the write was refused.
        this.notifyChildren();
        if (this.owner != null) {
            ((StateController)this.owner).notifyChanged(this);
        }
    }
}
