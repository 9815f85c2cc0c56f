package standin.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.device.profiles.CameraCallback;
import app.device.profiles.RenderScriptLoader;
import app.device.profiles.SettingsStore;
import app.device.usb.UsbDeviceManager;
import app.filter.FilterHub;
import app.imaging.CameraSession;
import app.imaging.ConnectionManager;
import app.imaging.EnabledWifiChannel;
import app.imaging.GainControl;
import app.imaging.NamePair;
import app.imaging.PollTask;
import app.imaging.ProbeHost;
import app.imaging.WifiController;
import app.payload.BData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import app.ui.kus.DeviceSettings;
import d.c.a.net.WifiDetector;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** The probe stand-in drives the app's own classes: discovery, links, frames, and controls back to the probe. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ProbeUsbShadow.class)
public class ProbeStandInTest {
    ProbeStandIn probe;
    WifiController controller;

    /** MainActivity's ScanListener as far as frames and the link go. */
    static class Screen implements WifiController.Listener {
        final LinkedBlockingQueue<RequestContext> frames = new LinkedBlockingQueue<>();
        public void onNamesChanged(List<String> names) {}
        public void onStatus(Map<String, Object> notice) {}
        public void onFrameReceived(RequestContext frame) { frames.offer(frame); }
        public void onScanChanged(boolean scanning) {}
        public void onPairChanged(NamePair pair) {}
        public void onConnectionChanged(boolean connected, CameraSession session) {}
    }

    /** An activity of another test in this JVM may have left the app's discovery running (UDP 52012, timers). */
    @Before
    public void stopWhatOtherTestsLeftRunning() throws InterruptedException {
        if (WifiDetector.instance != null) WifiDetector.instance.setRunning(false);
        if (WifiController.instance != null && WifiController.instance.timer != null) WifiController.instance.timer.cancel();
        if (WifiController.instance != null) WifiController.instance.stop();
        if (ConnectionManager.instance != null) ConnectionManager.instance.flush();
        if (CameraCallback.instance != null && CameraCallback.instance.session != null) CameraCallback.instance.session.stop();
        WifiDetector.instance = null;
        WifiController.instance = null;
        ConnectionManager.instance = null;
        CameraCallback.instance = null;
        UsbDeviceManager.instance = null;
        Thread.sleep(600); // the UDP listeners close their socket within their 500 ms receive timeout
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.timer.cancel();
            controller.stop();
        }
        if (probe != null) probe.stop();
        System.clearProperty(ProbeHost.PROPERTY);
        UsbDeviceManager.instance = null;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(what, condition.getAsBoolean());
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

    static BData frame(LinkedBlockingQueue<RequestContext> frames) throws InterruptedException {
        RequestContext frame = frames.poll(10, TimeUnit.SECONDS);
        assertNotNull("a frame", frame);
        return (BData) frame.attributes.get("b_data");
    }

    /** The client family as the app runs it (ModeSwitchListener(2): WifiController + PollTask every second). */
    Screen startClientFamily() {
        System.setProperty(ProbeHost.PROPERTY, "127.0.0.1");
        controller = new WifiController(RuntimeEnvironment.getApplication());
        Screen screen = new Screen();
        controller.listeners.add(screen);
        controller.names = Arrays.asList(DeviceSettings.extraProbeModels);
        controller.timer = new Timer();
        controller.timer.schedule(new PollTask(controller), 0, 1000);
        return screen;
    }

    @Test
    public void clientProbeIsFoundOverWifiStreamsAndTakesGain() throws Exception {
        probe = new ProbeStandIn("SS-6C", "0B1234").start();
        Screen screen = startClientFamily();
        await("connected", () -> controller.status != CameraSession.NONE);
        ((EnabledWifiChannel) controller.status.lookup("live")).setEnabled(true);
        ((GainControl) controller.status.lookup("gain")).setGain(50);
        await("gain 50 at the probe", () -> probe.gain == 50);
        Thread.sleep(1000); // the frames already on their way
        screen.frames.clear();
        BData dim = frame(screen.frames);
        assertEquals(128 * 512, dim.data.length);

        ((GainControl) controller.status.lookup("gain")).setGain(100);
        await("gain 100 at the probe", () -> probe.gain == 100);
        assertBrighter(dim, () -> frame(screen.frames));
        // The picture the image view draws of a frame (through ViewportRenderer, with the probe's gray map) shows
        // the phantom's bright layers along the middle line.
        ViewportRenderer view = ViewportRenderer.forKey("b");
        view.setSize(480, 415);
        Bitmap picture = view.renderImage(screen.frames.poll(10, TimeUnit.SECONDS));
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
        Context context = RuntimeEnvironment.getApplication();
        UsbDeviceManager.DeviceFilter filter = new UsbDeviceManager.DeviceFilter();
        filter.vendorId = 1204;
        filter.productId = 48129;
        UsbDeviceManager.getInstance(context).deviceFilters.add(filter);
        ProbeUsbShadow.attach(context, probe, 48129);
        Screen screen = startClientFamily();
        await("connected", () -> controller.status != CameraSession.NONE);
        ((EnabledWifiChannel) controller.status.lookup("live")).setEnabled(true);
        ((GainControl) controller.status.lookup("gain")).setGain(50);
        await("gain 50 at the probe", () -> probe.gain == 50);
        Thread.sleep(1000); // the frames already on their way
        screen.frames.clear();
        BData dim = frame(screen.frames);
        assertEquals(160 * 512, dim.data.length);

        ((GainControl) controller.status.lookup("gain")).setGain(100);
        assertBrighter(dim, () -> frame(screen.frames));
    }

