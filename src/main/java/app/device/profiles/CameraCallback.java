package app.device.profiles;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.device.usb.UsbDeviceManager;
import app.payload.RequestContext;
import d.c.a.net.WifiDetector;

/**
 * Host of the profile probe family. Once WifiDetector has found such a probe, ModeSwitchListener
 * turns it on with setEnabled: it makes the profile for the probe's name (Wi-Fi SSID, or the USB
 * product name), creates and starts its session, and, as the session's listener, turns what the
 * session reports into messages for its handlers (MainActivity's CustomSession):
 * 8001 obj = the Codec made; 8002 arg1 = 1 link up, 0 link lost; 8003 arg1 = 1 probe running,
 * 0 frozen; 8004 arg1 = source id; 8005 obj = String report; 8006 obj = RequestContext frame;
 * 8007 = the model or its preset changed (head or preset switch).
 */
public class CameraCallback {
    /**
     * Probe model (the name's first word) to profile class. Heads of a dual probe are made by
     * their parent, not here.
     */
    public static final Map<String, String> PROFILES = new HashMap<>();

    static {
        String[] table = {
                "DM-1L", "SlDmProfile", "DW-X1", "DwX1Profile", "KW-1C", "KwProfile",
                "KX-1C", "Kx1cProfile", "KX-1CT", "KxProfile", "PA-1C", "PaOneCProfile",
                "PA-2C", "Pa2cProfile", "PA-3C", "Pa3cProfile", "PL-1C", "PlcConfig",
                "SA-1C", "Sa1cProbeConfig", "SL-5H", "WlpDevice3", "SL-5V", "SlDmProfile",
                "SS-5HS", "Ss5hsProfile", "ST-1C", "St1cProfile", "SW-1C", "WwpDevice",
                "SX-1C", "SxOneCProfile", "SX-1CS", "Sx1csMode", "SX-1CSS", "SxOneProfile",
                "SX-1CT", "Sx1ctProfile", "SX-1CTS", "WxpProfile2", "SX-1T", "Sx1tDevice",
                "SX-1X", "Sx1xProfile", "SX-2C", "Sx2cProbeConfig", "SX-2CT", "Sx2ctStream",
                "SX-3C", "SxThreeCProfile", "SX-4C", "Sx4cMode", "SX-5C", "SxProfile2", "SX-5H", "Sx5hProfile",
                "SX-7C", "Sx7cDevice", "SX-7T", "Sx7tProfile", "SX-8CX", "DualSxProfile",
                "UL-1H", "UlDevice", "UW-1C", "Uw1cProfile", "UX-1C", "UxModel",
                "UX-2C", "DualModeDevice", "UX-2D", "UxPreset", "UX-5C", "UxDevice",
                "UX-8C", "UxDevice2", "UX-8P", "Ux8pMode"};
        for (int i = 0; i < table.length; i += 2) {
            PROFILES.put(table[i], table[i + 1]);
        }
    }

    public static CameraCallback instance = null;

    public Context context;
    /** The probe models of this family (their names' first word). */
    public String[] models = {};
    public ArrayList<Handler> handlers = new ArrayList<>();
    /** The profile of the probe in use; profile is the same object. */
    public Codec codec;
    public Codec profile;
    /** The live session; current and device are the same object. */
    public CameraSessionBase session;
    public CameraSessionBase current;
    public CameraSessionBase device;
    /** The USB connection when the probe came over USB, else null. */
    public UsbDeviceConnection handle;
    public boolean enabled;
    /** Set while a session is being opened, until its link reported (ScanMessageHandler). */
    public boolean active;
    /** The session's link is up; the probe runs. */
    boolean linked, running;
    /** A new screen is to be told the link and the state of the session going on, with its next message. */
    boolean retell;

