package app.device.profiles;

/**
 * Name under which ModelSession extends Codec; it adds nothing to it. Its profiles use only
 * Codec's settings, and ModelSession builds its own ProfileController session.
 */
public class ChannelConfig extends Codec {
    public ChannelConfig() {
    }

    public ChannelConfig(String spec) {
        super(spec);
    }
}
