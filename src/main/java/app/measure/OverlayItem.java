package app.measure;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * Ellipse for the circumference measurements (HC, AC): the first and second handles are the ends
 * of one axis, the third handle's distance from that axis is the other half axis. The subclasses
 * draw their label through drawOverlay.
 */
public class OverlayItem extends MeasureItem implements Serializable {
    public Handle firstHandle = null;
    public Handle secondHandle = null;
    public Handle thirdHandle = null;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Missing handles get default positions: an axis a quarter of the width long on the row of
        // this item's index, and the third handle a twelfth of the height above its middle.
        float y = canvas.getHeight() * (index + 3) / 8.0f;
        if (firstHandle == null) {
            firstHandle = new Handle(canvas.getWidth() / 2.0f - canvas.getWidth() / 8.0f, y, markIcon);
        }
        if (secondHandle == null) {
            secondHandle = new Handle(canvas.getWidth() / 2.0f + canvas.getWidth() / 8.0f, y, markIcon);
        }
        if (thirdHandle == null) {
            thirdHandle = new Handle(canvas.getWidth() / 2.0f, y - canvas.getHeight() / 12.0f, markIcon);
        }

        float a = getSemiAxis();
        float b = getOtherSemiAxis();
        float cx = (firstHandle.x + secondHandle.x) / 2;
        float cy = (firstHandle.y + secondHandle.y) / 2;
        float degrees = (float) Math.toDegrees(Math.atan2(secondHandle.y - firstHandle.y, secondHandle.x - firstHandle.x));
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        canvas.drawOval(new RectF(cx - a, cy - b, cx + a, cy + b), linePaint());
        canvas.restore();

        Path axis = new Path();
        axis.moveTo(firstHandle.x, firstHandle.y);
        axis.lineTo(secondHandle.x, secondHandle.y);
        canvas.drawPath(axis, linePaint());

        firstHandle.draw(canvas, firstHandle == handle);
        secondHandle.draw(canvas, secondHandle == handle);
        thirdHandle.draw(canvas, thirdHandle == handle);

        drawOverlay(canvas);
    }

    /** The label of the item; the subclasses draw theirs. */
    public void drawOverlay(Canvas canvas) {
    }

    /** Half the distance between the first and second handles, in view pixels. */
    public float getSemiAxis() {
        return (float) Math.hypot(secondHandle.x - firstHandle.x, secondHandle.y - firstHandle.y) / 2;
    }

    /** Distance of the third handle from the line through the first two, in view pixels. */
    public float getOtherSemiAxis() {
        float dx = secondHandle.x - firstHandle.x;
        float dy = secondHandle.y - firstHandle.y;
        float len = (float) Math.hypot(dx, dy);
        if (len == 0) {
            return (float) Math.hypot(thirdHandle.x - firstHandle.x, thirdHandle.y - firstHandle.y);
        }
        return Math.abs(dx * (thirdHandle.y - firstHandle.y) - dy * (thirdHandle.x - firstHandle.x)) / len;
    }

    /**
     * Circumference of the ellipse in mm (Ramanujan: pi * (3(a+b) - sqrt((3a+b)(a+3b)))), 0 until
     * the three handles exist.
     */
    public float getMeasuredLength() {
        if (firstHandle == null || secondHandle == null || thirdHandle == null) {
            return 0;
        }
        double a = getSemiAxis() * scale;
        double b = getOtherSemiAxis() * scale;
        return (float) (Math.PI * (3 * (a + b) - Math.sqrt((3 * a + b) * (a + 3 * b))));
    }

    @Override
    public void reset() {
        handle = null;
        selected = false;
    }

    @Override
    public void addPoint(PointF coord) {
        if (firstHandle == null) {
            firstHandle = new Handle(coord.x, coord.y, markIcon);
        } else if (secondHandle == null) {
            secondHandle = new Handle(coord.x, coord.y, markIcon);
        } else if (thirdHandle == null) {
            thirdHandle = new Handle(coord.x, coord.y, markIcon);
        } else {
            return;
        }
        handle = null;
    }

    @Override
    public Handle getHandle() {
        return handle;
    }

    @Override
    public MeasureTool hitTest(PointF coord) {
        // The last placed handle is tested first, so it wins where handles overlap.
        if (thirdHandle != null && (handle = thirdHandle.hitTest(coord)) != null) {
            return this;
        }
        if (secondHandle != null && (handle = secondHandle.hitTest(coord)) != null) {
            return this;
        }
        if (firstHandle != null && (handle = firstHandle.hitTest(coord)) != null) {
            return this;
        }
        if (containsPoint(coord)) {
            selected = true;
            return this;
        }
        selected = false;
        handle = null;
        return null;
    }

    @Override
    public boolean isComplete() {
        return firstHandle != null && secondHandle != null && thirdHandle != null;
    }
}
