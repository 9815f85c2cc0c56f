package standin.probe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Part of the probe stand-in (a device these machines lack): Robolectric's shadow of UsbDeviceConnection,
 * whose transfers the probe stand-in answers (Robolectric's own shadow returns nothing to an IN transfer).
 * attach() plugs the stand-in in as a USB probe of vendor 0x04B4: product name "MODEL SERIAL", serial number SERIAL.
 */
@Implements(UsbDeviceConnection.class)
public class ProbeUsbShadow extends ShadowUsbDeviceConnection {
    public static ProbeStandIn probe;

    public static UsbDevice attach(Context context, ProbeStandIn standIn, int productId) {
        probe = standIn;
        UsbInterface usbInterface = new UsbInterface(0, 0, "probe", 255, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "probe", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        String serial = standIn.name.substring(standIn.model.length() + 1);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04B4, productId, 0, 0, 0, "probe", standIn.name,
                "1.0", new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return probe.usbControl(requestType, request, value, buffer, length);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return endpoint.getDirection() == UsbConstants.USB_DIR_OUT ? probe.usbOut(buffer, length) : probe.usbIn(buffer, length);
    }
}
