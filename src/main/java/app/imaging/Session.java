package app.imaging;

import java.util.Map;

/**
 * Base methods do nothing and report neither connected nor active. EMPTY marks that no probe
 * session exists.
 */
public class Session {
    public static final Session EMPTY = new Session() {};

    public interface ResponseSource {
        void onResult(Map<String, Object> map);

        byte[] loadBytes(String str);
    }

    /**
     * Told by the transport when its link to the probe is up and when it drops.
     */
    public interface Observer {
        void start();

        void stop();
    }

    public void release() {
    }

    public void reset() {
    }

    public void onLevelChange(int level) {
    }

    public void setCallback(ResponseSource responseSource) {
    }

    public void attach(Observer observer) {
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isActive() {
        return false;
    }
}
