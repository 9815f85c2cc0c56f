package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;

import app.payload.RequestContext;
import app.payload.SnapshotFrame;

/**
 * The B image of a B/M frame with its M line (line lineIndex) and the marker that drags it
 * (ImageTouchListener). markerPoint is in unmirrored view pixels.
 */
public class USBMImageView extends USImageView {
    public PointF markerPoint = new PointF(-100, -100);
    public int lineIndex = -1;
    public Handler handler;
    public boolean mirrored;
    public boolean flippedVertical;

    public USBMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USBMImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the frame; the first B/M frame places the M line and its marker at the frame's line,
     * half way down.
     */
    @Override
    public void render(RequestContext config, int mode, boolean locked, boolean revert) {
        super.render(config, mode, locked, revert);
        mirrored = locked;
        flippedVertical = revert;
        if (lineIndex < 0 && config instanceof SnapshotFrame && renderer != null && renderer.projection != null) {
            lineIndex = ((SnapshotFrame) config).line;
            markerPoint = renderer.mapPoint(new PointF(lineIndex, renderer.projection.shown / 2f));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || renderer.projection == null || lineIndex < 0) {
            return;
        }
        canvas.save();
        if (mirrored) {
            canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        if (flippedVertical) {
            canvas.scale(1, -1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF00C060);
        paint.setStrokeWidth(2);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        PointF top = renderer.mapPoint(new PointF(lineIndex, 0));
        PointF bottom = renderer.mapPoint(new PointF(lineIndex, renderer.projection.shown - 1));
        canvas.drawLine(top.x, top.y, bottom.x, bottom.y, paint);
        paint.setPathEffect(null);
        canvas.drawCircle(markerPoint.x, markerPoint.y, 12, paint);
        canvas.restore();
    }
}
