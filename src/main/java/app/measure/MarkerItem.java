package app.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.ui.helpers.ViewUtils;

import com.mimero.measurekit.USMarkView;

import java.text.DecimalFormat;

/** Group entry that shows its mark icon together with the measured
 * femur length and the estimated fetal weight derived from it.
 */
public class MarkerItem extends LengthMeasure
{
    @Override
    public int getPointCount()
    {
        // Two text lines, length and estimated weight; GroupItem sizes this entry's hit area from
        // this count.
        return 2;
    }

    @Override
    public void drawContent(
            Canvas canvas)
    {
        if (selected)
        {
            // Draw highlight rectangle (no border)
            Paint filler = new Paint();
            filler.setStyle(Paint.Style.FILL);
            filler.setColor(0x70010000);
            canvas.drawRect(hitArea.left, hitArea.top,
                    hitArea.left + hitArea.width,
                    hitArea.top + hitArea.height, filler);
        }

        // Draw the mark icon at the top-left corner of the hitArea
        Bitmap tempBitmap = USMarkView.getBitmap(markIcon, false);
        Matrix matrix = new Matrix();
        float iconWidth = (float) tempBitmap.getWidth();
        float iconHeight = (float) tempBitmap.getHeight();
        // Scales the icon to half the handle width, e.g. handleSize 40 and a 80 px icon give 0.25,
        // so 20 px, which is where the text starts.
        float scale = handleSize / iconWidth / 2;
        ViewUtils.setScaleMatrix(handleSize, iconHeight, 2, matrix, scale);

        Bitmap bitmap = Bitmap.createBitmap(
                tempBitmap, 0, 0,
                (int)iconWidth, (int)iconHeight, matrix, true);
        canvas.drawBitmap(bitmap,
                hitArea.left, hitArea.top,
                null);

        // Compute the length and efw for the position of the mark
        // and display as the Annotation or GroupItem component

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        float lineHeight = 2;
        textPaint.setStrokeWidth(lineHeight);

        DecimalFormat df = ViewUtils.createFormatter(textPaint, labelSize, "##0.0");

        // Placeholders; the weight keeps "--" when its estimate is not positive.
        String area = "--", efw = "--";
        float tempArea = getLength();
        // Linear estimate from length, e.g. 50 gives 50 * 74.742 - 2232.56 = 1504.54 g; lengths
        // below about 29.87 give zero or less.
        float tempEfw = tempArea * 747.42f / 10 - 2232.56f;

        int id = MeasureTool.context.getResources().getIdentifier(
                "human_fl1", "string", MeasureTool.context.getPackageName());
        final StringBuilder areaPrefix = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, id, areaPrefix, ": ");
        area = ViewUtils.appendFormatted(df, tempArea, areaPrefix, "mm");


        // Only a positive weight is formatted, so short lengths never show a negative or zero
        // weight.
        if (tempEfw > 0)
        {
            id = MeasureTool.context.getResources().getIdentifier(
                    "human_efw", "string", MeasureTool.context.getPackageName());
            final StringBuilder efwPrefix = new StringBuilder();
            ViewUtils.appendResourceTo(MeasureTool.context, id, efwPrefix, ": ");
            efw = ViewUtils.appendFormatted(df, tempEfw, efwPrefix, "g");
        }

        // Draw length and efw to right of mark
        canvas.drawText(area,
                hitArea.left + handleSize / 2,
                hitArea.top + labelOffset,
                textPaint);

        ViewUtils.drawTextAt(
                labelOffset, 2,
                hitArea.top,
                canvas,
                efw,
                hitArea.left + handleSize / 2, textPaint);
    }
}
