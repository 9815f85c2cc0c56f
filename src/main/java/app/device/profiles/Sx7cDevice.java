/*
 * Builds the SX-7C composite from SxCaModel and SxProfile, passing each a name built with "A" or
 * "B", and selects profile 0. Models not starting with "SX-7C " stop after the superclass
 * constructor.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx7cDevice extends CompositeProfile
{

    public Sx7cDevice(String model)
    {
        super(model);
        if (!model.startsWith("SX-7C "))
            return;
        setPrefix("WXP");

        // The split index is taken from this.spec, not from model, although model is the string
        // being cut.
        int start = this.spec.indexOf(" ");
        StringBuilder session = new StringBuilder();
        ViewUtils.appendSubstringRange(model, 0, start, session, "A");
        String settings = ViewUtils.appendSubstring(model, start, session);
        session = new StringBuilder();
        ViewUtils.appendSubstringRange(model, 0, start, session, "B");
        String model2 = ViewUtils.appendSubstring(model, start, session);
        primary = new SxCaModel(settings);
        secondary = new SxProfile(model2);

        selectProfile(0);
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }
}
