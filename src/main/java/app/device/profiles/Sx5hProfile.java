/*
 * Pairs an "A" Sx5haProfile and a "B" SxFourProfile in one composite for names starting with
 * "SX-5H ", splitting the name at the first space of spec as DwX1Profile does, and selects index
 * 0. Other names return before setPrefix.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx5hProfile extends CompositeProfile {
    public Sx5hProfile(String name) {
        super(name);
        if (!name.startsWith("SX-5H ")) {
            return;
        }
        setPrefix("WXP");
        int half = this.spec.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, half, sb, "A");
        String aName = ViewUtils.appendSubstring(name, half, sb);
        StringBuilder sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, half, sb2, "B");
        String bName = ViewUtils.appendSubstring(name, half, sb2);
        this.primary = new Sx5haProfile(aName);
        this.secondary = new SxFourProfile(bName);
        selectProfile(0);
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }
}
