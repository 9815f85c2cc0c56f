/*
 * Base for measurement tools, with type 0 and an empty reset, plus a static context and display
 * metrics filled by init. init must run before subclasses read context, mmPx or touchRadius.
 */
package app.measure;

import android.content.Context;
import android.util.TypedValue;

import java.io.Serializable;


public class MeasureTool implements Serializable
{

    public int getType() {
        return 0;
    }

    public void reset() {

    }


    public static   Context context;

    public static float dipPx;
    public static float mmPx;

    public static float touchRadius;


    public static  void init(Context c) {
        context = c;

        dipPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, c.getResources().getDisplayMetrics());

        mmPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, c.getResources().getDisplayMetrics());

        touchRadius = 4 * mmPx;

    }

}
