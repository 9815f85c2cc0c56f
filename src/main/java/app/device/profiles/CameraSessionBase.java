package app.device.profiles;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

import app.filter.FilterHub;
import app.payload.BData;
import app.payload.FrameHistory;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;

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
                FrameHistory.instance.samples.clear();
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

    /** The imaging mode the probe runs in: 0 B, 1 M, 5 colour, 6 power, 7 PW. */
    public int getType() {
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
            int size = owner.getWidth();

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

    /*
     * The link callbacks. DualChannelLink, NetworkLink and UsbDataChannel call these four; each
     * session file overrides the ones its link uses.
     */

    /** The link came up (true) or went down (false). */
    public void setStreaming(boolean streaming) {}

    /** The bytes to send on this tick of the link, or null for none. */
    public byte[] buildPacket(int tick) {
        return null;
    }

    /** Image data from the link. */
    public void onDataReceived(byte[] data) {}

    /** Status bytes from the link. */
    public void onStatusReceived(byte[] data) {}

    /*
     * What the app asks of any session (through CameraCallback.session).
     */

    /** Freezes a running probe or starts a frozen one. */
    public void toggle() {}

    /** One gain step up. */
    public void increase() {}

    /** One gain step down. */
    public void decrease() {}

    /** Depth step 0..3. */
    public void setZoom(int zoom) {}

    /** Wi-Fi channel of the probe. */
    public void onKeyCode(int key) {}

    /** One point (0..7) of the TGC curve. */
    public void buildCurve(int index, int value) {}

    public int getLevel() {
        return 0;
    }

    public void setHarmonic(boolean harmonic) {}

    public boolean isHarmonicEnabled() {
        return false;
    }

    public void setDynamicRange(int dynamicRange) {}

    /** Image enhancement: 0 off, else the blur passes of the app's filter (FilterHub) on each B frame. */
    public int enhance;

    public void setEnhance(int enhance) {
        this.enhance = enhance;
    }

    public void setFocus(int focus) {}

    /*
     * Colour (BC) and PW (BD) settings, under ColorSettings' names; each session puts them in its
     * own blocks. Steer values are indexes into the probe's steer angles (0 straight).
     */

    public void setBcGain(int gain) {}

    public void setBcSteer(int steer) {}

    public void setBdGain(int gain) {}

    public void setBdSteer(int steer) {}

    /** The PW angle correction in degrees. */
    public void setBdAngle(int angle) {}

    /** The PW line. */
    public void setBdLinePos(int line) {}

    /**
     * Hands a B image (lines of 512 samples) to the listener as a frame, with the owner's geometry
     * and gray map and its settings for depth step depth (blurred while enhance is on), beside the colour/PW data of doppler
     * (or alone when it is null); in M mode the M line is cut out.
     */
    public void publishFrame(byte[] image, Date timestamp, int depth, int level, RequestContext doppler) {
        RequestContext requestContext = doppler != null ? doppler : new RequestContext();
        requestContext.timestamp = timestamp;
        requestContext.modelName = owner.family;
        requestContext.serialNumber = owner.label;
        requestContext.firmware = owner.getName();
        BData bData = new BData();
        bData.data = image;
        bData.width = image.length / 512;
        bData.height = owner.settings.height;
        bData.radius = owner.settings.exposure;
        bData.angle = owner.settings.apertureAngle;
        if (owner.settings.flag && bData.angle > Math.PI) {
            // A linear set given as its array width in mm (KX-1C: 160 lines x 0.127 mm), drawn as
            // the other linear profiles give theirs
            bData.radius = 100000;
            bData.angle = Codec.angleFromRange(owner.settings.apertureAngle);
        }
        bData.grayMap = owner.settings.table;
        bData.gain = level;
        bData.size = owner.settings.curve[depth];
        bData.depth = owner.settings.thresholds[depth];
        bData.rate = owner.getRatio(depth);
        FilterHub filter = FilterHub.getInstance();
        filter.setStrength(enhance);
        filter.setEnabled(enhance > 0);
        bData.enhancedFrame = filter.apply(image, bData.width, 512);
        requestContext.attributes.put("b_data", bData);
        if (mode == 1)
            requestContext = SnapshotFrame.createFrame(requestContext, frameSize);
        if (lensConfig != null)
            lensConfig.onFrame(requestContext);
    }
}
