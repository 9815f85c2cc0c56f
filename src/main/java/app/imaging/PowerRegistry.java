package app.imaging;

public class PowerRegistry extends ServiceRegistry {
    /**
     * "harmonic_on" or "harmonic_off", after the harmonic node.
     */
    @Override
    public ChannelSet getDefaultProfile() {
        return ((HarmonicParameter) services.get("harmonic")).isEnabled() ? profiles.get("harmonic_on") : profiles.get("harmonic_off");
    }
}
