/*
 * A text label confined to a rectangle. draw wraps the text to the rectangle's width and paints it
 * white from the top-left corner, using the placeholder when text is null or empty, and paints
 * nothing while selected or without bounds. hitTest sets selected when a point lies inside bounds,
 * and reset clears it, so a hit label stays hidden until reset.
 */
package app.measure;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Annotation extends MeasureTool {
    public MeasureItem.HitRect bounds = null;
    public String text;
    public boolean selected = false;
    public float textSize = 0.0f;

    public boolean hasBounds() {
        return this.bounds != null;
    }

    @Override
    public void reset() {
        this.selected = false;
    }

    @Override
    public int getType() {
        // AnnotationGroup inherits this type code.
        return 2;
    }

    public void draw(Canvas canvas) {
        if (this.bounds != null && !this.selected) {
            String label = (this.text == null || this.text.length() <= 0) ? "ANNOTATE" : this.text;
            TextPaint textPaint = new TextPaint();
            textPaint.setARGB(255, 255, 255, 255);
            textPaint.setTextSize(this.textSize);
            textPaint.setAntiAlias(true);
            StaticLayout staticLayout = new StaticLayout(label, textPaint, (int) this.bounds.width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            canvas.save();
            canvas.translate(this.bounds.left, this.bounds.top);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    public MeasureTool hitTest(PointF point) {
        if (this.bounds == null || point == null || !this.bounds.contains(point.x, point.y)) {
            return null;
        }
        this.selected = true;
        return this;
    }
}
