package app.device.profiles;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The scan-conversion script of app.payload.ScriptRenderer. Image pixel (x, y) and line l
 * (0..size-1), sample s (0..depth-1) are related as in ScriptRenderer.computePoint: the line
 * leaves the centre (cx, cy) at beta = (l - (size-1)/2) * spacing / (size-1) from the vertical,
 * and the sample lies (pitch * s + phase) / scale pixels from the centre (x is mirrored when
 * phase < 0). A steered line turns by its angle about its sample 0, as in computeRotatedPoint; a
 * linear probe (phase >= 99999) is sheared instead. The forEach kernels work on U8 allocations of
 * image size, except prepareCoords (two floats a cell, see ScriptField).
 */
public class ScriptKernels extends Script {
    public int size;
    public int depth;
    public double phase;
    public double spacing;
    public double scale;
    public double pitch;
    public double centerX;
    public double centerY;
    /** The steered box (samples originX..originY, lines endX..endY) and its steer, degrees. */
    public int originX;
    public int originY;
    public int endX;
    public int endY;
    public float rotation;
    /** x0, x1, y0, y1, margin x, margin y of the two masks. */
    public int[] availableBounds = new int[6];
    public int[] filterBounds = new int[6];
    /** The smoothing filter's taps (filterH). */
    public float[] taps;
    /** The coordinate table prepareCoords filled last. */
    public Allocation coords;

    public ScriptKernels(RenderScript rs) {
        super(rs);
    }

    public void invoke_initPixels(int size, int depth, float phase, float spacing, float scale, float pitch, float centerX, float centerY) {
        this.size = size;
        this.depth = depth;
        this.phase = phase;
        this.spacing = spacing;
        this.scale = scale;
        this.pitch = pitch;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /** Line and sample under pixel (x, y) when the lines are steered by steer degrees, or null. */
    public double[] lineSample(double x, double y, double steer) {
        double a = Math.toRadians(steer);
        if (phase >= 99999) {
            // undo the shear
            y = y / Math.cos(a);
            x = x + y * Math.sin(a);
            a = 0;
        }
        // phase < 0 mirrors x, which turns the steer the other way
        double f = phase < 0 ? -1 : 1;
        a *= f;
        double ux = f * (x - centerX);
        double uy = y - centerY;
        double q = Math.hypot(ux, uy);
        double phi = Math.atan2(ux, uy);
        double r0 = phase / scale;
        double k = q == 0 ? (r0 * Math.sin(a) == 0 ? 0 : 2) : r0 * Math.sin(a) / q;
        if (k > 1 || k < -1) {
            return null;
        }
        double gamma = phi - Math.asin(k);
        double distance = ux * Math.sin(gamma) + uy * Math.cos(gamma) - r0 * Math.cos(a);
        double last = size - 1;
        return new double[]{(gamma + a) * last / spacing + last / 2.0, distance * scale / pitch};
    }

    public void forEach_prepareCoords(Allocation ain, Allocation aout) {
        int w = aout.getType().getX();
        int h = aout.getType().getY();
        float[] cells = new float[w * h * 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double[] ls = lineSample(x, y, 0);
                cells[(y * w + x) * 2] = (float) ls[0];
                cells[(y * w + x) * 2 + 1] = (float) ls[1];
            }
        }
        aout.copyFrom(cells);
        coords = aout;
    }

