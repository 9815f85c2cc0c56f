/*
 * For specs starting with "SX-7T ", builds an SxCaModel primary and a WrpModel secondary from
 * model strings that ViewUtils derives with the tags "A" and "B", then selects profile 0. Other
 * specs return with no prefix and no sub-profiles.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx7tProfile extends CompositeProfile {
    public Sx7tProfile(String s) {
        super(s);
        if(!s.startsWith("SX-7T ")) {
            return;
        }

        this.setPrefix("WXP");
        int v = this.spec.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendSubstringRange(s,0,v, sb, "A");
        String model_a = ViewUtils.appendSubstring(s, v, sb);
        StringBuilder sb_1 = new StringBuilder();
        ViewUtils.appendSubstringRange(s,0,v,sb_1,"B");
        String model_b = ViewUtils.appendSubstring(s,v,sb_1);


        this.primary = new SxCaModel(model_a);
        this.secondary = new WrpModel(model_b);
        this.selectProfile(0);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
