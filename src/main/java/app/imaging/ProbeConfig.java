/*
 * Supplies presets and frame intervals for one probe model. getModes builds its map once, on the
 * first call, and later calls return that same map.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

public class ProbeConfig extends UsbStreamer
{

    @Override
    public Map<String, ProbePresets> getModes()
    {
        if (modes == null)
        {
            modes = new HashMap<>();
            ProbePresets probepresets = new ProbePresets();
            // Five presets, 0 to 4: the first two share one set of values and the last three share
            // another.
            probepresets.putEntry(0, 512, 256, 0);
            probepresets.putEntry(1, 512, 256, 0);
            probepresets.putEntry(2, 512, 128, 32);
            probepresets.putEntry(3, 512, 128, 32);
            probepresets.putEntry(4, 512, 128, 32);
            modes.put("SL-7C", probepresets);
            modeNames.put(0, "SL-7C");
        }
        return modes;
    }

    @Override
    public int computeInterval(int i, boolean flag)
    {
        // Index 0 or 1 gives 100 with flag set and 80 without, index 4 gives 111, and every other
        // index gives 161.
        if (i == 0 || i == 1)
            return flag ? 100 : 80;
        if (i == 4)
            return 111;
        else
            return 161;
    }
}
