/*
 * Keeps one process-wide instance that wraps a private SharedPreferences file. Reads return the
 * caller's default when a key is missing, and each write commits at once.
 */
package app.device.profiles;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    public static SettingsStore instance;
    public SharedPreferences prefs;
    public Context context;

    public SettingsStore(Context ctx) {
        if (this.context == null) {
            this.context = ctx;
            this.prefs = this.context.getSharedPreferences(
                    "com.mimero.smartuskit.preferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * Only a call with a non-null Context creates the instance. Later contexts are ignored, and
     * any call made before creation returns null, including one made with null.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            if (context != null)
                instance = new SettingsStore(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putBoolean(String key, boolean val) {

        SharedPreferences.Editor ed = this.prefs.edit();
        ed.putBoolean(key, val);
        // commit writes the value out before returning, on the calling thread; its boolean result
        // is discarded.
        ed.commit();
    }

    public void putInt(String key, int val) {
        SharedPreferences.Editor ed = this.prefs.edit();
        ed.putInt(key, val);
        ed.commit();
    }
}
