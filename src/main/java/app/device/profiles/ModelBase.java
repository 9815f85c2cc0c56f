package app.device.profiles;

/**
 * Name under which some profiles extend ProfileBase; it adds nothing to it.
 */
public class ModelBase extends ProfileBase {
    public ModelBase() {
    }

    public ModelBase(String spec) {
        super(spec);
    }
}
