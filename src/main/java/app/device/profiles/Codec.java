/*
 * Builds a device profile from a spec string: the text before the first space is the family, the
 * next character is the model letter, and the one after it picks a resolution from a fixed table.
 * Zoom and gain are loaded from SettingsStore and clamped when the object is built. setZoom and
 * setGain write new values back to SettingsStore, and also to sessionFactory when it is set.
 * Params holds the frame geometry, and getRatio and getDistance both derive from its scale divided
 * by a per-level divisor.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;
import app.ui.kus.probe.ProbeStore;
import java.io.Serializable;

public class Codec implements Serializable {
    public int gain;
    public String label;
    public char modelLetter;
    public int resolution;
    public int zoom;
    public Params settings = new Params();
    public String spec;
    public String family;
    /**
     * Static, so one value is shared by every Codec. When it is non-null it must be a ProbeStore,
     * because setZoom and setGain cast it to one.
     */
    public static Adjustable sessionFactory = null;

    public static class Tag implements Serializable {
    }

    public boolean isBlocked() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isHeld() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isFixed() {
        return false;
    }

    /** True for the profiles of the ProfileBase family, whose sessions are pipeline sessions. */
    public boolean isProfile() {
        return false;
    }

    /**
     * For "UX-2C XB", family is "UX-2C", modelLetter is 'X', and 'B' picks resolutions[1] = 2. The
     * third character must lie in 'A'..'V' to index the 22-entry table, and a spec without a space
     * makes substring throw.
     */
    public Codec(String str) {
        this.spec = str;
        int index = str.indexOf(" ");
        this.family = str.substring(0, index);
        this.modelLetter = str.charAt(index + 1);
        char type = str.charAt(index + 2);
        int[] resolutions = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 149, 153, 157, 161, 165};
        this.resolution = resolutions[type - 'A'];
        SettingsStore settings = SettingsStore.getInstance(null);
        // Reads the value that setZoom saves under the family and "_ZOOM", with 2 as the default.
        // setZoom does not clamp, so an out-of-range saved value is only corrected here, on the
        // next construction.
        this.zoom = ViewUtils.appendKeyReadInt(new StringBuilder(), this.family, "_ZOOM", settings, 2);
        // keep the stored zoom within 0..3
        if (this.zoom < 0) {
            this.zoom = 0;
        } else if (this.zoom > 3) {
            this.zoom = 3;
        }
        this.gain = ViewUtils.appendKeyReadInt(new StringBuilder(), this.family, "_GAIN", settings, 80);
        // keep the stored gain within 30..105
        if (this.gain < 30) {
            this.gain = 30;
        } else if (this.gain > 105) {
            this.gain = 105;
        }
    }

    public String getName() {
        return this.family;
    }

    public CameraSessionBase createSession() {
        return null;
    }

    public Codec() {
    }

    public int getWidth() {
        return this.settings.width;
    }

    public void setPrefix(String str) {
        int idx = this.spec.indexOf(" ");
        // The label is built from the prefix and the part of spec that follows the space and the
        // two code characters.
        this.label = ViewUtils.concatStrings(str, this.spec.substring(idx + 3, this.spec.length()));
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        // The session store is keyed by getName(), which subclasses override, while SettingsStore
        // below is keyed by family.
        if (sessionFactory != null) {
            ((ProbeStore) sessionFactory).putSetting(getName(), "zoom", ViewUtils.concatInt("", this.zoom));
        }
        SettingsStore settings = SettingsStore.getInstance(null);
        String key = ViewUtils.appendTwo(new StringBuilder(), this.family, "_ZOOM");
        settings.putInt(key, this.zoom);
    }

    public void setGain(int gain) {
        this.gain = gain;
        if (sessionFactory != null) {
            ((ProbeStore) sessionFactory).putSetting(getName(), "gain", ViewUtils.concatInt("", this.gain));
        }
        SettingsStore settings = SettingsStore.getInstance(null);
        String key = ViewUtils.appendTwo(new StringBuilder(), this.family, "_GAIN");
        settings.putInt(key, this.gain);
    }

    public byte[] filter(byte[] data) {
        return data;
    }

    public float getRatio(int level) {
        return this.settings.scale / this.settings.divisors[level];
    }

    public static float angleFromRange(float range) {
        // Twice the arcsine of range/200000, so 64.128 gives about 6.41e-4. A range beyond ±200000
        // gives NaN.
        return (float) (Math.asin(range / 2.0d / 100000.0d) * 2.0d);
    }

    public float getDistance(int level) {
        return this.settings.getDistance(level);
    }

    public class Params implements Serializable {
        public int[] curve = new int[4];
        public boolean flag;
        public float apertureAngle;
        public float exposure;
        public int height;
        public float scale;
        public int[] table;
        public int[] divisors;
        public int width;
        public int[] thresholds;

        public float getDistance(int level) {
            double range = this.scale / this.divisors[level];
            // With scale 4.0E7 and divisor 3 this is 780000 / 1.333e7 = 0.0585. On a fresh Params,
            // where scale and divisors are zero, 0/0 makes the result NaN.
            return (float) (780000.0d / range);
        }

        public float getRatio(int level) {
            return this.scale / this.divisors[level];
        }

        public Params() {
            this.thresholds = new int[4];
            this.table = new int[256];
            this.divisors = new int[4];
        }
    }
}
