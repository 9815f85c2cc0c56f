package app.device.profiles;

import androidx.renderscript.Allocation;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The blur script of app.filter.RenderScriptBlur (BlurKernel and ConvolveScript are its other
 * names). Globals: slot 0 the half-width of the window (the blur's radius - 1), slot 1 the
 * strength, the number of passes. Invokable 0 takes an input and an output U8 allocation of one
 * type: each pass replaces every cell by the rounded mean of the (2 * half + 1)^2 cells around
 * it, the edge cells repeated outwards.
 */
public class BlurScript extends Script {

    public BlurScript(RenderScript rs) {
        super(rs);
    }

    @Override
    public void invoke(int slot, FieldPacker v) {
        if (slot != 0) {
            super.invoke(slot, v);
            return;
        }
        Allocation in = v.getObj(0);
        Allocation out = v.getObj(1);
        int w = in.getType().getX();
        int h = in.getType().getY();
        byte[] data = new byte[w * h];
        in.copyTo(data);
        int half = getVar(0);
        int passes = getVar(1);
        for (int p = 0; p < passes; p++) {
            data = pass(data, w, h, half);
        }
        out.copyFrom(data);
    }

    /** One box pass: sums along X, then sums of those along Y, then the rounded mean. */
    static byte[] pass(byte[] src, int w, int h, int half) {
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -half; k <= half; k++) {
                    sum += src[y * w + Math.min(w - 1, Math.max(0, x + k))] & 0xff;
                }
                rows[y * w + x] = sum;
            }
        }
        int n = (2 * half + 1) * (2 * half + 1);
        byte[] dst = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -half; k <= half; k++) {
                    sum += rows[Math.min(h - 1, Math.max(0, y + k)) * w + x];
                }
                dst[y * w + x] = (byte) ((sum + n / 2) / n);
            }
        }
        return dst;
    }
}
