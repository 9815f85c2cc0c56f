/*
 * Supplies the SS-6H mode table, built once on the first getModes call, and interval values per
 * frame type.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * SS-6H 预设：模式表与帧间隔。
 */
public class Ss6hPresets extends UsbStreamer {
    @Override
    public Map<String, ProbePresets> getModes() {
        if (modes == null) {
            modes = new HashMap<>();
            // One preset set under key 0, with start 128 for every mode, count 0 for modes 0 and
            // 1, and count 32 for modes 2 to 4.
            modes.put("SS-6H", new ProbePresets(512, 128, 32));
            modeNames.put(0, "SS-6H");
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
