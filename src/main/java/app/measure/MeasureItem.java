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

/**
 * Base measurement item. The default capability checks return false and isComplete returns true,
 * and subclasses override the ones they support.
 */
public class MeasureItem extends MeasureTool implements Serializable {
	public Paint paint = new Paint();
	public MeasureItem.HitRect hitArea = null;
	public Bitmap icon = null;;
	public MeasureItem.Handle handle = null;
	public boolean selected = false;
	public int index;
	public float scale = 1.0f;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	/**
	 * Equals 2.0.
	 */
	public static float labelOffset = 0.0f + 2.0f;
	public static float labelSize;	// text size in pixels
	/**
	 * Computed once, when the class is initialized. A later change to dipPx does not update it.
	 */
	public static float handleSize = 20.0f * dipPx;	// icon size in pixels
	public int maxPoints = 2;
	public boolean enabled = true;
	public int markIcon;
	
	public static class HitRect implements Serializable {
		public float left;
		public float top;
		public float width;
		public float height;

		public HitRect(float left, float top, float width, float height) {
			super();
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
		
		/**
		 * Half-open test: left and top edges count as inside, right and bottom edges do not. A
		 * zero width or height never contains a point.
		 */
		public boolean contains(float x, float y) {
			boolean res = true;

			if (x < left || x >= (left + width)) res = false;
			if (y < top || y >= (top + height)) res = false;
				
			return res;
		}
	}

	public static class Handle implements Serializable {
		public float x;
		public float y;
		public int iconId;
				
		public Handle(float x, float y, int iconId) {
			super();
			this.x = x;
			this.y = y;
			this.iconId = iconId;
		}
		
		public void draw(Canvas canvas, boolean highlighted) {
			Bitmap orig = USMarkView.getBitmap(iconId, false);
			Bitmap high = USMarkView.getBitmap(iconId, true);

			int width = orig.getWidth();
			int height = orig.getHeight();
					    
			// calculate scale matrix
			Matrix matrix = new Matrix();
			// Scales each axis separately to handleSize, so non-square icons are stretched.
			matrix.setScale(handleSize / width, handleSize / height);
		
			// create a new bitmap from the original using the matrix to transform the result
			Bitmap resizedBitmap;
			resizedBitmap = Bitmap.createBitmap(highlighted ? high : orig, 0, 0, width, height, matrix, true);
					    
			// Centres the icon on the handle point.
			canvas.drawBitmap(resizedBitmap, x - (handleSize/2), y - (handleSize/2), null);
		}
		
		public MeasureItem.Handle hitTest(PointF coord) {
			// The hit zone is a square reaching touchRadius each way, and points exactly on its
			// edge miss.
			return (Math.abs(coord.x - x) < touchRadius && Math.abs(coord.y - y) < touchRadius) ? this : null;
		}
	}
	
	public void setIcons(Bitmap white, Bitmap grey) {
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	@Override
	public int getType() {
		return 1;
	}
	
	public void addPoint(PointF coord) {
	}
	
	/**
	 * Rows are {key, value} with keys in ascending order. A single-row table returns its value for
	 * any input. Input outside the key range returns -1. On equal distances the earlier row wins:
	 * with {{10,1},{20,2}}, 15 gives 1.
	 */
	public int nearestValue(float value, int[][] table) {
		int res = 0;
		
		if (table.length == 1) {
			return table[0][1];
		}
		
		if (value < table[0][0] | value > table[table.length-1][0]) {
			return -1;
		}
		
		float diff = Math.abs(table[0][0] - value);
		
		for (int n = 1; n < table.length; n++) {
			float newDiff = Math.abs(table[n][0] - value);
			
			if (newDiff < diff) {
				res = n;
				diff = newDiff;
			}
		}
		
		return table[res][1];
	}
	
	/**
	 * Linear interpolation between the first pair of rows that brackets value. With
	 * {10,100},{20,200}, 15 gives 100 + 5*100/10 = 150. Input outside the key range returns -1.
	 */
	public int interpolate(int[][] table, float value) {
		int res = 0;
		
		if (table.length == 1) {
			return table[0][1];
		}
		
		if (value < table[0][0] | value > table[table.length-1][0]) {
			return -1;
		}

		for (int n = 0; n < table.length; n++) {
			int[] p1 = table[n];
			
			// next point
			int[] p2;
			if (n + 1 < table.length) {
				p2 = table[n + 1];
			} else {
				p2 = p1;
			}
			
			if (p1[0] <= value && value <= p2[0]) {
				res = Math.round(p1[1] + ((value - p1[0]) * (p2[1] - p1[1]) / (p2[0] - p1[0])));
				break;
			}
		}
		
		return res;
	}

	public boolean isFinished() {
		return false;
	}

	public boolean isDraggable() {
		return false;
	}

	public boolean isEditable() {
		return false;
	}
	
	public boolean isDeletable() {
		return false;
	}
	
	// the tool is considered as complete
	public boolean isComplete() {
		return true;
	}

	public boolean isMovable() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}
	
