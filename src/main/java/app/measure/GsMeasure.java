package app.measure;

import android.graphics.Canvas;

/**
 * Gestational sac diameter read as a gestational age (days = diameter in mm + 30; valid for 2 to
 * 60 mm) with its due date.
 */
public class GsMeasure extends LengthMeasure {

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawGestation(canvas, "human_gs", getAge());
    }

    /** Gestational age in days, or -1 outside 2 to 60 mm. */
    public int getAge() {
        float mm = getLength();
        return mm < 2 || mm > 60 ? -1 : Math.round(mm + 30);
    }
}
