/*
 * Defines a send entry taking RGB bytes, a metadata map and a session.
 */
package app.imaging;

import java.util.Map;

/**
 * 帧发送器。
 */
public class FrameSender {
    public void send(final byte[] rgb, final Map<String, Object> metadata, final CameraSession session) {
        throw null;
    }
}
