package app.ui.kus;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.imaging.DynamicRangeParam2;
import app.imaging.GainControl;
import app.imaging.ImageEnhanceNode;
import app.imaging.Session;
import app.imaging.Sh1cProbe;
import app.imaging.WifiController;
import app.ui.kus.probe.ProbeStore;

/** Job 10: the connected probe's exams, picking one, and the choice kept per probe across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ExamPresetTest {

    @Before
    @After
    public void clearProcess() throws InterruptedException {
        com.valdavan.wirelesskus.MainActivityTest.stopDiscovery();
        WifiController.instance = null;
        ProbeStore.instance = null;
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
}
