/*
 * Builds a two-part profile whose primary is a WapProfile5 and whose secondary is a WxpProfile3,
 * both named from the composite's name. createSession asks the active sub-profile for a
 * CodecPipeline and moves its meter config, transform, coordinates, codec state and mode into a
 * new StreamDevice. That session's frame size is half the active width.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * The "SX-2CT" profile, a composite of an "A" and a "B" sub-profile.
 */
public class Sx2ctStream extends CompositeProfile {
    @Override
    public CameraSessionBase createSession() {
        StreamDevice session = new StreamDevice();

        CodecPipeline source = (CodecPipeline)active.createSession();
        session.meterConfig = source.meterConfig;
        session.transform = source.transform;
        session.coordinates = source.coordinates;
        session.codecState = source.codecState;
        session.sessionMode = source.getSessionMode();
        session.owner = this;

        // An odd width rounds down; a width of 160 gives 80.
        session.setFrameSize(active.settings.width / 2);

        return session;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public ProfileBase copy() {
        // The copy is built from spec and takes the primary's standard-mode setting before
        // selectProfile re-applies the saved index.
        CompositeProfile result = new Sx2ctStream(spec);
        result.selectedIndex = selectedIndex;

        ((WapProfile5)result.primary).applyMode(
            ((WapProfile5)primary).isStandardMode());

        result.selectProfile(selectedIndex);

        return result;
    }

    public Sx2ctStream(String name) {
        super(name);
        // Names without the leading title and its space return early, so this constructor does not
        // set primary or secondary.
        if (!name.startsWith(TITLE)) {
            return;
        }

        setPrefix("WXP");

        // pos is found in spec but used to split name, so both strings must have their first space
        // at the same position.
        int pos = this.spec.indexOf(" ");

        // Sub-profile names: the prefix, then "A" or "B", then the rest
        StringBuilder sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb2, "A");
        String name1 = ViewUtils.appendSubstring(name, pos, sb2);

        sb2 = new StringBuilder();
        ViewUtils.appendSubstringRange(name, 0, pos, sb2, "B");
        String name2 = ViewUtils.appendSubstring(name, pos, sb2);

        primary = new WapProfile5(name1);
        secondary = new WxpProfile3(name2);

        selectProfile(0);
    }

    private static final String TITLE = "SX-2CT ";
}
