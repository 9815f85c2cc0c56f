/*
 * Maps frame positions to image points on a fan around center, rotating or shearing them if asked,
 * and runs ScriptKernels kernels on AsyncTask background threads. Coord.angle is a line index and
 * Coord.radius a sample count. size, spacing, phase, pitch, scale and center feed both
 * computePoint and the kernels, through PrepareTask's invoke_initPixels, so they must be set
 * before either runs. RenderTaskA and RenderTaskB project the corners of the region between radii
 * originX..originY and lines endX..endY, pass its bounding box to the kernels as pixel bounds,
 * then copy the mask in allocY to bytesY. No allocation or byte array is created here, and each
 * copyTo needs matching sizes.
 */
package app.payload;

import android.os.AsyncTask;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import app.device.profiles.ScriptField;
import app.device.profiles.ScriptKernels;

public class ScriptRenderer {
    /**
     * Cache of the last rotation angle in degrees with its sine and cosine. Starting at 0 with
     * sin(0) and cos(0) keeps the cache consistent, so an angle of 0 needs no recomputation. Only
     * the rotate branch of computeRotatedPoint reads sinAngle and cosAngle.
     */
    public float lastAngle = 0;
    public double sinAngle = Math.sin(0);
    public double cosAngle = Math.cos(0);

    public RenderScript renderContext;
    public ScriptKernels script;
    public ScriptField auxScript;
    public byte[] bytesY;
    public byte[] bytesV;

    public Allocation bufferN;
    public Allocation bufferO;
    public Allocation bufferP;
    public Allocation bufferS;
    public Allocation bufferT;
    public Allocation bufferU;
    public Allocation allocY;
    public ScriptField allocZ;

    public Allocation bufferV;
    public Allocation bufferR;
    public Allocation bufferQ;

    public double spacing = 0;
    public double phase = 0;

    public Point center;

    public double pitch;

    public double scale;

    public static class Coord {
        public double angle;
        public double radius;
    }

    public static class Point {
        public double x;
        public double y;
    }

    public Point computePoint(Coord c) {
        final double alpha = (pitch * c.radius + phase) / scale;

        final double rAlpha;

        // A negative phase negates the distance, which mirrors x about center.x.
        if (phase < 0) {
            rAlpha = -alpha;
        } else {
            rAlpha = alpha;
        }

        final double last = size - 1;

        final double beta = (c.angle - last / 2.0) * (spacing / last);

        final Point ret = new Point();

        ret.x = rAlpha * Math.sin(beta) + center.x;
        ret.y = rAlpha * Math.cos(beta) + center.y;

        // This undoes the flip for y: center.y - rAlpha cos(beta) equals center.y + alpha
        // cos(beta), so only x ends up mirrored.
        if (phase < 0) {
            ret.y = center.y - rAlpha * Math.cos(beta);
        }

        return ret;
    }

    /**
     * Projects c with computePoint, then turns the point by angle degrees. Below a phase of 99999
     * it rotates about the same line's point at radius 0; from 99999 up it is sheared instead. The
     * rotate branch sets c.radius to 0, which changes the caller's Coord. The render tasks build
     * all their Coords before calling this, so each one is projected with its own radius.
     */
    public Point computeRotatedPoint(Coord c, float angle) {
        final Point p = computePoint(c);

        // Sine and cosine are recomputed only when the angle changes, so the five calls per render
        // task with one rotation share them.
        if (angle != lastAngle) {
            lastAngle = angle;
            final double radians = angle / 180.0 * Math.PI;
            cosAngle = Math.cos(radians);
            sinAngle = Math.sin(radians);
        }

        // Shear: x moves by -y sin(angle) and y is scaled by cos(angle), both computed here
        // without the cache. Example: angle 30 and y 100 move x by -50 and set y to about 86.6.
        if (phase >= 99999) {
            // shear instead of rotating
            final double radians = angle / 180.0 * Math.PI;
            p.x -= p.y * Math.sin(radians);
            p.y = p.y * Math.cos(radians);
        } else {
            // rotate about the point at radius 0 on the same angle; the coordinate's radius is reset
            c.radius = 0;
            // The pivot is this line at radius 0, at distance phase / scale from center. The
            // offset from it is rotated with the cached sine and cosine and then added back.
            final Point pivot = computePoint(c);
            final double tempX = p.x - pivot.x;
            final double tempY = p.y - pivot.y;

            p.x = pivot.x + (tempX * cosAngle - tempY * sinAngle);
            p.y = pivot.y + (tempX * sinAngle + tempY * cosAngle);
        }

        return p;
    }

    public double radius = 0;
    public int depth = 0;

    public PrepareTask task = null;

    public ScriptRenderer() {
        center = new Point();
    }

    /**
     * Creates the ScriptKernels for renderContext. The no-argument constructor leaves script null,
     * and every task calls script.
     */
    public ScriptRenderer(RenderScript renderContext) {
        this();
        this.renderContext = renderContext;
        script = new ScriptKernels(renderContext);
    }

