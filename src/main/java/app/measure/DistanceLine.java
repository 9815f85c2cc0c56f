/*
 * Measures the horizontal gap between two handles placed by the first two addPoint calls. hitTest
 * grabs the end handle, then the start handle, when a touch lies within four millimetres of its x.
 * Otherwise it selects the item through containsPoint. draw fills in default handles if none were
 * placed and marks each handle's x with a dashed vertical line over the bottom 30% of the canvas.
 * It joins the two lines with a double-headed dashed arrow at 85% height, then draws the mark
 * bitmap and the distance label at hitArea.
 */
package app.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.mimero.measurekit.USMarkView;

import app.ui.helpers.ViewUtils;

import java.text.DecimalFormat;

public class DistanceLine extends MeasureItem {

    /**
     * Only x of each handle is used for hit testing, drawing and the distance; the y passed to
     * addPoint is stored but not read here.
     */
    public Handle startHandle = null;
    public Handle endHandle = null;

    /**
     * hitTest treats a non-null handle as a grab, so clearing it here lets the next touch start
     * fresh.
     */
    @Override
    public void reset() {
        handle = null;
        selected = false;

    }

    @Override
    public 	boolean isComplete() {
        return startHandle != null && endHandle != null;
    }

    @Override
    public Handle getHandle(){
        return handle;
    }

    @Override
    public MeasureTool hitTest(PointF point) {

        if (endHandle != null){
            // Only the horizontal distance is compared, so a touch anywhere in the vertical band
            // around a handle line counts. The end handle is tried first and wins when both are in
            // range.
            if (Math.abs(point.x - endHandle.x) < MeasureTool.mmPx * 4){
                handle = endHandle;
            }
            if (handle!=null)  return this;
        }

        if (startHandle != null ) {
            if (Math.abs(point.x - startHandle.x) < MeasureTool.mmPx * 4 ){
                handle = startHandle;
            }
            if (handle!=null) return this;
        }

        // Touches away from both handles fall back to selecting the whole item via containsPoint.
        if (containsPoint(point)){
            selected=true;
            return this;
        }

        handle = null;
        selected=false;

        return null;
    }

