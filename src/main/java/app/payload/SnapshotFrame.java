package app.payload;

import java.util.Date;

/**
 * A B/M frame: the B frame of the request it was made from, the M line it was cut at, and the
 * M-mode history up to and including this frame's column.
 */
public class SnapshotFrame extends RequestContext {

    /** One M-mode column: the samples of the M line at one moment. */
    public static class TimedSample {
        public byte[] data;
        public Date timestamp;

        public TimedSample(byte[] data, Date timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }

    /** The M line (line index of the B frame). */
    public int line;
    public FrameHistory history;

    /**
     * Cuts line {@code line} out of the B frame under "b_data", appends it to
     * FrameHistory.instance with the request's time, and returns a frame carrying both. Returns null
     * when the request holds no B lines or the line lies outside them.
     */
    public static SnapshotFrame createFrame(RequestContext request, int line) {
        BData bData = (BData) request.attributes.get("b_data");
        if (bData == null) {
            return null;
        }
        byte[] lines = bData.enhancedFrame != null ? bData.enhancedFrame : bData.data;
        int height = bData.height;
        if (lines == null || height <= 0 || line < 0 || (line + 1) * height > lines.length) {
            return null;
        }
        byte[] column = new byte[height];
        System.arraycopy(lines, line * height, column, 0, height);
        Date time = request.timestamp != null ? request.timestamp : new Date();
        FrameHistory.instance.add(new TimedSample(column, time));

        SnapshotFrame frame = new SnapshotFrame();
        frame.timestamp = request.timestamp;
        frame.serialNumber = request.serialNumber;
        frame.firmware = request.firmware;
        frame.region = request.region;
        frame.modelName = request.modelName;
        frame.attributes = request.attributes;
        frame.line = line;
        frame.history = FrameHistory.instance.copy();
        return frame;
    }
}
