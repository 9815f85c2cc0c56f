package app.ui.kus.probe;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.device.profiles.Adjustable;
import app.device.profiles.SettingsStore;

/**
 * The exam presets per probe model. The exams each model offers and the parameters each exam
 * sets ship with the app in assets/presets.json; the exam chosen per probe (US_default_exam_name,
 * or US_default_animal_exam_name for user type 2) and the values changed while scanning are kept
 * in the app's preferences. Exam keys are also the names of their string resources.
 */
public class ProbeStore {
    public static final String ASSET = "presets.json";
    /** Preference key prefix of the values saved per model and exam. */
    public static final String SAVED = "PRESET_";

    public static ProbeStore instance;
    private static JSONObject presets;

    public Context context;
    /** The exam in use. */
    public String currentExam;
    /** 3 human, 2 animal. */
    public int userType = 3;

    public ProbeStore(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ProbeStore(context);
        }
    }

    public static ProbeStore getInstance(Context context) {
        if (instance == null && context != null) {
            init(context);
        }
        return instance;
    }

    /**
     * The key a probe's presets are stored under: the name up to its first space, without a
     * "_PA..." suffix; KX-1CT and UX-1C variants share one key. "PA-3C XD12" gives "PA-3C",
     * "UX-8CA_PAOFF" gives "UX-8CA", "KX-1CTA" gives "KX-1CT".
     */
    static String modelKey(String name) {
        if (name == null) {
            return "";
        }
        int space = name.indexOf(' ');
        if (space >= 0) {
            name = name.substring(0, space);
        }
        if (name.contains("_PA")) {
            name = name.substring(0, name.indexOf("_PA"));
        }
        if (name.startsWith("KX-1CT")) {
            return "KX-1CT";
        }
        if (name.startsWith("UX-1C")) {
            return "UX-1C";
        }
        return name;
    }

    /** The exams the model offers, in display order; null for a model without presets. */
    public List<String> getNames(String model) {
        JSONObject group = groupOf(modelKey(model));
        if (group == null) {
            return null;
        }
        JSONArray exams = group.optJSONArray("exams");
        List<String> names = new ArrayList<>();
        for (int i = 0; exams != null && i < exams.length(); i++) {
            names.add(exams.optString(i));
        }
        return names;
    }

    public List<String> getModels(String model) {
        return getNames(model);
    }

    /**
     * The exam in use for the probe: the one last chosen for it, else the model's first exam;
     * null for a model without presets.
     */
    public String getResourceName(String model) {
        List<String> names = getNames(model);
        if (names == null || names.isEmpty()) {
            return null;
        }
        String exam = chosenExam(modelKey(model));
        if (exam == null || !names.contains(exam)) {
            exam = names.get(0);
        }
        currentExam = exam;
        return exam;
    }

    public String getDisplayName(String model) {
        return getResourceName(model);
    }

    public String getProbeFamily(String probeName) {
        return getResourceName(probeName);
    }

    public String getProbeForModel(String model) {
        return getResourceName(model);
    }

    public String lookup(String model) {
        return getResourceName(model);
    }

    /** The string resource name of an exam. */
    public String getExamKey(String exam) {
        return exam;
    }

    /**
     * The parameters of an exam for a model: the shipped values with the ones saved for this
     * model and exam over them. Values are strings, as the callers parse them. Null when there is
     * nothing for that exam.
     */
    public JSONObject getProfile(String model, String exam) {
        if (exam == null) {
            return null;
        }
        JSONObject result = null;
        try {
            JSONObject shipped = data().optJSONObject("exams");
            shipped = shipped == null ? null : shipped.optJSONObject(exam);
            if (shipped != null) {
                result = new JSONObject(shipped.toString());
            }
            String saved = prefs().getString(SAVED + modelKey(model) + "_" + exam, null);
            if (saved != null) {
                if (result == null) {
                    result = new JSONObject();
                }
                JSONObject values = new JSONObject(saved);
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, values.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject loadSettings(String model, String exam) {
        return getProfile(model, exam);
    }

    public JSONObject getProbeConfig(String probeName, String exam) {
        return getProfile(probeName, exam);
    }

    /** Keeps a value changed while scanning under the probe's exam in use. */
    public void put(String model, String key, String value) {
        String exam = getResourceName(model);
        if (exam == null) {
            return;
        }
        String prefKey = SAVED + modelKey(model) + "_" + exam;
        SharedPreferences prefs = prefs();
        try {
            String saved = prefs.getString(prefKey, null);
            JSONObject values = saved == null ? new JSONObject() : new JSONObject(saved);
            values.put(key, value);
            prefs.edit().putString(prefKey, values.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putSetting(String model, String key, String value) {
        put(model, key, value);
    }

    public void save(String deviceId, String key, String value) {
        put(deviceId, key, value);
    }

    /** Drops every saved value, so each exam is back to its shipped parameters. */
    public void clear() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(SAVED)) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    public void reset() {
        clear();
    }

    /** The exam last chosen for the model (MainActivity keys the map by the probe's name). */
    private String chosenExam(String key) {
        String map = prefs().getString(userType == 3 ? "US_default_exam_name" : "US_default_animal_exam_name", null);
        if (map == null || map.isEmpty()) {
            return null;
        }
        try {
            JSONObject chosen = new JSONObject(map);
            if (chosen.has(key)) {
                return chosen.getString(key);
            }
            Iterator<String> names = chosen.keys();
            while (names.hasNext()) {
                String name = names.next();
                if (modelKey(name).equals(key)) {
                    return chosen.getString(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The group of presets.json that lists the model; a head that is not listed (SX-1CTA) takes
     * its probe's group (SX-1CT).
     */
    private JSONObject groupOf(String key) {
        JSONObject groups = data().optJSONObject("groups");
        if (groups == null) {
            return null;
        }
        Iterator<String> names = groups.keys();
        while (names.hasNext()) {
            JSONObject group = groups.optJSONObject(names.next());
            JSONArray probes = group == null ? null : group.optJSONArray("probes");
            for (int i = 0; probes != null && i < probes.length(); i++) {
                if (key.equals(probes.optString(i))) {
                    return group;
                }
            }
        }
        return key.endsWith("A") || key.endsWith("B") ? groupOf(key.substring(0, key.length() - 1)) : null;
    }

    private SharedPreferences prefs() {
        return SettingsStore.getInstance(context).prefs;
    }

    private JSONObject data() {
        synchronized (ProbeStore.class) {
            if (presets == null) {
                Context ctx = context != null ? context : instance.context;
                try (InputStream in = ctx.getAssets().open(ASSET)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    presets = new JSONObject(out.toString("UTF-8"));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    presets = new JSONObject();
                }
            }
            return presets;
        }
    }

    /** The store the probe profiles save their values through (Codec.store). */
    public static class Impl extends ProbeStore implements Adjustable {
        public Impl() {
            super(instance != null ? instance.context : null);
        }
    }
}
