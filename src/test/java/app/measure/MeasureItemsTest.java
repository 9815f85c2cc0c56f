package app.measure;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mimero.measurekit.USMarkView;
import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.color.DopplerViewer;
import app.color.GeneralViewer;
import app.color.PwExViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.imaging.ConnectionManager;
import app.imaging.WifiController;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.payload.ViewportRenderer;
import app.ui.kus.SessionState;
import d.c.a.net.WifiDetector;

/** Measure items added the way the viewers add them (onFrame), drawn by USMarkView, values by hand. */
@RunWith(RobolectricTestRunner.class)
public class MeasureItemsTest {
    AppCompatActivity activity;
    LinearLayout container;

    @Before
    public void setUp() throws InterruptedException {
        // Each test builds its viewers for its own activity.
        GeneralViewer.instances = null;
        PwExViewer.instances = null;
        PwViewer.instances = null;
        DopplerViewer.instances = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        container = new LinearLayout(activity);
        activity.setContentView(container);
        // MyApplication decodes the mark bitmaps on a thread of its own.
        for (int i = 0; i < 500 && USMarkView.normalBitmaps == null; i++) {
            Thread.sleep(10);
        }
    }

    /** The main screen starts the probe discovery on fixed ports: stop it for the tests after. */
    @After
    public void stopWhatTheMainScreenStarted() throws InterruptedException {
        if (WifiDetector.instance != null || WifiController.instance != null || ConnectionManager.instance != null) {
            MainActivityTest.stopDiscovery();
        }
    }

    static RequestContext bFrame() {
        BData b = new BData();
        b.width = 64; b.height = 256; b.size = 256; b.radius = 40; b.angle = 1.0f; b.depth = 100;
        b.data = new byte[64 * 256];
        RequestContext ctx = new RequestContext();
        ctx.timestamp = new java.util.Date();
        ctx.attributes.put("b_data", b);
        return ctx;
    }

    /** A PW frame: PRF 4000 Hz, f0 3.08 MHz, angle 0, so the Nyquist velocity is 50 cm/s. */
    static RequestContext pwFrame() {
        RequestContext ctx = bFrame();
        ConfigData pw = new ConfigData();
        pw.sampleRate = 32; pw.channels = 100; pw.bitDepth = 120; pw.mode = 4000; pw.threshold = 3.08f; pw.length = 0;
        ctx.attributes.put("pw_data", pw);
        return ctx;
    }

