/*
 * Labels a length measurement with a gestational age and an estimated due date. drawOverlay reads
 * the measured length and looks up the nearest row of ageTable, which ascends in both columns with
 * ages one week apart. It then draws three label rows beside the mark icon: the length, the age in
 * weeks and days, and the due date. The age and due-date strings are also kept in ageText and
 * eddText, which are rebuilt on every draw.
 */
package app.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.mimero.measurekit.USMarkView;

import app.ui.helpers.ViewUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GestationItem extends OverlayItem {
	// measured length to gestational age in days
	public static final int[][] ageTable = new int[][] {
			{104, 112},
			{114, 119},
			{125, 126},
			{135, 133},
			{145, 140},
			{155, 147},
			{165, 154},
			{175, 161},
			{185, 168},
			{195, 175},
			{205, 182},
			{214, 189},
			{224, 196},
			{233, 203},
			{242, 210},
			{251, 217},
			{259, 224},
			{268, 231},
			{276, 238},
			{284, 245},
			{292, 252},
			{299, 259},
			{306, 266},
			{313, 273},
			{319, 280},
			{325, 287},
			{331, 294},
	};
	
	/**
	 * Set by drawOverlay as the resource name, ": " and the value, or a dash when the length falls
	 * outside the table.
	 */
	public String ageText;
	public String eddText;
	
	@Override
	public int getPointCount() {
		return 3;
	}
	
	@Override
	public void drawOverlay(Canvas canvas) {
		// draw hit area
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
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		
		DecimalFormat format = ViewUtils.createFormatter(paint, labelSize, "##0.0");
		
		// length in mm
		float len = getMeasuredLength();
		// Returns the day count of the row with the closest length, or -1 below 104 or above 331.
		// On a tie the earlier row wins, so 200 (5 away from both 195 and 205) gives 175 days,
		// shown as 25w+0d.
		int age = nearestValue(len, ageTable);
		
		StringBuilder buf;
		
		int ageId = context.getResources().getIdentifier("human_ga", "string", context.getPackageName());
		int eddId = context.getResources().getIdentifier("human_edd", "string", context.getPackageName());
				
		if (age < 0) {
			buf = new StringBuilder();
			ageText = ViewUtils.appendResource(context, ageId, buf, ": -"); 
			
			buf = new StringBuilder();
			eddText = ViewUtils.appendResource(context, eddId, buf, ": -"); 
		} else {
			// display age value and the estimated due date
			String gaText = (long)(age / 7) + "w+" + (long)(age % 7) + "d";
			
			// Casting (280 - age) to long makes the millisecond product long so it cannot overflow
			// int. The due date is today plus 280 minus age days, which is 105 days ahead for 175
			// days and in the past for the last two rows (287 and 294 days).
			Date date = new Date(new Date().getTime() + (long)(280 - age) * 24 * 60 * 60 * 1000); // convert to milliseconds
			Date past = new Date();
			past.setTime(date.getTime());
			
			// Date only, formatted in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String eddStr = sdf.format(past);

			buf = new StringBuilder();
			eddText = ViewUtils.appendResourcePair(context, eddId, buf, ": ", eddStr);
			
			buf = new StringBuilder();
			ageText = ViewUtils.appendResourcePair(context, ageId, buf, ": ", gaText);
		}
		
		// The first row shows the length to one decimal in mm after the resource named human_ac1.
		int abdId = context.getResources().getIdentifier("human_ac1", "string", context.getPackageName());

		buf = new StringBuilder();
		ViewUtils.appendResourceTo(context, abdId, buf, ": ");
		String lengthText = ViewUtils.appendFormatted(format, len, buf, "mm");
		
		canvas.drawText(lengthText, hitArea.left + handleSize / 2, hitArea.top + labelOffset, paint);

		// Age and due date go on label rows 2 and 3.
		ViewUtils.drawTextAt(labelOffset, 2, hitArea.top, canvas, ageText, hitArea.left + handleSize / 2, paint);
		ViewUtils.drawTextAt(labelOffset, 3, hitArea.top, canvas, eddText, hitArea.left + handleSize / 2, paint);
	}
}
