/*
 * Stretches a bitmap over the whole view, then draws a white baseline along the bottom and tick
 * marks that split the most recent samples of dataSource.history into one-second spans. Sample i
 * of dataSize (counted from 1) is read at history index 100 - (dataSize - i), so the last sample
 * maps to 100 and sits at the right edge, and each sample takes screenScale pixels. baseDate is
 * static, so every instance shares it; it is set only while fewer than 10 samples exist, and later
 * frames keep counting seconds from it.
 */
package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valdavan.uimage.R;

import app.payload.SnapshotFrame;

import java.util.Date;

public class USMotionView extends View {
    /**
     * Nothing at all is drawn while this is null.
     */
    public Bitmap bitmap;
    /**
     * Read without a null check whenever bitmap is set, so it must be assigned first.
     */
    public SnapshotFrame dataSource;
    public boolean mirrored = false;
    public static Date baseDate;

    public USMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public USMotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Flips about the horizontal centre line, so the ticks drawn at the bottom below end up at
        // the top.
        if (mirrored)
            canvas.scale(1, -1.0f, getWidth() / 2, getHeight() / 2);

        if (bitmap != null) {
            Matrix matrix = new Matrix();
            int height = getHeight();
            // Width and height scale separately, so the bitmap fills the view without keeping its
            // aspect ratio.
            float k_x = (float) getWidth() / bitmap.getWidth();
            float k_y = (float) height / bitmap.getHeight();
            matrix.setScale(k_x, k_y);
            canvas.drawBitmap(bitmap, matrix, null);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.colorGreenDark));
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            paint.setStrokeWidth(2);

            Paint graticule = new Paint();

            graticule.setStrokeWidth(1);
            graticule.setColor(0xFFFFFFFF);
            graticule.setStyle(Paint.Style.FILL);

            // Drawn one pixel above the bottom edge so the line stays inside the view.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, graticule);

            float image_scale = bitmap.getWidth();
            // Pixels per bitmap column, with one column per sample: a 200-column bitmap in an 800
            // px view gives 4 px per sample.
            float screenScale = getWidth() / image_scale;

            int dataSize = dataSource.history.samples.size();

            if (dataSize >= 1) {
                if (dataSize < 10) {
                    // With dataSize 3 this reads index 98, the same index the loops below use for
                    // the first sample.
                    baseDate = dataSource.history.getSampleDate(100 - dataSize + 1);
                }

                if (baseDate != null) {
                    int px = 0;

                    if (dataSize < 99) {
                        // While the samples do not fill the width, a 20 px marker shows where they
                        // begin: 800 - 4 * 50 = 600.
                        float begin_px = getWidth() - screenScale * dataSize;
                        canvas.drawLine(begin_px + 0, getHeight(), begin_px + 0, getHeight() - 20, graticule);
                    }

                    // px counts the seconds already marked, offset the pixels they cover
                    float offset = 0;
                    // History position (1-based) of the sample that opens the current second.
                    int start = 1;

                    while (start < dataSize && dataSource.history.getSampleDate(100 - (dataSize - start)) != null) {
                        int l0 = 1;

                        // Grows l0 until sample start + l0 is at least one second past baseDate
                        // plus px seconds.
                        while (true) {
                            int i = start + l0;

                            if (i <= dataSize) {
                                Date d1 = dataSource.history.getSampleDate(100 - (dataSize - i));
                                Date d2 = dataSource.history.getSampleDate(100 - (dataSize - (i - 1)));

                                if (d1 != null) {
                                    long shift = px * 1000;
                                    // Time of sample i, measured from the start of the current
                                    // second.
                                    float deltaMillisec = d1.getTime() - (baseDate.getTime() + shift);
                                    float deltaMillisecPrev = d2.getTime() - (baseDate.getTime() + shift);

                                    if (deltaMillisec < 1000) {
                                        l0++;
                                        continue;
                                    }

                                    // Steps back one sample when the previous one is closer to the
                                    // one-second mark: delta 1300 and previous 950 give 300 > 50.
                                    if ((deltaMillisec - 1000) > Math.abs((deltaMillisecPrev - 1000))) {
                                        l0--;
                                    }

                                    // w is this second's width; five ticks split it, and the fifth
                                    // (25 px) marks the boundary. With w 20, ticks fall 4, 8, 12,
                                    // 16 and 20 px past the span's start.
                                    float w = screenScale * l0;
                                    float w5 = w / 5;
                                    int h = 10;

                                    // Spans starting 5 px or less from the left edge are not
                                    // drawn, but offset and px still advance.
                                    if ((getWidth() - screenScale * dataSize) + offset > 5) {
                                        for (int j = 1; j < 6; j++) {
                                            if (j % 5 == 0)
                                                h = 25;
                                            else
                                                h = 10;

                                            canvas.drawLine((getWidth() - screenScale * dataSize) + offset + j * w5, getHeight(), (getWidth() - screenScale * dataSize) + offset + j * w5, getHeight() - h, graticule);
                                        }
                                    }

                                    offset += w;
                                    px++;
                                    // Together with start++ below, start moves by the span's final
                                    // l0, so the next second opens on the sample that closed this
                                    // one.
                                    l0--;
                                    start += l0;
                                }
                            }

                            // Reached after a drawn span and after a missing date or index, so
                            // each pass of the outer loop handles at most one second.
                            start++;
                            break;
                        }
                    }
                }
            }
        }
    }
}
