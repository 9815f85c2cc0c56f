/*
 * A text setting with two slots: value, which getValue reads while useAlt is false, and altValue,
 * which it reads while useAlt is true. setValue and mergeFrom write only into the slots their
 * flags allow.
 */
package app.imaging;

public class StringSetting extends ConfigNode {
    public String value;
    public String altValue;

    @Override
    public void mergeFrom(Visitor source) {
        StringSetting src;
        if (source != null && source != this) {
            // A non-null source of any other type throws ClassCastException here.
            src = (StringSetting) source;
            if (this.writable) {
                if (src.writable) {
                    this.value = src.value;
                }
            }
            if (this.useAlt) {

                if (src.useAlt) {
                    this.altValue = src.altValue;
                }
            }
            // Runs after any merge from a different non-null source, even when neither slot was
            // copied.
            this.changed = true;
            this.notifyChildren();
        }
    }

    public void setValue(String newValue) {
        if (this.writable) {
            this.value = newValue;
            this.changed = true;
        }
        if (this.writable) {
            // With useAlt true the value is still stored, but getValue keeps returning altValue
            // and neither the registries nor the owner are told. The owner must be a
            // StateController for the cast below.
            if (!this.useAlt) {
                this.notifyChildren();
                ChannelHook hook = this.owner;
                if (hook != null)
                    ((StateController) hook).notifyChanged(this);
            }
        }
    }

    public StringSetting(String[] options, boolean enabled, boolean isStatic, String value) {
        String key2 = "mode";
        // Every instance gets the key "mode". The enabled argument sets writable, not the
        // inherited enabled field.
        this.key = key2;
        this.writable = enabled;
        this.useAlt = isStatic;
        this.value = value;
        this.altValue = value;
    }

    public String getValue() {
        if (this.useAlt) {
            return this.altValue;
        }
        return this.value;
    }
}
