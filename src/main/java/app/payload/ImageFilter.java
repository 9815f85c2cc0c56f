package app.payload;

/**
 * Frame filters: the scan conversion of B, colour and power lines into the projection, an image
 * of width x height pixels of one sample length each. Line l (0..columns-1) leaves the probe face
 * at angle beta = (l - (columns-1)/2) * arcSpan / (columns-1) from the vertical, at radius pixels
 * from the centre of curvature; sample s lies s pixels further along the line. A steered line
 * (colour box, PW gate) turns by its steer angle about the point where it leaves the probe face.
 * A linear probe is the same with a very large radius; a concave one has a negative radius, its
 * lines meeting at the centre below the image.
 */
public class ImageFilter {
    /** Lines of the frame. */
    public int columns;
    /** Samples per line of the frame. */
    public int samples;
    /** Samples shown (those that cover the depth). */
    public int shown;
    /** Length of one sample, in mm; also the size of one projection pixel. */
    public double pitch;
    /** Radius of the probe face, in projection pixels. */
    public float radius;
    /** Angle from the first to the last line, in radians. */
    public float arcSpan;
    /** Centre of curvature, in projection pixels (above the image, so centerY <= 0). */
    public double centerX;
    public double centerY;
    public int width;
    public int height;
    /** Per projection pixel: line x 256, or -1 outside the image. */
    public int[] fullPixels;
    /** Per projection pixel: sample x 256. */
    public int[] scaledPixels;
    /** The projection pixels that lie inside the image. */
    public int[] thumbPixels;

    /**
     * Projection pixel of sample {@code sample} on line {@code line} when the line is steered by
     * {@code steer} degrees.
     */
    public double[] toProjection(double line, double sample, double steer) {
        double beta = lineAngle(line);
        double a = Math.toRadians(steer);
        double x = centerX + radius * Math.sin(beta) + sample * Math.sin(beta - a);
        double y = centerY + radius * Math.cos(beta) + sample * Math.cos(beta - a);
        return new double[]{x, y};
    }

    /**
     * Line and sample (fractional) under projection pixel (x, y) for lines steered by
     * {@code steer} degrees, or null where no steered line passes.
     */
    public double[] fromProjection(double x, double y, double steer) {
        double qx = x - centerX;
        double qy = y - centerY;
        double q = Math.sqrt(qx * qx + qy * qy);
        double phi = Math.atan2(qx, qy);
        double beta;
        double sample;
        if (steer == 0 && radius < 0) {
            // A concave face (negative radius): the lines meet at the centre, beyond the samples
            beta = phi > 0 ? phi - Math.PI : phi + Math.PI;
            sample = -q - radius;
        } else if (steer == 0) {
            beta = phi;
            sample = q - radius;
        } else {
            double a = Math.toRadians(steer);
            double k = q == 0 ? 2 : radius * Math.sin(a) / q;
            if (k > 1 || k < -1) {
                return null;
            }
            double gamma = radius < 0 ? (phi > 0 ? phi - Math.PI : phi + Math.PI) + Math.asin(k) : phi - Math.asin(k);
            beta = gamma + a;
            sample = qx * Math.sin(gamma) + qy * Math.cos(gamma) - radius * Math.cos(a);
        }
        return new double[]{lineIndex(beta), sample};
    }

    /** On a concave face (negative radius) the angle turns the other way, so line 0 stays on the left. */
    public double lineAngle(double line) {
        double last = Math.max(1, columns - 1);
        return (line - (columns - 1) / 2.0) * arcSpan / last * (radius < 0 ? -1 : 1);
    }

    public double lineIndex(double beta) {
        double last = Math.max(1, columns - 1);
        return beta * (radius < 0 ? -1 : 1) * last / arcSpan + (columns - 1) / 2.0;
    }

    /**
     * Colour (velocity) lines into the projection. bytes holds lines left..right, each stride
     * samples long (stride = bytes.length / lines), filled in samples top..bottom; lines are
     * steered by steer degrees. Pixels outside the box stay 0.
     */
    public byte[] applyStrengthFilter(byte[] bytes, float steer, int left, int right, int top, int bottom)
    {
        return mapBox(bytes, steer, left, right, top, bottom);
    }

    /**
     * Power lines into the projection, laid out as for applyStrengthFilter: lines gain..rate,
     * samples depth..count, steered by steer degrees.
     */
    public byte[] applyAngleFilter(byte[] bytes, float steer, int left, int right, int top, int bottom)
    {
        return mapBox(bytes, steer, left, right, top, bottom);
    }

