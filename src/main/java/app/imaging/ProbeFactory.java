/*
 * Turns a NamePair whose first string is a serial with a model prefix into a concrete Probe
 * subclass, falling back to Probe.EMPTY when no prefix matches. The two methods use different
 * prefix lists, and SL-7C and SS-6H map to different classes in each, so the method chosen decides
 * which class a given serial produces.
 */
package app.imaging;

/**
 * Probe 工厂：根据系列号前缀创建对应的探头实例。
 */
public class ProbeFactory {
    public static ProbeFactory instance;

    // 创建 Probe
    public Probe createProbe(final NamePair config) {
        Probe probe = Probe.EMPTY;

        // Each prefix includes its trailing space, so "SX-6C " and "SX-6CT " cannot both match one
        // serial. The first matching branch wins and receives the full string.
        if (config.getFirst().startsWith("AS200 ")) {
            probe = new WifiCamera(config.getFirst());
        } else if (config.getFirst().startsWith("EX-32 ")) {
            probe = new Ex32Device(config.getFirst());
        } else if (config.getFirst().startsWith("SX-1CTS ")) {
            probe = new WifiTransChannelConfig(config.getFirst());
        } else if (config.getFirst().startsWith("SL-6C ")) {
            probe = new WifiModuleDevice(config.getFirst());
        } else if (config.getFirst().startsWith("SS-6C ")) {
            probe = new WifiModemB(config.getFirst());
        } else if (config.getFirst().startsWith("SL-7C ")) {
            probe = new WifiBmModule(config.getFirst());
        } else if (config.getFirst().startsWith("SX-6C ")) {
            probe = new WifiModuleProfile(config.getFirst());
        } else if (config.getFirst().startsWith("SH-1C ")) {
            probe = new Sh1cProbe(config.getFirst());
        } else if (config.getFirst().startsWith("SS-6H ")) {
            probe = new WifiModuleConfig(config.getFirst());
        } else if (config.getFirst().startsWith("SH-2C ")) {
            probe = new WifiModeConfig(config.getFirst());
        } else if (config.getFirst().startsWith("SX-6CT ")) {
            probe = new WxpModem(config.getFirst());
        } else if (config.getFirst().startsWith("WB-2 ")) {
            probe = new Wb2Device(config.getFirst());
        }

        if (config.getSecond() != null && config.getSecond().length() > 0) {
            final String configName = config.getSecond();
        }

        return probe;
    }

    // 按另一组型号前缀创建 Probe
    public Probe createLegacyProbe(final NamePair config) {
        // Same shape as createProbe but with its own prefix list; an unmatched serial again yields
        // the shared EMPTY instance, not a new object.
        Probe probe = Probe.EMPTY;

        if (config.getFirst().startsWith("UL-1E ")) {
            probe = new UlModem(config.getFirst());
        } else if (config.getFirst().startsWith("UW-1C ")) {
            probe = new UwpDevice(config.getFirst());
        } else if (config.getFirst().startsWith("SL-7C ")) {
            probe = new WifiModemA(config.getFirst());
        } else if (config.getFirst().startsWith("SS-6H ")) {
            probe = new WifiProfile(config.getFirst());
        }

        if (config.getSecond() != null && config.getSecond().length() > 0) {
            final String configName = config.getSecond();
        }

        return probe;
    }
}
