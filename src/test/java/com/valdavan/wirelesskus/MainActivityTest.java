package com.valdavan.wirelesskus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.valdavan.uimage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import app.color.GeneralViewer;
import app.color.ScanController;
import app.color.WrapperMode;
import app.device.profiles.SettingsStore;
import app.device.usb.UsbDeviceManager;
import app.imaging.ConnectionManager;
import app.imaging.WifiController;
import app.payload.BData;
import app.payload.RequestContext;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;
import d.c.a.net.WifiDetector;

/** The main screen's own jobs: start, patient, settings, and the cine rate rule. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * What a started MainActivity leaves running: the probe discovery (UDP 52012), its poll and links, and the USB
     * manager on its application. The screen is unhooked first: told of a lost probe, it would start the discovery again.
     */
    public static void stopDiscovery() throws InterruptedException {
        if (WifiController.instance != null) {
            WifiController.instance.listeners.clear();
            if (WifiController.instance.timer != null) WifiController.instance.timer.cancel();
            WifiController.instance.stop();
        }
        WifiDetector.MonitorThread poll = WifiDetector.instance != null ? WifiDetector.instance.monitorThread : null;
        if (WifiDetector.instance != null) WifiDetector.instance.setRunning(false);
        if (poll != null) poll.join(3000); // its last round still asks for the USB manager, made with this test's application
        if (ConnectionManager.instance != null) ConnectionManager.instance.flush();
        WifiDetector.instance = null;
        WifiController.instance = null;
        ConnectionManager.instance = null;
        UsbDeviceManager.instance = null;
        Thread.sleep(600); // the UDP listeners close their socket within their 500 ms receive timeout
    }

    @After
    public void tearDown() throws InterruptedException {
        stopDiscovery();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startShowsMainScreenWithViewer() {
        MainActivity activity = start();
        assertSame(activity.findViewById(R.id.main_turntable), activity.turntable);
        assertEquals(activity.getString(R.string.examination), activity.examNames.get(0));
        // ViewSetupTask has built the viewers and put the first one into the image area
        assertSame(ScanController.instance.rootView, activity.rootLayout.getChildAt(0));
    }

    @Test
    public void patientEnteredShowsAndSurvivesRestart() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_btn_patient).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10013, request.requestCode);
        PatientActivity patient = Robolectric.buildActivity(PatientActivity.class, request.intent).setup().get();
        patient.nameEdit.setText("Ann Lee");
        patient.idEdit.setText("P42");
        patient.findViewById(R.id.patient_male).performClick();
        patient.findViewById(R.id.patient_sure).performClick();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(patient).getResultIntent());
        assertEquals(activity.getString(R.string.name) + "Ann Lee", activity.modeText.getText().toString());

        MainActivity restarted = start();
        assertEquals("P42", MainActivity.currentPatient.code);
        assertEquals(restarted.getString(R.string.sex) + restarted.getString(R.string.Male),
                restarted.gainValueLabel.getText().toString());
    }

    @Test
    public void settingsTakeEffectAndPersist() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_btn_setting).performClick();
        View popup = activity.confirmPopup.getContentView();
        ((Switch) popup.findViewById(R.id.setting_switch)).setChecked(false);
        ((Switch) popup.findViewById(R.id.setting_measure_magnify)).setChecked(true);
        ((Switch) popup.findViewById(R.id.freeze_save_image)).setChecked(true);
        assertEquals(View.INVISIBLE, activity.contentLayout.getVisibility());
        assertTrue(MyApplication.isReady());

        // a restart: the application and the main screen read the settings back
        MyApplication.isReady = false;
        DeviceSettings.freezeSaveImage = false;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        MainActivity restarted = start();
        assertTrue(MyApplication.isReady());
        assertTrue(DeviceSettings.freezeSaveImage);
        assertFalse(restarted.showInformation);
        assertEquals(View.INVISIBLE, restarted.contentLayout.getVisibility());
        assertFalse(SettingsStore.getInstance(null).prefs.getBoolean("SHOW_INFORMATION", true));
    }

    @Test
    public void cineRateIsTheMedianFrameGapOrTenFps() {
        MainActivity activity = start();
        activity.frameHistory.add(frameAt(0));
        assertEquals(10, activity.measureFrameRate());
        for (int i = 1; i < 8; i++) {
            activity.frameHistory.add(frameAt(i * 40));
        }
        assertEquals(25, activity.measureFrameRate());
    }

    @Test
    public void rulerDragShowsTheFrameItPicks() {
        MainActivity activity = start();
        for (int i = 0; i < 5; i++) {
            activity.scanListener.onFrameReceived(bFrame());
        }
        activity.scanListener.onScanChanged(false); // frozen: the ruler takes over
        ShadowLooper.idleMainLooper();
        int last = activity.frameHistory.size() - 1;
        assertEquals(last, activity.currentFrameIndex);
        RulerView ruler = activity.rulerView;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100 + 2 * ruler.scale, 10, 0));
        assertEquals(last - 2, activity.currentFrameIndex);
        assertEquals(last - 2, (int) ruler.value);
        // Lifting the finger where it stopped keeps that frame.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100 + 2 * ruler.scale, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(last - 2, activity.currentFrameIndex);
    }

    @Test
    public void dualViewTapMakesAHalfActive() {
        WrapperMode.wrapper = null;
        GeneralViewer.instances = null;
        MainActivity activity = start();
        activity.findViewById(R.id.btn_double_view).performClick();
        activity.scanListener.onFrameReceived(bFrame());
        ShadowLooper.idleMainLooper(); // lays the halves out
        activity.scanListener.onFrameReceived(bFrame());
        SessionState left = MainActivity.currentImage;
        WrapperMode dual = (WrapperMode) ScanController.instance;
        long t = SystemClock.uptimeMillis();
        dual.halves[1].imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ShadowLooper.idleMainLooper();
        activity.scanListener.onFrameReceived(bFrame());
        activity.findViewById(R.id.btn_double_view).performClick();
        assertEquals(1, dual.state);
        assertSame(MainActivity.currentImage, dual.halves[1].scanConfig);
        assertSame(left, dual.halves[0].scanConfig);
    }

    @Test
    public void recreatedScreenKeepsImaging() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        screen.get().scanListener.onFrameReceived(bFrame());
        // Android recreates the screen, e.g. on a configuration change.
        screen.recreate();
        MainActivity restarted = screen.get();
        restarted.scanListener.onFrameReceived(bFrame());
        ShadowLooper.idleMainLooper();
        restarted.scanListener.onFrameReceived(bFrame());
        assertSame(restarted.rootLayout, ScanController.instance.rootView.getParent());
        assertSame(MainActivity.currentImage, ScanController.instance.scanConfig);
    }

    static RequestContext bFrame() {
        BData b = new BData();
        b.width = 64;
        b.height = 256;
        b.size = 256;
        b.radius = 40;
        b.angle = 1.0f;
        b.depth = 100;
        b.data = new byte[64 * 256];
        RequestContext frame = new RequestContext();
        frame.timestamp = new Date();
        frame.attributes.put("b_data", b);
        return frame;
    }

    static SessionState frameAt(long millis) {
        RequestContext config = new RequestContext();
        config.timestamp = new Date(millis);
        return new SessionState(config);
    }
}
