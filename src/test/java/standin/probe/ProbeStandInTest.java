package standin.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.device.profiles.CameraCallback;
import app.device.profiles.CompositeProfile;
import app.imaging.ProbeHost;
import app.payload.BData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;
import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.MainActivityTest;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The probe stand-in drives the app as it starts: MainActivity finds the probe itself (WifiDetector, ModeSwitchListener,
 * its own listeners), links, shows the frames, and the controls go back to the probe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = ProbeUsbShadow.class)
public class ProbeStandInTest {
    ProbeStandIn probe;
    ActivityController<MainActivity> screen;
    MainActivity activity;

    /** An activity of another test in this JVM may have left the app's discovery or a profile session running. */
    @Before
    public void stopWhatOtherTestsLeftRunning() throws InterruptedException {
        stopTheApp();
    }

    static void stopTheApp() throws InterruptedException {
        MainActivityTest.stopDiscovery();
        if (CameraCallback.instance != null && CameraCallback.instance.session != null) CameraCallback.instance.session.stop();
        CameraCallback.instance = null;
    }

    @After
    public void tearDown() throws InterruptedException {
        stopTheApp();
        if (probe != null) probe.stop();
        System.clearProperty(ProbeHost.PROPERTY);
    }

    /** Waits while the main thread runs what the app's threads post to it. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static void pause(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    static int brightness(byte[] image) {
        long sum = 0;
        for (byte b : image) sum += b & 0xff;
        return (int) (sum / image.length);
    }

    interface Frames {
        BData next() throws InterruptedException;
    }

    /** One of the next frames is brighter by half (those already on their way through the link come first). */
    static void assertBrighter(BData than, Frames frames) throws InterruptedException {
        int i = 0;
        while (i++ < 20 && brightness(frames.next().data) <= brightness(than.data) * 3 / 2) ;
        assertTrue(i <= 20);
    }

