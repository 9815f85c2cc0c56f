package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Freehand trace: the points of one drag, closed when the viewer finishes it on lift. Shows the
 * enclosed area (shoelace, cm^2) and the perimeter (mm).
 */
public class PolyMark extends MeasureItem implements Serializable {
    public ArrayList<PointF> points = new ArrayList<>();
    public boolean finished = false;

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    public void addPoint(PointF coord) {
        if (!finished) {
            points.add(coord);
        }
    }

    @Override
    public boolean isComplete() {
        return finished;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!points.isEmpty()) {
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            if (finished) {
                path.close();
            }
            canvas.drawPath(path, linePaint());
        }
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_area", new DecimalFormat("##0.000").format(getArea()) + "cm\u00b2");
        drawLabelRow(canvas, 2, "human_perimeter", new DecimalFormat("##0.0").format(getPerimeter()) + "mm");
    }

    /** Area enclosed by the closed trace (shoelace) times scale^2, in cm^2. */
    public float getArea() {
        float sum = 0;
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            sum += a.x * b.y - b.x * a.y;
        }
        return Math.abs(sum) / 2 * scale * scale / 100;
    }

    /** Length of the closed trace times scale, in mm. */
    public float getPerimeter() {
        float sum = 0;
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            sum += (float) Math.hypot(b.x - a.x, b.y - a.y);
        }
        return sum * scale;
    }

    @Override
    public MeasureTool hitTest(PointF coord) {
        if (containsPoint(coord)) {
            selected = true;
            return this;
        }
        selected = false;
        return null;
    }

    @Override
    public void reset() {
        selected = false;
    }
}
