package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Velocity of one point of the PW spectrum: its height above the baseline times scaleY (cm/s per
 * pixel), see getVelocity.
 */
public class VelocityMeasure extends MeasureItem implements Serializable {
    public Handle firstHandle = null;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The default point sits in the spectrum band, a little above the middle.
        if (firstHandle == null) {
            firstHandle = new Handle(canvas.getWidth() / 2.0f - canvas.getWidth() / 8.0f, canvas.getHeight() * 0.8f, markIcon);
        }
        Path path = new Path();
        path.moveTo(0, firstHandle.y);
        path.lineTo(canvas.getWidth() - 160, firstHandle.y);
        canvas.drawPath(path, linePaint());
        firstHandle.draw(canvas, firstHandle == handle);

        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_velocity",
                new DecimalFormat("##0.00").format(getVelocity(canvas.getHeight(), firstHandle.y)) + "cm/s");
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
