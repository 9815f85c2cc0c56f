package d.c.a.net;

import android.graphics.Bitmap;

/**
 * The PW spectrum bitmap from PacketCache's columns: one pixel column per 128-byte spectrum
 * column, oldest on the left, 128 rows. Bin k of a column is the Doppler shift k (k < 64, flow
 * towards the probe) or k - 128 (away); shift v is drawn in row baseline - 1 - v, wrapping round,
 * where the baseline row is baseLineIndex x 32 (baseLineIndex 0..4, 2 the middle).
 */
public class BitmapCache {
    public static int[] pixels;
    public static Bitmap last;

    public static synchronized Bitmap render(byte[] data, int baseLineIndex) {
        int columns = data == null ? 0 : data.length / 128;
        int width = Math.max(1, columns);
        if (pixels == null || pixels.length != width * 128) {
            pixels = new int[width * 128];
        }
        int baseline = baseLineIndex * 32;
        for (int y = 0; y < 128; y++) {
            int bin = ((baseline - 1 - y) % 128 + 128) % 128;
            for (int x = 0; x < width; x++) {
                int g = x < columns ? data[x * 128 + bin] & 255 : 0;
                pixels[y * width + x] = 0xff000000 | (g << 16) | (g << 8) | g;
            }
        }
        last = Bitmap.createBitmap(pixels, width, 128, Bitmap.Config.ARGB_8888);
        return last;
    }
}
