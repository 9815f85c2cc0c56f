package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Depth of one point below the top of the image (the probe face), in mm. On the PW screen it is
 * placed on the B image (isMovable).
 */
public class DepthMeasure extends MeasureItem implements Serializable {
    public Handle firstHandle = null;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The default point sits on the middle line, one row per index from a quarter of the
        // height down, which keeps it inside the B image of the PW screen.
        if (firstHandle == null) {
            firstHandle = new Handle(canvas.getWidth() / 2.0f, canvas.getHeight() * (index + 2) / 8.0f, markIcon);
        }
        Path path = new Path();
        path.moveTo(firstHandle.x, 0);
        path.lineTo(firstHandle.x, firstHandle.y);
        canvas.drawPath(path, linePaint());
        firstHandle.draw(canvas, firstHandle == handle);

        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_depth", new DecimalFormat("##0.00").format(getDepth()) + "mm");
    }

    /** Distance of the point from the top of the view times scale (mm). */
    public float getDepth() {
        return firstHandle == null ? 0 : firstHandle.y * scale;
    }

    @Override
    public boolean isMovable() {
        return true;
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
            handle = null;
        }
    }

    @Override
    public Handle getHandle() {
        return handle;
    }

    @Override
    public MeasureTool hitTest(PointF coord) {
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
        return firstHandle != null;
    }
}
