/*
 * Collects tapped points into a first or second outline, chosen by useSecond, and draws both as
 * dashed open paths in orange and gold. Each outline gets an area label from polygonArea, scaled
 * by scale squared over 100. When both areas are positive, a third line gives their percentage
 * difference relative to the larger one. hitTest only toggles selection through containsPoint, and
 * the overlay and labels are positioned from hitArea.
 */
package app.measure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.ui.helpers.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AreaPolygon extends MeasureItem {

    /**
     * Vertices of the first outline in tap order; stays null until addPoint receives its first
     * point, and draw checks for null before building the path or the label.
     */
    public List<PointF> firstPoints;
    public List<PointF> secondPoints;
    /**
     * Start of each outline, set from the same point that becomes index 0 of its list.
     */
    public PointF firstStart;
    public PointF secondStart;
    /**
     * When true, addPoint feeds the second list instead; secondClosed then blocks further points
     * and, with a non-null second list, makes isComplete return true.
     */
    public boolean useSecond = false;
    public boolean secondClosed = false;


    @Override
    public boolean isSelected(){return selected;}

    @Override
    public boolean isShowingLabel(){return true;}

    @Override
    public int getPointCount() {return 3;}

    /**
     * A miss clears selected, so the flag always reflects only the latest touch.
     */
    @Override
    public MeasureTool hitTest(PointF point) {
        if (containsPoint(point)){
            selected=true;
            return this;
        }
        selected=false;
        return null;
    }




    /**
     * Shoelace sum over consecutive pairs, including the term from the last point back to the
     * first. For (0,0),(10,0),(10,10),(0,0): xa = 100, ya = 0, so the area is 50. Fewer than 3
     * points gives 0, and the absolute value makes winding order irrelevant.
     */
    public float polygonArea(List<PointF> points){
        float  yy,aa;
        float xa=0f, ya=0f;
        if (points.size() < 3) return 0;
        int cont=0;
        while (cont < points.size()) {
            PointF fpx= (PointF) points.get(cont);
            PointF fpy= (PointF) points.get((cont+1) % points.size());
            xa+=fpx.x*fpy.y;
            ya+=fpx.y*fpy.x;
            cont+=1;
        }
        aa=(float) ((xa-ya)/2);
        if (aa<0) yy=0-aa;
        else yy=aa;
        return yy;
    }


    @Override
    public boolean isComplete() {
        return secondPoints != null && secondClosed;
    }
    @Override
    public void addPoint(PointF p){
        // The first point for a list creates the list lazily and is recorded as that list's start
        // before being appended.
        if( this.useSecond == false){
            if (this.firstPoints == null) {
                this.firstPoints = new ArrayList<PointF>();
                this.firstStart = p;
            }
            this.firstPoints.add(p);

        } else {
            if (this.secondClosed)  return;
            if (this.secondPoints == null){
                this.secondPoints = new ArrayList<PointF>();
                this.secondStart = p;

            }
            this.secondPoints.add(p);
        }

    }


    @Override
    public void  draw(Canvas canvas) {

        Paint paint = new Paint();

        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        // Ten on, ten off dashes with a phase of 2; paint is reused for both outlines, so they
        // share this effect.
        DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 2);
        paint.setPathEffect(dashEffect);

        if (this.firstPoints != null) {

            paint.setColor(Color.parseColor("#FF7F00"));
            Path fill = new Path();
            // The path is left open: segments join consecutive points only, so the edge back to
            // the first point is not stroked even though polygonArea counts it.
            fill.moveTo(firstPoints.get(0).x, firstPoints.get(0).y);
            for (int i = 1; i < firstPoints.size(); i++){
                PointF p = (PointF) firstPoints.get(i);
                fill.lineTo(p.x, p.y);
            }
            canvas.drawPath(fill, paint);
        }

        if (this.secondPoints != null) {

            paint.setColor(Color.parseColor(("#EEB422")));
            Path fill1 = new Path();
            fill1.moveTo(secondPoints.get(0).x, secondPoints.get(0).y);
            for (int i = 1; i < secondPoints.size(); i++){
                PointF p = (PointF) secondPoints.get(i);
                fill1.lineTo(p.x, p.y);
            }
            canvas.drawPath(fill1, paint);
        }


        // The translucent box is painted after the outlines but before the labels, so the text
        // lands on top of it.
        if (selected){
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.FILL);
            paint2.setColor(0x70000000);
            canvas.drawRect(hitArea.left, hitArea.top, hitArea.left + hitArea.width, hitArea.top + hitArea.height, paint2);

        }

        // Both stay 0 when their list is null, which keeps the comparison line below hidden until
        // both outlines exist.
        float fas = 0;
        float sas = 0;
        Paint paint3 = new Paint();
        paint3.setColor(Color.WHITE);
        paint3.setStrokeWidth(2);
        paint3.setTextSize(MeasureItem.labelSize);
        if (firstPoints != null) {
            fas = polygonArea(firstPoints);

            // Example: a raw area of 50 with scale 2 becomes 50 * 2 * 2 / 100 = 2, shown as 2.000
            // by the ##0.000 pattern.
            fas = fas * scale * scale / 100;

            DecimalFormat df = new DecimalFormat("##0.000");
            paint3.setStyle(Paint.Style.FILL);
            paint3.setColor(Color.parseColor("#FF7F00"));



            // The label prefix is looked up by resource name at draw time, through the static
            // context that MeasureTool.init sets.
            int message3 = MeasureTool.context.getResources().getIdentifier("area1", "string",MeasureTool.context.getPackageName());
            StringBuilder sb = new StringBuilder();
            ViewUtils.appendResourceTo(MeasureTool.context, message3,sb,": ");
            String annotation  = ViewUtils.appendFormatted(df, fas, sb,"cm\u00b2");

            canvas.drawText( annotation , hitArea.left + MeasureItem.handleSize / 2, hitArea.top + MeasureItem.labelOffset, paint3);
        }
        if (secondPoints != null) {

            sas = polygonArea(secondPoints);
            sas = sas * scale * scale / 100;

            DecimalFormat df1 = new DecimalFormat("##0.000");
            paint3.setStyle(Paint.Style.FILL);
            paint3.setColor(Color.parseColor("#EEB422"));

            int message4 = MeasureTool.context.getResources().getIdentifier("area2", "string",MeasureTool.context.getPackageName());
            StringBuilder sb = new StringBuilder();
            ViewUtils.appendResourceTo(MeasureTool.context, message4,sb,": ");

            String annotation = ViewUtils.appendFormatted(df1,sas,sb,"cm\u00b2");
            ViewUtils.drawTextAt( MeasureItem.labelOffset, 2f, hitArea.top, canvas,  annotation, hitArea.left + MeasureItem.handleSize / 2,  paint3);
        }

        // Needs both areas positive, so an outline with fewer than three points or with zero area
        // hides this line. Example: areas 8 and 6.5 give (8 - 6.5) / 8 * 100 = 18.75, truncated by
        // the int cast to 18.
        if (fas > 0 && sas > 0){
            float maxa = Math.max(fas, sas);
            float mina = Math.min(fas, sas);
            int diffa = (int) ((maxa - mina) / maxa * 100);

            paint3.setStyle(Paint.Style.FILL);
            paint3.setColor(Color.WHITE);
            int message3 = MeasureTool.context.getResources().getIdentifier("riduz_area", "string",MeasureTool.context.getPackageName());
            String annotation = (MeasureTool.context.getResources().getString(message3)) + ": " + diffa + "%";
            ViewUtils.drawTextAt( MeasureItem.labelOffset, 3f, this.hitArea.top, canvas, annotation, this.hitArea.left + MeasureItem.handleSize / 2, paint3);
        }



    }
}
