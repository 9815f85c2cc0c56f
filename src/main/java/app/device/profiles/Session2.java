package app.device.profiles;

/**
 * Pipeline session with the image settings, the reference/compound frame processor, the
 * probe's signal report and the TGC curve points that the USB session (DeviceInfo) and the
 * status decoder (StreamDecoder) use.
 */
public class Session2 extends CodecPipeline {
    /** TGC: the 8 curve points of the gain bars, 0..255. */
    public static int[] curvePoints = new int[8];

    /** Lines of the main block and of the extra (colour/PW) block of a frame. */
    public int sectorCount = 128;
    public int extraSectorCount = 32;
    public ImageSettings analyzer = new ImageSettings();
    public FrameProcessor frameProcessor;
    public SignalState signal = new SignalState();
    /** Set to stop the PW flow-angle messages. */
    public boolean suppressed;
    public boolean flipped;
    public int modeFlags;
    /** Hardware version of the probe. */
    public int code;
    public boolean highRate;

    /** Image settings the probe applies: palette, compound correction, contrast, brightness,
     *  detail, and the auto-level request (bit 7 on, low bits the level). */
    public static class ImageSettings {
        public int palette;
        public int correction;
        public int contrast;
        public int brightness;
        public int detail;
        public int autoLevel;
    }

    /**
     * Keeps the reference frame of the auto level, and the last frame of each compound code: a
     * corrected frame is the average of the latest frames of all codes seen.
     */
    public static class FrameProcessor {
        public boolean referenceReady;
        public int referenceId;
        public byte[] reference;
        public byte[][] frames = new byte[8][];

        public void captureReference(byte[] frame, int id, int channel) {
            reference = frame;
            referenceId = id;
            referenceReady = true;
        }

        public byte[] applyCorrection(byte[] frame, int code, int channel) {
            frames[code & 7] = frame;
            int[] sum = new int[frame.length];
            int count = 0;
            for (byte[] f : frames) {
                if (f == null || f.length != frame.length)
                    continue;
                for (int i = 0; i < f.length; i++)
                    sum[i] += f[i] & 255;
                count++;
            }
            byte[] result = new byte[frame.length];
            for (int i = 0; i < frame.length; i++)
                result[i] = (byte) (sum[i] / count);
            return result;
        }
    }

    public int getCode() {
        return code;
    }

    public boolean isHighRate() {
        return highRate;
    }

    public int getFlags() {
        return analyzer.autoLevel;
    }

    /** Sets one TGC point. */
    @Override
    public void buildCurve(int index, int value) {
        curvePoints[index] = value;
    }
}
