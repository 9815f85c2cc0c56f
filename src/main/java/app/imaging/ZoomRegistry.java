package app.imaging;

public class ZoomRegistry extends ServiceRegistry {
    @Override
    public ChannelSet getDefaultProfile() {
        return profiles.get("zoom_default");
    }
}
