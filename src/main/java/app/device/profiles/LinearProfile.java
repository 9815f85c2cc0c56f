package app.device.profiles;

/**
 * Name under which a linear head extends ProfileBase; it adds nothing to it.
 */
public class LinearProfile extends ProfileBase {
    public LinearProfile() {
    }

    public LinearProfile(String spec) {
        super(spec);
    }
}
