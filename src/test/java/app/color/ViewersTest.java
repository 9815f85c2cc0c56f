package app.color;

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

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.view.USBiopsyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;

/** A frame of each kind, shown through the calls MainActivity.applyItem makes, gives a picture. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    AppCompatActivity activity;
    LinearLayout container;

    static RequestContext bFrame() {
        BData b = new BData();
        b.width = 64; b.height = 256; b.size = 256; b.radius = 40; b.angle = 1.0f; b.depth = 100;
        b.data = new byte[64 * 256];
        // line 32 bright, the rest black
        java.util.Arrays.fill(b.data, 32 * 256, 33 * 256, (byte) 200);
        RequestContext ctx = new RequestContext();
        ctx.timestamp = new java.util.Date();
        ctx.attributes.put("b_data", b);
        return ctx;
    }

    /** A fresh activity whose content is the container that the viewers are shown in. */
    void newScreen() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        container = new LinearLayout(activity);
        activity.setContentView(container);
    }

    void show(ScanController viewer, SessionState state) {
        ScanController.attachView(container, viewer);
        container.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 800, 600);
        viewer.applyConfig(state);
        viewer.setHandler(new Handler(Looper.getMainLooper()));
        viewer.onSettingsChanged(state.settings);
        viewer.setFrameCount(1, 1);
        viewer.setMode(1);
        container.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }

    int gray(ScanController v, int line, int sample) {
        PointF p = v.getView().mapPoint(new PointF(line, sample));
        float z = v.getView().getZoom();
        return v.imageView.imageBitmap.getPixel((int) (p.x / z), (int) (p.y / z)) & 0xff;
    }

    int colorAt(ScanController v, Bitmap image, int line, int sample) {
        PointF p = v.getView().mapPoint(new PointF(line, sample));
        float z = v.getView().getZoom();
        return image.getPixel((int) (p.x / z), (int) (p.y / z));
    }

    static boolean colored(int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        return (argb >>> 24) != 0 && (r != g || g != b);
    }

    @Test
    public void everyKindShows() {
        // The viewers are cached per activity slot; this test builds its own.
        GeneralViewer.instances = null;
        ColorViewer.instances4 = null;
        ColorExViewer.viewDict = null;
        PwExViewer.instances = null;
        PwViewer.instances = null;
        DopplerViewer.instances = null;
        ColorDopplerViewer.instances2 = null;
        WrapperMode.wrapper = null;
        newScreen();

        GeneralViewer g = GeneralViewer.getInstance(activity, false, false);
        show(g, new SessionState(bFrame()));
        assertTrue(gray(g, 32, 128) > 150);
        assertTrue(gray(g, 10, 128) < 20);

        RequestContext c = bFrame();
        FrameData2 cd = new FrameData2();
        cd.firstLine = 20; cd.lastLine = 40; cd.firstSample = 50; cd.lastSample = 150; cd.steerAngle = 0; cd.prf = 4000; cd.frequency = 3;
        cd.fullPixels = new byte[21 * 256];
        java.util.Arrays.fill(cd.fullPixels, (byte) 100);
        cd.thumbPixels = cd.fullPixels;
        c.attributes.put("color_data", cd);
        ColorViewer cv = ColorViewer.getInstance(activity, false, false);
        show(cv, new SessionState(c));
        int color = colorAt(cv, cv.colorView.image, 30, 100);
        ColorExViewer cx = ColorExViewer.getInstance(activity, false, false);
        show(cx, new SessionState(c));
        int colorEx = colorAt(cx, cx.colorView.image, 30, 100);

        RequestContext p = bFrame();
        PowerData pd = new PowerData();
        pd.firstLine = 20; pd.lastLine = 40; pd.firstSample = 50; pd.lastSample = 150;
        pd.bufferA = new byte[21 * 256];
        java.util.Arrays.fill(pd.bufferA, (byte) 200);
        pd.bufferB = pd.bufferA;
        p.attributes.put("power_data", pd);
        show(cv, new SessionState(p));
        int power = colorAt(cv, cv.colorView.image, 30, 100);

        RequestContext w = bFrame();
        ConfigData pw = new ConfigData();
        pw.sampleRate = 32; pw.channels = 100; pw.bitDepth = 120; pw.mode = 4000; pw.threshold = 3; pw.length = 0;
        w.attributes.put("pw_data", pw);
        SessionState st = new SessionState(w);
        st.data = new byte[128 * 100];
        PwExViewer px = PwExViewer.getInstance(activity, false, false);
        show(px, st);
        PwViewer pv = PwViewer.getInstance(activity, false, false);
        show(pv, st);
        // B/M: the B image with its M line over the sweep of the line's history.
        RequestContext bm = app.payload.SnapshotFrame.createFrame(bFrame(), 32);
        DopplerViewer d = DopplerViewer.getInstance(activity, false, false);
        show(d, new SessionState(bm));
        int sweep = d.motionView.bitmap.getPixel(app.payload.FrameHistory.SLOTS - 1, 100) & 0xff;

        // Triplex: colour box and PW together.
        app.ui.kus.ExtendedConfig ec = new app.ui.kus.ExtendedConfig(w);
        ec.colorData = cd;
        ec.pwData = pw;
        ColorDopplerViewer cdv = ColorDopplerViewer.getInstance(activity, false, false);
        show(cdv, new SessionState(ec));
        int triplex = colorAt(cdv, cdv.colorView.image, 30, 100);

        // Dual view: two halves, the second one active after setState(1).
        WrapperMode wm = WrapperMode.getInstance(activity, null);
        show(wm, new SessionState(bFrame()));
        wm.setState(1);
        show(wm, new SessionState(c));

        assertTrue(colored(color));
        assertTrue(colored(colorEx));
        assertTrue(colored(power));
        assertTrue(gray(px, 32, 128) > 150);
        assertTrue(gray(pv, 32, 128) > 150);
        assertTrue(sweep > 150);
        assertTrue(colored(triplex));
        assertTrue(wm.halves[0] instanceof GeneralViewer);
        assertSame(wm.halves[1], wm.activeViewer);
        assertTrue(wm.activeViewer instanceof ColorViewer);
    }

    /** The biopsy line may enter anywhere within the half width of the image; a frame keeps its entry point. */
    @Test
    public void biopsyLineKeepsItsEntryPoint() {
        GeneralViewer.instances = null;
        newScreen();
        USBiopsyView.lineBiopsy.position = 0;
        GeneralViewer g = GeneralViewer.getInstance(activity, false, false);
        show(g, new SessionState(bFrame()));
        assertTrue(USBiopsyView.lineBiopsy.maxPosition > 0);
        assertEquals(0, USBiopsyView.lineBiopsy.position, 0f);
    }

    /** A tap on a step button (the measurement arrows) is one step, not two. */
    @Test
    public void stepButtonTapIsOneClick() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        container = new LinearLayout(activity);
        activity.setContentView(container);
        View.inflate(activity, R.layout.general_viewer, container);
        View up = container.findViewById(R.id.general_btn_up);
        int[] clicks = {0};
        up.setOnClickListener(v -> clicks[0]++);
        long t = android.os.SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, clicks[0]);
    }

    /** Locked (mirrored) image: when the second finger lifts, the finger that stays holds the colour box still. */
    @Test
    public void lockedBoxStaysUnderTheFingerLeftAfterTwo() throws InterruptedException {
        ColorExViewer.viewDict = null;
        newScreen();
        ColorExViewer cx = ColorExViewer.getInstance(activity, false, false);
        show(cx, new SessionState(bFrame()));
        DeviceSettings.setQuadrangleRange(20, 40, false);
        DeviceSettings.setQuadrangleSpan(50, 150, false);
        boolean live = DeviceSettings.isLive();
        if (!live) DeviceSettings.toggleLive();
        ScanController.isLocked = true;
        try {
            float x = cx.colorView.getWidth() * 0.3f, y = cx.colorView.getHeight() * 0.2f;
            cx.colorView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
            cx.colorView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100, y));
            cx.colorView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100, y));
            Thread.sleep(300);
            cx.colorView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
            assertEquals(20, DeviceSettings.getQuadrangleLeft());
            assertEquals(50, DeviceSettings.getQuadrangleHeight());
        } finally {
            ScanController.isLocked = false;
            if (!live) DeviceSettings.toggleLive();
        }
    }

    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
