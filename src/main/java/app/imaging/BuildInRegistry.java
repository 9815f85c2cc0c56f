/*
 * Chooses the "BUILD_IN_PA" profile while service "build_in_pa" is active, otherwise "DEFAULT".
 */
package app.imaging;

public class BuildInRegistry extends ServiceRegistry {
    @Override
    public ChannelSet getDefaultProfile() {
        return ((CompoundChannel) this.services.get("build_in_pa")).isActive() ? this.profiles.get("BUILD_IN_PA") : this.profiles.get("DEFAULT");
    }
}
