package app.measure;

import android.graphics.Canvas;

/**
 * Biparietal diameter read as a gestational age (Hadlock 1984: weeks = 9.54 + 1.482 BPD +
 * 0.1676 BPD^2, BPD in cm; valid from 14 to 42 weeks) with its due date.
 */
public class BpdMeasure extends LengthMeasure {

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawGestation(canvas, "human_bpd", getAge());
    }

    /** Gestational age in days, or -1 outside the formula's 14 to 42 weeks. */
    public int getAge() {
        double cm = getLength() / 10.0;
        double weeks = 9.54 + 1.482 * cm + 0.1676 * cm * cm;
        return weeks < 14 || weeks > 42 ? -1 : (int) Math.round(weeks * 7);
    }
}
