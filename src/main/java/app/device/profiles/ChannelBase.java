package app.device.profiles;

/**
 * ProfileBase whose session is a BaseDevice (status/command session) with a plain scan buffer.
 */
public class ChannelBase extends ProfileBase {
    public ChannelBase() {
    }

    public ChannelBase(String spec) {
        super(spec);
    }

    @Override
    public CameraSessionBase createSession() {
        BaseDevice session = new BaseDevice();
        session.meterConfig = createScanBuffer();
        session.owner = this;
        session.setFrameSize(this.settings.width / 2);
        return session;
    }
}
