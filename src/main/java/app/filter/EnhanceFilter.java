package app.filter;

/**
 * Edge-following smoothing of a B image (lines x samples, line after line). Each pixel is smoothed
 * with one of KernelBuilder's rotated 7x7 Gaussians: turned along the local edge, and the more
 * stretched the stronger the edge and the higher the level (1..4). The mode picks the kernel set.
 */
public class EnhanceFilter {
    public static EnhanceFilter instance;
    public KernelBuilder builder;
    public boolean[] built = new boolean[3];
    public int variant;
    public int level;

    public static synchronized EnhanceFilter getInstance() {
        if (instance == null) {
            instance = new EnhanceFilter();
        }
        return instance;
    }

    public synchronized void setMode(int mode) {
        if (KernelBuilder.instance == null) {
            KernelBuilder.instance = new KernelBuilder();
            KernelBuilder.instance.indices = new int[768 * 49];
            KernelBuilder.instance.scales = new int[768];
        }
        builder = KernelBuilder.instance;
        variant = mode == 1 ? 1 : mode == 2 ? 2 : 0;
        if (!built[variant]) {
            builder.init(mode);
            for (int scale = 0; scale < 16; scale++) {
                for (int angle = 0; angle < 16; angle++) {
                    builder.buildKernel(scale, angle, variant);
                }
            }
            built[variant] = true;
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public synchronized byte[] process(byte[] data, int width, int height) {
        byte[] out = data.clone();
        int[] indices = builder.indices;
        for (int x = 3; x < width - 3; x++) {
            for (int y = 3; y < height - 3; y++) {
                int at = x * height + y;
                int gx = (data[at + height] & 0xff) - (data[at - height] & 0xff);
                int gy = (data[at + 1] & 0xff) - (data[at - 1] & 0xff);
                int scale = Math.min(15, (Math.abs(gx) + Math.abs(gy)) * level / 16);
                // The edge runs across the gradient; the kernel's long axis is at minus its angle.
                double edge = Math.toDegrees(Math.atan2(gy, gx)) + 90.0;
                double turn = ((-edge) % 180.0 + 180.0) % 180.0;
                int angle = (int) Math.round(turn / 11.25) % 16;
                int kernel = variant * 256 + scale * 16 + angle;
                int offset = kernel * 49;
                long sum = 0;
                for (int i = 0; i < 7; i++) {
                    int line = at + (i - 3) * height - 3;
                    for (int j = 0; j < 7; j++) {
                        sum += (long) indices[offset + i * 7 + j] * (data[line + j] & 0xff);
                    }
                }
                long value = (sum * builder.scales[kernel]) >> 22;
                out[at] = (byte) (value > 255 ? 255 : value < 0 ? 0 : value);
            }
        }
        return out;
    }
}
