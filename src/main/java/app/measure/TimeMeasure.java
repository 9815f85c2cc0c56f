package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import app.payload.FrameHistory;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * B/M time between two tapped markers on the M sweep (the lower half of the view). The sweep
 * shows the FrameHistory slots across the full width, newest on the right; the time of a marker is
 * the date of the column under it, fed in column order through addSample.
 */
public class TimeMeasure extends MeasureItem implements Serializable {
    public ArrayList<Date> samples = new ArrayList<>();
    public Handle firstHandle = null;
    public Handle secondHandle = null;

    public void addSample(Date date) {
        samples.add(date);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Handle[] handles = new Handle[] {firstHandle, secondHandle};
        for (Handle h : handles) {
            if (h != null) {
                Path path = new Path();
                path.moveTo(h.x, canvas.getHeight() * 0.5f);
                path.lineTo(h.x, canvas.getHeight());
                canvas.drawPath(path, linePaint());
                h.draw(canvas, h == handle);
            }
        }
        drawContent(canvas);
    }

    public void drawContent(Canvas canvas) {
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_bm_time", new DecimalFormat("##0.00").format(getTime(canvas.getWidth())) + "s");
    }

    /** Seconds between the columns under the two markers on a sweep width wide, 0 until both exist. */
    public float getTime(float width) {
        if (firstHandle == null || secondHandle == null || samples.isEmpty()) {
            return 0;
        }
        return Math.abs(sampleTime(firstHandle.x, width) - sampleTime(secondHandle.x, width)) / 1000f;
    }

    /** Date (ms) of the column at x; before the oldest column, the oldest. */
    public long sampleTime(float x, float width) {
        int slot = Math.max(0, Math.min(FrameHistory.SLOTS - 1, (int) (x * FrameHistory.SLOTS / width)));
        int i = slot - (FrameHistory.SLOTS - samples.size());
        return samples.get(Math.max(0, Math.min(samples.size() - 1, i))).getTime();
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
