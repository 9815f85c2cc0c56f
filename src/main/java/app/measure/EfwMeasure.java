package app.measure;

import android.graphics.Canvas;

import java.text.DecimalFormat;

/**
 * Biparietal diameter and the fetal weight estimated from it (EFW = 900 BPD - 5200 g, BPD in cm;
 * the BPD form of MarkerItem's FL estimate). The weight is shown only when positive.
 */
public class EfwMeasure extends LengthMeasure {

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    public void drawContent(Canvas canvas) {
        DecimalFormat df = new DecimalFormat("##0.0");
        drawLabelIcon(canvas);
        drawLabelRow(canvas, 1, "human_bpd", df.format(getLength()) + "mm");
        float efw = getWeight();
        drawLabelRow(canvas, 2, "human_efw", efw > 0 ? df.format(efw) + "g" : "--");
    }

    /** Estimated fetal weight in g. */
    public float getWeight() {
        return getLength() * 900 / 10 - 5200;
    }
}
