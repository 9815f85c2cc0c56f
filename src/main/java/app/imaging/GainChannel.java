/*
 * Config node keyed "vgain" holding two gain arrays. getGains returns altGains when useAlt is set
 * and gains otherwise, while setGain writes only into gains.
 */
package app.imaging;

public class GainChannel extends ConfigNode {
    public int[] getGains() {
        int[] temp = null;
        if (useAlt) {
            temp = this.altGains;
        }
        else {
            temp = this.gains;
        }
        return temp;
    }
    public int[] gains;
    public int[] altGains;


    public GainChannel(int heightMin, int heightMax, int minGain, int maxGain, boolean writable, boolean overrideGains, int[] gains) {
        this.key = "vgain";

        this.writable = writable;
        this.useAlt = overrideGains;
        this.gains = gains;
        // Both fields start as the same array, so an edit through one shows through the other
        // until mergeFrom replaces one of them.
        this.altGains = gains;
        if (this.writable)
        {
            this.changed = true;
        }
    }

    // copies the gains from another gain channel
    @Override
    public void mergeFrom(Visitor otherChannel) {
        if (null == otherChannel || otherChannel==this) {
            return;
        }

        GainChannel channel = (GainChannel) otherChannel;

        // Arrays are taken by reference, not copied, so a later setGain on either node shows in
        // both.
        if (this.writable && channel.writable) {
            this.gains = channel.gains;
        }

        if (this.useAlt && channel.useAlt) {
            this.altGains = channel.altGains;
        }

        this.changed = true;
    }

    public void setGain(int index, int value) {
        if (this.writable) {
            // An index outside the array throws ArrayIndexOutOfBoundsException. The owner is
            // notified only when useAlt is off, the case in which getGains reads this array.
            this.gains[index] = value;
            this.changed = true;
        }
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
