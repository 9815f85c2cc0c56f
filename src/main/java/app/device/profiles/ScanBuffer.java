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
     * Takes one frame of packets. Returns the number of whole packets read; 2 or more means a
     * frame with at least one line is ready. Lines missing at the end keep the previous frame's
     * content.
     */
    public int loadFrames(byte[] data) {
        int packets = data.length / 525;
        if (packets < 2) {
            return packets;
        }
        this.timestamp = new Date();
        this.statusByte = data[56];
        for (int i = 1; i < packets && i <= this.primaryCount + this.secondaryCount; i++) {
            if (i <= this.primaryCount) {
                System.arraycopy(data, i * 525 + 12, this.lines, (i - 1) * 512, 512);
            } else {
                System.arraycopy(data, i * 525 + 12, this.secondaryLines, (i - this.primaryCount - 1) * 512, 512);
            }
        }
        return packets;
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
