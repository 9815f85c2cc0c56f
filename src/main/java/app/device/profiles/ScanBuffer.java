package app.device.profiles;

import java.io.Serializable;
import java.util.Date;

/**
 * Reassembles one frame from the probe's line packets. A frame arrives as 525-byte packets (a
 * 12-byte header and 512 payload bytes); packet 0 carries the status, the next primaryCount packets
 * the image lines and up to secondaryCount more packets the secondary (colour/PW) lines.
 */
public class ScanBuffer implements Serializable {
    public int primaryCount;
    public int secondaryCount;
    public int bufferSize;
    public int frameSize;
    public int stride;
    public Date timestamp;
    /** Repairs the edge lines of each decoded frame (see applyCorrection). */
    public boolean correctEnabled;
    /** Averages neighbouring lines of each decoded frame. */
    public boolean blendEnabled;
    public byte[] lines;
    public byte[] secondaryLines;
    public byte statusByte;
    /** Stream bytes not yet part of a loaded frame. */
    private byte[] pending = new byte[0];

    public ScanBuffer() {
    }

    public ScanBuffer(int primary, int secondary) {
        this.primaryCount = primary;
        this.secondaryCount = secondary;
        this.frameSize = (primary + secondary) * 512;
        this.bufferSize = this.frameSize;
        this.lines = new byte[primary * 512];
        this.secondaryLines = new byte[secondary * 512];
    }

    public ScanBuffer(int primary, int secondary, int stride) {
        this(primary, secondary);
        this.stride = stride;
    }

    /**
     * Takes the next bytes of the probe's line stream: a whole frame or any piece of one. Returns
     * the packet count of the frame loaded by this call (2 or more), or 0 while no frame is
     * complete.
     */
    public int loadFrames(byte[] data) {
        byte[] frame = nextFrame(data);
        if (frame == null) {
            return 0;
        }
        load(frame, 0, frame.length / 525);
        return frame.length / 525;
    }

    /**
     * Collects stream bytes across calls and returns the latest whole frame, or null while none
     * is complete. A frame starts at a line whose sync 5A A5 FF 00 5A A5 FF 00 is followed by FF at
     * byte 8; it is whole once its primaryCount lines (and secondaryCount more, when the next frame
     * does not start first) have followed.
     */
    protected byte[] nextFrame(byte[] data) {
        byte[] buf = new byte[this.pending.length + data.length];
        System.arraycopy(this.pending, 0, buf, 0, this.pending.length);
        System.arraycopy(data, 0, buf, this.pending.length, data.length);
        byte[] frame = null;
        int pos = 0;
        while (true) {
            int start = findFrameStart(buf, pos);
            if (start < 0) {
                pos = keepFrom(buf, pos);
                break;
            }
            int lines = (buf.length - start) / 525;
            int all = 1 + this.primaryCount + this.secondaryCount;
            int packets = 0;
            if (this.secondaryCount > 0 && lines > this.primaryCount + 1
                    && isFrameStart(buf, start + (this.primaryCount + 1) * 525)) {
                packets = this.primaryCount + 1;
            } else if (lines >= all) {
                packets = all;
            }
            if (packets == 0) {
                pos = start;
                break;
            }
            frame = new byte[packets * 525];
            System.arraycopy(buf, start, frame, 0, frame.length);
            pos = start + packets * 525;
        }
        this.pending = new byte[buf.length - pos];
        System.arraycopy(buf, pos, this.pending, 0, this.pending.length);
        return frame;
    }

    private void load(byte[] buf, int start, int packets) {
        this.timestamp = new Date();
        this.statusByte = buf[start + 56];
        for (int i = 1; i < packets; i++) {
            int src = start + i * 525 + 12;
            if (i <= this.primaryCount) {
                System.arraycopy(buf, src, this.lines, (i - 1) * 512, 512);
            } else {
                System.arraycopy(buf, src, this.secondaryLines, (i - this.primaryCount - 1) * 512, 512);
            }
        }
    }

    private static boolean isSync(byte[] buf, int at) {
        return at + 8 <= buf.length && buf[at] == (byte) 0x5A && buf[at + 1] == (byte) 0xA5 && buf[at + 2] == (byte) 0xFF
                && buf[at + 3] == 0 && buf[at + 4] == (byte) 0x5A && buf[at + 5] == (byte) 0xA5
                && buf[at + 6] == (byte) 0xFF && buf[at + 7] == 0;
    }

    private static boolean isFrameStart(byte[] buf, int at) {
        return isSync(buf, at) && at + 8 < buf.length && buf[at + 8] == (byte) 0xFF;
    }

    private static int findFrameStart(byte[] buf, int from) {
        for (int i = from; i + 8 < buf.length; i++) {
            if (isFrameStart(buf, i)) {
                return i;
            }
        }
        return -1;
    }

    /** Where to keep bytes from when no frame starts: the last line sync, or a possible partial one. */
    private static int keepFrom(byte[] buf, int from) {
        for (int i = buf.length - 8; i >= from; i--) {
            if (isSync(buf, i)) {
                return i;
            }
        }
        return Math.max(from, buf.length - 8);
    }

    /** A copy of the last frame's image lines, corrected and blended when enabled. */
    public byte[] decodeFrames() {
        byte[] result = new byte[this.primaryCount * 512];
        System.arraycopy(this.lines, 0, result, 0, result.length);
        if (this.correctEnabled) {
            result = applyCorrection(result, this.primaryCount, 512);
        }
        if (this.blendEnabled) {
            byte[] blended = new byte[result.length];
            System.arraycopy(result, 0, blended, 0, result.length);
            for (int i = 0; i < this.primaryCount - 1; i++) {
                for (int j = 0; j < 512; j++) {
                    blended[i * 512 + j] = (byte) (((result[i * 512 + j] & 255) + (result[(i + 1) * 512 + j] & 255)) / 2);
                }
            }
            result = blended;
        }
        return result;
    }

    public byte getStatus() {
        return this.statusByte;
    }

    /** A copy of the secondary lines, or null when this buffer has none. */
    public byte[] getSecondaryFrames() {
        if (this.secondaryCount <= 0) {
            return null;
        }
        byte[] result = new byte[this.secondaryCount * 512];
        System.arraycopy(this.secondaryLines, 0, result, 0, result.length);
        if (this.correctEnabled) {
            result = applyCorrection(result, this.secondaryCount, 512);
        }
        return result;
    }

    /**
     * Edge-line repair: the first two and last two lines of a frame are replaced by their nearest
     * inner line (the same repair WhpProfile3 applies to whole frames). Frames under five lines are
     * returned unchanged.
     */
    public byte[] applyCorrection(byte[] data, int count, int length) {
        if (count < 5) {
            return data;
        }
        System.arraycopy(data, 2 * length, data, 0, length);
        System.arraycopy(data, 2 * length, data, length, length);
        System.arraycopy(data, (count - 3) * length, data, (count - 2) * length, length);
        System.arraycopy(data, (count - 3) * length, data, (count - 1) * length, length);
        return data;
    }
}
