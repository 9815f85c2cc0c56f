/*
 * Stand-in for androidx.renderscript.Type: only the members this app calls, in plain Java.
 * A type is an element and the X/Y size of an Allocation.
 */
package androidx.renderscript;

public class Type {
    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    /** A 2-D type of x by y cells; X is the fast axis (cells x, x+1 lie next to each other). */
    public static Type createXY(RenderScript rs, Element e, int dimX, int dimY) {
        return new Type(e, dimX, dimY);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
