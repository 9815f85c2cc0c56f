package app.imaging;

import java.util.Map;

public class PacketSink {
    public Callback callback;
    public OffsetCurve writer;

    /**
     * Takes what the sink parsed: "state" (the probe's live, trans, zoom, gain and the frame's
     * compound steer) and "raw" (the frame).
     */
    public interface Callback {
        void applyState(Map<String, Object> message);
    }

    public void write(byte[] data, String str) {
        throw null;
    }
}
