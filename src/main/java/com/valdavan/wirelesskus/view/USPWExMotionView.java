/*
 * Renders record.data through BitmapCache.render into a bitmap stretched over the view except a
 * 160 px right margin. On top it draws an optional polyline from taMeanData, a horizontal
 * baseline, a cm/s scale in the margin, and time ticks along the bottom. setRecord must run before
 * drawing, because it computes scale, the number of cm/s that half the view height spans, from
 * pw_data. The baseline position comes from the static baseLineIndex, which all instances share.
 */
package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valdavan.wirelesskus.MyApplication;

import app.payload.ConfigData;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;
import d.c.a.net.BitmapCache;

public class USPWExMotionView extends View {
    /**
     * Baseline position in quarters of the height, 0..4; 2 is the middle. One for every PW
     * viewer; DeviceSettings' baseline stands for it.
     */
    public static int baseLineIndex = 2;
    /**
     * Row positions in bitmap pixels, indexed by bitmap column; null hides the polyline.
     */
    public int[] taMeanData;
    public SessionState record = null;
    /**
     * 16 scaled by MyApplication.spScale.
     */
    public float textSize = 16.0f * MyApplication.spScale;
    /**
     * cm/s spanned by half the view height; set only by setRecord.
     */
    public float scale;

    public USPWExMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USPWExMotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * record and its "pw_data" are read without a null check, so both must be present.
     */
    public void setRecord(SessionState record, boolean redraw) {
        this.record = record;

        ConfigData pw = (ConfigData) record.config.attributes.get("pw_data");

        int probe = (int) DeviceSettings.adjustForProbe(pw.mode);
        float frequency = pw.threshold * 1E06f;
        double angle = pw.length / 180.0f;

        // With probe 4, threshold 2 (2E6 after scaling) and length 60 degrees: 4 * 154000 / (2E6 *
        // 4 * 0.5) = 0.154. The scale grows without bound as length nears 90.
        scale = probe * 154000.0f / (frequency * 4.0f * (float) Math.cos((float) (angle * Math.PI)));

        if (redraw)
            invalidate();
    }

