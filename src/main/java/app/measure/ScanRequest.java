package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * The automatic vessel flow item of the PW screen (the active item of its MeasureSet). When the
 * scan is frozen the PW viewer fills it from VesselFlow: the spectrum's envelope curve and its
 * peaks, the S and D handles on the curve (firstHandle, secondHandle) and the vessel's two walls
 * on the B image (startHandle, endHandle). It shows S, D, S/D and the vessel diameter.
 */
public class ScanRequest extends MeasureItem implements Serializable {

    /** What the viewer that fills the item hands it. */
    public interface Callback {
    }

    public Callback callback;
    public int[] curve;
    public int[] peaks;
    public Handle firstHandle = null;
    public Handle secondHandle = null;
    public Handle startHandle = null;
    public Handle endHandle = null;

    @Override
    public boolean isHighlighted() {
        return true;
    }

    @Override
    public int getPointCount() {
        return 4;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float h = canvas.getHeight();
        drawCurve(canvas, curve);
        if (curve != null && peaks != null) {
            for (int i : peaks) {
                if (i >= 0 && i < curve.length) {
                    PointF p = curvePoint(curve, i, canvas.getWidth(), h);
                    canvas.drawCircle(p.x, p.y, 4, linePaint());
                }
            }
        }
        Handle[] spectrum = new Handle[] {firstHandle, secondHandle};
        for (Handle hd : spectrum) {
            if (hd != null) {
                Path path = new Path();
                path.moveTo(hd.x, h * 0.7f);
                path.lineTo(hd.x, h);
                canvas.drawPath(path, linePaint());
                hd.draw(canvas, hd == handle);
            }
        }
        if (startHandle != null && endHandle != null) {
            Path path = new Path();
            path.moveTo(startHandle.x, startHandle.y);
            path.lineTo(endHandle.x, endHandle.y);
            canvas.drawPath(path, linePaint());
            startHandle.draw(canvas, startHandle == handle);
            endHandle.draw(canvas, endHandle == handle);
        }

        DecimalFormat df = new DecimalFormat("##0.00");
        drawLabelIcon(canvas);
        if (firstHandle != null && secondHandle != null) {
            float s = getVelocity(h, firstHandle.y);
            float d = getVelocity(h, secondHandle.y);
            drawLabelRow(canvas, 1, "human_pw_s", df.format(s) + "cm/s");
            drawLabelRow(canvas, 2, "human_pw_d", df.format(d) + "cm/s");
            drawLabelRow(canvas, 3, "human_pw_sd", d != 0 ? df.format(s / d) : "-");
        } else {
            drawLabelRow(canvas, 1, "human_pw_s", "-");
            drawLabelRow(canvas, 2, "human_pw_d", "-");
            drawLabelRow(canvas, 3, "human_pw_sd", "-");
        }
        drawLabelRow(canvas, 4, "human_pw_diam", startHandle != null && endHandle != null
                ? df.format(Math.hypot(startHandle.x - endHandle.x, startHandle.y - endHandle.y) * scale) + "mm" : "-");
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
        Handle[] handles = new Handle[] {endHandle, startHandle, secondHandle, firstHandle};
        for (Handle hd : handles) {
            if (hd != null && (handle = hd.hitTest(coord)) != null) {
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
}