    /** 255 where the coordinate table puts the pixel inside the image, else 0. */
    public void forEach_initPixelsFromGpu(Allocation ain, Allocation aout) {
        int n = aout.getType().getX() * aout.getType().getY();
        float[] cells = new float[n * 2];
        coords.copyTo(cells);
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            float line = cells[i * 2];
            float sample = cells[i * 2 + 1];
            out[i] = (byte) (line >= 0 && line <= size - 1 && sample >= 0 && sample <= depth - 1 ? 255 : 0);
        }
        aout.copyFrom(out);
    }

    public void invoke_setParams(int originX, int originY, int endX, int endY, float rotation, int depth) {
        this.originX = originX;
        this.originY = originY;
        this.endX = endX;
        this.endY = endY;
        this.rotation = rotation;
        this.depth = depth;
    }

    /** 255 on the pixels of the steered box, else 0. */
    public void forEach_render(Allocation ain, Allocation aout) {
        int w = aout.getType().getX();
        int h = aout.getType().getY();
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double[] ls = lineSample(x, y, rotation);
                if (ls != null && ls[0] >= endX && ls[0] <= endY && ls[1] >= originX && ls[1] <= originY) {
                    out[y * w + x] = (byte) 255;
                }
            }
        }
        aout.copyFrom(out);
    }

    /** Display gamma: v = 255 * (v / 255)^(1 / 2.2). */
    public void forEach_gammaCorrect(Allocation ain, Allocation aout) {
        byte[] data = cells(ain);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Math.round(255 * Math.pow((data[i] & 0xff) / 255.0, 1 / 2.2));
        }
        aout.copyFrom(data);
    }

    public void invoke_setAvailableBounds(int x0, int x1, int y0, int y1, int marginX, int marginY) {
        availableBounds = new int[]{x0, x1, y0, y1, marginX, marginY};
    }

    public void forEach_buildRearMask(Allocation ain, Allocation aout) {
        aout.copyFrom(clip(ain, availableBounds));
    }

    /** The smoothing filter: binomial taps 1 4 6 4 1 over 16. */
    public void invoke_filterH() {
        taps = new float[]{1 / 16f, 4 / 16f, 6 / 16f, 4 / 16f, 1 / 16f};
    }

    /** Smooths each pixel along the radius through it (the line's direction from the centre). */
    public void forEach_filterRho(Allocation ain, Allocation aout) {
        int w = ain.getType().getX();
        int h = ain.getType().getY();
        byte[] in = cells(ain);
        byte[] out = new byte[w * h];
        int half = taps.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x - centerX;
                double dy = y - centerY;
                double q = Math.hypot(dx, dy);
                double ex = q == 0 ? 0 : dx / q;
                double ey = q == 0 ? 1 : dy / q;
                float sum = 0;
                for (int k = -half; k <= half; k++) {
                    int sx = Math.min(w - 1, Math.max(0, (int) Math.round(x + k * ex)));
                    int sy = Math.min(h - 1, Math.max(0, (int) Math.round(y + k * ey)));
                    sum += taps[k + half] * (in[sy * w + sx] & 0xff);
                }
                out[y * w + x] = (byte) Math.round(sum);
            }
        }
        aout.copyFrom(out);
    }

    /** Smooths each pixel along x. */
    public void forEach_postfilterX(Allocation ain, Allocation aout) {
        int w = ain.getType().getX();
        int h = ain.getType().getY();
        byte[] in = cells(ain);
        byte[] out = new byte[w * h];
        int half = taps.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sum = 0;
                for (int k = -half; k <= half; k++) {
                    sum += taps[k + half] * (in[y * w + Math.min(w - 1, Math.max(0, x + k))] & 0xff);
                }
                out[y * w + x] = (byte) Math.round(sum);
            }
        }
        aout.copyFrom(out);
    }

    public void invoke_setFilterBounds(int x0, int x1, int y0, int y1, int marginX, int marginY) {
        filterBounds = new int[]{x0, x1, y0, y1, marginX, marginY};
    }

    public void forEach_buildMask(Allocation ain, Allocation aout) {
        aout.copyFrom(clip(ain, filterBounds));
    }

    public static byte[] cells(Allocation a) {
        byte[] data = new byte[a.getType().getX() * a.getType().getY()];
        a.copyTo(data);
        return data;
    }

    /**
     * The input inside x0..x1, y0..y1 and at least the margins away from the image edges; 0
     * elsewhere.
     */
    public static byte[] clip(Allocation ain, int[] b) {
        int w = ain.getType().getX();
        int h = ain.getType().getY();
        byte[] in = cells(ain);
        byte[] out = new byte[w * h];
        int x0 = Math.max(b[0], b[4]);
        int x1 = Math.min(b[1], w - 1 - b[4]);
        int y0 = Math.max(b[2], b[5]);
        int y1 = Math.min(b[3], h - 1 - b[5]);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                out[y * w + x] = in[y * w + x];
            }
        }
        return out;
    }
}
