/*
 * Builds a two-device composite profile only for names that start with "SX-1C "; other names leave
 * it after super with no prefix or children. Each child name is built by ViewUtils helpers from
 * deviceName, the index of the first space in spec, and the suffix A or B.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxOneCProfile extends CompositeProfile {

    public SxOneCProfile(String deviceName) {
        super(deviceName);
        if (!deviceName.startsWith("SX-1C ")) {
            return;
        }
        setPrefix("WXP");
        StringBuilder nameA = new StringBuilder();
        int lastIndex = spec.indexOf(" ");
        ViewUtils.appendSubstringRange(deviceName, 0, lastIndex, nameA, "A");
        String primaryName = ViewUtils.appendSubstring(deviceName, lastIndex, nameA);
        StringBuilder nameB = new StringBuilder();
        ViewUtils.appendSubstringRange(deviceName, 0, lastIndex, nameB, "B");
        String secondaryName = ViewUtils.appendSubstring(deviceName, lastIndex, nameB);
        primary = new Sx1caDevice(primaryName);
        secondary = new WlpDevice2(secondaryName);
        // Selects child 0 only after both children exist.
        selectProfile(0);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
