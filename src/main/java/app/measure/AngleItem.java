/*
 * Measures the angle at the first of three draggable handles, between dashed arms drawn from it to
 * the second and third handles. addPoint fills the handles in order, and draw places any handle
 * still missing at a default spot, so after one draw the item is complete. hitTest either picks a
 * handle to drag or selects the label area. draw highlights that handle and prints the angle in
 * degrees beside the mark icon.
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

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 *	Angle measurement defined by three handles,
 *	measured at the first handle between the lines to the other two.
 */

public class AngleItem extends MeasureItem implements Serializable {
	public Handle firstHandle = null;
	public Handle secondHandle = null;
	public Handle thirdHandle = null;
	
	/**
	 * Only stores the factor; handle positions are not rescaled.
	 */
	@Override
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// Default layout puts the first handle at 3/8 of the width and the second and third at
		// 5/8, on row (index + 3) eighths down, with the third one eighth lower. On an 800x800
		// canvas with index 0 this gives (300,300), (500,300) and (500,400).
		if (firstHandle == null) {
			float x = canvas.getWidth() / 2.0f - canvas.getWidth() / 8.0f;
			float y = (index + 3) * canvas.getHeight() / 8.0f;
			firstHandle = new Handle(x, y, markIcon);
		}
		
		if (secondHandle == null) {
			float x = canvas.getWidth() / 2.0f + canvas.getWidth() / 8.0f;
			float y = (index + 3) * canvas.getHeight() / 8.0f;
			secondHandle = new Handle(x, y, markIcon);
		}
		
		if (thirdHandle == null) {
			float x = canvas.getWidth() / 2.0f + canvas.getWidth() / 8.0f;
			float y = (index + 3) * canvas.getHeight() / 8.0f + canvas.getHeight() / 8.0f;
			thirdHandle = new Handle(x, y, markIcon);
		
		}
		
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		float[] intervals = new float[] {10, 10, 10, 10};
		paint.setPathEffect(new DashPathEffect(intervals, 1));
		
		// draw line segment handles
		Handle[] handles = new Handle[] {firstHandle, secondHandle, thirdHandle};
		
		for (Handle handle : handles) {
			if (handle != null) {
				// The handle chosen by the last hitTest is drawn with its highlighted bitmap.
				handle.draw(canvas, handle == this.handle);
			}
		}
		
		// draw a line between handles
		if (firstHandle != null && secondHandle != null) {
			Path path = new Path();
			path.moveTo(firstHandle.x, firstHandle.y);
			path.lineTo(secondHandle.x, secondHandle.y);
			
			canvas.drawPath(path, paint);
		}
		
		if (firstHandle != null && thirdHandle != null) {
			Path path = new Path();
			path.moveTo(firstHandle.x, firstHandle.y);
			path.lineTo(thirdHandle.x, thirdHandle.y);
			
			canvas.drawPath(path, paint);
		}
		
		// A translucent green fill over the label area marks the item as selected.
		if (selected) {
			Paint area = new Paint();
			area.setStyle(Paint.Style.FILL);
			area.setColor(0x7000FF00);
			canvas.drawRect(hitArea.left, hitArea.top, hitArea.left + hitArea.width, hitArea.top + hitArea.height, area);
		}
				
		// calculate scale matrix to resize the icon to handleSize
		Bitmap orig = USMarkView.getBitmap(markIcon, false);
				    
		float iconWidth = orig.getWidth();
		float iconHeight = orig.getHeight();
				    
		Matrix matrix = new Matrix();
		ViewUtils.setScaleMatrix(handleSize, iconHeight, 2, matrix, handleSize / iconWidth / 2);
				
		// create a new bitmap from the original using the matrix to transform the result
		Bitmap resizedBitmap = Bitmap.createBitmap(orig, 0, 0, (int)iconWidth, (int)iconHeight, matrix, true);
		
		// draw icon
		canvas.drawBitmap(resizedBitmap, hitArea.left, hitArea.top, null);
		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStrokeWidth(2);
		p.setTextSize(labelSize);
		
		double angle = 0;
		
