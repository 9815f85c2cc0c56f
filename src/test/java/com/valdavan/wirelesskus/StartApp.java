package com.valdavan.wirelesskus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.ui.kus.DeviceSettings;
import standin.probe.ProbeStandIn;
import standin.probe.ProbeUsbShadow;

/**
 * Starts the app as Android does (the manifest's Application, then the launcher Activity, to resumed) and writes a
 * picture of the screen to target/screen.png. Run it with the README's start command; it is not a test.
 * Host settings: -Dprobe.ssid="MODEL SERIAL" puts the phone on the probe's Wi-Fi network; the host has an H.264
 * encoder (a pass-through stand-in for the phone's codec); -Dprobe.usb=MODEL plugs the probe stand-in in over USB
 * (vendor 0x04B4, product 0xBC01). With -Dstart.live it taps the turntable's live/freeze
 * centre and writes target/screen-live.png; with -Dstart.gain=N / -Dstart.depth=N it then sets the gain / depth as
 * the controls do and writes target/screen-changed.png. -Dstart.tap=ID,ID... then taps those buttons of the screen
 * (e.g. btn_color_gain_add, btn_prf), one a second, and writes target/screen-tapped.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", shadows = ProbeUsbShadow.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started application " + app.getClass().getName());
        String ssid = System.getProperty("probe.ssid");
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        String usb = System.getProperty("probe.usb");
        if (usb != null) ProbeUsbShadow.attach(app, new ProbeStandIn(usb, "0A1234"), 0xBC01);
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launch.getComponent().getClassName();
        Class<? extends Activity> main = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        run(Long.getLong("start.seconds", 3));
        shot(activity, "target/screen.png");
        System.out.println(name + " resumed; screen written to target/screen.png");

        if (Boolean.getBoolean("start.live")) {
            Rect centre = ((MainActivity) activity).turntable.freezeRect;
            tap(((MainActivity) activity).turntable, centre.exactCenterX(), centre.exactCenterY());
            run(3);
            shot(activity, "target/screen-live.png");
            System.out.println("live/freeze tapped; screen written to target/screen-live.png");
        }
        if (Boolean.getBoolean("start.colour") || Boolean.getBoolean("start.pw")) {
            TurntableView turntable = ((MainActivity) activity).turntable;
            Rect sector = Boolean.getBoolean("start.pw") ? turntable.modeCRect : turntable.toggleRect;
            tap(turntable, sector.exactCenterX(), sector.exactCenterY());
            run(3);
            shot(activity, "target/screen-mode.png");
            System.out.println("mode sector tapped, mode " + DeviceSettings.getMode() + "; screen written to target/screen-mode.png");
        }
        Integer gain = Integer.getInteger("start.gain");
        Integer depth = Integer.getInteger("start.depth");
        Integer enhance = Integer.getInteger("start.enhance");
        if (gain != null || depth != null || enhance != null) {
            if (gain != null) DeviceSettings.setGain(gain);
            if (depth != null) DeviceSettings.setZoom(depth);
            if (enhance != null) DeviceSettings.setEnhance(enhance);
            run(3);
            shot(activity, "target/screen-changed.png");
            System.out.println("gain " + gain + ", depth " + depth + ", enhance " + enhance + " set; screen written to target/screen-changed.png");
        }
        String tap = System.getProperty("start.tap");
        if (tap != null) {
            for (String id : tap.split(",")) {
                activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
                System.out.println("tapped " + id);
                run(1);
            }
            run(2);
            shot(activity, "target/screen-tapped.png");
            System.out.println("screen written to target/screen-tapped.png");
        }
    }

    private static void run(long seconds) throws InterruptedException {
        for (long t = 0; t < seconds * 10; t++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void shot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
