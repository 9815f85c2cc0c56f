package app.ui.styleable;

import android.graphics.Paint;

/**
 * Static drawing and unit helpers shared by the views and the imaging profiles.
 */
public class DbConverter {

    /**
     * Height of one line of text drawn with this paint (descent minus ascent), rounded up.
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
