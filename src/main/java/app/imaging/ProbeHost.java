package app.imaging;

/**
 * The one setting that points the probe addresses the code names at another host: the system
 * property probe.host. Unset or empty, the code's own address stays.
 */
public class ProbeHost {
    public static final String PROPERTY = "probe.host";

    public static String of(String address) {
        String host = System.getProperty(PROPERTY);
        return host == null || host.isEmpty() ? address : host;
    }
}
