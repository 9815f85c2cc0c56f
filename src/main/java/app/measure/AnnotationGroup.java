/*
 * Treats a list of annotations as one: reset, draw and hitTest forward to each child in list
 * order, never consulting the group's own bounds, text or selection. hitTest stops at the first
 * child that reports a hit, so earlier children win where rectangles overlap and later ones are
 * neither tested nor selected.
 */
package app.measure;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;

public class AnnotationGroup extends Annotation {
    public ArrayList<Annotation> children;

    @Override
    public void reset() {
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).reset();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).draw(canvas);
            }
        }
    }

    @Override
    public MeasureTool hitTest(PointF point) {
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                MeasureTool hit = this.children.get(i).hitTest(point);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasBounds() {
        // True only if every child has bounds; a null or empty list also gives true.
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                if (!this.children.get(i).hasBounds()) {
                    return false;
                }
            }
        }
        return true;
    }
}
