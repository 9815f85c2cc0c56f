package app.device.profiles;

/**
 * Name under which the two-set heads (applyMode) extend ProfileBase; it adds nothing to it.
 */
public class ExtendedProfile extends ProfileBase {
    public ExtendedProfile() {
    }

    public ExtendedProfile(String spec) {
        super(spec);
    }
}
