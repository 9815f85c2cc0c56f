/*
 * Maps mode numbers to PresetEntry start/count pairs. The three-argument constructor fills keys 0
 * to 4, giving keys 0 and 1 a count of zero and keys 2 to 4 the count n3; putEntry adds or
 * replaces one key.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * 探头预设：按模式序号保存的预设条目。
 */
public class ProbePresets {
    // 预设条目
    public Map<Integer, PresetEntry> entries;

    public ProbePresets() {
        this.entries = new HashMap<Integer, PresetEntry>();
    }

    public ProbePresets(final int n, final int n2, final int n3) {
        this.entries = new HashMap<Integer, PresetEntry>();
        this.entries.put(0, new PresetEntry(n, n2, 0));
        this.entries.put(1, new PresetEntry(n, n2, 0));
        this.entries.put(2, new PresetEntry(n, n2, n3));
        this.entries.put(3, new PresetEntry(n, n2, n3));
        this.entries.put(4, new PresetEntry(n, n2, n3));
    }

    public void putEntry(final int n, final int n2, final int n3, final int n4) {
        this.entries.put(n, new PresetEntry(n2, n3, n4));
    }

    // 预设条目（第一个构造参数不保存）
    public static class PresetEntry {
        public int count;
        public int start;

        /**
         * Example: new PresetEntry(512, 128, 32) stores start 128 and count 32.
         */
        public PresetEntry(final int n, final int n2, final int n3) {
            this.start = n2;
            this.count = n3;
        }
    }
}
