package com.valdavan.wirelesskus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.loop_view.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.imaging.ProbeHost;
import app.ui.kus.DeviceSettings;
import standin.probe.ProbeStandIn;

/** The settings popup's Wi-Fi channel wheel with a probe found by the app (the probe stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ChannelWheelTest {
    ProbeStandIn probe;

    @Before
    public void setUp() throws InterruptedException {
        MainActivityTest.stopDiscovery();
        System.setProperty(ProbeHost.PROPERTY, "127.0.0.1");
    }

    @After
    public void tearDown() throws InterruptedException {
        MainActivityTest.stopDiscovery();
        if (probe != null) probe.stop();
        System.clearProperty(ProbeHost.PROPERTY);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Opens the settings popup on a connected probe and returns its wheel. */
    LoopView openWheel(MainActivity activity) throws InterruptedException {
        await("probe connected", () -> activity.connected);
        activity.findViewById(R.id.main_btn_setting).performClick();
        return (LoopView) activity.confirmPopup.getContentView().findViewById(R.id.setting_wheelview);
    }

    @Test
    public void fiveGigahertzWheelShowsTheChannelAndSendsThePickedOne() throws Exception {
        probe = new ProbeStandIn("SH-1C", "0B1234").start();
        MainActivity activity = MainActivityTest.start();
        LoopView wheel = openWheel(activity);
        assertEquals(21, wheel.items.size());
        assertTrue(wheel.items.get(wheel.getSelectedItem()).endsWith(" " + DeviceSettings.getChannel()));
        View popup = activity.confirmPopup.getContentView();

        // an untouched wheel keeps the channel in use
        popup.findViewById(R.id.setting_select).performClick();
        assertEquals(activity.getString(R.string.channel_using), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.main_btn_setting).performClick();
        wheel = (LoopView) activity.confirmPopup.getContentView().findViewById(R.id.setting_wheelview);
        wheel.onItemSelectedListener.onItemSelected(wheel.items.indexOf("5G CHANNEL 149"));
        activity.confirmPopup.getContentView().findViewById(R.id.setting_select).performClick();
        await("channel 149 at the probe", () -> probe.channel == 149);
    }

    @Test
    public void wheelWithout5gStartsAtTheChannel() throws Exception {
        probe = new ProbeStandIn("SS-6C", "0B1234").start();
        MainActivity activity = MainActivityTest.start();
        LoopView wheel = openWheel(activity);
        assertEquals(13, wheel.items.size());
        assertEquals("2.4G CHANNEL " + DeviceSettings.getChannel(), wheel.items.get(wheel.getSelectedItem()));
    }
}
