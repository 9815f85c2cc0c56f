package app.device.profiles;

import java.io.Serializable;

import org.json.JSONObject;

import app.payload.FrameHistory;

/**
 * Serializable base session. Subclasses override the operations they support.
 */
public class CameraSessionBase implements Serializable {
    public int frameSize = 64;
    public int mode = 0;

    public ScanBuffer meterConfig;
    public CameraCallback lensConfig;
    public Codec owner;

    /**
     * Setting the current mode again does nothing, so the history is kept.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            // Leaving mode 1 drops the collected frame history.
            if (this.mode == 1) {
                FrameHistory.history.clear();
            }

            this.mode = mode;
        }
    }

    /**
     * Returns buffer1 followed by buffer2 in a new array, so inputs of 3 and 2 bytes give 5. A
     * null input counts as empty. If the total length is 0, the result is null rather than an
     * empty array.
     */
    public static byte[] concat(byte[] buffer1, byte[] buffer2) {
        byte[] result = null;

        int count = 0;

        if (buffer1 != null) {
            count += buffer1.length;
        }

        if (buffer2 != null) {
            count += buffer2.length;
        }

        if (count > 0) {
            result = new byte[count];
            int n = 0;

            if (buffer1 != null) {
                System.arraycopy(buffer1, 0, result, n, buffer1.length);
                n += buffer1.length;
            }

            if (buffer2 != null) {
                System.arraycopy(buffer2, 0, result, n, buffer2.length);
            }
        }

        return result;
    }

    public void reset() {}

    public void start( )  {
        throw null;
    }

    public void stop( )  {
        throw null;
    }

    public void loadFromJson(JSONObject json) {}

    public int getSampleCount() {
        throw null;
    }

    public int getMode() {
        return mode;
    }

    public int getOffset() {
        throw null;
    }

    public void release( )  {
        throw null;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isRunning() {
        throw null;
    }

    public void setActive(boolean active) {
        throw null;
    }

    public byte[] construct(int type) {
        return null;
    }

    public void handleResponse(byte[] response) {
        throw null;
    }

    public void applyData(byte[] response ) {
        throw null;
    }

    /**
     * Clamps the value to the range 0 to owner's lineCount - 1. With 128 lines, 200 becomes 127
     * and -5 becomes 0. A non-negative value needs owner to be set first, while a negative one
     * never reads owner.
     */
    public void setFrameSize(int frameSize) {
        if (frameSize < 0) {
            frameSize = 0;
        }
        else {
            int size = owner.config.lineCount;

            if (frameSize >= size) {
                frameSize = size - 1;
            }
        }

        this.frameSize = frameSize;
    }
    public void setLevel(int level) {
        throw null;
    }
    public void setGain(int gain) { throw null; }
    public void setRange(int range) {
        throw null;
    }
    public void flush() {
        throw null;
    }
}
