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

    public Element getElement() {
        return element;
    }
}
