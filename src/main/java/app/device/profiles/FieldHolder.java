/*
 * Extends RenderScript's Script.FieldBase with one zero-valued constant, FIELD_NONE.
 */
package app.device.profiles;

import androidx.renderscript.Script;

import java.lang.ref.WeakReference;

public class FieldHolder extends Script.FieldBase {

	public static final int FIELD_NONE = 0;

	static {
		new WeakReference<>(null);
	}
}
