/*
 * Channel whose setEnabled writes both the current and default enabled flags when writable, and
 * tells the owning StateController only when useAlt is also set.
 */
package app.imaging;

public class ActiveGainChannel extends EnabledWifiChannel {

    @Override
    public void setEnabled(boolean value) {
        if (this.writable) {
            this.enabled4 = value;
            this.defaultEnabled = value;
            this.changed = true;
        }

        // send change msg
        if (this.writable && this.useAlt && this.owner != null) {
            ((StateController) owner).notifyChanged(this);
        }
    }

    public ActiveGainChannel(boolean writable, boolean useAlt, boolean defaultEnabled) {
        super(writable, useAlt, defaultEnabled);
    }
}
