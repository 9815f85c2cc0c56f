package app.imaging;

/**
 * Gray map number n: 256 display levels (x 256, as BData.grayMap holds them) for the 256 echo
 * levels, a power curve whose exponent grows with n (n = 2 is linear).
 */
public class ArrayFactory {
    public int[] values = new int[256];

    public ArrayFactory(int n) {
        double exponent = 0.5 + n * 0.25;
        for (int i = 0; i < 256; i++) {
            values[i] = 256 * (int) Math.round(255.0 * Math.pow(i / 255.0, exponent));
        }
    }
}
