/*
 * Holds the probe's Wi-Fi channel setting under key "wifi_channel", along with the list of
 * channels it may pick from. The constructor builds that list from the module string. setChannel
 * stores a new pick and reports it to the owning StateController.
 */
package app.imaging;

public class ChannelSetting extends ConfigNode {
    public int channel;
    public int maxChannel;
    /** The channels the probe's module offers: 2.4 GHz 1..13, then its 5 GHz ones. */
    public int[] channels;

    public ChannelSetting(boolean writable, boolean useAlt, String str, int initialChannel) {
        this.key = "wifi_channel";
        this.writable = writable;
        this.useAlt = useAlt;
        this.maxChannel = initialChannel;
        this.channel = initialChannel;
        // 2.4 GHz channels 1-13, followed by the module's 5 GHz channels
        int[] baseChannels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        int[] extraChannels;
        // "wifi_modual_3200" adds nine channels starting at 36 and "wifi_modual_bm23" adds eight
        // starting at 40. Any other string adds none: Wb2Device passes "wifi_modual_3235", so
        // channels holds only the 13 base entries.
        if (!str.equals("wifi_modual_3200")) {
            if (str.equals("wifi_modual_bm23")) {
                extraChannels = new int[]{40, 44, 48, 149, 153, 157, 161, 165};
            } else if (str.equals("wifi_modual_3200")) {
                extraChannels = new int[]{36, 40, 44, 48, 149, 153, 157, 161, 165};
            } else {
                extraChannels = null;
            }
        } else {
            extraChannels = new int[]{36, 40, 44, 48, 149, 153, 157, 161, 165};
        }
        // Sized 13 plus the extras, for example 21 for bm23.
        int[] allChannels = new int[extraChannels != null ? extraChannels.length + 13 : 13];
        System.arraycopy(baseChannels, 0, allChannels, 0, 13);
        if (extraChannels != null) {
            System.arraycopy(extraChannels, 0, allChannels, 13, extraChannels.length);
        }
        this.channels = allChannels;
    }

    public void setChannel(int channel) {
        // A non-writable setting ignores the call entirely, so no field changes and nothing is
        // notified; when written, maxChannel is kept equal to channel.
        if (this.writable) {
            this.channel = channel;
            this.maxChannel = channel;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
