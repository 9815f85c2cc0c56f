package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.color.ScanController;

/**
 * The colour or power overlay: the box's image (a bitmap starting at the view's top left, shown
 * scaled) and, while its size is shown, the outline of the box. A linear box is a quadrangle; a
 * sector box has its top and bottom edges on arcs about pageOffset, the apex of the sector.
 * Mirrored left-right while ScanController.isLocked.
 */
public class USColorView extends View {
    public Bitmap image;
    public float imageScaleX = 1;
    public float imageScaleY = 1;
    public PointF pageOffset;
    public PointF leftTop;
    public PointF rightTop;
    public PointF leftBottom;
    public PointF rightBottom;
    public boolean sector;
    public boolean selected;
    public boolean showSize;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public USColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(Bitmap bitmap, float scaleX, float scaleY) {
        image = bitmap;
        imageScaleX = scaleX;
        imageScaleY = scaleY;
        invalidate();
    }

    public void setShowSize(boolean show) {
        showSize = show;
        invalidate();
    }

    /** The box as a quadrangle (linear probes). */
    public void setQuadPoints(PointF lt, PointF rt, PointF lb, PointF rb) {
        leftTop = lt;
        rightTop = rt;
        leftBottom = lb;
        rightBottom = rb;
        sector = false;
        invalidate();
    }

    /** The box of a sector; its top and bottom edges are drawn as arcs about pageOffset. */
    public void setSectorPoints(PointF lt, PointF rt, PointF lb, PointF rb, boolean selected) {
        leftTop = lt;
        rightTop = rt;
        leftBottom = lb;
        rightBottom = rb;
        this.selected = selected;
        sector = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (ScanController.isLocked) {
            canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        if (image != null) {
            canvas.save();
            canvas.scale(imageScaleX, imageScaleY);
            canvas.drawBitmap(image, 0, 0, paint);
            canvas.restore();
        }
        if (showSize && leftTop != null) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setColor(0xFFFFFFFF);
            line.setStrokeWidth(selected ? 4 : 2);
            canvas.drawLine(leftTop.x, leftTop.y, leftBottom.x, leftBottom.y, line);
            canvas.drawLine(rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, line);
            if (sector && pageOffset != null) {
                drawArc(canvas, leftTop, rightTop, line);
                drawArc(canvas, leftBottom, rightBottom, line);
            } else {
                canvas.drawLine(leftTop.x, leftTop.y, rightTop.x, rightTop.y, line);
                canvas.drawLine(leftBottom.x, leftBottom.y, rightBottom.x, rightBottom.y, line);
            }
        }
        canvas.restore();
    }

    /** The arc about pageOffset from a to b, at a's distance from it. */
    public void drawArc(Canvas canvas, PointF a, PointF b, Paint line) {
        float r = (float) Math.hypot(a.x - pageOffset.x, a.y - pageOffset.y);
        // Angles in degrees, clockwise from the +x axis as Canvas.drawArc counts them.
        float start = (float) Math.toDegrees(Math.atan2(a.y - pageOffset.y, a.x - pageOffset.x));
        float end = (float) Math.toDegrees(Math.atan2(b.y - pageOffset.y, b.x - pageOffset.x));
        RectF oval = new RectF(pageOffset.x - r, pageOffset.y - r, pageOffset.x + r, pageOffset.y + r);
        canvas.drawArc(oval, start, end - start, false, line);
    }
}
