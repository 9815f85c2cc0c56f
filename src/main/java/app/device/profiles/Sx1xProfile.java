/*
 * For specs starting with "SX-1X ", splits the profile into a WxpConfig primary and a WrpConfig
 * secondary. Each is built from a model string that ViewUtils derives from the spec, the position
 * of its first space and the tag "A" or "B". Profile 0 is then selected.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx1xProfile extends CompositeProfile {
    public Sx1xProfile(String s) {
        super(s);
        if(s.startsWith("SX-1X ")) {
            this.setPrefix("WXP");
            int v = this.spec.indexOf(" ");
            StringBuilder sb = new StringBuilder();
            ViewUtils.appendSubstringRange(s,0,v, sb, "A");
            String model_a = ViewUtils.appendSubstring(s, v, sb);
            StringBuilder sb_1 = new StringBuilder();
            ViewUtils.appendSubstringRange(s,0,v,sb_1,"B");
            String model_b = ViewUtils.appendSubstring(s,v,sb_1);

            this.primary = new WxpConfig(model_a);
            this.secondary = new WrpConfig(model_b);
            this.selectProfile(0);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
