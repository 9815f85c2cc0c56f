/*
 * Routes a frame to the ChannelProcessor registered for its mode string and returns that
 * processor's output.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

public class CompounderRouter implements FrameFormatter {

    public Map<String, ChannelProcessor> profiles = new HashMap();

    @Override
    public byte[] encodeFrame(byte[] data, float factor, int count, String mode) {
        // Falls back to the master compounder when the mode has none of its own
        ChannelProcessor proc = null;
        if (this.profiles.containsKey(mode)) {
            proc = this.profiles.get(mode);
        } else {
            proc = this.profiles.get("_master_compounder");
        }
        // Also covers a mode mapped to a null processor.
        if (proc == null) {
            proc = this.profiles.get("_master_compounder");
        }
        // With no master either, the input bytes come back unchanged.
        if (proc == null) return data;
        return proc.encodeFrame(data, factor, count, mode);
    }
}
