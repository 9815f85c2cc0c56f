/*
 * Stand-in for androidx.renderscript.Element: only the members this app calls, in plain Java
 * (androidx.renderscript comes with Android's build tools and is served by no registry here).
 * An element is the kind and byte size of one cell of an Allocation.
 */
package androidx.renderscript;

public class Element {
    final String kind;
    final int bytes;

    Element(String kind, int bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }

    /** One unsigned byte per cell. */
    public static Element U8(RenderScript rs) {
        return new Element("U8", 1);
    }

    public boolean isCompatible(Element other) {
        return other != null && kind.equals(other.kind) && bytes == other.bytes;
    }
}
