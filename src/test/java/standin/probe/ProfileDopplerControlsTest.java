package standin.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.MainActivityTest;
import com.valdavan.wirelesskus.view.USPWExMotionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import app.color.PwViewer;
import app.color.ScanController;
import app.device.profiles.CameraCallback;
import app.imaging.ProbeHost;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.RequestContext;
import d.c.a.net.AudioPlayer;

/** The main screen's colour and PW buttons with a profile-family probe (the stand-in as ST-1C, on its Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ProfileDopplerControlsTest {
    ProbeStandIn probe;
    MainActivity activity;

    @After
    public void tearDown() throws InterruptedException {
        ProbeStandInTest.stopTheApp();
        if (probe != null) probe.stop();
        System.clearProperty(ProbeHost.PROPERTY);
    }

    void tap(Rect sector) {
        View turntable = activity.turntable;
        long now = SystemClock.uptimeMillis();
        turntable.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sector.exactCenterX(), sector.exactCenterY(), 0));
        turntable.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, sector.exactCenterX(), sector.exactCenterY(), 0));
    }

    /** The data of that kind in the frame the info panel shows, or null. */
    Object shown(String key) {
        RequestContext frame = activity.infoView.data;
        return frame != null ? frame.attributes.get(key) : null;
    }

    @Test
    public void colourAndPwButtonsReachTheProbeAndComeBackInItsFrames() throws Exception {
        MainActivityTest.stopDiscovery();
        System.setProperty(ProbeHost.PROPERTY, "127.0.0.1");
        probe = new ProbeStandIn("ST-1C", "0B1234").start();
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(probe.name);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProbeStandInTest.await("probe linked", () -> CameraCallback.instance != null && probe.links.size() > 1);
        ProbeStandInTest.pause(3000); // the link-up freeze request lasts 8 ticks of 100 ms
        tap(activity.turntable.freezeRect);
        ProbeStandInTest.await("running at the probe and on the screen", () -> probe.live && activity.frozen);

        tap(activity.turntable.modeCRect);
        ProbeStandInTest.await("PW at the probe", () -> probe.mode == 3);
        ProbeStandInTest.await("PW on the screen", () -> ScanController.getInstance() instanceof PwViewer);
        activity.findViewById(R.id.btn_color_gain_add).performClick();
        activity.findViewById(R.id.btn_steer).performClick();
        activity.findViewById(R.id.btn_volume).performClick();
        // The baseline step moves the spectrum's baseline by 2 quarters, round the motion view's five places
        USPWExMotionView spectrum = ((PwViewer) ScanController.getInstance()).motionView;
        int baseline = spectrum.getBaseLineIndex();
        activity.findViewById(R.id.btn_color_flip).performClick();
        assertEquals((baseline + 2) % 5, spectrum.getBaseLineIndex());
        ProbeStandInTest.await("PW gain, steer and gate at the probe", () -> probe.pwGain == 42 && probe.pwSteer == 1 && probe.gateSize == 9);
        ProbeStandInTest.await("PW frames with them", () -> shown("pw_data") != null && ((ConfigData) shown("pw_data")).frameCount == 42);
        ConfigData pw = (ConfigData) shown("pw_data");
        assertEquals(12, (int) pw.gain);
        assertEquals(9, pw.bitDepth - pw.channels);
        assertTrue(pw.offset > 0);
        // The Doppler sound of the gate: the player's first samples are not silent
        ProbeStandInTest.await("PW sound", () -> {
            AudioPlayer player = AudioPlayer.instance;
            for (int i = 0; i < player.bufferPos; i++) if (Math.abs(player.buffer[i]) > 1000) return true;
            return false;
        });

        tap(activity.turntable.toggleRect);
        ProbeStandInTest.await("colour at the probe", () -> probe.mode == 1);
        activity.findViewById(R.id.btn_color_gain_minus).performClick();
        activity.findViewById(R.id.btn_steer).performClick();
        activity.findViewById(R.id.btn_wf).performClick();
        ProbeStandInTest.await("colour gain, steer and wall filter at the probe", () -> probe.colourGain == 38 && probe.colourSteer == 1 && probe.wallFilter == 1);
        ProbeStandInTest.await("colour frames with them", () -> shown("color_data") != null && ((FrameData2) shown("color_data")).gain == 38);
        assertEquals(7, (int) ((FrameData2) shown("color_data")).steerAngle);
    }
}
