/*
 * Holds every measurement and annotation, split by getType: type 2 goes to the annotations group
 * and type 1 to the shapes group. add and remove do nothing for any other type. Adding a shape
 * raises capability flags that nothing here lowers again. The find methods scan shapes in
 * insertion order and return the last match, except findActive and findFirstMultiHandle, which
 * return the first. Shapes carry a mark from 0 to 3; clear refills all four free slots and remove
 * hands a removed shape's mark back.
 */
package app.measure;

import android.graphics.PointF;

import java.util.ArrayList;

public class MeasureSet extends MeasureTool {
    public GroupItem shapes = new GroupItem();
    public AnnotationGroup annotations = new AnnotationGroup();

    /**
     * Each flag turns true once any added shape reports that capability and then stays true
     * through clear, remove and reset.
     */
    public boolean hasClosed = false;
    public boolean hasFinished = false;
    public boolean hasDraggable = false;
    public boolean hasDeletable = false;
    public boolean hasMovable = false;
    public boolean hasRemovable = false;
    public boolean hasActive = false;


    public void add(MeasureTool s) {
        // type 2: annotation, type 1: measure item
        if (s.getType() == 2) {
            // The annotation list is created on first use, while shapes are added through
            // addChild.
            AnnotationGroup ag = this.annotations;
            Annotation a = (Annotation) s;
            if (ag.children == null) {
                ag.children = new ArrayList<>();
            }
            ag.children.add(a);
        }else if (s.getType() == 1) {
            MeasureItem mi = (MeasureItem) s;
            if (mi.isClosed())   hasClosed = true;
            if (mi.isFinished()) hasFinished = true;
            if( mi.isDraggable()) hasDraggable = true;
            if (mi.isDeletable()) hasDeletable = true;
            if (mi.isEditable());
            if (mi.isMovable()) hasMovable = true;
            if (mi.isRemovable()) hasRemovable = true;
            if (mi.isMultiHandle());
            if (mi.isLocked());
            if (mi.isHighlighted()) hasActive = true;

            shapes.addChild(mi);
        }
    }

    public void clear() {
        // The highlighted shape is looked up before the list is emptied so it can be added back
        // afterwards and survive the clear.
        MeasureItem mi = findActive();
        GroupItem gi = this.shapes;
        // With no shape list yet, the free marks are left as they are.
        if (gi.children != null) {
            gi.children.clear();
            // all four marks become available again
            gi.freeSlots = new int[]{0, 1, 2, 3};
            gi.freeCount = 4;
        }
        if (mi != null) {
            shapes.addChild(mi);
        }
        if (annotations.children != null) {
            annotations.children.clear();
        }
    }

    /**
     * Later matches overwrite earlier ones, so the most recently added finished shape wins.
     * Returns null when nothing matches or the list is absent; the other findLast methods follow
     * the same pattern.
     */
    public MeasureItem findLastFinished() {
        MeasureItem last = null;
        GroupItem gi = (GroupItem) this.shapes;
        if (gi.children != null)
            for (int i = 0; i < gi.children.size(); ++i) {
                MeasureItem item = gi.children.get(i);
                if (item.isFinished()) last = item;
            }
        return last;
    }

    public MeasureItem findLastDraggable() {
        MeasureItem last = null;
        GroupItem gi = (GroupItem) this.shapes;
        if (gi.children != null)
            for (int i = 0; i < gi.children.size(); ++i) {
                MeasureItem item = gi.children.get(i);
                if (item.isDraggable()) last = item;
            }
        return last;
    }

    public MeasureItem findLastDeletable() {
        MeasureItem last = null;
        GroupItem gi = (GroupItem) this.shapes;
        if (gi.children != null)
            for (int i = 0; i < gi.children.size(); ++i) {
                MeasureItem item = gi.children.get(i);
                if (item.isDeletable()) last = item;
            }
        return last;
    }
    public MeasureItem findLastMovable() {
        MeasureItem last = null;
        GroupItem gi = (GroupItem) this.shapes;
        if (gi.children != null)
            for (int i = 0; i < gi.children.size(); ++i) {
                MeasureItem item = gi.children.get(i);
                if (item.isMovable()) last = item;
            }
        return last;
    }

    public MeasureItem findActive() {
        if (shapes.children != null)
            for (MeasureItem i : shapes.children) {
                if (i.isHighlighted()) {
                    return i;
                }
            }
        return null;
    }

    public MeasureItem findLastRemovable() {
        MeasureItem last = null;
        GroupItem gi = (GroupItem) this.shapes;
        if (gi.children != null)
            for (int i = 0; i < gi.children.size(); ++i) {
                MeasureItem item = gi.children.get(i);
                if (item.isRemovable()) last = item;
            }
        return last;
    }

    public MeasureItem findLastClosed() {
        MeasureItem last = null;
        GroupItem gi = (GroupItem) this.shapes;
        if (gi.children != null)
            for (int i = 0; i < gi.children.size(); ++i) {
                MeasureItem item = gi.children.get(i);
                if (item.isClosed()) last = item;
            }
        return last;
    }

    public MeasureItem findFirstMultiHandle() {
        if (shapes.children != null)
            for (MeasureItem i : shapes.children) {
                if (i.isMultiHandle()) {
                    return i;
                }
            }
        return null;
    }

    /**
     * Annotations are tested first, so where one overlaps a shape the annotation takes the touch.
     */
    public MeasureTool hitTest(PointF p) {
        MeasureTool hit = null;
        hit = this.annotations.hitTest(p);
        if (hit != null) return hit;
        return this.shapes.hitTest(p);

    }

    /**
     * Any type other than 1 or 2 returns the total; for example, 3 annotations and 2 shapes give 5
     * for type 0.
     */
    public int countOfType(int type) {
        if (type == 2)
            return annotations.children != null ? annotations.children.size() : 0;
        if (type == 1)
            return shapes.children != null ? shapes.children.size() : 0;
        return (annotations.children != null ? annotations.children.size() : 0) +
                (shapes.children != null ? shapes.children.size() : 0);

    }

    public void remove(MeasureTool m) {

        if (m.getType() == 2) {
            AnnotationGroup ai = (AnnotationGroup) this.annotations;
            Annotation a = (Annotation) m;
            if (ai.children != null) {
                for (int i = 0; i < ai.children.size(); i++) {
                    // Matching is by reference, so only this exact instance is removed.
                    if (ai.children.get(i) == a) {
                        ai.children.remove(i);
                        return;
                    }
                }
            }
        } else if (m.getType() == 1) {
            GroupItem gi = (GroupItem) this.shapes;
            MeasureItem mi = (MeasureItem) m;
            if (gi.children != null) {
                for (int i = 0; i < gi.children.size(); i++) {
                    if (gi.children.get(i) == mi) {
                        int mark = mi.markIcon;
                        // give the item's mark back to the pool of free marks
                        if (mark >= 0 && mark <= 3) {
                            for (int k = 0; k < gi.freeCount; k++) {
                                if (mark == gi.freeSlots[k]) {
                                    gi.children.remove(i);
                                    return;
                                }
                            }
                            gi.freeSlots[gi.freeCount] = mark;
                            gi.freeCount++;
                        }
                        gi.children.remove(i);
                        return;
                    }
                }
            }

        }
    }

    @Override
    public void reset() {
        this.shapes.reset();
        this.annotations.reset();
    }

}