    public int getBaseLineIndex() {
        return baseLineIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (record != null) {
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(2);

            // 160 px on the right are kept for the scale and its labels.
            int w = getWidth() - 160;
            int h = getHeight();

            final ConfigData pwData = (ConfigData) record.config.attributes.get("pw_data");

            // Index 0 is passed to render as 4; other indices pass through unchanged.
            Bitmap bitmap = BitmapCache.render(record.data, baseLineIndex == 0 ? 4 : getBaseLineIndex());

            float image_scale = bitmap.getWidth();
            float im_field = bitmap.getHeight();
            float k_x = w / image_scale;
            float k_y = h / im_field;

            Matrix matrix = new Matrix();

            matrix.setScale(k_x, k_y);

            canvas.drawBitmap(bitmap, matrix, null);

            if (taMeanData != null) {
                paint.setColor(0xFFFFFFFF);
                paint.setStyle(Paint.Style.STROKE);

                final Path path = new Path();

                // Needs at least one value, because the path starts at column 0.
                path.moveTo(0.f, taMeanData[0] * k_y);

                // Every eighth column from 1 is tested against the columns 4 away on each side;
                // where a neighbour falls off an end, the point is compared with itself.
                for (int i = 1; i < taMeanData.length; i += 8) {
                    float yP = i - 4 > 0 ? taMeanData[i - 4] * k_y : taMeanData[i] * k_y;
                    float yC = taMeanData[i] * k_y;
                    float yF = i + 4 < taMeanData.length ? taMeanData[i + 4] * k_y : taMeanData[i] * k_y;

                    // skip points that jump away from their neighbours or lie on the top edge
                    if ((Math.abs(yP - yC) <= 60.f) && (Math.abs(yF - yC) <= 60.f) && (yC > 0.f)) {
                        // A dropped point makes the path run straight to the next point that is
                        // kept.
                        path.lineTo(i * k_x, taMeanData[i] * k_y);
                    }
                }

                canvas.drawPath(path, paint);
            }

            // Baseline y: index 2 with h 400 gives 200.
            float alphaY = baseLineIndex * h / 4.f;

            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);

            canvas.drawLine(0, baseLineIndex * h / 4.f, w + 40, baseLineIndex * h / 4.f, paint);
            canvas.drawText("cm/s", w + 50, alphaY, paint);

            float dVplus = scale;
            float dV = dVplus;
            // Pixels per cm/s.
            float dVplus2plus = h / 2.f / dV;

            {
                float kV[] = { 2.0f, 4.0f, 10.0f, 20.0f, 50.0f, 100.0f, 200.0f, 500.0f, 1000.0f, 5000.0f };
                float kH[] = { 1.0f, 2.0f, 5.0f, 10.0f, 10.0f, 20.0f, 50.0f, 100.0f, 200.0f, 500.0f };

                // labelled step (kVRule) and small tick step (minHr) for the current range
                float kVRule = 10.0f;
                float minHr = 5.0f;

                // Takes the first step that gives at most 3 labelled steps over dV: dV 25 gives
                // 12.5, 6.25, then 2.5, so labels every 10 and small ticks every 5. If no step
                // fits, kVRule ends at 5000 and minHr stays 5.
                for (int i = 0; i < 10; i++) {
                    kVRule = kV[i];

                    if ((dV / kVRule) <= 3.0) {
                        minHr = kH[i];
                        break;
                    }
                }

                float vp2plus = 30.f;
                // cm/s above and below the baseline: index 2 with dV 25 gives 25 each; index 0
                // gives 0 above and 50 below.
                float upperRange = (float) baseLineIndex / 4.f * dV * 2.f;
                float lowerRange = (1.f - (float) baseLineIndex / 4.f) * dV * 2.f;

                // Short ticks every minHr; the loops after them draw longer ticks with labels,
                // negative below the baseline.
                for (int i = 1; i <= (int) (upperRange / minHr); i++) {
                    canvas.drawLine(w + vp2plus - 5, alphaY - i * minHr * dVplus2plus, w + vp2plus + 5, alphaY - i * minHr * dVplus2plus, paint);
                }

                for (int i = 1; i <= (int) (lowerRange / minHr); i++) {
                    canvas.drawLine(w + vp2plus - 5, alphaY + i * minHr * dVplus2plus, w + vp2plus + 5, alphaY + i * minHr * dVplus2plus, paint);
                }

                for (int i = 1; i <= (int) (upperRange / kVRule); i++) {
                    float dValue = i * kVRule;
                    float vector = alphaY - dValue * dVplus2plus;

                    canvas.drawLine(w + vp2plus - 10, vector, w + vp2plus + 10, vector, paint);
                    canvas.drawText(String.valueOf((int) dValue), w + vp2plus + 30, vector, paint);
                }

                for (int i = 1; i <= (int) (lowerRange / kVRule); i++) {
                    float vector = alphaY + i * kVRule * dVplus2plus;

                    canvas.drawLine(w + vp2plus - 10, vector, w + vp2plus + 10, vector, paint);
                    canvas.drawText(String.valueOf((int) (-i * kVRule)), w + vp2plus + 30, vector, paint);
                }
            }

            {
                // Tick spacing in bitmap columns: mode 200 gives 5, so a 500-column bitmap gets
                // 100 ticks drawn right to left from x = w, every fifth one 20 px tall.
                float referenceLine = pwData.mode / 8.f * 0.2f;
                float samples = image_scale / referenceLine;
                float offsetX = w;

                for (int i = 0; i < samples; i++) {
                    float deltaX = offsetX - k_x * (i * referenceLine);
                    canvas.drawLine(deltaX, h, deltaX, h - ((i % 5 == 0) ? 20 : 10), paint);
                }
            }
        }
    }

    public static void setBaseLineIndex(int newBaseLineIndex) {
        // Keeps 0..4 for non-negative input; a negative value stays negative under Java's %.
        baseLineIndex = (newBaseLineIndex % 5);
    }

    public void setTaMeanData(int[] taMeanData) {
        // Compares references, so changing the same array in place does not trigger a redraw.
        if (this.taMeanData != taMeanData) {
            this.taMeanData = taMeanData;
            invalidate();
        }
    }
}
