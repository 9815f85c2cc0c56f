package app.imaging;

/**
 * Names of the focus profiles; toString gives the profile name.
 */
public enum FocusPreset {
    FOCUS_DEFAULT("focus_default");

    public String label;

    FocusPreset(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
