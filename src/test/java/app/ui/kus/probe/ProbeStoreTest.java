package app.ui.kus.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.device.profiles.SettingsStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbeStoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsStore.instance = null;
        ProbeStore.instance = null;
    }

    /** A restart: the singletons are made again from the same preferences. */
    private ProbeStore restart() {
        SettingsStore.instance = null;
        ProbeStore.instance = null;
        SettingsStore.getInstance(app);
        ProbeStore.init(app);
        return ProbeStore.getInstance(null);
    }

    @Test
    public void examChosenForAProbeAndValuesChangedInItSurviveARestart() throws Exception {
        ProbeStore store = restart();
        // the shipped exams of a phased probe, the first in use
        assertEquals(Arrays.asList("cardiac", "abdomen", "lung"), store.getNames("PA-3C"));
        assertEquals("cardiac", store.getResourceName("PA-3C"));
        assertNull(store.getNames("NO-SUCH"));

        // MainActivity remembers the choice under the probe's full name; a value changed while
        // scanning is kept for the exam in use
        SettingsStore.getInstance(null).prefs.edit()
                .putString("US_default_exam_name", new JSONObject().put("PA-3C XD12", "lung").toString()).commit();
        store.put("PA-3C", "gain", "91");

        store = restart();
        assertEquals("lung", store.getProbeFamily("PA-3C XD12"));
        JSONObject lung = store.getProfile("PA-3C", "lung");
        assertEquals("91", lung.getString("gain"));
        assertEquals("50", lung.getString("dr"));
        assertEquals("85", store.getProfile("PA-3C", "cardiac").getString("gain"));

        // reset presets: back to the shipped values, the chosen exam stays
        store.clear();
        assertEquals("70", store.getProfile("PA-3C", "lung").getString("gain"));
        assertEquals("lung", store.getResourceName("PA-3C"));
    }

    @Test
    public void everyFormOfAProbeNameFindsItsPresets() throws Exception {
        ProbeStore store = restart();
        assertEquals(Arrays.asList("abdomen", "obstetric", "gynecology", "urology", "lung"), store.getNames("UX-8CA_PAOFF"));
        assertEquals(store.getNames("KX-1CT"), store.getNames("KX-1CTB XA001"));
        assertEquals(store.getNames("UX-1C"), store.getNames("UX-1CB"));
        // the profile family saves through Codec.sessionFactory with the model, the UI reads with the full name
        new ProbeStore.Impl().putSetting("SL-5V", "zoom", "3");
        assertEquals("3", store.getProfile("SL-5V XC77", "VesselFlow").getString("zoom"));
    }
}
