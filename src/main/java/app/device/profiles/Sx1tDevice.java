/*
 * Builds the SX-1T composite, but only for model names starting with "SX-1T ". The model is split
 * at the first space of spec, and ViewUtils builds one name with "A" and one with "B". Sx1taModel
 * and SxDevice2 are created from those names, and profile 0 is selected.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx1tDevice extends CompositeProfile
{

    public Sx1tDevice(String model)
    {
        super(model);
        if (!model.startsWith("SX-1T "))
            return;
        setPrefix("WXP");

        int start = this.spec.indexOf(" ");
        StringBuilder session = new StringBuilder();
        ViewUtils.appendSubstringRange(model, 0, start, session, "A");
        String settings = ViewUtils.appendSubstring(model, start, session);
        // A fresh builder keeps the first name's text out of the second name.
        session = new StringBuilder();
        ViewUtils.appendSubstringRange(model, 0, start, session, "B");
        String model2 = ViewUtils.appendSubstring(model, start, session);
        primary = new Sx1taModel(settings);
        secondary = new SxDevice2(model2);

        selectProfile(0);
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public boolean isExtended()
    {
        return false;
    }

    @Override
    public boolean isLegacy()
    {
        return false;
    }
}
