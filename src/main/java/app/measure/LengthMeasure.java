package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Distance between two handles, in mm. The items that turn a length into something else (FL and
 * EFW, BPD, CRL, GS) extend it and draw their own label through drawContent.
 */
public class LengthMeasure extends MeasureItem implements Serializable {
    public Handle firstHandle = null;
    public Handle secondHandle = null;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Missing handles get default positions, a quarter of the width apart on the row of this
        // item's index, so the item can be dragged into place at once.
        float y = canvas.getHeight() * (index + 3) / 8.0f;
        if (firstHandle == null) {
            firstHandle = new Handle(canvas.getWidth() / 2.0f - canvas.getWidth() / 8.0f, y, markIcon);
        }
        if (secondHandle == null) {
            secondHandle = new Handle(canvas.getWidth() / 2.0f + canvas.getWidth() / 8.0f, y, markIcon);
        }

        Path path = new Path();
        path.moveTo(firstHandle.x, firstHandle.y);
        path.lineTo(secondHandle.x, secondHandle.y);
        canvas.drawPath(path, linePaint());

        firstHandle.draw(canvas, firstHandle == handle);
        secondHandle.draw(canvas, secondHandle == handle);

        drawContent(canvas);
    }

    /** The label: the mark icon and the length. */
    public void drawContent(Canvas canvas) {
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_length", new DecimalFormat("##0.00").format(getLength()) + "mm");
    }

    /** Distance between the handles times scale (mm), 0 until both exist. */
    public float getLength() {
        if (firstHandle == null || secondHandle == null) {
            return 0;
        }
        return (float) Math.hypot(firstHandle.x - secondHandle.x, firstHandle.y - secondHandle.y) * scale;
    }

    /**
     * Label rows for a length read as a gestational age: the length under the string named name,
     * the age in weeks and days, and the due date 280 days after the start of the pregnancy
     * ("-" for both when days is negative, i.e. outside the formula's range).
     */
    public void drawGestation(Canvas canvas, String name, int days) {
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, name, new DecimalFormat("##0.0").format(getLength()) + "mm");
        if (days < 0) {
            drawLabelRow(canvas, 2, "human_ga", "-");
            drawLabelRow(canvas, 3, "human_edd", "-");
        } else {
            Date due = new Date(new Date().getTime() + (long) (280 - days) * 24 * 60 * 60 * 1000);
            drawLabelRow(canvas, 2, "human_ga", days / 7 + "w+" + days % 7 + "d");
            drawLabelRow(canvas, 3, "human_edd", new SimpleDateFormat("yyyy-MM-dd").format(due));
        }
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
        // The second handle is tested first, so it wins where the two overlap.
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
