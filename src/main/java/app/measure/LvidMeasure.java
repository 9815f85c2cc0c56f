package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Left ventricle internal diameter on the M sweep: the first two points give LVIDd (end
 * diastole), the last two LVIDs (end systole), each a vertical distance in mm; from them the
 * fractional shortening (LVIDd - LVIDs) / LVIDd and the Teichholz ejection fraction
 * (V = 7 D^3 / (2.4 + D), D in cm).
 */
public class LvidMeasure extends MeasureItem implements Serializable {
    public Handle pointA = null;
    public Handle pointB = null;
    public Handle pointC = null;
    public Handle pointD = null;

    @Override
    public int getPointCount() {
        return 4;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Handle[] handles = new Handle[] {pointA, pointB, pointC, pointD};
        if (pointA != null && pointB != null) {
            Path path = new Path();
            path.moveTo(pointA.x, pointA.y);
            path.lineTo(pointA.x, pointB.y);
            canvas.drawPath(path, linePaint());
        }
        if (pointC != null && pointD != null) {
            Path path = new Path();
            path.moveTo(pointC.x, pointC.y);
            path.lineTo(pointC.x, pointD.y);
            canvas.drawPath(path, linePaint());
        }
        for (Handle h : handles) {
            if (h != null) {
                h.draw(canvas, h == handle);
            }
        }

        DecimalFormat df = new DecimalFormat("##0.00");
        float d = distance(pointA, pointB);
        float s = distance(pointC, pointD);
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_lvidd", df.format(d) + "mm");
        drawLabelRow(canvas, 2, "human_lvids", df.format(s) + "mm");
        boolean both = d > 0 && s > 0;
        drawLabelRow(canvas, 3, "human_fs", both ? new DecimalFormat("##0.0").format(getShortening(d, s)) + "%" : "-");
        drawLabelRow(canvas, 4, "human_ef", both ? new DecimalFormat("##0.0").format(getEjection(d, s)) + "%" : "-");
    }

    /** Vertical distance between two points times scale (mm), 0 while either is missing. */
    public float distance(Handle p1, Handle p2) {
        return p1 == null || p2 == null ? 0 : Math.abs(p1.y - p2.y) * scale;
    }

    /** Fractional shortening in %. */
    public float getShortening(float lvidd, float lvids) {
        return (lvidd - lvids) / lvidd * 100;
    }

    /** Teichholz ejection fraction in %. */
    public float getEjection(float lvidd, float lvids) {
        double d = lvidd / 10.0, s = lvids / 10.0;
        double edv = 7 * d * d * d / (2.4 + d);
        double esv = 7 * s * s * s / (2.4 + s);
        return (float) ((edv - esv) / edv * 100);
    }

    @Override
    public void reset() {
        handle = null;
        selected = false;
    }

    @Override
    public void addPoint(PointF coord) {
        if (pointA == null) {
            pointA = new Handle(coord.x, coord.y, markIcon);
        } else if (pointB == null) {
            pointB = new Handle(coord.x, coord.y, markIcon);
        } else if (pointC == null) {
            pointC = new Handle(coord.x, coord.y, markIcon);
        } else if (pointD == null) {
            pointD = new Handle(coord.x, coord.y, markIcon);
        } else {
            return;
        }
        handle = null;
    }

    @Override
    public Handle getHandle() {
        return handle;
    }

    @Override
    public MeasureTool hitTest(PointF coord) {
        // The last placed point is tested first.
        Handle[] handles = new Handle[] {pointD, pointC, pointB, pointA};
        for (Handle h : handles) {
            if (h != null && (handle = h.hitTest(coord)) != null) {
                return this;
            }
        }
        if (containsPoint(coord)) {
            selected = true;
            return this;
        }
        selected = false;
        handle = null;
        return null;
    }

    @Override
    public boolean isComplete() {
        return pointA != null && pointB != null && pointC != null && pointD != null;
    }
}