		if (firstHandle == null | secondHandle == null | thirdHandle == null) {
			angle = 0;
		} else {
			// With the default handles, ab = 200, ac ≈ 223.6 and bc = 100, so cos = (40000 + 50000
			// - 10000) / (2 * 200 * 223.6) ≈ 0.894 and the angle ≈ 26.6 degrees.
			float bc = (float)Math.sqrt(Math.pow(secondHandle.x - thirdHandle.x, 2) + Math.pow(secondHandle.y - thirdHandle.y, 2));
			float ab = (float)Math.sqrt(Math.pow(firstHandle.x - secondHandle.x, 2) + Math.pow(firstHandle.y - secondHandle.y, 2));
			float ac = (float)Math.sqrt(Math.pow(firstHandle.x - thirdHandle.x, 2) + Math.pow(firstHandle.y - thirdHandle.y, 2));
			
			// law of cosines for the angle at the first handle
			double cos = (ab == 0 || ac == 0) ? 1 : (Math.pow(ab, 2) + Math.pow(ac, 2) - Math.pow(bc, 2)) / (2 * ab * ac);
			// Clamping to [-1, 1] keeps float rounding from pushing the cosine outside the domain
			// of acos, where it would return NaN; a zero-length arm was already mapped to cos 1,
			// an angle of 0.
			angle = Math.acos(Math.max(-1, Math.min(1, (float) cos))) * 180 / Math.PI;
		}
		
		// display angle in degrees
		Float ang = Float.valueOf((float) angle);
		
		DecimalFormat df = new DecimalFormat("##0.0");
		String angText = df.format(ang);
		
		// The label is the string resource named human_angle, then ": ", the value to one decimal
		// and a degree sign, for example 26.6°.
		int angleId = context.getResources().getIdentifier("human_angle", "string", context.getPackageName());
		
		StringBuffer buf = new StringBuffer();
		buf.append(context.getResources().getString(angleId));
		buf.append(": ");
		buf.append(angText);
		buf.append('\u00B0');
		
		canvas.drawText(buf.toString(), hitArea.left + handleSize / 2, hitArea.top + labelOffset, p);
		
	}
	
	/**
	 * Clears the drag target and the selection but keeps the handle positions.
	 */
	@Override
	public void reset() {
		handle = null;
		selected = false;
	}
	
	@Override
	public int getType() {
		return 1;
	}
	
	@Override
	public void addPoint(PointF coord) {
		// Fills the first empty handle slot; once all three exist, further points are ignored and
		// the drag target is left unchanged.
		if (firstHandle == null) {
			firstHandle = new Handle(coord.x, coord.y, markIcon);
		} else if (secondHandle == null) {
			secondHandle = new Handle(coord.x, coord.y, markIcon);
		} else if (thirdHandle == null) {
			thirdHandle = new Handle(coord.x, coord.y, markIcon);
		} else {
			return;
		}
		
		handle = null;	// clear handle after adding a point
	}
	
	@Override
	public MeasureItem.Handle getHandle() {
		return handle;
	}

	@Override
	public MeasureTool hitTest(PointF coord) {
		// Handles are tested from last to first, so where they overlap the later one is picked;
		// the handle field keeps the hit one for draw and getHandle.
		if (thirdHandle != null) {
			handle = thirdHandle.hitTest(coord);
			
			if (handle != null) {
				return this;
			}
		}
		
		if (secondHandle != null) {
			handle = secondHandle.hitTest(coord);
			
			if (handle != null) {
				return this;
			}
		}
		
		if (firstHandle != null) {
			handle = firstHandle.hitTest(coord);
			
			if (handle != null) {
				return this;
			}
		}
		
		// No handle was hit, so handle is already null here; a touch inside the label area selects
		// the item without a drag target, and a touch anywhere else deselects it.
		if (!containsPoint(coord)) {
			handle = null;
			selected = false;
			
			return null;
		} else {
			selected = true;
			return this;
		}
	}
	
	@Override
	public boolean isComplete() {
		// draw fills in missing handles, so this is true after the first draw even if fewer than
		// three points were added.
		return firstHandle != null && secondHandle != null && thirdHandle != null;
	}

	@Override
	public boolean isClosed() {
		// Only the vertex is shared by the arms; no line joins the second and third handles.
		return false;
	}
	
	@Override
	public void setIcons(Bitmap white, Bitmap grey) {
	}
}
