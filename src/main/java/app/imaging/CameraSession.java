package app.imaging;

import java.util.Map;

/**
 * A probe session as the app sees it: the probe (channel), the controller that hears its frames
 * and changes, and its parameter nodes by key. The transport hands it what arrives (onResult) and
 * asks it for the command bytes to send (loadBytes). NONE stands for no session; DEFAULT is what
 * a probe without a session of its own gives.
 */
public class CameraSession implements Session.ResponseSource {
    public static final CameraSession NONE = new CameraSession();
    public static final CameraSession DEFAULT = new CameraSession();

    public interface Controller {
    }

    public interface Observer extends Controller {
    }

    public Controller controller;
    public Channel channel;

    public boolean isLive() {
        return false;
    }

    public Visitor lookup(String name) {
        return null;
    }

    public void dispatch(Map<String, Object> packets) {
    }

    public byte[] fetchBytes(String name) {
        return null;
    }

    @Override
    public void onResult(Map<String, Object> map) {
        dispatch(map);
    }

    @Override
    public byte[] loadBytes(String name) {
        return fetchBytes(name);
    }
}
