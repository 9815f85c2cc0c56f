/*
 * A boolean channel keyed "live" whose ready state comes from either a settable flag or a fixed
 * default.
 */
package app.imaging;

public class EnabledWifiChannel extends ConfigNode implements Availability {

    public boolean enabled4;
    public boolean defaultEnabled;

    public EnabledWifiChannel(boolean writable4, boolean useAlter, boolean defaultEnabled ) {
        key = "live";
        this.writable = writable4;
        this.useAlt = useAlter;
        this.enabled4 = defaultEnabled;
        this.defaultEnabled = defaultEnabled;
        if(writable4) changed = true;
    }

    /**
     * Writes only when writable; the owner, which must be a StateController, is told only when
     * useAlt is off.
     */
    public void setEnabled(boolean enabled4) {
        if (this.writable) {
            this.enabled4 = enabled4;
            changed = true;
        }
        if(writable && !useAlt && owner != null) ((StateController) owner).notifyChanged(this);
    }

    @Override
    public boolean isReady() {
        if(useAlt) return defaultEnabled;
        else return enabled4;
    }
}
