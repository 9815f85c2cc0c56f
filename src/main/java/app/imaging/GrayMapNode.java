/*
 * Config node keyed "gray_map" that holds an integer level table.
 */
package app.imaging;

public class GrayMapNode extends ConfigNode {
    public int[] levels;

    public GrayMapNode(int[] levels) {
        key = "gray_map";
        this.levels = levels;
    }
}
