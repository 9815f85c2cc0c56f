package app.core.ui.graphics.text;

import android.graphics.Paint;

/**
 * Text measuring for the turntable; the work is done by app.ui.styleable.DbConverter.
 */
public class DbConverter {

    public static int getTextHeight(Paint paint) {
        return app.ui.styleable.DbConverter.getTextHeight(paint);
    }
}