    /** What CameraCallback posts to its handlers (MainActivity's CustomSession), collected on a looper thread. */
    static class Messages extends Handler {
        final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();

        Messages() {
            super(newLooper());
        }

        static android.os.Looper newLooper() {
            HandlerThread thread = new HandlerThread("handlers");
            thread.start();
            return thread.getLooper();
        }

        @Override
        public void handleMessage(Message message) {
            queue.offer(Message.obtain(message));
        }

        Message next(int what) throws InterruptedException {
            for (Message m; (m = queue.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (m.what == what) return m;
            }
            throw new AssertionError("no message " + what);
        }

        BData frame() throws InterruptedException {
            return (BData) ((RequestContext) next(8006).obj).attributes.get("b_data");
        }
    }

    /** The profile family as the app runs it: found by its SSID, then ModeSwitchListener.onModeChanged(1). */
    CameraCallback startProfileFamily(String model, Messages messages) throws Exception {
        probe = new ProbeStandIn(model, "0B1234").start();
        System.setProperty(ProbeHost.PROPERTY, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // The phone is on the probe's own Wi-Fi network: its SSID is the probe's name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(probe.name);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        SettingsStore.getInstance(context);
        UsbDeviceManager.getInstance(context);
        WifiDetector detector = WifiDetector.getInstance(context);
        detector.allowedNetworks = Arrays.asList(DeviceSettings.probeModels);
        detector.blockedNetworks = Arrays.asList(DeviceSettings.extraProbeModels);
        LinkedBlockingQueue<Integer> modes = new LinkedBlockingQueue<>();
        detector.listener = modes::offer;
        detector.setRunning(true);
        assertEquals(1, (int) modes.poll(10, TimeUnit.SECONDS));
        // ModeSwitchListener.onModeChanged(1)
        DeviceSettings.simulated = false;
        CameraCallback callback = CameraCallback.getInstance(context);
        callback.handlers.add(messages);
        callback.models = DeviceSettings.probeModels;
        callback.setEnabled(true);
        return callback;
    }

    @Test
    public void profileProbeConnectsStreamsTakesGainAndFreezeAndSwitchesHead() throws Exception {
        Messages messages = new Messages();
        CameraCallback callback = startProfileFamily("SX-8CX", messages);
        try {
            assertEquals(1, messages.next(8002).arg1);
            Thread.sleep(1000); // the link-up freeze request lasts 8 ticks of 100 ms
            callback.session.toggle();
            assertEquals(1, messages.next(8003).arg1);
            callback.session.setGain(40);
            await("gain 40 at the probe", () -> probe.gain == 40);
            Thread.sleep(1000); // the frames already on their way
            messages.queue.clear();
            BData dim = messages.frame();
            assertEquals(160 * 512, dim.data.length);

            callback.session.setGain(100);
            await("gain 100 at the probe", () -> probe.gain == 100);
            assertBrighter(dim, messages::frame);

            probe.pressButton();
            assertEquals(1, messages.next(8007).arg1);
            messages.queue.clear();
            messages.frame();
            assertEquals(128 * 512, messages.frame().data.length);

            callback.session.toggle();
            await("frozen at the probe", () -> !probe.live);
            assertEquals(0, messages.next(8003).arg1);
        } finally {
            callback.session.stop();
            CameraCallback.instance = null;
            WifiDetector.instance = null;
        }
    }

    /**
     * A profile with colour and PW blocks (PA-3C): the mode switch and the colour box reach the
     * probe and its colour frames come back; with enhance on, its B frames come blurred.
     */
    @Test
    public void profileProbeSwitchesToColourAndBlursWhenEnhanced() throws Exception {
        Messages messages = new Messages();
        CameraCallback callback = startProfileFamily("PA-3C", messages);
        // ModeSwitchListener.onModeChanged(1) takes the filters into use
        new RenderScriptLoader(RuntimeEnvironment.getApplication()).run();
        FilterHub.getInstance().active = true;
        try {
            assertEquals(1, messages.next(8002).arg1);
            Thread.sleep(1000); // the link-up freeze request lasts 8 ticks of 100 ms
            callback.session.toggle();
            assertEquals(1, messages.next(8003).arg1);
            assertTrue(DeviceSettings.canSwitchMode() && DeviceSettings.isDopplerProbe());
            DeviceSettings.setMode(DeviceSettings.Mode.Color);
            await("colour at the probe", () -> probe.mode == 1);
            DeviceSettings.setQuadrangleSpan(200, 300, false);
            await("colour box at the probe", () -> probe.boxStart == 200 && probe.boxEnd == 299);
            RequestContext frame = (RequestContext) messages.next(8006).obj;
            for (int i = 0; i < 50 && frame.attributes.get("color_data") == null; i++) frame = (RequestContext) messages.next(8006).obj;
            assertNotNull(frame.attributes.get("color_data"));
            assertEquals(DeviceSettings.Mode.Color, DeviceSettings.getMode());

            DeviceSettings.setEnhance(1);
            BData b = messages.frame();
            for (int i = 0; i < 50 && b.enhancedFrame == null; i++) b = messages.frame();
            assertTrue(b.enhancedFrame != null && brightness(b.enhancedFrame) > 0 && !Arrays.equals(b.data, b.enhancedFrame));
        } finally {
            callback.session.stop();
            CameraCallback.instance = null;
            WifiDetector.instance = null;
        }
    }
}
