package standin.probe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.MainActivityTest;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.payload.BData;
import app.ui.kus.DeviceSettings;

/** A client-family USB probe unplugged while frozen, from the main screen: the screen lets it go and finds the next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProbeUsbShadow.class)
public class UsbUnplugTest {
    @After
    public void tearDown() throws InterruptedException {
        MainActivityTest.stopDiscovery();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void usbProbeUnpluggedWhileFrozenClearsTheTitleAndTheNextIsFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UsbDevice first = ProbeUsbShadow.attach(app, new ProbeStandIn("UL-1E", "0A1234"), 0xBC01);
        await("UL-1E found", () -> activity.titleText.getText().toString().startsWith("UL-1E"));
        assertFalse(DeviceSettings.isLive());

        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(first);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, first));
        await("title cleared", () -> activity.titleText.getText().length() == 0);

        ProbeStandIn next = new ProbeStandIn("UW-1C", "0A5678");
        ProbeUsbShadow.attach(app, next, 0xBC01);
        await("UW-1C found", () -> activity.titleText.getText().toString().startsWith("UW-1C"));
        DeviceSettings.toggleLive();
        await("UW-1C images", () -> !activity.frameHistory.isEmpty() && ((BData) activity.frameHistory
                .get(activity.frameHistory.size() - 1).config.attributes.get("b_data")).data.length == 256 * 512);
    }
}
