package app.imaging;

public class FocusRegistry extends ServiceRegistry {
    @Override
    public ChannelSet getDefaultProfile() {
        return profiles.get(FocusPreset.FOCUS_DEFAULT.toString());
    }
}
