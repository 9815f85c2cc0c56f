package app.imaging;

public class ModeRegistry extends ServiceRegistry {
    /**
     * The profile of the current mode; mode_bm has none of its own and uses mode_b's.
     */
    @Override
    public ChannelSet getDefaultProfile() {
        String mode = ((StringSetting) services.get("mode")).getValue();
        if (mode.equals("mode_bm")) {
            mode = "mode_b";
        }
        return profiles.get(mode);
    }
}
