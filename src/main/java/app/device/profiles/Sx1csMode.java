/*
 * Builds a composite profile pairing an Sx1CsaPreset as primary with a WlpDevice2 as secondary,
 * but only when name begins with "SX-1CS "; any other name leaves both members and the prefix as
 * CompositeProfile sets them. isSupported reports true either way.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Sx1csMode extends CompositeProfile {

    public Sx1csMode(final String name) {
        super(name);

        if (name.startsWith("SX-1CS ")) {
            setPrefix("WXP");

            final int offset = spec.indexOf(" ");

            final StringBuilder a = new StringBuilder();
            // Both variant names are built from name cut at offset, one tagged "A" and one "B";
            // offset is taken from spec, not from name.
            ViewUtils.appendSubstringRange(name, 0, offset, a, "A");
            final String nameA = ViewUtils.appendSubstring(name, offset, a);

            final StringBuilder b = new StringBuilder();
            ViewUtils.appendSubstringRange(name, 0, offset, b, "B");
            final String nameB = ViewUtils.appendSubstring(name, offset, b);

            primary = (new Sx1CsaPreset(nameA));
            secondary = (new WlpDevice2(nameB));
            selectProfile(0);
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
