package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import app.payload.RequestContext;
import app.payload.ViewportRenderer;

/**
 * The biopsy guide over the B image. Type 1 is a needle line that enters the probe face
 * lineBiopsy.position mm from its middle at lineBiopsy.angle degrees from the face; type 2 a
 * target circle circleBiopsy.radius mm across at (positionX, positionY) mm from the middle of the
 * face; type 3 the line given as guide. Positions are in the renderer's mm (ViewportRenderer
 * .current); the guide is drawn on the right of the face unless biopsyRight is cleared, mirrored
 * with setBiopsyR and upside down with setRevert.
 */
public class USBiopsyView extends View {
    public static class LineBiopsy {
        public float position = 0;
        public int angle = 45;
        public float maxPosition = 20;
    }

    public static class CircleBiopsy {
        public float positionX = 0;
        public float positionY = 20;
        public float radius = 5;
    }

    public static class Guide {
        public PointF start;
        public PointF end;
        public float scale;

        public Guide(PointF start, PointF end, float scale) {
            this.start = start;
            this.end = end;
            this.scale = scale;
        }
    }

    /** 0 none, 1 line, 2 circle, 3 guide. */
    public static int biopsyType = 0;
    public static LineBiopsy lineBiopsy = new LineBiopsy();
    public static CircleBiopsy circleBiopsy = new CircleBiopsy();

    public RequestContext frame;
    public Guide guide;
    public boolean biopsyRight;
    public boolean revert;
    public boolean biopsyEnhance;

    public USBiopsyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USBiopsyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBiopsy(int type) {
        biopsyType = type;
        invalidate();
    }

    public void setBiopsyR(boolean right) {
        biopsyRight = right;
        invalidate();
    }

    public void setRevert(boolean revert) {
        this.revert = revert;
        invalidate();
    }

    public void setBiopsyEnhance(boolean enhance) {
        biopsyEnhance = enhance;
        invalidate();
    }

    /**
     * Moves the guide by one step: for the line, 0/1 turn it by +1/-1 degree (10..80) and 2/3
     * move its entry point 0.5 mm left/right (within maxPosition either side); for the circle,
     * 0/1 move it 0.5 mm up/down, 5/4 left/right, and 2/3 grow/shrink it by 0.5 mm.
     */
    public void move(int code) {
        if (biopsyType == 2) {
            CircleBiopsy c = circleBiopsy;
            switch (code) {
                case 0: c.positionY = Math.max(0, c.positionY - 0.5f); break;
                case 1: c.positionY += 0.5f; break;
                case 2: c.radius += 0.5f; break;
                case 3: c.radius = Math.max(0.5f, c.radius - 0.5f); break;
                case 4: c.positionX += 0.5f; break;
                case 5: c.positionX -= 0.5f; break;
                default: break;
            }
        } else {
            LineBiopsy l = lineBiopsy;
            switch (code) {
                case 0: l.angle = Math.min(80, l.angle + 1); break;
                case 1: l.angle = Math.max(10, l.angle - 1); break;
                case 2: l.position = Math.max(-Math.abs(l.maxPosition), l.position - 0.5f); break;
                case 3: l.position = Math.min(Math.abs(l.maxPosition), l.position + 0.5f); break;
                default: break;
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewportRenderer renderer = ViewportRenderer.current;
        if (biopsyType == 0 || renderer == null || renderer.projection == null) {
            return;
        }
        canvas.save();
        if (biopsyRight) {
            canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        if (revert) {
            canvas.scale(1, -1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(biopsyEnhance ? 0xFFFFFF00 : 0xFF00FF00);
        paint.setStrokeWidth(biopsyEnhance ? 4 : 2);
        paint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        float scale = renderer.getScale();
        float centerX = renderer.getPageOffset().x;
        float face = renderer.mapPoint(new PointF((renderer.projection.columns - 1) / 2f, 0)).y;
        if (biopsyType == 1) {
            // The needle enters at position and runs in towards the middle, angle degrees from the
            // face.
            float x = centerX + lineBiopsy.position / scale;
            int inwards = lineBiopsy.position <= 0 ? 1 : -1;
            double a = Math.toRadians(lineBiopsy.angle);
            float length = getHeight() * 2;
            canvas.drawLine(x, face, x + inwards * (float) (Math.cos(a) * length), face + (float) (Math.sin(a) * length), paint);
        } else if (biopsyType == 2) {
            canvas.drawCircle(centerX + circleBiopsy.positionX / scale, face + circleBiopsy.positionY / scale,
                    circleBiopsy.radius / scale, paint);
        } else if (biopsyType == 3 && guide != null) {
            canvas.drawLine(guide.start.x, guide.start.y, guide.end.x, guide.end.y, paint);
        }
        canvas.restore();
    }
}
