/*
 * Stand-in for androidx.renderscript.FieldPacker: only the members this app calls, in plain Java.
 * A field packer carries the arguments of a script's invokable function. The objects packed are
 * kept by reference, in the order added, and the script reads them back by position.
 */
package androidx.renderscript;

import java.util.ArrayList;
import java.util.List;

public class FieldPacker {
    /** The byte size of the packed arguments, as the caller computed it. */
    final int length;
    final List<Allocation> objects = new ArrayList<>();

    public FieldPacker(int len) {
        length = len;
    }

    public void addObj(Allocation obj) {
        objects.add(obj);
    }

    /** The object packed at position index (0 for the first one added). */
    public Allocation getObj(int index) {
        return objects.get(index);
    }
}
