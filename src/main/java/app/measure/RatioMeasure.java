/*
 * Compares two lengths, segment AB and segment CD, each set by a pair of draggable handles. draw
 * creates any missing handle at a default position, joins A to B and C to D with dashed lines, and
 * draws the handles with the dragged one highlighted. It then adds the selection fill, the scaled
 * mark icon and three labels: the ratio and both lengths. distance turns pixel gaps into scaled
 * lengths, addPoint places handles in order A to D, and hitTest chooses the dragged handle.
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

import app.ui.helpers.ViewUtils;

import com.mimero.measurekit.USMarkView;

import java.io.Serializable;
import java.text.DecimalFormat;

public class RatioMeasure extends MeasureItem implements Serializable {

	public Handle pointA = null;
	public Handle pointB = null;
	public Handle pointC = null;
	public Handle pointD = null;
	
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		// Defaults depend on index, so stacked items start at different heights. With index 0 on
		// an 800 px tall canvas, A sits at y 300 and B at 400 on the left, while C starts at 150
		// and D at 350 on the right. Each is one eighth of the width off centre.
		if(pointA == null)
			pointA = new Handle(canvas.getWidth()/2.0f - canvas.getWidth()/8.0f, canvas.getHeight()*(index+3)/8.0f, this.markIcon);
		if(pointB == null)
			pointB = new Handle(canvas.getWidth()/2.0f - canvas.getWidth()/8.0f, canvas.getHeight()*(index+3)/8.0f + canvas.getHeight()/8.0f, this.markIcon);
		if(pointC == null)
			pointC = new Handle(canvas.getWidth()/2.0f + canvas.getWidth()/8.0f, canvas.getHeight()*(index+3)/8.0f/2.0f, this.markIcon);
		if(pointD == null)
			pointD = new Handle(canvas.getWidth()/2.0f + canvas.getWidth()/8.0f, canvas.getHeight()*(index+3)/8.0f/2.0f + canvas.getHeight()/4.0f, this.markIcon);

		//draw the link line first
		if(pointA != null && pointB != null && pointC != null && pointD != null){
			Paint p = new Paint();
			p.setStrokeWidth(2);
			p.setColor(Color.WHITE);
			p.setStyle(Paint.Style.STROKE);
			p.setPathEffect(new DashPathEffect(new float[] {10, 10, 10, 10}, 2));
			Path hairPath = new Path();
			hairPath.moveTo(pointA.x, pointA.y);
			hairPath.lineTo(pointB.x, pointB.y);
			canvas.drawPath(hairPath, p);
			
			hairPath = new Path();
			hairPath.moveTo(pointC.x, pointC.y);
			hairPath.lineTo(pointD.x, pointD.y);
			canvas.drawPath(hairPath, p);
		}

		// A handle is highlighted when it is the one hitTest stored in handle.
		if(pointA != null)
			pointA.draw(canvas, pointA == handle);
		if(pointB != null)
			pointB.draw(canvas, pointB == handle);
		if(pointC != null)
			pointC.draw(canvas, pointC == handle);
		if(pointD != null)
			pointD.draw(canvas, pointD == handle);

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
        // Two decimals apply to the ratio and to both lengths.
        DecimalFormat df = ViewUtils.createFormatter(p, MeasureItem.labelSize, "##0.00");

        int res_ratio = MeasureTool.context.getResources().getIdentifier("human_length_ratio", "string", MeasureTool.context.getPackageName());
        int res_len1 = MeasureTool.context.getResources().getIdentifier("human_length_1", "string", MeasureTool.context.getPackageName());
        int res_len2 = MeasureTool.context.getResources().getIdentifier("human_length_2", "string", MeasureTool.context.getPackageName());
        // Both lengths are in scaled units; a missing handle makes its length 0.
        float dAB = distance(pointA, pointB);
        float dCD = distance(pointC, pointD);
        // Dividing the shorter by the longer keeps the ratio at most 1 whichever segment is
        // larger: dAB = 40 and dCD = 30 give 30 / 40 = 0.75, and equal lengths give 1.
        float ratio = dAB>dCD? dCD/dAB : dAB/dCD;
        StringBuilder sbRatio = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, res_ratio, sbRatio, ": ");
        String textParam = sbRatio.append(df.format(ratio)).toString();
        // The ratio sits at labelOffset and the first length at twice that; the second length goes
        // through drawTextAt with index 3.
        canvas.drawText(textParam, hitArea.left + handleSize/2, hitArea.top+labelOffset, p);
        StringBuilder sbLen1 = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, res_len1, sbLen1, ": ");
        textParam = sbLen1.append(df.format(dAB)).toString();
        canvas.drawText(textParam, hitArea.left + handleSize/2, hitArea.top+labelOffset*2, p);
        StringBuilder sbLen2 = new StringBuilder();
        ViewUtils.appendResourceTo(MeasureTool.context, res_len2, sbLen2, ": ");
        textParam = sbLen2.append(df.format(dCD)).toString();
        ViewUtils.drawTextAt(labelOffset, 3, hitArea.top, canvas, textParam, hitArea.left + handleSize/2, p);
	}

	/**
	 * Straight-line distance between the two handles' positions times scale: handles at (0,0) and
	 * (30,40) with scale 0.5 give 50 * 0.5 = 25. The result is 0 if either handle is null.
	 */
	public float distance(Handle p1, Handle p2){
		float distance = 0.0f;
		if(p1 != null && p2 != null)
			distance = (float)Math.sqrt((p1.x-p2.x)*(p1.x-p2.x) + (p1.y - p2.y)*(p1.y - p2.y))*scale;
		return distance;
	}

	@Override
	public void reset(){
		// Keeps all four handles and clears only drag and selection state.
		handle = null;
		selected = false;
	}

	@Override
	public void addPoint(PointF thePoint){
		// Handles fill in order A, B, C, D; once all four exist, further points return early and
		// handle is left as it was.
		if(pointA == null){
			pointA = new Handle(thePoint.x, thePoint.y, this.markIcon);
		}
		else if(pointB == null){
			pointB = new Handle(thePoint.x, thePoint.y, this.markIcon);
		}
		else if(pointC == null){
			pointC = new Handle(thePoint.x, thePoint.y, this.markIcon);
		}
		else if(pointD == null){
			pointD = new Handle(thePoint.x, thePoint.y, this.markIcon);
		}
		else
			return;
		handle = null;
	}
	
	@Override
	public int getPointCount(){
		return 3;
	}

	@Override
	public Handle getHandle(){
		return handle;
	}

	@Override
	public MeasureTool hitTest(PointF thePoint){
		// Handles are tested in order B, A, C, D and the first hit wins; each test assigns handle
		// as a side effect.
		if(pointB != null && (handle = pointB.hitTest(thePoint)) != null)
			return this;
		if(pointA != null && (handle = pointA.hitTest(thePoint)) != null)
			return this;
		if(pointC != null && (handle = pointC.hitTest(thePoint)) != null)
			return this;
		if(pointD != null && (handle = pointD.hitTest(thePoint)) != null)
			return this;
		// A hit on the body rather than on a handle selects the whole item.
		if(this.containsPoint(thePoint))
        {
            selected = true;
            return this;
        }

        selected = false;
		handle = null;

		return null;
	}

	@Override
	public boolean isClosed(){
		return false;
	}

	@Override
	public boolean isComplete(){
		return pointA != null && pointB != null;
	}

    @Override
    public void setIcons(Bitmap handleIcon, Bitmap markIcon) {

    }
}
