package app.device.profiles;

/**
 * Gray maps of the profiles: six curves of 256 entries (0..255), row r at curves[r * 256]. The
 * profiles copy one row, scaled by 256, into their Codec.Params.table. Row 0 is linear and the
 * others brighten the mid-grays progressively (gamma 0.9, 0.8, 0.75, 0.7, 0.6).
 */
public class Tables {
    public static final int[] curves = new int[6 * 256];

    static {
        double[] gammas = {1.0, 0.9, 0.8, 0.75, 0.7, 0.6};
        for (int r = 0; r < gammas.length; r++) {
            for (int i = 0; i < 256; i++) {
                curves[r * 256 + i] = (int) Math.round(255.0 * Math.pow(i / 255.0, gammas[r]));
            }
        }
    }

    /** Gray maps built from parameters instead of a table row. */
    public static class Curve {
        /**
         * A 256-entry gray map in the table's 0..65280 scale: pow(i / 255 + offset, gamma),
         * stretched by gain around pivot and clamped to 0..1.
         */
        public static int[] build(double offset, double gain, double pivot, double gamma) {
            int[] table = new int[256];
            for (int i = 0; i < 256; i++) {
                double v = i / 255.0 + offset;
                v = v < 0.0 ? 0.0 : Math.pow(v, gamma);
                v = pivot + gain * (v - pivot);
                if (v < 0.0) {
                    v = 0.0;
                }
                if (v > 1.0) {
                    v = 1.0;
                }
                table[i] = (int) (v * 65280.0);
            }
            return table;
        }
    }
}
