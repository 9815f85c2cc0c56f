package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * UW-1C presets: frame sizes per stream mode (256 lines in B and BM; 128 lines and 32 more blocks
 * in the colour and PW modes, as UwpDevice's engine takes them) and frame intervals.
 */
public class ProbeDetector extends UsbStreamer {
    @Override
    public Map<String, ProbePresets> getModes() {
        if (modes == null) {
            modes = new HashMap<>();
            ProbePresets presets = new ProbePresets();
            presets.putEntry(0, 512, 256, 0);
            presets.putEntry(1, 512, 256, 0);
            presets.putEntry(2, 512, 128, 32);
            presets.putEntry(3, 512, 128, 32);
            presets.putEntry(4, 512, 128, 32);
            modes.put("UW-1C", presets);
            modeNames.put(0, "UW-1C");
        }
        return modes;
    }

    @Override
    public int computeInterval(int frameType, boolean fastScan) {
        switch (frameType) {
            case 1:
            case 0:
                return fastScan ? 100 : 80;
            case 4:
                return 111;
            default:
                return 161;
        }
    }
}
