/*
 * Supplies the UL-1E mode table, built once on the first getModes call, and interval values per
 * frame type equal to the SS-6H ones.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * UL-1E 预设：模式表与帧间隔。
 */
public class Ul1ePresets extends UsbStreamer {
    @Override
    public Map<String, ProbePresets> getModes() {
        if (modes == null) {
            modes = new HashMap<>();
            // Start 160 for all five modes, count 0 for modes 0 and 1, and count 32 for modes 2 to
            // 4.
            modes.put("UL-1E", new ProbePresets(512, 160, 32));
            modeNames.put(0, "UL-1E");
        }
        return modes;
    }

    @Override
    public int computeInterval(int frameType, boolean fastScan) {
        // 0/1 按 fastScan 取值，4 与其余类型各有固定值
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
