package app.device.profiles;

/**
 * Name under which some profiles extend ProfileBase; it adds nothing to it.
 */
public class BaseProfile extends ProfileBase {
    public BaseProfile() {
    }

    public BaseProfile(String spec) {
        super(spec);
    }
}
