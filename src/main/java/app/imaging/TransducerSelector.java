/*
 * Picks a profile by transducer level: level 0 uses trans_a or, if that is absent, trans_default;
 * level 1 uses trans_b with no fallback; any other level returns null.
 */
package app.imaging;

/**
 * Transducer选择器任务类对象.
 */
public class TransducerSelector extends ServiceRegistry {
    /**
     * Returns the profile for the transducer's current level.
     */
    @Override
    public ChannelSet getDefaultProfile() {
        Transducer conn = (Transducer) services.get("transducer");
        int v = conn.getLevel();
        ChannelSet descriptor = null;
        if (v == 0) {
            descriptor = profiles.get("trans_a");
            if (descriptor == null) {
                return profiles.get("trans_default");
            }
        } else if (v == 1) {
            descriptor = profiles.get("trans_b");
        }
        return descriptor;
    }
}
