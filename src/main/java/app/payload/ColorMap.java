package app.payload;

/**
 * The colour tables. colorTable[0] maps velocity index v + 128 (v -128..127) to ARGB: flow
 * towards the probe (v > 0) from dark red to yellow, away from it (v < 0) from dark blue to cyan;
 * colorTable[1] is the same with the two directions swapped. paletteTable[0] maps power 0..255
 * from dark red through orange to yellow.
 */
public class ColorMap {
    public static ColorMap instance;
    public int[][] colorTable;
    public int[][] paletteTable;

    public static synchronized ColorMap getInstance() {
        if (instance == null)
            instance = new ColorMap();
        return instance;
    }

    public ColorMap() {
        colorTable = new int[2][256];
        paletteTable = new int[1][256];
        for (int i = 0; i < 256; i++) {
            int v = i - 128;
            int m = Math.min(255, Math.abs(v) * 2);
            int warm = argb(128 + m / 2, m > 192 ? (m - 192) * 4 : 0, 0);
            int cold = argb(0, m > 192 ? (m - 192) * 4 : 0, 128 + m / 2);
            colorTable[0][i] = v >= 0 ? warm : cold;
            colorTable[1][i] = v >= 0 ? cold : warm;
            paletteTable[0][i] = argb(96 + i * 159 / 255, i * 200 / 255, i > 200 ? (i - 200) * 2 : 0);
        }
    }

    public static int argb(int r, int g, int b) {
        return 0xff000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }
}
