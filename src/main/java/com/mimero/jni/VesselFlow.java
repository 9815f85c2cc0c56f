package com.mimero.jni;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Vessel flow analysis of a frozen PW frame, in Java (the code names no native library for it).
 * GenCurve traces the envelope of the PW spectrum, findPeak and findSD read the systolic peaks and
 * the S and D columns of that curve; setROI finds the vessel lumen in a B-mode crop around the PW
 * gate, its two walls across the gate and its direction. The results stay until dealloc.
 */
public class VesselFlow {
    private static int[] curve;
    private static int baseline;
    private static int startX, startY, endX, endY;
    private static double angle;

    /**
     * The envelope (maximum velocity) row of each spectrum line. spec holds length / 128 lines of
     * 128 intensities (0..255; bytes read signed count as their unsigned value), each indexed by
     * display row, the baseline at baselineRow; the flow side is the side of the baseline with
     * the more signal. Returns one row per line (the baseline row where a line has no flow), or
     * null when there is no full line.
     */
    public static int[] GenCurve(int[] spec, int length, int baselineRow) {
        int lines = Math.min(length, spec == null ? 0 : spec.length) / 128;
        if (lines == 0) {
            curve = null;
            return null;
        }
        baseline = baselineRow;
        // Noise floor and signal level from the whole spectrum: its median and 99th percentile.
        int[] histogram = new int[256];
        long above = 0, below = 0;
        for (int i = 0; i < lines * 128; i++) {
            int v = spec[i] & 0xff;
            histogram[v]++;
            int row = i % 128;
            if (row < baselineRow) {
                above += v;
            } else if (row > baselineRow) {
                below += v;
            }
        }
        int noise = percentile(histogram, lines * 128, 0.5);
        int signal = percentile(histogram, lines * 128, 0.99);
        int threshold = noise + Math.max(1, (signal - noise) / 4);
        boolean up = above >= below;

        int[] rows = new int[lines];
        for (int c = 0; c < lines; c++) {
            int base = c * 128;
            rows[c] = baselineRow;
            // From the far edge towards the baseline: the first row where two neighbouring rows
            // reach the threshold, so that single speckles do not count.
            if (up) {
                for (int y = 0; y < baselineRow - 1; y++) {
                    if ((spec[base + y] & 0xff) >= threshold && (spec[base + y + 1] & 0xff) >= threshold) {
                        rows[c] = y;
                        break;
                    }
                }
            } else {
                for (int y = 127; y > baselineRow + 1; y--) {
                    if ((spec[base + y] & 0xff) >= threshold && (spec[base + y - 1] & 0xff) >= threshold) {
                        rows[c] = y;
                        break;
                    }
                }
            }
        }
        // Median of five lines against dropouts.
        curve = new int[lines];
        int[] window = new int[5];
        for (int c = 0; c < lines; c++) {
            int n = 0;
            for (int k = c - 2; k <= c + 2; k++) {
                if (k >= 0 && k < lines) {
                    window[n++] = rows[k];
                }
            }
            Arrays.sort(window, 0, n);
            curve[c] = window[n / 2];
        }
        return curve;
    }

    private static int percentile(int[] histogram, int count, double p) {
        long need = (long) Math.ceil(count * p);
        long seen = 0;
        for (int v = 0; v < 256; v++) {
            seen += histogram[v];
            if (seen >= need) {
                return v;
            }
        }
        return 255;
    }

    /** Velocity of the last curve's column c, in rows away from the baseline. */
    private static int speed(int c) {
        return Math.abs(curve[c] - baseline);
    }

    /**
     * The systolic peaks of the last curve: the fastest column of each run of columns above half
     * way between the slowest and the fastest. Null without a curve, empty without flow.
     */
    public static int[] findPeak() {
        if (curve == null) {
            return null;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int c = 0; c < curve.length; c++) {
            min = Math.min(min, speed(c));
            max = Math.max(max, speed(c));
        }
        ArrayList<Integer> peaks = new ArrayList<>();
        if (max - min >= 2) {
            int level = min + (max - min) / 2;
            int best = -1;
            for (int c = 0; c < curve.length; c++) {
                if (speed(c) > level) {
                    if (best < 0 || speed(c) > speed(best)) {
                        best = c;
                    }
                } else if (best >= 0) {
                    peaks.add(best);
                    best = -1;
                }
            }
            if (best >= 0) {
                peaks.add(best);
            }
        }
        int[] result = new int[peaks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = peaks.get(i);
        }
        return result;
    }

