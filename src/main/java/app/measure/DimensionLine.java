/*
 * Measures a straight distance between two handles. addPoint places start, then end; once both
 * exist, draw strokes a dashed line between them with a perpendicular tick at each end, tints the
 * grabbed handle's tick green, shades hitArea when selected and writes the length in mm. hitTest
 * decides what a touch grabs: a handle, which becomes the current handle, or the body via
 * containsPoint, which sets selected. getLength multiplies the pixel distance by the inherited
 * scale.
 */
package app.measure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.text.DecimalFormat;

import app.ui.helpers.ViewUtils;

public class DimensionLine extends MeasureItem implements Serializable {
    /**
     * Handles stay null until addPoint places them, start first.
     */
    public MeasureItem.Handle end = null;
    public MeasureItem.Handle start = null;

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.start != null && this.end != null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(2.0f);
            paint.setColor(-1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            // Dashes alternate 10 px on and 10 px off, starting 2 px into the pattern.
            paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 2.0f));
            Path path = new Path();
            path.moveTo(this.start.x, this.start.y);
            path.lineTo(this.end.x, this.end.y);
            canvas.drawPath(path, paint);
            // Each tick reaches tickLength to either side of its point, so its full span is
            // 2*tickLength.
            float tickLength = mmPx * 5.0f;
            // tick across the line at the start point
            double angle = (double) ((float) Math.atan2((double) (this.start.y - this.end.y), (double) (this.start.x - this.end.x)));
            Double.isNaN(angle);
            double normal = angle - 1.5707963267948966d;
            double length = (double) tickLength;
            double cos = Math.cos(normal);
            Double.isNaN(length);
            Double.isNaN(length);
            double sin = Math.sin(normal);
            Double.isNaN(length);
            Double.isNaN(length);
            PointF startLeft = new PointF(this.start.x - ((float) (cos * length)), this.start.y - ((float) (sin * length)));
            double angle2 = (double) ((float) Math.atan2((double) (this.start.y - this.end.y), (double) (this.start.x - this.end.x)));
            Double.isNaN(angle2);
            double normal2 = angle2 + 1.5707963267948966d;
            double length2 = (double) tickLength;
            double cos2 = Math.cos(normal2);
            Double.isNaN(length2);
            Double.isNaN(length2);
            double sin2 = Math.sin(normal2);
            Double.isNaN(length2);
            Double.isNaN(length2);
            PointF startRight = new PointF(this.start.x - ((float) (cos2 * length2)), this.start.y - ((float) (sin2 * length2)));
            Path startTick = new Path();
            startTick.moveTo(startLeft.x, startLeft.y);
            startTick.lineTo(startRight.x, startRight.y);
            // tick across the line at the end point
            double angle3 = (double) ((float) Math.atan2((double) (this.start.y - this.end.y), (double) (this.start.x - this.end.x)));
            Double.isNaN(angle3);
            double normal3 = angle3 - 1.5707963267948966d;
            double length3 = (double) tickLength;
            double cos3 = Math.cos(normal3);
            Double.isNaN(length3);
            Double.isNaN(length3);
            double sin3 = Math.sin(normal3);
            Double.isNaN(length3);
            Double.isNaN(length3);
            PointF endLeft = new PointF(this.end.x - ((float) (cos3 * length3)), this.end.y - ((float) (sin3 * length3)));
            double angle4 = (double) ((float) Math.atan2((double) (this.start.y - this.end.y), (double) (this.start.x - this.end.x)));
            Double.isNaN(angle4);
            double normal4 = angle4 + 1.5707963267948966d;
            double length4 = (double) tickLength;
            double cos4 = Math.cos(normal4);
            Double.isNaN(length4);
            Double.isNaN(length4);
            double sin4 = Math.sin(normal4);
            Double.isNaN(length4);
            Double.isNaN(length4);
            PointF endRight = new PointF(this.end.x - ((float) (cos4 * length4)), this.end.y - ((float) (length4 * sin4)));
            Path endTick = new Path();
            endTick.moveTo(endLeft.x, endLeft.y);
            endTick.lineTo(endRight.x, endRight.y);
            endTick.close();
            Paint tickPaint = new Paint();
            tickPaint.setStrokeWidth(2.0f);
            tickPaint.setColor(-1);
            tickPaint.setAntiAlias(true);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 2.0f));
            // highlight the tick of the grabbed handle
            if (this.handle == this.start) {
                tickPaint.setColor(Color.parseColor("#009966"));
            }
            canvas.drawPath(startTick, tickPaint);
            // Back to white so the end tick is green only when end itself is grabbed.
            if (this.handle == this.start) {
                tickPaint.setColor(-1);
            } else if (this.handle == this.end) {
                tickPaint.setColor(Color.parseColor("#009966"));
            }
            canvas.drawPath(endTick, tickPaint);
            if (this.selected) {
                Paint fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(1879113472);
                canvas.drawRect(this.hitArea.left, this.hitArea.top, this.hitArea.left + this.hitArea.width, this.hitArea.top + this.hitArea.height, fillPaint);
            }
            Paint labelPaint = new Paint();
            labelPaint.setColor(-1);
            labelPaint.setStrokeWidth(2.0f);
            DecimalFormat format = ViewUtils.createFormatter(labelPaint, MeasureItem.labelSize, "##0.00");
            StringBuilder label = new StringBuilder();
            // The label prefix is looked up by resource name on every draw; getString throws if
            // the name does not resolve.
            label.append(context.getResources().getString(context.getResources().getIdentifier("human_pw_diam", "string", context.getPackageName())));
            label.append(": ");
            // The length prints with two decimals and an mm suffix, half a handle to the right of
            // hitArea's left edge.
            canvas.drawText(ViewUtils.appendFormatted(format, getLength(), label, "mm"), this.hitArea.left + (MeasureItem.handleSize / 2.0f), this.hitArea.top + MeasureItem.labelOffset, labelPaint);
        }
    }

    public float getLength() {
        if (this.start == null || this.end == null) {
            return 0.0f;
        }
        // Pixel distance times scale, e.g. (0,0) to (3,4) with scale 0.5 gives 2.5; 0 until both
        // handles exist.
        return ((float) Math.sqrt((double) (((this.start.x - this.end.x) * (this.start.x - this.end.x)) + ((this.start.y - this.end.y) * (this.start.y - this.end.y))))) * scale;
    }

    @Override
    public void reset() {
        // Clears only the grab and selection; both points stay.
        this.handle = null;
        this.selected = false;
    }

    @Override
    public void addPoint(PointF point) {
        // The first call sets start, the second end; later calls change nothing. Each new point
        // clears any grab.
        if (this.start == null) {
            this.start = new MeasureItem.Handle(point.x, point.y, this.markIcon);
            this.handle = null;
        } else if (this.end == null) {
            this.end = new MeasureItem.Handle(point.x, point.y, this.markIcon);
            this.handle = null;
            getLength();
        }
    }

    @Override
    public MeasureItem.Handle getHandle() {
        return this.handle;
    }

    @Override
    public MeasureTool hitTest(PointF point) {
        // end is tested before start, so where the handles overlap the end is grabbed. A handle
        // hit returns without touching selected; missing both handles and the body clears
        // selection and grab.
        if (this.end != null) {
            this.handle = this.end.hitTest(point);
            if (this.handle != null) {
                return this;
            }
        }
        if (this.start != null) {
            this.handle = this.start.hitTest(point);
            if (this.handle != null) {
                return this;
            }
        }
        if (containsPoint(point)) {
            this.selected = true;
            return this;
        }
        this.selected = false;
        this.handle = null;
        this.selected = false;
        return null;
    }

    @Override
    public boolean isComplete() {
        return this.start != null && this.end != null;
    }

    @Override
    public void setIcons(Bitmap bitmap, Bitmap bitmap2) {
    }
}
