package app.device.profiles;

/**
 * Name under which the delegating presets (and Uw1cProfile) extend BaseProfile2; it adds nothing
 * to it.
 */
public class ModeVariant extends BaseProfile2 {
    public ModeVariant() {
    }

    public ModeVariant(String spec) {
        super(spec);
    }
}
