package app.measure;

import android.graphics.Canvas;

/**
 * Crown-rump length read as a gestational age (Robinson and Fleming 1975: days = 8.052 sqrt(CRL)
 * + 23.73, CRL in mm; valid for CRL 3 to 80 mm) with its due date.
 */
public class CrlMeasure extends LengthMeasure {

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawGestation(canvas, "human_crl", getAge());
    }

    /** Gestational age in days, or -1 outside CRL 3 to 80 mm. */
    public int getAge() {
        float mm = getLength();
        return mm < 3 || mm > 80 ? -1 : (int) Math.round(8.052 * Math.sqrt(mm) + 23.73);
    }
}
