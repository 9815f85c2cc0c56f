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

    public interface Observer {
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