    public static synchronized CameraCallback getInstance(Context context) {
        if (instance == null) {
            instance = new CameraCallback();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Turned on when a probe of this family was found: opens its session, unless one is being
     * opened already. With a session whose link is up (the screen was made again, and found the
     * probe again), that session goes on, and the new screen is told of it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && !active) {
            if (linked && session != null) {
                retell = true;
                return;
            }
            open(getProbeName());
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The full name of the probe: the USB product name, else the Wi-Fi name. */
    public String getProbeName() {
        UsbDeviceManager.UsbSessionHolder usb = UsbDeviceManager.getInstance(null).getSession();
        if (usb != null) {
            handle = usb.connection;
            return usb.device.getProductName();
        }
        handle = null;
        String name = WifiDetector.getInstance(null).currentSsid;
        if (name.isEmpty() && context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            name = wifi.getConnectionInfo().getSSID().replace("\"", "");
        }
        return name;
    }

    /** The profile for a probe name, or null when the model is not one of this family. */
    public Codec createProfile(String name) {
        int space = name.indexOf(' ');
        String model = space > 0 ? name.substring(0, space) : name;
        String type = PROFILES.get(model);
        // UxModel is UX-1C over USB; on Wi-Fi the probe is its two heads, as KX-1CT is
        if (handle == null && model.equals("UX-1C")) {
            type = "KxProfile";
        }
        if (type == null || (handle == null && !Arrays.asList(models).contains(model))) {
            return null;
        }
        try {
            return (Codec) Class.forName(getClass().getPackage().getName() + "." + type)
                    .getConstructor(String.class).newInstance(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the profile for the name, then creates its session, listens to it and starts it. */
    public void open(String name) {
        Codec made = name == null ? null : createProfile(name);
        if (made == null) {
            return;
        }
        active = true;
        codec = made;
        profile = made;
        CameraSessionBase opened = made.createSession();
        opened.lensConfig = this;
        session = opened;
        current = opened;
        device = opened;
        post(8001, 0, made);
        opened.start();
    }

    /**
     * Picks a head of a dual-head probe (0 first, 1 second) as a preset asks: a composite session
     * switches by itself, any other session is made again for the chosen head. The head in use
     * is left as it is.
     */
    public void selectHead(int index) {
        if (!(codec instanceof CompositeProfile) || ((CompositeProfile) codec).selectedIndex == index) {
            return;
        }
        if (session instanceof StreamDevice) {
            ((StreamDevice) session).applyMode(index);
            return;
        }
        ((CompositeProfile) codec).selectProfile(index);
        reopen();
    }

    /** The head in use: a composite's active one, else the profile itself. */
    private ProfileBase getHead() {
        if (codec instanceof CompositeProfile) {
            return ((CompositeProfile) codec).active;
        }
        return codec instanceof ProfileBase ? (ProfileBase) codec : null;
    }

    /** A head with a second parameter set (its own applyMode) supports the cardiac exam. */
    public boolean isCardiacSupported() {
        ProfileBase head = getHead();
        try {
            return head != null && head.getClass().getMethod("applyMode", boolean.class).getDeclaringClass() != ProfileBase.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The cardiac exam takes the second parameter set of the head in use (applyMode(true)), any
     * other exam the first; the session is then made again for it.
     */
    public void setCardiac(boolean cardiac) {
        ProfileBase head = getHead();
        if (!isCardiacSupported() || head.isStandardMode() == cardiac) {
            return;
        }
        head.applyMode(cardiac);
        reopen();
    }

    /**
     * Stops the session and starts a new one of the profile as it is now. The old session is cut
     * off first, so that its link going down is not taken for the probe's loss.
     */
    private void reopen() {
        session.lensConfig = null;
        session.stop();
        CameraSessionBase opened = codec.createSession();
        opened.lensConfig = this;
        session = opened;
        current = opened;
        device = opened;
        opened.start();
    }

    public void post(int what, int arg1, Object obj) {
        if (retell) {
            retell = false;
            post(8001, 0, codec);
            post(8002, 1, null);
            post(8003, running ? 1 : 0, null);
        }
        for (Handler handler : new ArrayList<>(handlers)) {
            handler.sendMessage(Message.obtain(handler, what, arg1, 0, obj));
        }
    }

    /** A message a session made itself (8004). */
    public void postMessage(Message message) {
        post(message.what, message.arg1, message.obj);
    }

    /** The session's link came up or went down. */
    public void onPowerChanged(boolean up) {
        linked = up;
        retell = false;
        post(8002, up ? 1 : 0, null);
    }

    /** The probe runs (true) or is frozen (false). */
    public void onStatusChanged(boolean running) {
        this.running = running;
        post(8003, running ? 1 : 0, null);
    }

    public void onFrame(RequestContext frame) {
        post(8006, 0, frame);
    }

    /** A report of the probe (PW flow, orientation) as JSON text. */
    public void publish(String report) {
        post(8005, 0, report);
    }

    /** The probe switched head or preset, so the presets of the model are read again. */
    public void onModeChanged(int mode) {
        post(8007, mode, null);
    }
}
