/*
 * Sets up RenderScript for the filter layer on whatever thread runs it. It creates the
 * RenderScript for the context, stores the context in CachedProjection, and gives the script and a
 * ScriptRenderer to the FilterHub instance and its blur.
 */
package app.device.profiles;

import android.content.Context;

import androidx.renderscript.RenderScript;

import app.filter.FilterHub;
import app.filter.RenderScriptBlur;
import app.payload.CachedProjection;
import app.payload.ScriptRenderer;

public class RenderScriptLoader implements Runnable {
	public final Context context;

	public RenderScriptLoader(Context context) {
		this.context= context;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		// establish render script
		RenderScript script= RenderScript.create(context);
		CachedProjection.context= context;
		ScriptRenderer renderer= new ScriptRenderer(script);
		// initialize render script blur
		FilterHub filter= FilterHub.getInstance();
		filter.renderScript= script;
		filter.renderer= renderer;
		RenderScriptBlur blurrer= filter.blur;
		blurrer.renderScript= script;
		// An existing blur script is kept, so a second run replaces the RenderScript but not the
		// BlurScript.
		if(blurrer.script==null) {
			blurrer.script= new BlurScript(script);
		}
	}
}