    /** The app started as Android starts it (the manifest's Application, then MainActivity), linked to the probe. */
    void startTheApp() throws InterruptedException {
        System.setProperty(ProbeHost.PROPERTY, "127.0.0.1");
        if (!probe.client) {
            // The phone is on the probe's own Wi-Fi network: its SSID is the probe's name.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(probe.name);
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        await("connected", () -> activity.connected);
        pause(1000); // the screen shows the probe (the profile family's link-up freeze request lasts 8 ticks of 100 ms)
    }

    /** A tap on a sector of the turntable. */
    void tap(Rect sector) {
        long now = SystemClock.uptimeMillis();
        activity.turntable.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sector.exactCenterX(), sector.exactCenterY(), 0));
        activity.turntable.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, sector.exactCenterX(), sector.exactCenterY(), 0));
    }

    /** The live/freeze centre of the turntable, tapped on a frozen screen. */
    void goLive() throws InterruptedException {
        tap(activity.turntable.freezeRect);
        await("running on the screen", () -> activity.turntable.live);
    }

    /** The next frame the main screen takes in. */
    RequestContext nextFrame() throws InterruptedException {
        SessionState shown = MainActivity.currentImage;
        await("a frame", () -> MainActivity.currentImage != shown);
        return MainActivity.currentImage.config;
    }

    BData frame() throws InterruptedException {
        return (BData) nextFrame().attributes.get("b_data");
    }

    @Test
    public void clientProbeIsFoundOverWifiStreamsAndTakesGain() throws Exception {
        probe = new ProbeStandIn("SS-6C", "0B1234").start();
        startTheApp();
        goLive();
        DeviceSettings.setGain(50);
        await("gain 50 at the probe", () -> probe.gain == 50);
        pause(1000); // the frames already on their way
        BData dim = frame();
        assertEquals(128 * 512, dim.data.length);

        DeviceSettings.setGain(100);
        await("gain 100 at the probe", () -> probe.gain == 100);
        assertBrighter(dim, this::frame);
        // The picture the image view draws of a frame (through ViewportRenderer, with the probe's gray map) shows
        // the phantom's bright layers along the middle line.
        ViewportRenderer view = ViewportRenderer.forKey("b");
        view.setSize(480, 415);
        Bitmap picture = view.renderImage(nextFrame());
        int brightest = 0;
        for (int s = 0; s < 512; s++) {
            PointF p = view.mapPoint(new PointF(64, s));
            brightest = Math.max(brightest, picture.getPixel((int) (p.x / view.getZoom()), (int) (p.y / view.getZoom())) & 0xff);
        }
        assertTrue(brightest > 150);
    }

    @Test
    public void usbProbeIsFoundAndStreamsOnRequest() throws Exception {
        probe = new ProbeStandIn("UL-1E", "0A1234");
        ProbeUsbShadow.attach(RuntimeEnvironment.getApplication(), probe, 48129);
        startTheApp();
        goLive();
        DeviceSettings.setGain(50);
        await("gain 50 at the probe", () -> probe.gain == 50);
        pause(1000); // the frames already on their way
        BData dim = frame();
        assertEquals(160 * 512, dim.data.length);

        DeviceSettings.setGain(100);
        assertBrighter(dim, this::frame);
    }

    @Test
    public void profileProbeConnectsStreamsTakesGainAndFreezeAndSwitchesHead() throws Exception {
        probe = new ProbeStandIn("SX-8CX", "0B1234").start();
        startTheApp();
        goLive();
        DeviceSettings.setGain(40);
        await("gain 40 at the probe", () -> probe.gain == 40);
        pause(1000); // the frames already on their way
        BData dim = frame();
        assertEquals(128 * 512, dim.data.length); // its first exam, cardiac: the first head's 128-line set

        DeviceSettings.setGain(100);
        await("gain 100 at the probe", () -> probe.gain == 100);
        assertBrighter(dim, this::frame);

        probe.pressButton();
        await("the other head in use", () -> ((CompositeProfile) CameraCallback.instance.codec).selectedIndex == 1);
        frame();

        tap(activity.turntable.freezeRect);
        await("frozen at the probe", () -> !probe.live);
        await("frozen on the screen", () -> !activity.turntable.live);
        pause(1000);
        assertFalse(probe.live);
        assertFalse(activity.frameHistory.isEmpty());
    }

    /**
     * A profile with colour and PW blocks (PA-3C): the mode switch and the colour box reach the
     * probe and its colour frames come back; with enhance on, its B frames come blurred.
     */
    @Test
    public void profileProbeSwitchesToColourAndBlursWhenEnhanced() throws Exception {
        probe = new ProbeStandIn("PA-3C", "0B1234").start();
        startTheApp();
        goLive();
        assertTrue(DeviceSettings.canSwitchMode() && DeviceSettings.isDopplerProbe());
        tap(activity.turntable.toggleRect);
        await("colour at the probe", () -> probe.mode == 1);
        DeviceSettings.setQuadrangleSpan(200, 300, false);
        await("colour box at the probe", () -> probe.boxStart == 200 && probe.boxEnd == 299);
        RequestContext frame = nextFrame();
        for (int i = 0; i < 50 && frame.attributes.get("color_data") == null; i++) frame = nextFrame();
        assertNotNull(frame.attributes.get("color_data"));
        assertEquals(DeviceSettings.Mode.Color, DeviceSettings.getMode());

        DeviceSettings.setEnhance(1);
        BData b = frame();
        for (int i = 0; i < 50 && b.enhancedFrame == null; i++) b = frame();
        assertTrue(b.enhancedFrame != null && brightness(b.enhancedFrame) > 0 && !Arrays.equals(b.data, b.enhancedFrame));
    }

    /** The probe's button freezes a single-head probe (PA-3C): the app follows, the probe stays frozen, the cine keeps its frames. */
    @Test
    public void probeButtonFreezesAndTheCineKeepsItsFrames() throws Exception {
        probe = new ProbeStandIn("PA-3C", "0B1234").start();
        startTheApp();
        goLive();
        pause(1000);
        probe.pressButton();
        await("frozen on the screen", () -> !activity.turntable.live);
        for (int i = 0; i < 20; i++) {
            pause(100);
            assertFalse("still frozen at the probe", probe.live);
        }
        assertFalse(activity.turntable.live);
        assertFalse(activity.frameHistory.isEmpty());
    }

    /** Android makes the screen again while a profile-family probe images (PA-3C): its link goes on, the new screen shows it. */
    @Test
    public void recreatedScreenKeepsImagingOverTheSameLink() throws Exception {
        probe = new ProbeStandIn("PA-3C", "0B1234").start();
        startTheApp();
        goLive();
        screen.recreate();
        activity = screen.get();
        await("linked and running on the new screen", () -> activity.connected && activity.turntable.live);
        pause(1000);
        assertTrue(probe.live);
        assertEquals(2, probe.links.size());
        nextFrame();
    }
}
