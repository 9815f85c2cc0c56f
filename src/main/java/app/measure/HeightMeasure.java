package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * B/M height: the vertical distance between two tapped points (mm), e.g. a wall thickness on
 * the M sweep.
 */
public class HeightMeasure extends MeasureItem implements Serializable {
    public Handle firstHandle = null;
    public Handle secondHandle = null;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (firstHandle != null && secondHandle != null) {
            Path path = new Path();
            path.moveTo(firstHandle.x, firstHandle.y);
            path.lineTo(firstHandle.x, secondHandle.y);
            path.lineTo(secondHandle.x, secondHandle.y);
            canvas.drawPath(path, linePaint());
        }
        if (firstHandle != null) {
            firstHandle.draw(canvas, firstHandle == handle);
        }
        if (secondHandle != null) {
            secondHandle.draw(canvas, secondHandle == handle);
        }

        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_height", new DecimalFormat("##0.00").format(getHeight()) + "mm");
    }

    /** |y1 - y2| times scale (mm), 0 until both points exist. */
    public float getHeight() {
        if (firstHandle == null || secondHandle == null) {
            return 0;
        }
        return Math.abs(firstHandle.y - secondHandle.y) * scale;
    }

    @Override
    public void reset() {
        handle = null;
        selected = false;
    }

    @Override
    public void addPoint(PointF coord) {
        if (firstHandle == null) {
            firstHandle = new Handle(coord.x, coord.y, markIcon);
        } else if (secondHandle == null) {
            secondHandle = new Handle(coord.x, coord.y, markIcon);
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
        if (secondHandle != null && (handle = secondHandle.hitTest(coord)) != null) {
            return this;
        }
        if (firstHandle != null && (handle = firstHandle.hitTest(coord)) != null) {
            return this;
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
        return firstHandle != null && secondHandle != null;
    }
}
