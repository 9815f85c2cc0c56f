package app.imaging;

public class ZoomPowerRegistry extends ServiceRegistry {
    @Override
    public ChannelSet getDefaultProfile() {
        return profiles.get("pw_focus_default");
    }
}
