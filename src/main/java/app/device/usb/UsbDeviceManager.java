package app.device.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The USB manager: keeps the attached probe that matches one of the registered filters, opens it
 * and claims its interface 0, and tells the listeners when it comes and goes. The device list is
 * read again on every query and on each attach, detach or permission broadcast.
 */
public class UsbDeviceManager {
    public static final String ACTION_PERMISSION = "com.valdavan.uimage.USB_PERMISSION";
    public static UsbDeviceManager instance;

    public Context context;
    public UsbManager usbManager;
    public List<DeviceFilter> deviceFilters = new ArrayList<>();
    public List<ConnectionListener> listeners = new ArrayList<>();
    public UsbSessionHolder session;
    public UsbDevice requested;

    public static class DeviceFilter {
        public int vendorId;
        public int productId;

        public boolean matches(UsbDevice device) {
            return device.getVendorId() == vendorId && device.getProductId() == productId;
        }
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * The attached probe and its open connection.
     */
    public static class UsbSessionHolder {
        public UsbDevice device;
        public UsbDeviceConnection connection;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * The first call with a context starts watching the USB devices; later contexts are ignored.
     */
    public static synchronized UsbDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new UsbDeviceManager();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
            instance.usbManager = (UsbManager) instance.context.getSystemService(Context.USB_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_PERMISSION);
            if (Build.VERSION.SDK_INT >= 33) {
                instance.context.registerReceiver(instance.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                instance.context.registerReceiver(instance.receiver, filter);
            }
        }
        return instance;
    }

    /**
     * The model part (before the first space) of the attached probe's product name, or null.
     */
    public static String getDeviceName() {
        UsbSessionHolder holder = instance == null ? null : instance.getSession();
        if (holder == null || holder.device.getProductName() == null) {
            return null;
        }
        String name = holder.device.getProductName().trim();
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    public UsbSessionHolder getSession() {
        refresh();
        return session;
    }

    public UsbDevice getDevice() {
        UsbSessionHolder holder = getSession();
        return holder == null ? null : holder.device;
    }

    /**
     * Drops the session whose device went away, and opens the first matching device when there is
     * none. A device without permission is asked for it once; the answer comes back as a broadcast.
     */
    public void refresh() {
        List<ConnectionListener> toTell = null;
        boolean connected = false;
        boolean disconnected = false;
        synchronized (this) {
            if (usbManager == null) {
                return;
            }
            java.util.Collection<UsbDevice> devices = usbManager.getDeviceList().values();
            if (session != null && !devices.contains(session.device)) {
                session.connection.close();
                session = null;
                toTell = new ArrayList<>(listeners);
                disconnected = true;
            }
            if (session == null) {
                for (UsbDevice device : devices) {
                    if (!isProbe(device)) {
                        continue;
                    }
                    if (!usbManager.hasPermission(device)) {
                        if (!device.equals(requested)) {
                            requested = device;
                            Intent intent = new Intent(ACTION_PERMISSION).setPackage(context.getPackageName());
                            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
                        }
                        continue;
                    }
                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    if (connection == null) {
                        continue;
                    }
                    connection.claimInterface(device.getInterface(0), true);
                    session = new UsbSessionHolder();
                    session.device = device;
                    session.connection = connection;
                    toTell = new ArrayList<>(listeners);
                    connected = true;
                    break;
                }
            }
        }
        if (toTell != null) {
            for (ConnectionListener listener : toTell) {
                if (disconnected) {
                    listener.onDisconnected();
                }
                if (connected) {
                    listener.onConnected();
                }
            }
        }
    }

    public boolean isProbe(UsbDevice device) {
        for (DeviceFilter filter : deviceFilters) {
            if (filter.matches(device)) {
                return true;
            }
        }
        return false;
    }
}
