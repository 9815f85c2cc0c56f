/*
 * Config node keyed "bm_line" that carries one line index.
 */
package app.imaging;

public class BmLineConfig extends ConfigNode {
    public int lineIndex;

    public BmLineConfig(int lineIndex) {
        this.key = "bm_line";
        this.lineIndex = lineIndex;
    }
}
