package app.measure;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;

/** Stacks its children vertically and forwards reset, hit testing
 * and completion checks to them.
 */
public class GroupItem extends MeasureItem
{

    public static HitRect defaultBounds =
            new HitRect(0, 0, 0, 0);

    public ArrayList<MeasureItem> children;
    /**
     * Icons are taken from the end: the first child gets 3, then 2, 1, 0; later children get -1.
     * Nothing here returns a slot.
     */
    public int[] freeSlots = {0, 1, 2, 3};
    public int freeCount = 4;


    /** Add the given child to this group and give it the next free
     * mark icon, or -1 when none is left.
     * @param child - item to be added to group
     */
    public void addChild(MeasureItem child)
    {
        // Created lazily; a null list acts as an empty group everywhere below.
        if (children == null)
        {
            children = new ArrayList<MeasureItem>();
        }

        int toAdd = -1;
        if (freeCount > 0)
        {
            toAdd = freeSlots[--freeCount];
        }
        child.markIcon = toAdd;

        children.add(child);
    }

    @Override
    public void reset()
    {
        // Reset all children
        if (children != null)
        {
            for (int i = 0; i < children.size(); i++)
            {
                MeasureItem child = children.get(i);
                child.reset();
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (children != null)
        {
            HitRect bounds = defaultBounds;

            float top = 0;
            for (int i = 0; i < children.size(); ++i)
            {
                MeasureItem child = children.get(i);

                // Start next child just after previous
                if (i > 0)
                {
                    // Uses the height assigned to the previous child earlier in this loop, so
                    // assignment must precede this step. With labelOffset 30 and two lines, each
                    // child is 80 high and the second starts at 80.
                    top += children.get(i - 1).hitArea.height;
                }

                int lineCount = child.getPointCount();
                // Height is labelOffset per line plus a fixed 20.
                child.hitArea = new HitRect(bounds.left + 0, bounds.top + top,
                        bounds.width, labelOffset * lineCount + 20.0f);
                // Reassigned on every draw, so indices follow current list order.
                child.index = i; // Group needs to index the child

                child.draw(canvas);
            }
        }
    }

    @Override
    public MeasureTool hitTest(PointF screenPoint)
    {
        MeasureItem item = null;
        if (children != null)
        {
            for (int i = 0; i < children.size(); ++i)
            {
                // The first child in list order that reports a hit wins; null when none does.
                item = (MeasureItem) children.get(i).hitTest(screenPoint);
                if (item != null)
                {
                    break;
                }
            }
        }

        return item;
    }

    @Override
    public boolean isComplete()
    {
        // A group with no children counts as complete.
        if (children != null)
        {
            for (int i = 0; i < children.size(); ++i)
            {
                if (!children.get(i).isComplete())
                {
                    return false;
                }
            }
        }

        return true;
    }
}
