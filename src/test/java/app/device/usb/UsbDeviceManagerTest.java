package app.device.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.imaging.LegacyNameResolver;
import app.imaging.NamePair;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbDeviceManagerTest {
    /** A device of vendor 0x04B4 with interface 0 (endpoint 0 OUT, 1 unused, 2 IN), as the USB probes have. */
    static UsbDevice probe(int productId, String name, final String serial) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "probe", 255, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, 2, 512, 0), new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x82, 2, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "probe", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04B4, productId, 0, 0, 0, "maker", name, "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    @After
    public void tearDown() {
        UsbDeviceManager.instance = null;
    }

    @Test
    public void anAttachedProbeIsOpenedAndNamed() {
        Context context = RuntimeEnvironment.getApplication();
        UsbDeviceManager.instance = null;
        UsbDeviceManager manager = UsbDeviceManager.getInstance(context);
        UsbDeviceManager.DeviceFilter filter = new UsbDeviceManager.DeviceFilter();
        filter.vendorId = 0x04B4;
        filter.productId = 48129;
        manager.deviceFilters.add(filter);
        assertNull(manager.getSession());

        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(probe(48129, "UL-1E", "0A1234"), true);

        UsbDeviceManager.UsbSessionHolder session = manager.getSession();
        assertNotNull(session.connection);
        assertEquals("UL-1E", UsbDeviceManager.getDeviceName());
        assertEquals("UL-1E 0A1234", new LegacyNameResolver().push(Arrays.asList("UL-1E", "UW-1C"), NamePair.EMPTY, false, false).getFirst());
        assertEquals(NamePair.EMPTY, new LegacyNameResolver().push(Arrays.asList("UW-1C"), NamePair.EMPTY, false, false));
    }
}
