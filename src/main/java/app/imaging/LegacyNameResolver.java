package app.imaging;

import android.hardware.usb.UsbDevice;

import app.device.usb.UsbDeviceManager;

import java.util.List;

/**
 * Names the probe attached on USB: "<model> <serial>" from the device's product name and serial
 * number, when its model is one of names; EMPTY otherwise.
 */
public class LegacyNameResolver implements FrameSink {
    @Override
    public NamePair push(List<String> names, NamePair current, boolean replace, boolean notify) {
        UsbDeviceManager manager = UsbDeviceManager.getInstance(null);
        UsbDevice device = manager.getDevice();
        String model = UsbDeviceManager.getDeviceName();
        if (device == null || model == null || !names.contains(model)) {
            return NamePair.EMPTY;
        }
        NamePair pair = new NamePair();
        pair.first = model + " " + device.getSerialNumber();
        return pair;
    }

    @Override
    public void finish() {
    }
}
