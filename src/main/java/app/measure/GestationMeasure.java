/*
 * Turns a measured length into a gestational age and an expected delivery date, and draws them
 * under the length as a three-line label beside the item's icon. drawOverlay looks the length up
 * with nearestValue against GESTATION_TABLE, stores the resulting texts in gaText and eddText,
 * then paints them, so those fields hold whatever the latest draw produced.
 */
package app.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.ui.helpers.ViewUtils;

import com.mimero.measurekit.USMarkView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GestationMeasure extends OverlayItem {


    /**
     * Rewritten on every drawOverlay call, together with eddText.
     */
    public String gaText;
    public String eddText;
    public static final int[][] GESTATION_TABLE = {{70, -1}, {80, 130}, {90, 140}, {105, 150}, {121, 160}, {135, 170}, {149, 180}, {163, 190}, {175, 200}, {188, 210}, {199, 220}, {210, 230}, {221, 240}, {231, 250}, {241, 260}, {251, 270}, {261, 280}, {269, 290}, {277, 300}, {285, 310}, {293, 320}, {301, 330}, {309, 340}, {316, 350}, {323, 360}, {330, 370}, {337, 380}, {344, 390}, {350, 400}, {356, 410}, {366, -1}};
    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if(this.selected)
        {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(0x7000FF00);

            canvas.drawRect(hitArea.left, hitArea.top, hitArea.left + hitArea.width, hitArea.top + hitArea.height, p);
        }

        Bitmap icon = USMarkView.getBitmap(this.markIcon, false);
        float w = icon.getWidth(), h = icon.getHeight();
        Matrix m = new Matrix();
        ViewUtils.setScaleMatrix(MeasureItem.handleSize, h, 2, m, MeasureItem.handleSize/w/2);
        icon = Bitmap.createBitmap(icon, 0, 0, (int)w, (int)h, m, true);
        canvas.drawBitmap(icon, hitArea.left, hitArea.top, null);


        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(2.0f);
        DecimalFormat df = ViewUtils.createFormatter(p, MeasureItem.labelSize, "##0.0");
        float ga = this.getMeasuredLength();
        int gA = nearestValue(ga, GESTATION_TABLE);
        int res_thisTAG = MeasureTool.context.getResources().getIdentifier("human_ga", "string", MeasureTool.context.getPackageName());
        int res_thisTAG2 = MeasureTool.context.getResources().getIdentifier("human_edd", "string", MeasureTool.context.getPackageName());
        // A negative lookup result means no usable age, so both labels show a dash instead of a
        // value.
        if(gA < 0) {
            eddText = ViewUtils.appendResource(MeasureTool.context, res_thisTAG2, new StringBuilder(), ": -");
            gaText = ViewUtils.appendResource(MeasureTool.context, res_thisTAG, new StringBuilder(), ": -");
        }
        else {
            // gA holds weeks times ten plus days, and integer division drops the days: gA = 123
            // gives 40 - 12 = 28 weeks. The long cast comes before multiplying because 28 weeks is
            // about 1.7e10 ms, beyond int range.
            long curr_time = ((long)(40 - gA / 10))*7*24*60*60*1000; //单位：ms
            Date due = new Date();
            due.setTime(new Date().getTime() + curr_time); //以当前时间为基准点，EDD=40w-ga，推算统计出预产期
            String dueDate = new SimpleDateFormat("yyyy-MM-dd").format(due);
            eddText = ViewUtils.appendResourcePair(MeasureTool.context, res_thisTAG2, new StringBuilder(), ": ", dueDate);
            // The same gA = 123 yields 12w+3d.
            gaText = ViewUtils.appendResourcePair(MeasureTool.context, res_thisTAG, new StringBuilder(), ": ", gA/10 + "w+" + gA%10 + "d");
        }

        StringBuilder sbHc1 = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, MeasureTool.context.getResources().getIdentifier("human_hc1", "string", MeasureTool.context.getPackageName()), sbHc1, ": ");
        // The first line is the raw length with one decimal, such as 123.4mm.
        String textHc1 = ViewUtils.appendFormatted(df, ga, sbHc1, "mm");
        canvas.drawText(textHc1, hitArea.left + handleSize/2, hitArea.top+labelOffset, p);

        // drawTextAt gets index 2 for the age and 3 for the due date, after the length line at
        // hitArea.top + labelOffset.
        ViewUtils.drawTextAt(labelOffset, 2, hitArea.top, canvas, gaText, hitArea.left + handleSize/2, p);
        ViewUtils.drawTextAt(labelOffset, 3, hitArea.top, canvas, eddText, hitArea.left + handleSize/2, p);
    }

}