    /**
     * B lines into the projection: bytes holds lineCount lines of sampleCount samples each, line
     * after line; each pixel is interpolated between its four nearest samples. Pixels outside
     * the image are 0.
     */
    public byte[] resizeBytes(byte[] bytes, int lineCount, int sampleCount)
    {
        byte[] out = new byte[width * height];
        if (bytes == null || sampleCount <= 0) {
            return out;
        }
        if (lineCount <= 0) {
            lineCount = bytes.length / sampleCount;
        }
        int lastLine = lineCount - 1;
        int lastSample = sampleCount - 1;
        for (int p : thumbPixels) {
            int lf = fullPixels[p];
            int sf = scaledPixels[p];
            int l0 = lf >> 8;
            int s0 = sf >> 8;
            if (l0 > lastLine || s0 > lastSample) {
                continue;
            }
            int fl = lf & 255;
            int fs = sf & 255;
            int l1 = l0 < lastLine ? l0 + 1 : l0;
            int s1 = s0 < lastSample ? s0 + 1 : s0;
            int a = bytes[l0 * sampleCount + s0] & 255;
            int b = bytes[l0 * sampleCount + s1] & 255;
            int c = bytes[l1 * sampleCount + s0] & 255;
            int d = bytes[l1 * sampleCount + s1] & 255;
            int top = a * (256 - fs) + b * fs;
            int bottom = c * (256 - fs) + d * fs;
            out[p] = (byte) ((top * (256 - fl) + bottom * fl) >> 16);
        }
        return out;
    }

    /**
     * Builds the tables for the samples the input covers: the projection size, the centre of
     * curvature, and line and sample under every projection pixel.
     */
    public void prepare(CodecInput codecInput)
    {
        shown = codecInput.size > 0 && codecInput.size < samples ? codecInput.size : samples;
        double half = arcSpan / 2.0;
        double outer = radius + Math.max(0, shown - 1);
        double top = radius * Math.cos(Math.min(half, Math.PI / 2));
        centerX = outer * Math.sin(half);
        centerY = -top;
        width = (int) Math.ceil(2 * centerX) + 1;
        height = (int) Math.ceil(outer - top) + 1;
        if (radius < 0) {
            // Concave: the face is the widest part, the centre lies below the image
            centerX = -radius * Math.sin(half);
            centerY = -radius;
            width = (int) Math.ceil(2 * centerX) + 1;
            height = (int) Math.ceil(-radius * (1 - Math.cos(half)) + shown - 1) + 1;
        }
        int count = width * height;
        fullPixels = new int[count];
        scaledPixels = new int[count];
        int[] inside = new int[count];
        int n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * width + x;
                double[] ls = fromProjection(x, y, 0);
                if (ls[0] < 0 || ls[0] > columns - 1 || ls[1] < 0 || ls[1] > shown - 1) {
                    fullPixels[p] = -1;
                    continue;
                }
                fullPixels[p] = (int) (ls[0] * 256);
                scaledPixels[p] = (int) (ls[1] * 256);
                inside[n++] = p;
            }
        }
        thumbPixels = new int[n];
        System.arraycopy(inside, 0, thumbPixels, 0, n);
    }

    public byte[] mapBox(byte[] bytes, float steer, int left, int right, int top, int bottom) {
        byte[] out = new byte[width * height];
        int lines = right - left + 1;
        if (bytes == null || lines <= 0) {
            return out;
        }
        int stride = bytes.length / lines;
        if (stride <= 0) {
            return out;
        }
        // Only the pixels within the bounding box of the box's outline are searched.
        double minX = width, minY = height, maxX = -1, maxY = -1;
        for (int i = 0; i <= 16; i++) {
            double t = i / 16.0;
            double[][] edge = {
                    toProjection(left + (right - left) * t, top, steer),
                    toProjection(left + (right - left) * t, bottom, steer),
                    toProjection(left, top + (bottom - top) * t, steer),
                    toProjection(right, top + (bottom - top) * t, steer)};
            for (double[] e : edge) {
                minX = Math.min(minX, e[0]);
                maxX = Math.max(maxX, e[0]);
                minY = Math.min(minY, e[1]);
                maxY = Math.max(maxY, e[1]);
            }
        }
        int x0 = Math.max(0, (int) Math.floor(minX) - 1);
        int x1 = Math.min(width - 1, (int) Math.ceil(maxX) + 1);
        int y0 = Math.max(0, (int) Math.floor(minY) - 1);
        int y1 = Math.min(height - 1, (int) Math.ceil(maxY) + 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                double[] ls = fromProjection(x, y, steer);
                if (ls == null) {
                    continue;
                }
                int l = (int) Math.round(ls[0]);
                int s = (int) Math.round(ls[1]);
                if (l < left || l > right || s < top || s > bottom || s < 0 || s >= stride) {
                    continue;
                }
                out[y * width + x] = bytes[(l - left) * stride + s];
            }
        }
        return out;
    }
}
