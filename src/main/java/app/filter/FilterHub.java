package app.filter;

import androidx.renderscript.RenderScript;

import app.device.profiles.BlurScript;
import app.payload.ScriptRenderer;

/**
 * The app's RenderScript filters, one for the whole app (FilterManager and ImageFilter are its
 * other names): the RenderScript, the blur and its script, and the scan-conversion renderer, which
 * ModeSwitchListener and RenderScriptLoader set up, and the filter a session applies to its B
 * frames (lines x samples, line after line).
 */
public class FilterHub {
    public static FilterHub instance;
    public RenderScript renderScript;
    public BlurScript blurScript;
    public ScriptRenderer renderer;
    public RenderScriptBlur blur = new RenderScriptBlur();
    /** Set once a probe family has taken the filters into use. */
    public boolean active;
    /** Whether apply filters at all. */
    public boolean enabled;
    /** Blur passes. */
    public float strength;
    /** Blur radius: 2 averages each sample with its 8 neighbours. */
    public int radius = 2;

    public static synchronized FilterHub getInstance() {
        if (instance == null) {
            instance = new FilterHub();
        }
        return instance;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The frame blurred with the strength set, or null while the filters are off (the frame is
     * then shown as it came).
     */
    public byte[] apply(byte[] data, int width, int height) {
        if (!active || !enabled) {
            return null;
        }
        return blur.blur(data, width, height, (int) strength, radius);
    }
}
