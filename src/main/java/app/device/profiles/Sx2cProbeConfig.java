/*
 * Builds, for one dual-element probe name, two sub-profiles from derived names and makes the first
 * one active. Only the name check and the wiring come from here; the parameters belong to the two
 * sub-profile classes.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx2cProbeConfig extends CompositeProfile {

    public Sx2cProbeConfig(String m) {

        super(m);

        // Two names are built from m, one with "A" and one with "B", cut at the first space of
        // spec. The first becomes primary and the second secondary, and index 0 is selected.
        if (m.startsWith("SX-2C ")) {
            setPrefix("WXP");

            int off = spec.indexOf(" ");
            StringBuilder buf1 = new StringBuilder();
            ViewUtils.appendSubstringRange(m, 0, off, buf1, "A");
            String str1 = ViewUtils.appendSubstring(m, off, buf1);
            StringBuilder buf2 = new StringBuilder();
            ViewUtils.appendSubstringRange(m, 0, off, buf2, "B");
            String str2 = ViewUtils.appendSubstring(m, off, buf2);

            primary = new app.device.profiles.WapProfile7(str1);
            secondary = new app.device.profiles.WxpProfile3(str2);
            selectProfile(0);
        }
    }

    @Override
    public boolean isLinear() {
        return true;
    }
}
