/*
 * Stand-in for androidx.renderscript.RenderScript: only the members this app calls, in plain Java.
 * A RenderScript is the context that scripts and allocations are made in; here every script runs
 * as Java on the calling thread, so the context only keeps the Android context it was made for.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    final Context context;

    RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript(ctx);
    }

    /** Bytes of a pointer in the running process: 8 on a 64-bit one, else 4. */
    public static int getPointerSize() {
        return System.getProperty("os.arch", "").contains("64") ? 8 : 4;
    }
}