    public int size = 0;
    public int gap = 0;
    public int offset = 0;
    public int width;
    public int height;
    public int originX;
    public int originY;
    public int endX;
    public int endY;
    public float rotation;

    /**
     * Subtracted from width before halving to give the x shift that the render tasks add to
     * rotated border points.
     */
    public int padding = 0;

    /**
     * Passes the geometry fields to the kernels as floats, then runs prepareCoords in place over
     * allocZ's allocation. It needs script and allocZ set.
     */
    public class PrepareTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        public Integer doInBackground(Integer... args) {
            final ScriptKernels script;
            final ScriptField allocZ;

            script = ScriptRenderer.this.script;
            allocZ = ScriptRenderer.this.allocZ;
            script.invoke_initPixels(size, depth, (float) phase, (float) spacing, (float) scale, (float) pitch, (float) center.x, (float) center.y);
            script.forEach_prepareCoords(allocZ.getAllocation(), allocZ.getAllocation());
            return 0;
        }
    }

    /**
     * Runs initPixelsFromGpu in place over bufferV and copies the result into bytesV, which must
     * hold bufferV's element count.
     */
    public class CopyTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        public Integer doInBackground(Integer... args) {
            final ScriptKernels script;
            final Allocation arg;

            script = ScriptRenderer.this.script;
            arg = ScriptRenderer.this.bufferV;
            script.forEach_initPixelsFromGpu(arg, arg);
            bufferV.copyTo(bytesV);
            return 0;
        }
    }

    /**
     * Runs render on bufferU and gammaCorrect on bufferT, bounds the region by its projected
     * corners, and lets buildRearMask write from bufferU into allocY, which is copied to bytesY.
     * RenderTaskB writes the same allocY and bytesY, so whichever task runs last leaves its mask
     * there.
     */
    public class RenderTaskA extends AsyncTask<Integer, Void, Integer> {
        // margin kept clear of the image edges
        public int offsetLeft = 2;
        public int offsetTop = 2;

        @Override
        public Integer doInBackground(Integer... args) {
            // Corners pair radius originX with lines endY and endX, and radius originY with endY
            // and endX. The centre Coord lies on line size/2 at radius originY.
            final ScriptRenderer.Coord coordTopRight = new Coord();
            coordTopRight.radius = originX;
            coordTopRight.angle = endY;
            final ScriptRenderer.Coord coordBottomRight = new Coord();
            coordBottomRight.radius = originY;
            coordBottomRight.angle = endX;
            final ScriptRenderer.Coord coordBottomLeft = new Coord();
            coordBottomLeft.radius = coordTopRight.radius;
            coordBottomLeft.angle = coordBottomRight.angle;
            final ScriptRenderer.Coord coordTopLeft = new Coord();
            coordTopLeft.radius = coordBottomRight.radius;
            coordTopLeft.angle = coordTopRight.angle;
            final ScriptRenderer.Coord coordCenter = new Coord();
            coordCenter.radius = coordBottomRight.radius;
            coordCenter.angle = size / 2;
            final int shift;
            // With any rotation every border point moves right by half of width minus padding. For
            // example, width 400 and padding 40 give 180.
            if (rotation != 0) {
                shift = (width - padding) / 2;
            } else {
                shift = 0;
            }
            final Point borderTopRight = computeRotatedPoint(coordTopRight, rotation);
            borderTopRight.x += shift;
            final Point borderBottomRight = computeRotatedPoint(coordBottomRight, rotation);
            borderBottomRight.x += shift;
            final Point borderBottomLeft = computeRotatedPoint(coordBottomLeft, rotation);
            borderBottomLeft.x += shift;
            final Point borderTopLeft = computeRotatedPoint(coordTopLeft, rotation);
            borderTopLeft.x += shift;
            final Point borderCenter = computeRotatedPoint(coordCenter, rotation);
            borderCenter.x += shift;
            // bounding box of the rotated region
            final double minX;
            final double maxX;
            final double minY;
            double maxY;
            if (borderBottomLeft.x < borderBottomRight.x) {
                minX = borderBottomLeft.x;
            } else {
                minX = borderBottomRight.x;
            }
            if (borderTopRight.x > borderTopLeft.x) {
                maxX = borderTopRight.x;
            } else {
                maxX = borderTopLeft.x;
            }
            if (borderBottomLeft.y < borderTopRight.y) {
                minY = borderBottomLeft.y;
            } else {
                minY = borderTopRight.y;
            }
            if (borderBottomRight.y > borderTopLeft.y) {
                maxY = borderBottomRight.y;
            } else {
                maxY = borderTopLeft.y;
            }
            if (endX <= size / 2 && endY >= size / 2) {
                if (!(maxY > borderCenter.y)) {
                    maxY = borderCenter.y;
                }
            }
            // Adding 0.9999999 before truncating rounds a start up to the first whole pixel in the
            // box, so 3.2 gives 4 and 3.0 stays 3. The stops truncate down.
            final int startX = (int) (minX + 0.9999999);
            final int stopX = (int) maxX;
            final int startY = (int) (minY + 0.9999999);
            final int stopY = (int) maxY;

            script.invoke_setParams(originX, originY, endX, endY, rotation, depth);
            script.forEach_render(bufferU, bufferU);
            script.forEach_gammaCorrect(bufferT, bufferT);

            // Both axes are clamped to a margin of offsetTop pixels from each edge, and offsetLeft
            // and offsetTop are passed on. For example, width 400 caps stopX at 397.
            script.invoke_setAvailableBounds(Math.max(startX, offsetTop), Math.min(stopX, width - 1 - offsetTop), Math.max(startY, offsetTop), Math.min(stopY, height - 1 - offsetTop), offsetLeft, offsetTop);
            script.forEach_buildRearMask(bufferU, allocY);
            allocY.copyTo(bytesY);
            return 0;
        }
    }

    /**
     * Same border geometry as RenderTaskA. It invokes filterH first, runs filterRho on bufferR and
     * postfilterX on bufferQ, and buildMask writes from bufferR into allocY, copied to bytesY.
     */
    public class RenderTaskB extends AsyncTask<Integer, Void, Integer> {
        // margin kept clear of the image edges
        public int offsetLeft = 2;
        public int offsetTop = 2;

        @Override
        public Integer doInBackground(Integer... args) {
            final ScriptRenderer.Coord coordTopRight = new Coord();
            coordTopRight.radius = originX;
            coordTopRight.angle = endY;
            final ScriptRenderer.Coord coordBottomRight = new Coord();
            coordBottomRight.radius = originY;
            coordBottomRight.angle = endX;
            final ScriptRenderer.Coord coordBottomLeft = new Coord();
            coordBottomLeft.radius = coordTopRight.radius;
            coordBottomLeft.angle = coordBottomRight.angle;
            final ScriptRenderer.Coord coordTopLeft = new Coord();
            coordTopLeft.radius = coordBottomRight.radius;
            coordTopLeft.angle = coordTopRight.angle;
            final ScriptRenderer.Coord coordCenter = new Coord();
            coordCenter.radius = coordBottomRight.radius;
            coordCenter.angle = size / 2;
            final int shift;
            if (rotation != 0) {
                shift = (width - padding) / 2;
            } else {
                shift = 0;
            }
            script.invoke_filterH();
            final Point borderTopRight = computeRotatedPoint(coordTopRight, rotation);
            borderTopRight.x += shift;
            final Point borderBottomRight = computeRotatedPoint(coordBottomRight, rotation);
            borderBottomRight.x += shift;
            final Point borderBottomLeft = computeRotatedPoint(coordBottomLeft, rotation);
            borderBottomLeft.x += shift;
            final Point borderTopLeft = computeRotatedPoint(coordTopLeft, rotation);
            borderTopLeft.x += shift;
            final Point borderCenter = computeRotatedPoint(coordCenter, rotation);
            borderCenter.x += shift;
            // bounding box of the rotated region
            final double minX;
            final double maxX;
            final double minY;
            double maxY;
            if (borderBottomLeft.x < borderBottomRight.x) {
                minX = borderBottomLeft.x;
            } else {
                minX = borderBottomRight.x;
            }
            if (borderTopRight.x > borderTopLeft.x) {
                maxX = borderTopRight.x;
            } else {
                maxX = borderTopLeft.x;
            }
            if (borderBottomLeft.y < borderTopRight.y) {
                minY = borderBottomLeft.y;
            } else {
                minY = borderTopRight.y;
            }
            if (borderBottomRight.y > borderTopLeft.y) {
                maxY = borderBottomRight.y;
            } else {
                maxY = borderTopLeft.y;
            }
            if (endX <= size / 2 && endY >= size / 2) {
                if (!(maxY > borderCenter.y)) {
                    maxY = borderCenter.y;
                }
            }
            final int startX = (int) (minX + 0.9999999);
            final int stopX = (int) maxX;
            final int startY = (int) (minY + 0.9999999);
            final int stopY = (int) maxY;
            script.invoke_setParams(originX, originY, endX, endY, rotation, depth);
            script.forEach_filterRho(bufferR, bufferR);
            script.forEach_postfilterX(bufferQ, bufferQ);
            // Clamped as in RenderTaskA, to an offsetTop margin from each edge on both axes.
            script.invoke_setFilterBounds(Math.max(startX, offsetTop), Math.min(stopX, width - 1 - offsetTop), Math.max(startY, offsetTop), Math.min(stopY, height - 1 - offsetTop), offsetLeft, offsetTop);
            script.forEach_buildMask(bufferR, allocY);
            allocY.copyTo(bytesY);
            return 0;
        }
    }
}
