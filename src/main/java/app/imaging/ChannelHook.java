package app.imaging;

/**
 * Told when a parameter node changes; the owner that setStore registers on every node.
 */
public interface ChannelHook {
    void notifyChanged(ConfigNode node);
}
