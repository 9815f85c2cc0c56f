package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * PW S/D: the peak systolic (S) and end diastolic (D) velocities of the spectrum and their ratio.
 * The menu hands over the spectrum's envelope curve (VesselFlow.GenCurve), its peaks and the S and
 * D columns (VesselFlow.findPeak/findSD); the two handles start on the curve at S and D (at the
 * middle of the spectrum without a curve) and can be dragged.
 */
public class PwSdMeasure extends MeasureItem implements Serializable {
    public int[] samples;
    public int[] peaks;
    public int[] indexes;
    public Handle firstHandle = null;
    public Handle secondHandle = null;

    public void setSamples(int[] samples) {
        this.samples = samples;
    }

    public void setPeak(int[] peaks) {
        this.peaks = peaks;
    }

    /** The S and D columns of the curve (VesselFlow.findSD). */
    public void setStdDev(int[] indexes) {
        this.indexes = indexes;
    }

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float w = canvas.getWidth(), h = canvas.getHeight();
        boolean onCurve = samples != null && indexes != null && indexes.length >= 2;
        if (firstHandle == null) {
            PointF p = onCurve ? curvePoint(samples, indexes[0], w, h) : new PointF(w / 2 - w / 8, h * 0.8f);
            firstHandle = new Handle(p.x, p.y, markIcon);
        }
        if (secondHandle == null) {
            PointF p = onCurve ? curvePoint(samples, indexes[1], w, h) : new PointF(w / 2 + w / 8, h * 0.8f);
            secondHandle = new Handle(p.x, p.y, markIcon);
        }
        drawCurve(canvas, samples);
        if (samples != null && peaks != null) {
            for (int i : peaks) {
                PointF p = curvePoint(samples, i, w, h);
                canvas.drawCircle(p.x, p.y, 4, linePaint());
            }
        }
        Handle[] handles = new Handle[] {firstHandle, secondHandle};
        for (Handle hd : handles) {
            Path path = new Path();
            path.moveTo(hd.x, h * 0.7f);
            path.lineTo(hd.x, h);
            canvas.drawPath(path, linePaint());
            hd.draw(canvas, hd == handle);
        }

        DecimalFormat df = new DecimalFormat("##0.00");
        float s = getVelocity(h, firstHandle.y);
        float d = getVelocity(h, secondHandle.y);
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_pw_s", df.format(s) + "cm/s");
        drawLabelRow(canvas, 2, "human_pw_d", df.format(d) + "cm/s");
        drawLabelRow(canvas, 3, "human_pw_sd", d != 0 ? df.format(s / d) : "-");
    }

    @Override
    public void reset() {
        handle = null;
        selected = false;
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
}