    @Override
    public void addPoint(PointF p){

        // The first call places the start handle and the second the end handle; later calls change
        // nothing. handle is cleared after a placement so no handle stays grabbed.
        if (startHandle == null){
            startHandle = new Handle(p.x, p.y,markIcon);
        }else if (endHandle == null){
            endHandle = new Handle(p.x, p.y,markIcon);
        }else if (endHandle != null ){
            return;
        }
        handle = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first; paint below is the inherited field, so the style, colour and dash
        // effect set in this method carry over to later steps.
        super.draw(canvas);

        // default positions: a quarter of the width apart, centred on the canvas
        if (startHandle == null) startHandle = new Handle(canvas.getWidth() / 2f - canvas.getWidth() / 8f, 0,markIcon);
        // For an 800 px wide canvas this gives x 300 and 500, 200 px apart.
        if (endHandle == null) endHandle = new Handle(canvas.getWidth() / 8f + canvas.getWidth() / 2f, 0,markIcon);


        if (selected) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x70000000);
            canvas.drawRect(hitArea.left, hitArea.top,
                    hitArea.left + hitArea.width, hitArea.top + hitArea.height, paint);
        }

        if(startHandle != null) {


            paint.setStrokeWidth(2);
            paint.setColor(Color.parseColor("#009966"));
            paint.setStyle(Paint.Style.STROKE);

            DashPathEffect dashEffect = new DashPathEffect(new float[]{10,10,10,10}, 2);
            paint.setPathEffect(dashEffect);


            Path fill = new Path();
            fill.moveTo(startHandle.x, canvas.getHeight() * 0.7f);
            fill.lineTo(startHandle.x,  canvas.getHeight());
            canvas.drawPath(fill, paint);




            if (endHandle!= null){
                //parte a  destra

                Path fill3 = new Path();
                fill3.moveTo(endHandle.x, canvas.getHeight() * 0.7f);
                fill3.lineTo(endHandle.x,  canvas.getHeight());
                canvas.drawPath(fill3, paint);


                paint.setColor(Color.parseColor("#CCCC66"));

                float x1,x2,x3,x4;

                // Sorting into x1 < x2 keeps the left arrowhead on the left, whichever handle was
                // placed first.
                if(startHandle.x < endHandle.x)
                {
                    x1 = startHandle.x;
                    x2 = endHandle.x;
                } else {
                    x2 = startHandle.x;
                    x1 = endHandle.x;
                }

                //toppino tratteggiato centrale
                Path fill5 = new Path();
                fill5.moveTo(x1, canvas.getHeight() * 0.85f);
                fill5.lineTo(x2,  canvas.getHeight() * 0.85f);
                canvas.drawPath(fill5, paint);

                //freccia tratteggiata sinistra
                Path fill6 = new Path();
                fill6.moveTo(x1, canvas.getHeight() * 0.85f);
                // Each arrowhead is two 20 px strokes running inward from the tip, one up and one
                // down, so the tips point outward.
                x3 = x1 + 20;
                fill6.lineTo(x3,  canvas.getHeight() * 0.85f - 20);
                canvas.drawPath(fill6, paint);

                Path fill7 = new Path();
                fill7.moveTo(x1, canvas.getHeight() * 0.85f);
                x4 = x1 + 20;
                fill7.lineTo(x4,  canvas.getHeight() * 0.85f + 20);
                canvas.drawPath(fill7, paint);

                //freccia tratteggiata destra

                Path fill8 = new Path();
                fill8.moveTo(x2, canvas.getHeight() * 0.85f);
                x3 = x2 - 20;
                fill8.lineTo(x3,  canvas.getHeight() * 0.85f - 20);
                canvas.drawPath(fill8, paint);

                Path fill9 = new Path();
                fill9.moveTo(x2, canvas.getHeight() * 0.85f);
                x4 = x2 - 20;
                fill9.lineTo(x4,  canvas.getHeight() * 0.85f + 20);
                canvas.drawPath(fill9, paint);

            }


        }


        if (selected) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x70000000);
            canvas.drawRect(hitArea.left, hitArea.top,
                    hitArea.left + hitArea.width, hitArea.top + hitArea.height, paint);
        }

        Matrix matrix = new android.graphics.Matrix();
        Bitmap original = USMarkView.getBitmap(markIcon,false);

        float w = original.getWidth();
        float h = original.getHeight();

        float hs = MeasureItem.handleSize ;

        ViewUtils.setScaleMatrix(hs,h,2,matrix, hs/w/2);
        // The scaled mark bitmap is rebuilt on every draw and placed at hitArea's top-left corner.
        final Bitmap bmO = Bitmap.createBitmap(original, 0, 0,(int)w,(int) h, matrix, true);
        canvas.drawBitmap(bmO, hitArea.left , hitArea.top , null);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(MeasureItem.labelSize);
        paint.setColor(Color.WHITE);

        DecimalFormat df = new DecimalFormat("##0.0");

        int message = MeasureTool.context.getResources().getIdentifier
                ("human_bm_time", "string", MeasureTool.context.getPackageName()   );



        StringBuilder sb = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, message,sb,"\uff1a");


        float distance = 0;
        if(startHandle != null && endHandle != null){
            // Example: handles at x 300 and 500 with scaleX 10 give 200 / 10 = 20, shown as 20.0
            // by the ##0.0 pattern.
            distance = Math.abs (startHandle.x - endHandle.x);
        }
        String annotation  = sb.append( df.format(distance / scaleX)).toString();


        canvas.drawText(annotation, hitArea.left + MeasureItem.handleSize / 2, hitArea.top + MeasureItem.labelOffset, paint);
    }

}
