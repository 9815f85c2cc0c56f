/*
 * Single shared controller for the Wi-Fi probe link. It holds the current probe, session, name
 * pair and camera session that PollTask fills in, and fans events out to its listeners. start
 * opens a CameraSession from the current probe, and stop tears the session down. dispatch forwards
 * status notices and raw frames from parsed messages.
 */
package app.imaging;

import android.content.Context;

import app.payload.RequestContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class WifiController implements Session.Observer, CameraSession.Observer {
    public static WifiController instance;
    public Probe device;
    public Timer timer;
    public List<String> names;
    public FrameSink primaryTask = null;
    public FrameSink secondaryTask = null;
    public List<Listener> listeners = new ArrayList();
    public NamePair state = NamePair.EMPTY;
    public Session session = Session.EMPTY;
    public boolean running = false;
    public CameraSession status = CameraSession.NONE;
    public Context context = null;

    public interface Listener {
        void onNamesChanged(List<String> list);

        void onStatus(Map<String, Object> map);

        void onFrameReceived(RequestContext requestContext);

        void onScanChanged(boolean running);

        void onPairChanged(NamePair namePair);

        void onConnectionChanged(boolean running, CameraSession cameraSession);
    }

    public WifiController(Context context) {
        this.context = context;
    }

    public static WifiController getInstance(Context context) {
        // Lazy singleton: the first caller's context is kept and later contexts are ignored.
        if (instance == null) {
            instance = new WifiController(context);
        }
        return instance;
    }

    public void start() {
        synchronized (this) {
            // A repeated start while running does nothing. device must already be set, as PollTask
            // does, before createSession can be called on it.
            if (!this.running) {
                this.running = true;
                // The camera session is built on the current Wi-Fi session and points back to this
                // controller.
                CameraSession cameraSession = this.device.createSession(this.session);
                this.status = cameraSession;
                cameraSession.controller = this;
                Iterator<Listener> it = this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onConnectionChanged(true, this.status);
                }
            }
        }
    }

    public void dispatch(Map<String, Object> map) {
        // A map may hold both keys; each is passed to the listeners on its own, notice first.
        if (map.containsKey("notice")) {
            Map<String, Object> notice = (Map) map.get("notice");
            Iterator<Listener> it = this.listeners.iterator();
            while (it.hasNext()) {
                it.next().onStatus(notice);
            }
        }
        if (map.containsKey("raw_image")) {
            RequestContext requestContext = (RequestContext) map.get("raw_image");
            Iterator<Listener> it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                it2.next().onFrameReceived(requestContext);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            // The session and name pair are cleared on every call, but listeners hear
            // onConnectionChanged(false) only when the controller was running.
            this.session.release();
            this.session = Session.EMPTY;
            this.state = NamePair.EMPTY;
            if (this.running) {
                this.running = false;
                this.status = CameraSession.NONE;
                Iterator<Listener> it = this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onConnectionChanged(false, this.status);
                }
            }
        }
    }
}
