package app.payload;

import android.graphics.Bitmap;

/**
 * Builds overlay bitmaps from colour-table indices (rows of columns; -1 is transparent).
 */
public class BitmapCodec {
    public static BitmapCodec instance;
    public int[][] colorTable;
    public int[][] paletteTable;

    public static synchronized BitmapCodec getInstance() {
        if (instance == null)
            instance = new BitmapCodec();
        return instance;
    }

    public Bitmap encodeColor(int[][] index) {
        return encode(index, (colorTable != null ? colorTable : ColorMap.getInstance().colorTable)[0]);
    }

    public Bitmap encodePower(int[][] index) {
        return encode(index, (paletteTable != null ? paletteTable : ColorMap.getInstance().paletteTable)[0]);
    }

    public static Bitmap encode(int[][] index, int[] table) {
        int h = Math.max(1, index.length);
        int w = Math.max(1, index.length > 0 ? index[0].length : 1);
        int[] argb = new int[w * h];
        for (int y = 0; y < index.length; y++) {
            int[] row = index[y];
            for (int x = 0; x < row.length; x++) {
                argb[y * w + x] = row[x] < 0 ? 0 : table[row[x]];
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
