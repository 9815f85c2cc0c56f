package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.payload.BData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;

/**
 * Draws the scan-converted B image of a frame through the renderer its viewer sized last
 * (ViewportRenderer.current), mirrored left-right while locked and upside down while reverted;
 * optionally the mid line and, on a held frame, the B-lines.
 */
public class USImageView extends ImageView {
    /** Cleared by ScanController.setImageEnabled: no image is drawn. */
    public static boolean imageEnabled = true;
    /** The dashed vertical line through the middle of the image. */
    public static boolean midLineShown;
    /** B-line marking (lung probes); the main screen's label shows it. */
    public static boolean isOn;

    public boolean live;
    public Bitmap imageBitmap;
    public ViewportRenderer renderer;
    public RequestContext frame;
    public int mode;
    public boolean locked;
    public boolean revert;
    /** The renderer's zoom when the bitmap was rendered. */
    public float zoom = 1;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public USImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setEnableBLine(boolean enabled) {
        isOn = enabled;
    }

    public static boolean isBLineEnabled() {
        return isOn;
    }

    /**
     * Renders the frame's B image and shows it. locked mirrors it left-right, revert turns it
     * upside down.
     */
    public void render(RequestContext config, int mode, boolean locked, boolean revert) {
        renderer = ViewportRenderer.current;
        if (renderer == null) {
            return;
        }
        frame = config;
        this.mode = mode;
        this.locked = locked;
        this.revert = revert;
        imageBitmap = renderer.renderImage(config);
        zoom = renderer.getZoom();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!imageEnabled || imageBitmap == null || renderer == null) {
            return;
        }
        canvas.save();
        if (locked) {
            canvas.scale(-1, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        if (revert) {
            canvas.scale(1, -1, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        canvas.save();
        canvas.scale(zoom, zoom);
        canvas.drawBitmap(imageBitmap, 0, 0, paint);
        canvas.restore();
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2);
        if (midLineShown) {
            line.setColor(0xFFFFFF00);
            line.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            float x = renderer.getPageOffset().x;
            canvas.drawLine(x, 0, x, getHeight(), line);
        }
        if (isOn && !live) {
            line.setPathEffect(null);
            line.setColor(0xFF00FFFF);
            for (int l : findBLines()) {
                PointF top = renderer.mapPoint(new PointF(l, 0));
                PointF bottom = renderer.mapPoint(new PointF(l, renderer.projection.shown - 1));
                canvas.drawLine(top.x, top.y, bottom.x, bottom.y, line);
            }
        }
        canvas.restore();
    }

    /**
     * B-lines: lines whose deeper half (below the first quarter) is on average at least half as
     * bright again as the median line, the bright vertical streaks of a lung image.
     */
    public int[] findBLines() {
        if (frame == null || renderer.projection == null) {
            return new int[0];
        }
        BData b = (BData) frame.attributes.get("b_data");
        byte[] lines = b == null ? null : (b.enhancedFrame != null ? b.enhancedFrame : b.data);
        int count = renderer.projection.columns;
        int samples = renderer.projection.samples;
        int shown = renderer.projection.shown;
        if (lines == null || count <= 0 || lines.length < count * samples) {
            return new int[0];
        }
        float[] mean = new float[count];
        for (int l = 0; l < count; l++) {
            long sum = 0;
            for (int s = shown / 4; s < shown; s++) {
                sum += lines[l * samples + s] & 255;
            }
            mean[l] = (float) sum / Math.max(1, shown - shown / 4);
        }
        float[] sorted = mean.clone();
        java.util.Arrays.sort(sorted);
        float median = sorted[count / 2];
        int[] found = new int[count];
        int n = 0;
        for (int l = 0; l < count; l++) {
            if (mean[l] > 8 && mean[l] >= median * 1.5f) {
                found[n++] = l;
            }
        }
        return java.util.Arrays.copyOf(found, n);
    }
}