	public boolean isHighlighted() {
		return false;
	}
	
	public boolean isRemovable() {
		return false;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public boolean isClosed() {
		return false;
	}
	
	public boolean isShowingLabel() {
		return false;
	}
	
	public boolean isMultiHandle() {
		return false; 
	}	

	public int getPointCount() {
		return 1;
	}

	public MeasureItem.HitRect getHitArea() {
		return hitArea;
	}

	public void draw(Canvas canvas) {
		// draw icon					    
		if (icon != null && handle != null) {
			// place icon in the top or bottom half of the view, away from the handle
			
			Matrix matrix = new Matrix();
			// The icon is scaled to a square half the canvas height.
			float iconSize = canvas.getHeight() / 2.0f;
			matrix.postScale(iconSize / icon.getWidth(), iconSize / icon.getHeight());
			Bitmap resizedIcon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
			
			float top;
			// The icon goes in the half away from the handle, 10 px from the edge and at a fixed x
			// of 50.
			if (handle.y < canvas.getHeight() / 2) {
				top = canvas.getHeight() - 10 - iconSize;
			} else {
				top = 10;
			}
			
			canvas.drawBitmap(resizedIcon, 50, top, null);
			
			// mark the icon center with a dot
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#009966"));
			canvas.drawCircle(50 + resizedIcon.getWidth() / 2.0f, top + resizedIcon.getHeight() / 2.0f, 5f, paint);
		}
	}

	public MeasureTool hitTest(PointF coord) {
		return null;
	}

	public MeasureItem.Handle getHandle() {
		return null;
	}
	
	public boolean containsPoint(PointF coord) {
		// Returns false while no hit area is set.
		return hitArea != null && hitArea.contains(coord.x, coord.y);
	}

	/**
	 * The start of an item's label, as the items draw it: the selection fill over hitArea and the
	 * item's mark icon at its top left.
	 */
	public void drawLabelIcon(Canvas canvas) {
		if (selected) {
			Paint area = new Paint();
			area.setStyle(Paint.Style.FILL);
			area.setColor(0x7000FF00);
			canvas.drawRect(hitArea.left, hitArea.top, hitArea.left + hitArea.width, hitArea.top + hitArea.height, area);
		}
		Bitmap orig = USMarkView.getBitmap(markIcon, false);
		Matrix matrix = new Matrix();
		ViewUtils.setScaleMatrix(handleSize, orig.getHeight(), 2, matrix, handleSize / orig.getWidth() / 2);
		canvas.drawBitmap(Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrix, true), hitArea.left, hitArea.top, null);
	}

	/**
	 * Row row (from 1) of the item's label: the string resource named name, ": " and text.
	 */
	public void drawLabelRow(Canvas canvas, int row, String name, String text) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setTextSize(labelSize);
		StringBuilder buf = new StringBuilder();
		ViewUtils.appendResourceTo(context, context.getResources().getIdentifier(name, "string", context.getPackageName()), buf, ": ");
		buf.append(text);
		ViewUtils.drawTextAt(labelOffset, row, hitArea.top, canvas, buf.toString(), hitArea.left + handleSize / 2, paint);
	}

	/**
	 * Velocity (cm/s) at height y on the PW spectrum of a view height high. The spectrum fills the
	 * lower 30% of the view; the viewers put the baseline index (0..4, quarters of the spectrum
	 * from its top) in maxPoints and the cm/s per pixel in scaleY.
	 */
	public float getVelocity(float height, float y) {
		float baseline = height * 0.7f + maxPoints * height * 0.3f / 4;
		return (baseline - y) * scaleY;
	}

	/**
	 * The view point of value i of a spectrum curve (one spectrum row 0..127 per column): columns
	 * across the width less the 160 px velocity scale, rows down the lower 30% of the view, as
	 * PwExViewer places the peak handles.
	 */
	public static PointF curvePoint(int[] curve, int i, float width, float height) {
		return new PointF(i * (width - 160) / curve.length, height * 0.7f + curve[i] * height * 0.3f / 128);
	}

	/** The curve as a line over the spectrum. */
	public static void drawCurve(Canvas canvas, int[] curve) {
		if (curve == null || curve.length == 0) {
			return;
		}
		Path path = new Path();
		PointF p = curvePoint(curve, 0, canvas.getWidth(), canvas.getHeight());
		path.moveTo(p.x, p.y);
		for (int i = 1; i < curve.length; i++) {
			p = curvePoint(curve, i, canvas.getWidth(), canvas.getHeight());
			path.lineTo(p.x, p.y);
		}
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	/** The white dashed line the items join their handles with. */
	public static Paint linePaint() {
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] {10, 10, 10, 10}, 2));
		return paint;
	}
}
