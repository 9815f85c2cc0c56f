/*
 * Builds a ProfileController session owned by this config, with a FrameBuffer as wide as
 * settings.width and a frame size of half that width.
 */
package app.device.profiles;

public class ModelSession extends ChannelConfig {
    public ModelSession(String id) {
        super(id);
    }

    @Override
    public CameraSessionBase createSession() {
        ProfileController session = new ProfileController();
        session.meterConfig = new FrameBuffer(this.settings.width, 0);
        session.owner = this;
        session.setFrameSize(this.settings.width / 2);
        return session;
    }
}