    /**
     * The S and D columns of the last curve: [0] the peak systole (fastest column), [1] the end
     * diastole (the slowest column between S and the next peak; without one, between the peak
     * before S and S; with a single peak, the slowest column after S, or before it when S is the
     * last column). Null without a curve.
     */
    public static int[] findSD() {
        if (curve == null) {
            return null;
        }
        int s = 0;
        for (int c = 1; c < curve.length; c++) {
            if (speed(c) > speed(s)) {
                s = c;
            }
        }
        int[] peaks = findPeak();
        int next = -1, previous = -1;
        for (int p : peaks) {
            if (p > s && next < 0) {
                next = p;
            }
            if (p < s) {
                previous = p;
            }
        }
        int from, to;
        if (next >= 0) {
            from = s + 1;
            to = next;
        } else if (previous >= 0) {
            from = previous + 1;
            to = s;
        } else if (s < curve.length - 1) {
            from = s + 1;
            to = curve.length;
        } else {
            from = 0;
            to = s;
        }
        int d = from < to ? from : s;
        for (int c = from; c < to; c++) {
            if (speed(c) <= speed(d)) {
                d = c;
            }
        }
        return new int[] {s, d};
    }

    /**
     * Looks for the vessel in a B-mode crop (gray, row-major, w x h) around the PW gate (seedX,
     * seedY): the lumen is the dark region (below the crop's Otsu threshold) joined to the seed.
     * Its direction (principal axis) gives getAngle; the walls are where the line across that
     * direction through the seed leaves the lumen (getStart/EndCenterX/Y, crop coordinates, the
     * start on the upper side). False when the seed is not in a dark region.
     */
    public static boolean setROI(byte[] gray, int w, int h, int seedX, int seedY) {
        if (gray == null || w < 3 || h < 3 || gray.length < w * h || seedX < 0 || seedY < 0 || seedX >= w || seedY >= h) {
            return false;
        }
        int[] histogram = new int[256];
        for (int i = 0; i < w * h; i++) {
            histogram[gray[i] & 0xff]++;
        }
        int threshold = otsu(histogram, w * h);
        if ((gray[seedY * w + seedX] & 0xff) > threshold) {
            return false;
        }
        // The lumen: 4-connected dark pixels reached from the seed.
        boolean[] lumen = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        lumen[seedY * w + seedX] = true;
        queue.add(seedY * w + seedX);
        double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        int n = 0;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int x = i % w, y = i / w;
            n++;
            sx += x;
            sy += y;
            sxx += (double) x * x;
            syy += (double) y * y;
            sxy += (double) x * y;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : next) {
                if (j >= 0 && !lumen[j] && (gray[j] & 0xff) <= threshold) {
                    lumen[j] = true;
                    queue.add(j);
                }
            }
        }
        if (n < 9 || n == w * h) {
            return false;
        }
        double mx = sx / n, my = sy / n;
        double cxx = sxx / n - mx * mx, cyy = syy / n - my * my, cxy = sxy / n - mx * my;
        angle = 0.5 * Math.atan2(2 * cxy, cxx - cyy);
        // Across the vessel, upwards first.
        double nx = -Math.sin(angle), ny = Math.cos(angle);
        if (ny > 0) {
            nx = -nx;
            ny = -ny;
        }
        int[] start = wall(lumen, w, h, seedX, seedY, nx, ny);
        int[] end = wall(lumen, w, h, seedX, seedY, -nx, -ny);
        startX = start[0];
        startY = start[1];
        endX = end[0];
        endY = end[1];
        return true;
    }

    /** The last lumen pixel from the seed in direction (dx, dy). */
    private static int[] wall(boolean[] lumen, int w, int h, int x0, int y0, double dx, double dy) {
        int[] last = {x0, y0};
        for (double t = 0.5; ; t += 0.5) {
            int x = (int) Math.round(x0 + dx * t), y = (int) Math.round(y0 + dy * t);
            if (x < 0 || y < 0 || x >= w || y >= h || !lumen[y * w + x]) {
                return last;
            }
            last = new int[] {x, y};
        }
    }

    /** The gray level that best splits the histogram into two classes (Otsu). */
    private static int otsu(int[] histogram, int count) {
        long total = 0;
        for (int v = 0; v < 256; v++) {
            total += (long) v * histogram[v];
        }
        long sumBelow = 0;
        int below = 0;
        double best = -1;
        int threshold = 0;
        for (int v = 0; v < 256; v++) {
            below += histogram[v];
            if (below == 0) {
                continue;
            }
            int above = count - below;
            if (above == 0) {
                break;
            }
            sumBelow += (long) v * histogram[v];
            double m0 = (double) sumBelow / below, m1 = (double) (total - sumBelow) / above;
            double between = (double) below * above * (m0 - m1) * (m0 - m1);
            if (between > best) {
                best = between;
                threshold = v;
            }
        }
        return threshold;
    }

    public static int getStartCenterX() {
        return startX;
    }

    public static int getStartCenterY() {
        return startY;
    }

    public static int getEndCenterX() {
        return endX;
    }

    public static int getEndCenterY() {
        return endY;
    }

    /** Direction of the vessel (radians from the crop's x axis, y downwards), -pi/2..pi/2. */
    public static double getAngle() {
        return angle;
    }

    /** Drops the last curve and vessel. */
    public static void dealloc() {
        curve = null;
        baseline = 0;
        startX = startY = endX = endY = 0;
        angle = 0;
    }
}
