/*
 * Builds a bank of rotated 7x7 Gaussian kernels as integer taps. init runs first, filling 16
 * sigmaX/sigmaY scale pairs and 16 angles and setting maxValue and target. Each buildKernel call
 * then samples one scale, angle and variant into its own 49-int block of indices and writes a
 * matching factor into scales, so both arrays must be assigned beforehand.
 */
package app.filter;

public class KernelBuilder {
    public static KernelBuilder instance;
    /**
     * 49 row-major taps per kernel; kernel k starts at k*49.
     */
    public int[] indices;
    public int maxValue;
    public int[] scales;
    public int target;
    public double[] sigmaX = new double[16];
    public double[] sigmaY = new double[16];
    public double[] angles = new double[16];

    /**
     * Spaces count values from start to end along a logistic curve: a linear ramp passes through
     * the logistic centered at center, then is stretched so the ends land exactly on start and
     * end. With init's arguments only the curve's lower half is used, so values climb slowly at
     * first, then faster.
     */
    public final void fillCurve(double[] values, int count, double start, double end, double center, double steepness) {
        double range = end - start;
        double steps = count - 1;
        Double.isNaN(steps);
        double step = range / steps;
        values[0] = start;
        values[count - 1] = end;
        for (int i = 1; i < count - 1; i++) {
            double position = i;
            Double.isNaN(position);
            values[i] = (position * step) + start;
        }
        // bend the linear ramp with a logistic curve around the center
        for (int i = 0; i < count; i++) {
            values[i] = (range / (Math.exp(((double) (-4.0f) * steepness) * (values[i] - center)) + 1.0d)) + start;
        }
        // stretch the curve back onto the start..end range
        if (count > 0) {
            double first = values[0];
            double last = values[count - 1];
            for (int i = 0; i < count; i++) {
                values[i] = (((values[i] - first) * range) / (last - first)) + start;
            }
        }
    }

    public final void init(int mode) {
        fillCurve(this.sigmaX, 16, 0.0d, 1.0d, 1.0d, 0.5d);
        fillCurve(this.sigmaY, 16, 0.0d, 1.0d, 1.0d, 0.5d);
        // mode 1 gives base 4, mode 2 gives 3, any other value 5.
        double base = mode == 1 ? 4.0d : mode == 2 ? 3.0d : 5.0d;
        double upper = 3.0d * base;
        for (int i = 0; i < 16; i++) {
            double[] sigmaX = this.sigmaX;
            // sigmaX widens from base to 3*base (4..12 for mode 1) while sigmaY narrows from base
            // to 1, so later scales give longer, thinner kernels.
            sigmaX[i] = base + ((upper - base) * sigmaX[i]);
            double[] sigmaY = this.sigmaY;
            sigmaY[i] = base - ((base - 1.0d) * sigmaY[i]);
        }
        for (int i = 0; i < 16; i++) {
            double[] angles = this.angles;
            double index = i;
            Double.isNaN(index);
            angles[i] = index * 11.25d;
        }
        this.maxValue = 127;
        this.target = 4194304;
    }

    public final void buildKernel(int scaleIndex, int angleIndex, int variant) {
        int copyIndex = 0;
        // Scale and angle each run 0..15 (the array lengths), so each variant owns 256 slots.
        // Example: scale 2, angle 5, variant 1 gives 32+5+256 = 293, stored at indices
        // 14357..14405.
        int kernelIndex = (scaleIndex * 16) + angleIndex;
        if (variant == 1) {
            kernelIndex += 256;
        } else if (variant == 2) {
            kernelIndex += 512;
        }
        int offset = (kernelIndex * 7 * 7) + 0;
        double[] sigmaX = this.sigmaX;
        double varianceX = sigmaX[scaleIndex] * sigmaX[scaleIndex];
        double[] sigmaY = this.sigmaY;
        double varianceY = sigmaY[scaleIndex] * sigmaY[scaleIndex];
        double angle = this.angles[angleIndex];
        double radians = (-3.141592653589793d * angle) / 180.0d;
        double[] kernel = new double[49];
        int sumIndex = 0;
        int pos = 0;
        // sample a rotated 7x7 Gaussian
        for (int row = 0; row < 7; row++) {
            int col = 0;
            while (col < 7) {
                double cos = Math.cos(radians);
                double dx = (double) (row - 3);
                Double.isNaN(dx);
                double sin = Math.sin(radians);
                double dy = (double) (col - 3);
                Double.isNaN(dy);
                double u = (cos * dx) + (sin * dy);
                double sin2 = -Math.sin(radians);
                Double.isNaN(dx);
                double cos2 = Math.cos(radians);
                Double.isNaN(dy);
                double v = (sin2 * dx) + (cos2 * dy);
                // u and v are the offsets rotated into the kernel's axes; the center tap (row 3,
                // col 3) is exp(0) = 1 and no tap exceeds it.
                kernel[pos] = Math.exp((((v * v) / varianceY) + ((u * u) / varianceX)) * -3.141592653589793d);
                col++;
                pos++;
            }
        }
        double min = kernel[0];
        double max = kernel[0];
        for (int i = 1; i < 49; i++) {
            if (kernel[i] < min) {
                min = kernel[i];
            } else if (kernel[i] > max) {
                max = kernel[i];
            }
        }
        // Dividing by the largest magnitude maps the center tap to maxValue, 127.
        if (min < 0.0d && (-min) > max) {
            max = -min;
        }
        int normIndex = 0;
        while (normIndex < 49) {
            kernel[normIndex] = kernel[normIndex] / max;
            kernel[normIndex] = kernel[normIndex] * ((double) this.maxValue);
            normIndex++;
        }
        while (copyIndex < 49) {
            this.indices[offset + copyIndex] = (int) kernel[copyIndex];
            copyIndex++;
        }
        double sum = 0.0d;
        while (sumIndex < 49) {
            sum += kernel[sumIndex];
            sumIndex++;
        }
        double targetValue = (double) this.target;
        Double.isNaN(targetValue);
        // The sum uses the untruncated taps; the factor is target/sum rounded to nearest, e.g. a
        // sum of 1000 gives 4194.
        this.scales[kernelIndex] = (int) ((targetValue / sum) + 0.5d);
    }
}
