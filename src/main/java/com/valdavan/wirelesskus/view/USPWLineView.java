/*
 * Mirrors the canvas horizontally, then draws a sample line at x = pw_data.sampleRate from y 0 to
 * the b_data height, with a gap between the y values channels and bitDepth. It adds 8-unit bars at
 * both gap ends and, when pw_data.length is nonzero, a 64-unit marker across the gap centre.
 * Points are turned by pw_data.gain degrees through the renderer from ScanController.instance and
 * through rotatePoint.
 */
package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.valdavan.uimage.R;

import app.payload.BData;
import app.payload.ConfigData;
import app.payload.ViewportRenderer;
import app.ui.kus.SessionState;
import app.color.ScanController;

public class USPWLineView extends View {
    public SessionState session = null;

    public USPWLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USPWLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Standard 2D rotation about center; on the y-down canvas a positive angle turns clockwise.
     */
    public final PointF rotatePoint(PointF point, float angle, PointF center) {
        PointF rotated = new PointF();
        float x = point.x - center.x;
        float y = point.y - center.y;

        double rotationRadians = (float) (3.1415926535897932384626 * (angle / 180.f));

        double offX = Math.cos(rotationRadians) * x - Math.sin(rotationRadians) * y;
        double offY = Math.cos(rotationRadians) * y + Math.sin(rotationRadians) * x;

        rotated.x = (float)offX;
        rotated.y = (float)offY;
        rotated.x += center.x;
        rotated.y += center.y;

        return rotated;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mirror always applies, whatever the lock state.
        canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);

        if (session != null) {
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorGreenDark));
            paint.setStrokeWidth(2);

            // The renderer and both config entries are used without null checks, so all must be
            // present before drawing.
            final ViewportRenderer renderer = ScanController.instance.getView();

            final BData bData = (BData)session.config.attributes.get("b_data");
            final ConfigData pwData = (ConfigData)session.config.attributes.get("pw_data");

            int baseline = pwData.sampleRate;

            int limit = bData.height;
            int vmax = (int) pwData.gain;

            int base = pwData.channels;
            int base2 = pwData.bitDepth;

            PointF origin = new PointF((float) baseline, 0.f);
            PointF origin2 = new PointF((float) baseline, limit);
            PointF origin3 = new PointF((float) baseline, base + 0.f);
            PointF origin4 = new PointF((float) baseline, base2 + 0.f);

            // The turned top end is also the pivot for the bars below.
            origin = renderer.rotatePointBy(origin, vmax);
            origin2 = renderer.rotatePointBy(origin2, vmax);
            origin3 = renderer.rotatePointBy(origin3, vmax);
            origin4 = renderer.rotatePointBy(origin4, vmax);

            canvas.drawLine(origin.x, origin.y, origin3.x, origin3.y, paint);
            canvas.drawLine(origin4.x, origin4.y, origin2.x, origin2.y, paint);

            PointF originL1 = new PointF(baseline - 4, base + 0.f);
            PointF originL2 = new PointF(baseline + 4, base + 0.f);
            PointF originL3 = new PointF(baseline - 4, base2 + 0.f);
            PointF originL4 = new PointF(baseline + 4, base2 + 0.f);

            // An angle of 0 only maps the bars; the turn by vmax is then done about origin with
            // rotatePoint.
            originL1 = renderer.rotatePointBy(originL1, 0);
            originL2 = renderer.rotatePointBy(originL2, 0);
            originL3 = renderer.rotatePointBy(originL3, 0);
            originL4 = renderer.rotatePointBy(originL4, 0);

            originL1 = rotatePoint(originL1, vmax, origin);
            originL2 = rotatePoint(originL2, vmax, origin);
            originL3 = rotatePoint(originL3, vmax, origin);
            originL4 = rotatePoint(originL4, vmax, origin);

            canvas.drawLine(originL1.x, originL1.y, originL2.x, originL2.y, paint);
            canvas.drawLine(originL3.x, originL3.y, originL4.x, originL4.y, paint);

            int alpha = pwData.length;

            if (alpha != 0) {
                // The marker runs 32 units above and below the gap centre, then is turned alpha
                // degrees about that centre.
                PointF originL5 = new PointF(baseline, (base + base2) / 2.f);
                PointF originL6 = new PointF(originL5.x, originL5.y - 32);
                PointF originL7 = new PointF(originL5.x, originL5.y + 32);

                originL5 = renderer.rotatePointBy(originL5, vmax);
                originL6 = renderer.rotatePointBy(originL6, vmax);
                originL7 = renderer.rotatePointBy(originL7, vmax);

                originL6 = rotatePoint(originL6, alpha, originL5);
                originL7 = rotatePoint(originL7, alpha, originL5);

                canvas.drawLine(originL6.x, originL6.y, originL7.x, originL7.y, paint);
            }
        }
    }
}
