/*
 * Stand-in for androidx.renderscript.Allocation: only the members this app calls, in plain Java.
 * An allocation holds the data of its type in memory.
 */
package androidx.renderscript;

public class Allocation {
    final Type type;

    Allocation(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
