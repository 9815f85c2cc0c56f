package app.ui.kus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.color.ScanController;
import app.device.profiles.CameraCallback;
import app.imaging.DynamicRangeParam2;
import app.imaging.GainControl;
import app.imaging.ImageEnhanceNode;
import app.imaging.ProbeHost;
import app.imaging.Session;
import app.imaging.Sh1cProbe;
import app.imaging.WifiController;
import app.ui.kus.probe.ProbeStore;
import standin.probe.ProbeStandIn;

/** Job 10: the connected probe's exams, picking one, and the choice kept per probe across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ExamPresetTest {
    ProbeStandIn probe;

    @Before
    @After
    public void clearProcess() throws InterruptedException {
        if (probe != null) {
            probe.stop();
            if (CameraCallback.instance != null && CameraCallback.instance.session != null) {
                CameraCallback.instance.session.stop();
            }
            CameraCallback.instance = null;
            System.clearProperty(ProbeHost.PROPERTY);
        }
        com.valdavan.wirelesskus.MainActivityTest.stopDiscovery();
        WifiController.instance = null;
        ProbeStore.instance = null;
        app.device.profiles.SettingsStore.instance = null;
        DeviceSettings.simulated = false;
        DeviceSettings.registry = null;
    }

    /** The app started and a client-family SH-1C probe connected over a link that sends nothing. */
    private static MainActivity connect() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DeviceSettings.simulated = true;
        WifiController controller = WifiController.getInstance(activity);
        controller.listeners.add(activity.scanListener);
        controller.device = new Sh1cProbe("SH-1C AB12");
        controller.session = Session.EMPTY;
        controller.start();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int gain() {
        return ((GainControl) DeviceSettings.registry.lookup("gain")).getGain();
    }

    @Test
    public void examsOfTheProbeArePickedAppliedAndRememberedAcrossARestart() throws InterruptedException {
        MainActivity activity = connect();
        assertEquals(Arrays.asList("abdomen", "obstetric", "gynecology", "urology", "lung"), activity.examNames);
        assertEquals(activity.getString(R.string.abdomen), activity.examLabel.getText().toString());
        assertEquals(70, ((DynamicRangeParam2) DeviceSettings.registry.lookup("dynamic_range")).getActiveValue());

        activity.examLabel.performClick();
        ListView exams = activity.examPopup.getContentView().findViewById(R.id.examinations_lv);
        exams.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.obstetric), activity.examLabel.getText().toString());
        assertEquals(75, gain());
        assertEquals(2, ((ImageEnhanceNode) DeviceSettings.registry.lookup("image_enhance")).getValue());

        // a gain changed while scanning is kept for this probe's exam
        activity.scanListener.onScanChanged(true);
        DeviceSettings.setGain(95);

        clearProcess();
        MainActivity restarted = connect();
        assertEquals(restarted.getString(R.string.obstetric), restarted.examLabel.getText().toString());
        assertEquals(95, gain());
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void pick(MainActivity activity, String exam) {
        activity.examLabel.performClick();
        ListView exams = activity.examPopup.getContentView().findViewById(R.id.examinations_lv);
        exams.performItemClick(null, activity.examNames.indexOf(exam), 0);
    }

    /**
     * A profile probe found on its Wi-Fi (the stand-in as SX-8CX): the cardiac exam takes its head's
     * second parameter set (128 lines, the PW line 64 at the probe), another exam the first (160
     * lines, line 80); a gain set by hand comes back with its exam.
     */
    @Test
    public void cardiacExamSwitchesTheProfileProbesParameterSet() throws Exception {
        probe = new ProbeStandIn("SX-8CX", "0B1234").start();
        System.setProperty(ProbeHost.PROPERTY, "127.0.0.1");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(probe.name);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the phased exams, the first (cardiac) in use
        await("connected", () -> activity.connected);
        assertEquals(Arrays.asList("cardiac", "abdomen", "lung"), activity.examNames);
        assertTrue(ScanController.cardiacMode);

        pick(activity, "abdomen");
        await("abdomen in the first set", () -> activity.connected && probe.gateLine == 80);
        assertFalse(ScanController.cardiacMode);
        DeviceSettings.setGain(95);

        pick(activity, "cardiac");
        await("cardiac in the second set", () -> activity.connected && probe.gateLine == 64);
        assertTrue(ScanController.cardiacMode);
        pick(activity, "abdomen");
        await("abdomen with its gain", () -> activity.connected && probe.gateLine == 80 && probe.gain == 95);
    }
}
