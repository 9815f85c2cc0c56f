/*
 * Measures a heart rate from two draggable markers: the horizontal gap between them, divided by
 * scaleX, is taken as the span of two beats and converted to beats per minute. draw first creates
 * any missing marker at a default spot. It then paints dashed vertical guides at each marker and
 * at their midpoint, followed by the markers, an optional selection fill, the scaled mark icon and
 * the bpm label. addPoint places the markers in order, and hitTest picks which marker becomes the
 * dragged handle that draw highlights.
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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.ui.helpers.ViewUtils;

import com.mimero.measurekit.USMarkView;

import java.io.Serializable;
import java.text.DecimalFormat;

public class BpmMeasure extends MeasureItem implements Serializable {

	public Handle pointA = null;
	public Handle pointB = null;
	
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		// Missing markers start one eighth of the width left and right of centre at 85% of the
		// height; on an 800 by 1000 canvas that is x = 300 and 500, y = 850.
		if(pointA == null)
			pointA = new Handle(canvas.getWidth()/2.0f - canvas.getWidth()/8.0f, canvas.getHeight()*0.85f, this.markIcon);

		if(pointB == null)
			pointB = new Handle(canvas.getWidth()/2.0f + canvas.getWidth()/8.0f, canvas.getHeight()*0.85f, this.markIcon);

		//draw the link line first
		if(pointA != null){
			Paint p = new Paint();
			p.setStrokeWidth(1);
			p.setColor(Color.WHITE);
			p.setStyle(Paint.Style.STROKE);
			p.setPathEffect(new DashPathEffect(new float[] {10, 10, 10, 10}, 2));

			Path hairPath = new Path();
			// Guides span from 70% of the height to the bottom edge, so only a marker's x position
			// shows, not its y.
			hairPath.moveTo(pointA.x, canvas.getHeight()*0.7f);
			hairPath.lineTo(pointA.x, canvas.getHeight());
			if(handle == pointA)
				p.setColor(Color.GREEN);
			canvas.drawPath(hairPath, p);

			if(pointB != null){
				hairPath = new Path();
				hairPath.moveTo((pointA.x+pointB.x)/2.0f, canvas.getHeight()*0.7f);
				hairPath.lineTo((pointA.x+pointB.x)/2.0f, canvas.getHeight());
				// The reset is needed because the paint may still be green from pointA's guide;
				// the midpoint guide is never highlighted.
				p.setColor(Color.WHITE);
				canvas.drawPath(hairPath, p);

				hairPath = new Path();
				hairPath.moveTo(pointB.x, canvas.getHeight()*0.7f);
				hairPath.lineTo(pointB.x, canvas.getHeight());
				if(handle == pointB)
					p.setColor(Color.GREEN);
				else
					p.setColor(Color.WHITE);
				canvas.drawPath(hairPath, p);
			}
			
		}

		if(pointA != null)
			pointA.draw(canvas, pointA == handle);


        if(pointB != null)
		    pointB.draw(canvas, pointB == handle);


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

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(2);

        textPaint.setTextSize(MeasureItem.labelSize);
        DecimalFormat df = new DecimalFormat("##0.0");
        int resBpm = MeasureTool.context.getResources().getIdentifier("human_pw_heart2", "string", MeasureTool.context.getPackageName());
        StringBuilder sb = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, resBpm, sb, ": ");
        // two beats between the markers, converted to beats per minute
        String strBpm = ViewUtils.appendFormatted(df, pointA != null && pointB != null ? 2/(Math.abs(pointA.x - pointB.x)/scaleX)*60 : 0, sb, "bpm");
        StaticLayout layout = new StaticLayout(strBpm, textPaint, (int) (dipPx * 180),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        canvas.save();
        canvas.translate(hitArea.left + handleSize/2, hitArea.top+labelOffset);
        layout.draw(canvas);
        canvas.restore();
	}

	@Override
	public void reset(){
		// Clears only drag and selection state; both markers keep their positions.
		handle = null;
		selected = false;
	}

	@Override
	public void setIcons(Bitmap handleIcon, Bitmap markIcon) {
		
	}

	@Override
	public void addPoint(PointF thePoint){
		// Fills pointA, then pointB; any further point returns early and leaves handle untouched.
		if(pointA == null){
			pointA = new Handle(thePoint.x, thePoint.y, this.markIcon);
		}
		else if(pointB == null){
			pointB = new Handle(thePoint.x, thePoint.y, this.markIcon);
		}
		else
			return;
		handle = null;
	}

	@Override
	public Handle getHandle(){
		return handle;
	}

	@Override
	public MeasureTool hitTest(PointF thePoint){
		// pointB is tested before pointA, so where they overlap pointB wins; each test assigns
		// handle as a side effect.
		if(pointB != null && (handle = pointB.hitTest(thePoint)) != null)
			return this;
		if(pointA != null && (handle = pointA.hitTest(thePoint)) != null)
			return this;
		if(this.containsPoint(thePoint))
        {
            selected = true;
            return this;
        }

        // A miss clears selection and handle so draw stops highlighting anything.
        selected = false;
		handle = null;

		return null;
	}

	@Override
	public boolean isComplete(){
		return (pointA != null) && (pointB != null);
	}
}
