package app.measure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.ui.helpers.ViewUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 *	Volume measurement from three length measures.
 *	{@link #lengthA}, {@link #lengthB} and {@link #lengthC} are references to
 *	first, second and third length measures respectively.
 */

public class VolumeItem extends MeasureItem implements Serializable {
	
	// references to length measurements
	public LengthMeasure lengthA;
	public LengthMeasure lengthB;
	public LengthMeasure lengthC;
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// Only the base icon is drawn until all three lengths are assigned.
		if (lengthA == null || lengthB == null || lengthC == null) {
			return;
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		
		DecimalFormat format = ViewUtils.createFormatter(paint, labelSize, "##0.00");
		
		int volumeId = context.getResources().getIdentifier("measure_volume", "string", context.getPackageName());

		StringBuilder buf;
		buf = new StringBuilder();
		ViewUtils.appendResourceTo(context, volumeId, buf, ": ");
		
		float f1 = lengthA.getLength();
		float f2 = lengthB.getLength();
		float f3 = lengthC.getLength();
		
		// first order approximation for ellipsoid volume
		float volume = f1 * f2 * f3 * 0.52f / 1000.0f;
	
		String volumeText = ViewUtils.appendFormatted(format, volume, buf, "ml");
		
		canvas.drawText(volumeText, hitArea.left + handleSize / 2, hitArea.top + labelOffset, paint);
	}
	
	/**
	 * Fills the first empty slot, or the slot already holding this measure, so passing the same
	 * measure again does not take a second slot. Once three other measures are held the call
	 * changes nothing, and so does an item that is not a LengthMeasure (the viewers hand over
	 * whatever item is dragged).
	 */
	public void setLength(MeasureItem measure) {
		if (!(measure instanceof LengthMeasure)) return;
		LengthMeasure length = (LengthMeasure)measure;
		
		// save references to individual length measurements
		if (lengthA == null || lengthA == measure) {
			lengthA = length;
		} else if (lengthB == null || lengthB == measure) {
			lengthB = length;
		} else if (lengthC == null || lengthC == measure) {
			lengthC = length;
		}
	}
	
	@Override
	public boolean isMultiHandle() {
		return true;
	}
}
