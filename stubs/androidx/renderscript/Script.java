/*
 * Stand-in for androidx.renderscript.Script: only the members this app calls, in plain Java.
 * A script keeps its int globals by slot (setVar); the app's script classes extend it, read the
 * globals with getVar and override invoke with their invokable functions, run as Java on the
 * calling thread. FieldBase is the base of the app's struct arrays: a field's cells live in an
 * Allocation.
 */
package androidx.renderscript;

import java.util.Arrays;

public class Script {
    final RenderScript renderScript;
    int[] vars = new int[0];

    protected Script(RenderScript rs) {
        renderScript = rs;
    }

    public synchronized void setVar(int index, int v) {
        if (index >= vars.length) {
            vars = Arrays.copyOf(vars, index + 1);
        }
        vars[index] = v;
    }

    /** The global at slot index, 0 until it is set. */
    protected synchronized int getVar(int index) {
        return index < vars.length ? vars[index] : 0;
    }

    /** Runs the invokable function at slot with the packed arguments; a script overrides it. */
    protected void invoke(int slot, FieldPacker v) {
        throw new IllegalArgumentException("no invokable function at slot " + slot);
    }

    public static class FieldBase {
        protected Allocation allocation;

        protected FieldBase() {
        }

        public Allocation getAllocation() {
            return allocation;
        }
    }
}
