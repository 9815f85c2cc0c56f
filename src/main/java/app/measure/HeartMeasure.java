package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;

import java.text.DecimalFormat;

/**
 * B/M heart rate: as BpmMeasure on the PW spectrum, the two markers span two beats (the dashed
 * line between them marks the middle one), HR = 2 / time * 60 bpm, the time taken from the M
 * sweep's column dates.
 */
public class HeartMeasure extends TimeMeasure {

    @Override
    public void drawContent(Canvas canvas) {
        if (firstHandle != null && secondHandle != null) {
            Path path = new Path();
            path.moveTo((firstHandle.x + secondHandle.x) / 2, canvas.getHeight() * 0.5f);
            path.lineTo((firstHandle.x + secondHandle.x) / 2, canvas.getHeight());
            canvas.drawPath(path, linePaint());
        }
        float time = getTime(canvas.getWidth());
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_pw_heart2", time > 0 ? new DecimalFormat("##0.0").format(2 / time * 60) + "bpm" : "-");
    }
}