    SessionState show(ScanController viewer, RequestContext ctx) {
        ScanController.attachView(container, viewer);
        container.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 800, 600);
        SessionState state = new SessionState(ctx);
        viewer.applyConfig(state);
        viewer.setHandler(new Handler(Looper.getMainLooper()));
        viewer.onSettingsChanged(state.settings);
        viewer.setMode(0);
        draw();
        return state;
    }

    void draw() {
        container.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }

    void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void lengthAndBpdOnTheBImage() {
        GeneralViewer g = GeneralViewer.getInstance(activity, false, false);
        show(g, bFrame());
        float scale = g.getView().getScale();

        LengthMeasure length = new LengthMeasure();
        g.onFrame(length);
        draw();
        // Drawn at its default place on an 800 x 600 view: (300, 225) and (500, 225). Grab the
        // second handle and drag the finger 120 px right, 90 px down: the viewer puts the handle
        // 0.7 dpSize up and left of the finger.
        touch(g.markView, MotionEvent.ACTION_DOWN, 500, 225);
        touch(g.markView, MotionEvent.ACTION_MOVE, 620, 315);
        draw();
        float o = 0.7f * GeneralViewer.dpSize;
        assertEquals(Math.hypot(320 - o, 90 - o) * scale, length.getLength(), 1e-3);

        // BPD of 50 mm: Hadlock 9.54 + 1.482 * 5 + 0.1676 * 25 = 21.14 weeks = 148 days.
        BpdMeasure bpd = new BpdMeasure();
        g.onFrame(bpd);
        draw();
        bpd.secondHandle.x = bpd.firstHandle.x + 50 / scale;
        bpd.secondHandle.y = bpd.firstHandle.y;
        draw();
        assertEquals(148, bpd.getAge());
    }

    @Test
    public void acAgeInWeeksAndDaysAndMarksHandedOutOnce() {
        GeneralViewer g = GeneralViewer.getInstance(activity, false, false);
        SessionState state = show(g, bFrame());
        float scale = g.getView().getScale();

        // A circle of 155 mm circumference: AC table row {155, 147}, 147 days = 21 weeks + 0 days.
        GestationItem ac = new GestationItem();
        g.onFrame(ac);
        draw();
        float r = (float) (155 / (2 * Math.PI) / scale);
        ac.firstHandle.x = 400 - r; ac.firstHandle.y = 300;
        ac.secondHandle.x = 400 + r; ac.secondHandle.y = 300;
        ac.thirdHandle.x = 400; ac.thirdHandle.y = 300 - r;
        draw();
        assertTrue(ac.ageText, ac.ageText.endsWith("21w+0d"));

        // Marks 3, 2, 1, 0 go to the first four items and each item draws its own.
        MeasureSet set = state.settings;
        set.clear();
        AngleItem[] angles = new AngleItem[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = new AngleItem();
            set.add(angles[i]);
        }
        draw();
        assertEquals(2, angles[1].markIcon);
        assertEquals(2, angles[1].firstHandle.iconId);
        // Mark 3 comes back on remove; after a clear all four are free once each.
        set.remove(angles[0]);
        set.clear();
        java.util.HashSet<Integer> marks = new java.util.HashSet<>();
        for (int i = 0; i < 4; i++) {
            LengthMeasure item = new LengthMeasure();
            set.add(item);
            marks.add(item.markIcon);
        }
        assertEquals(4, marks.size());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void pwSdFromTheMenuThroughVesselFlow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A frozen PW frame: 210 spectrum lines of 128 bins as the probe sends them (bins 0..63
        // the flow towards the probe). Two beats of 100 lines starting and ending in diastole:
        // the highest bright bin (the envelope) is 63 - e, e = 50 in diastole, rising to e = 10
        // for lines 30-34 and 130-134 (systole), falling back to 50 by line 100.
        SessionState state = new SessionState(pwFrame());
        state.data = new byte[210 * 128];
        java.util.Random random = new java.util.Random(1);
        for (int c = 0; c < 210; c++) {
            int p = (c + 90) % 100;
            int e = p < 20 ? 50 - 2 * p : p < 25 ? 10 : p < 90 ? 10 + (p - 25) * 40 / 65 : 50;
            for (int bin = 0; bin < 128; bin++) {
                state.data[c * 128 + bin] = (byte) (bin <= 63 - e ? 150 + random.nextInt(50) : random.nextInt(30));
            }
        }
        MainActivity.currentImage = state;
        MainActivity.applyItem(main, state, 0, 1, 1, false);
        ScanController viewer = main.measureController;
        drawViewer(viewer);
        MainActivity.applyItem(main, state, 0, 1, 1, false);
        main.showMeasurePopup(viewer);
        main.anchorView.findViewById(R.id.measure_pw_sd).performClick();
        drawViewer(viewer);

        PwSdMeasure sd = (PwSdMeasure) viewer.markView.layers.shapes.children.get(0);
        // S: the first line of the systolic plateau; D: the last diastolic line before the next.
        assertArrayEquals(new int[] {30, 130}, sd.peaks);
        assertArrayEquals(new int[] {30, 110}, sd.indexes);
        // Nyquist 4000 Hz * 154000 cm/s / (4 * 3.08 MHz) = 50 cm/s over the 64 bins above the
        // baseline: S = 54 / 64 * 50 = 42.19, D = 14 / 64 * 50 = 10.94, S/D = 54 / 14.
        float h = viewer.markView.getHeight();
        float s = sd.getVelocity(h, sd.firstHandle.y);
        float d = sd.getVelocity(h, sd.secondHandle.y);
        assertEquals(42.19, s, 0.5);
        assertEquals(10.94, d, 0.5);
        assertEquals(3.857, s / d, 0.01);
    }

    /** Draws the viewer as the screen does on a device (its own canvas, the viewer's size). */
    static void drawViewer(ScanController viewer) {
        ShadowLooper.idleMainLooper();
        View root = viewer.rootView;
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pwDepthReplacesTheLastOne() {
        PwViewer pv = PwViewer.getInstance(activity, false, false);
        SessionState state = show(pv, pwFrame());
        pv.onFrame(new DepthMeasure());
        DepthMeasure second = new DepthMeasure();
        pv.onFrame(second);
        assertEquals(1, state.settings.countOfType(1));
        assertSame(second, state.settings.findLastMovable());
    }

    @Test
    public void vesselWallsFromTheBImage() {
        // Bright tissue with a dark vessel across samples 100..119 (100 mm over 256 samples), the
        // PW gate on line 32 at sample 110.
        RequestContext frame = pwFrame();
        BData b = (BData) frame.attributes.get("b_data");
        java.util.Arrays.fill(b.data, (byte) 200);
        for (int line = 0; line < 64; line++) {
            java.util.Arrays.fill(b.data, line * 256 + 100, line * 256 + 120, (byte) 10);
        }
        PwExViewer px = PwExViewer.getInstance(activity, false, false);
        show(px, frame);
        ScanRequest item = new ScanRequest();
        px.onFrame(item);
        app.ui.kus.DeviceSettings.setDopplerAngle(45);
        px.refresh();
        ShadowLooper.idleMainLooper();
        // The vessel runs across the gate, so the angle correction follows it to about 0.
        assertEquals(0, app.ui.kus.DeviceSettings.getPwAngle(), 5);
        // The walls across the gate are 20 samples = 20 * 100 / 256 = 7.8 mm apart.
        double diameter = Math.hypot(item.startHandle.x - item.endHandle.x, item.startHandle.y - item.endHandle.y) * px.getView().getScale();
        assertEquals(7.8, diameter, 0.8);
        assertTrue(item.startHandle.y < item.endHandle.y);
    }

    @Test
    public void bmHeartRateFromTheSweepDates() {
        // 101 sweep columns 20 ms apart; the sweep spans the 800 px width, 101 / 800 columns per px.
        SnapshotFrame frame = SnapshotFrame.createFrame(bFrame(), 32);
        frame.history.samples.clear();
        for (int i = 0; i < 101; i++) {
            frame.history.add(new SnapshotFrame.TimedSample(new byte[256], new java.util.Date(20L * i)));
        }
        DopplerViewer d = DopplerViewer.getInstance(activity, false, false);
        show(d, frame);
        // As the B/M menu does it.
        HeartMeasure heart = new HeartMeasure();
        for (SnapshotFrame.TimedSample sample : frame.history.samples) {
            heart.addSample(sample.getTimestamp());
        }
        d.onFrame(heart);
        // Markers tapped over columns 20 (x 160) and 70 (x 555): 50 * 20 ms = 1 s for two beats.
        touch(d.markView, MotionEvent.ACTION_DOWN, 160, 450);
        touch(d.markView, MotionEvent.ACTION_DOWN, 555, 450);
        draw();
        assertEquals(1.0, heart.getTime(d.markView.getWidth()), 1e-6);
        assertNull(d.markView.firstOverlay);
    }

    @Test
    public void bmHeightInTheBImagesMillimetresAndFourItemsAtMost() {
        DopplerViewer d = DopplerViewer.getInstance(activity, false, false);
        show(d, SnapshotFrame.createFrame(bFrame(), 32));
        // 90 samples down the middle line of the B image, in the B image's mm.
        ViewportRenderer view = d.getView();
        float bImage = (view.mapPoint(new PointF(31.5f, 130)).y - view.mapPoint(new PointF(31.5f, 40)).y) * view.getScale();
        // The sweep stretches its samples to the motion view's height.
        float sample = (float) d.motionView.getHeight() / d.motionView.bitmap.getHeight();
        for (int i = 0; i < 5; i++) {
            d.onFrame(new HeightMeasure());
            touch(d.markView, MotionEvent.ACTION_DOWN, 100 + 100 * i, 340);
            touch(d.markView, MotionEvent.ACTION_DOWN, 100 + 100 * i, 340 + 90 * sample);
        }
        assertEquals(4, d.markView.layers.countOfType(1));
        assertEquals(activity.getString(R.string.measure_max), ShadowToast.getTextOfLatestToast());
        assertEquals(bImage, ((HeightMeasure) d.markView.layers.shapes.children.get(0)).getHeight(), 0.01);
    }
}
