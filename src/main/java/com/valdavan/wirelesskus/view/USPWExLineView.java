/*
 * Draws a sample line over the viewport image: a line at x = pw.sampleRate from y 1 to 510, with a
 * gap between the y values pw.channels and pw.bitDepth, 8-unit bars across both ends of that gap,
 * and, when pw.length is nonzero, a 16-unit marker through the middle of the gap. Points are built
 * in image coordinates, mapped to the screen through the ViewportRenderer held by
 * ScanController.instance, and turned by pw.gain degrees. setRecord must supply a session whose
 * config holds "pw_data". Nothing is drawn while the renderer's offsetX is 0, and
 * ScanController.isLocked mirrors the drawing horizontally.
 */
package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MyApplication;

import app.payload.ConfigData;
import app.payload.ViewportRenderer;
import app.ui.kus.SessionState;
import app.color.ScanController;

public class USPWExLineView extends View {
    /**
     * While null, onDraw draws nothing.
     */
    public SessionState session = null;

    public USPWExLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USPWExLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing false lets a caller change several things and invalidate once.
     */
    public void setRecord(SessionState record, boolean redraw) {
        this.session = record;

        if (redraw) {
            invalidate();
        }
    }

    /**
     * Standard 2D rotation about center; on Android's y-down canvas a positive angle turns
     * clockwise: (10, 0) about (0, 0) by 90 degrees gives (0, 10), which is below the centre.
     */
    public final PointF rotatePoint(PointF point, float angle, PointF center) {
        PointF rotated = new PointF();
        float x = point.x - center.x;
        float y = point.y - center.y;

        // The radian value is narrowed to float and widened again, so it keeps only float
        // precision.
        double rotationRadians = (float) (3.1415926535897932384626 * (angle / 180.f));

        double offX = Math.cos(rotationRadians) * x - Math.sin(rotationRadians) * y;
        double offY = Math.cos(rotationRadians) * y + Math.sin(rotationRadians) * x;

        rotated.x = (float) offX;
        rotated.y = (float) offY;
        rotated.x += center.x;
        rotated.y += center.y;

        return rotated;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Mirrors about the vertical centre line.
        if (ScanController.isLocked)
            canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);

        if (session != null) {
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorGreenDark));

            // Stroke width is 0.4 times MyApplication.mmScale.
            paint.setStrokeWidth(MyApplication.mmScale * 0.4f);
            paint.setAntiAlias(true);

            final ViewportRenderer renderer = ScanController.instance.getView();

            if (renderer != null) {
                if (renderer.offsetX != 0) {
                    final ConfigData pw = (ConfigData) session.config.attributes.get("pw_data");

                    // Without "pw_data" there is nothing to place, so drawing stops here.
                    if (pw == null) {
                        return;
                    }

                    int baseline = pw.sampleRate;
                    // 1 and 510 are the fixed top and bottom ends of the line, in image rows.
                    int nyquist = 1;
                    int vmax = 510;
                    int base = pw.channels;
                    int base2 = pw.bitDepth;

                    PointF origin = new PointF(baseline, 0);
                    PointF origin1 = new PointF(baseline, nyquist);
                    PointF origin2 = new PointF(baseline, vmax);
                    PointF origin3 = new PointF(baseline, base + 0.0f);
                    PointF origin4 = new PointF(baseline, base2 + 0.0f);

                    // Bars run 4 units either side of the line at the two gap ends.
                    PointF originL1 = new PointF(baseline - 4, origin3.y);
                    PointF originL2 = new PointF(baseline + 4, origin3.y);
                    PointF originL3 = new PointF(baseline - 4, origin4.y);
                    PointF originL4 = new PointF(baseline + 4, origin4.y);

                    // ends of the angle marker, 8 units either side of the gate centre
                    PointF originL5 = new PointF(baseline, (base + base2) / 2.0f);
                    PointF originL6 = new PointF(originL5.x + 8, originL5.y);
                    originL5.x -= 8;

                    // gain, truncated to whole degrees, turns the whole figure; length sets the
                    // marker's angle.
                    int deflection = (int) (pw.gain);
                    int alpha = (pw.length);

                    // origin is only mapped, not rotated, and is the pivot for the bars and the
                    // marker; a failed mapping ends the draw.
                    origin = renderer.mapPoint(origin);
                    if (origin == null) {
                        return;
                    }
                    // The line ends are turned by the renderer itself, while the bars and marker
                    // are mapped first and then turned here about origin.
                    origin1 = renderer.rotatePointBy(origin1, deflection);
                    origin2 = renderer.rotatePointBy(origin2, deflection);
                    origin3 = renderer.rotatePointBy(origin3, deflection);
                    origin4 = renderer.rotatePointBy(origin4, deflection);

                    originL1 = renderer.mapPoint(originL1);
                    originL2 = renderer.mapPoint(originL2);
                    originL3 = renderer.mapPoint(originL3);
                    originL4 = renderer.mapPoint(originL4);

                    originL5 = renderer.mapPoint(originL5);
                    originL6 = renderer.mapPoint(originL6);

                    originL1 = rotatePoint(originL1, deflection, origin);
                    originL2 = rotatePoint(originL2, deflection, origin);
                    originL3 = rotatePoint(originL3, deflection, origin);
                    originL4 = rotatePoint(originL4, deflection, origin);

                    originL5 = rotatePoint(originL5, deflection, origin);
                    originL6 = rotatePoint(originL6, deflection, origin);

                    // Moves the pivot to the turned midpoint of the gap, so the marker turns about
                    // its own centre.
                    origin.x = (originL5.x + originL6.x) / 2.0f;
                    origin.y = (originL5.y + originL6.y) / 2.0f;

                    // alpha 90 turns the marker by 0 and leaves it perpendicular to the line;
                    // alpha 60 turns it a further -30 degrees.
                    PointF angleLine = rotatePoint(originL5, alpha - 90, origin);
                    PointF angleLine2 = rotatePoint(originL6, alpha - 90, origin);

                    // Two segments, top to the first gap end and the second gap end to bottom,
                    // leave the gap itself open.
                    canvas.drawLine(origin1.x, origin1.y, origin3.x, origin3.y, paint);
                    canvas.drawLine(originL2.x, originL2.y, originL1.x, originL1.y, paint);
                    canvas.drawLine(originL4.x, originL4.y, originL3.x, originL3.y, paint);
                    canvas.drawLine(origin4.x, origin4.y, origin2.x, origin2.y, paint);

                    if (alpha != 0)
                        canvas.drawLine(angleLine2.x, angleLine2.y, angleLine.x, angleLine.y, paint);
                }
            }
        }
    }
}
