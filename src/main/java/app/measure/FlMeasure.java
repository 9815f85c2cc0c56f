package app.measure;

import android.graphics.Canvas;

/**
 * Femur length read as a gestational age (Hadlock 1984: weeks = 10.35 + 2.460 FL + 0.170 FL^2,
 * FL in cm; valid from 14 to 42 weeks) with its due date.
 */
public class FlMeasure extends LengthMeasure {

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawGestation(canvas, "human_fl1", getAge());
    }

    /** Gestational age in days, or -1 outside the formula's 14 to 42 weeks. */
    public int getAge() {
        double cm = getLength() / 10.0;
        double weeks = 10.35 + 2.460 * cm + 0.170 * cm * cm;
        return weeks < 14 || weeks > 42 ? -1 : (int) Math.round(weeks * 7);
    }
}
