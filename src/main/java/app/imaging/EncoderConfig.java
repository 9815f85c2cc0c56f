package app.imaging;

/**
 * A probe's imaging tables, from which its parameter graph is built (StandardPipeline holds the
 * building). exposure (B lines, zoom levels, gray map) is always needed; arrays (focus tables,
 * harmonic band, compound steering), acoustic (colour and PW) and limits (line counts per mode)
 * take part when their flag is set: recording, harmonic and dualChannel.
 */
public abstract class EncoderConfig {
    public ExposureParams exposure;
    public ArrayResult arrays;
    public boolean recording;
    public AcousticSpec acoustic;
    public boolean harmonic;
    public LimitConfig limits;
    public boolean dualChannel;

    /**
     * The B image and its zoom levels.
     */
    public static class ExposureParams {
        /** Radius of the array in mm (100000 for a linear array). */
        public float gain;
        /** Angle the lines span, in radians (for a linear array, its width over the radius). */
        public float offset;
        /** Lines per frame. */
        public int width;
        /** Samples per line. */
        public int height;
        /** Sample rate per zoom level, in Hz. */
        public float[] frequencies = new float[8];
        /** Samples shown per zoom level. */
        public int[] sampleCounts = new int[8];
        /** Depth per zoom level. */
        public int[] depths = new int[8];
        /** The probe's sampling clock, in Hz. */
        public float sampleRate;
        /** Clock cycles per sample, per zoom level. */
        public int[] cycles = new int[8];
        /** The 256-entry gray map. */
        public int[] steerTable = new int[256];
    }

    /**
     * Focus tables (harmonic off and on), the harmonic band and the compound steering.
     */
    public static class ArrayResult {
        public float[][] lowTable = new float[4][2];
        public float[][] highTable = new float[4][2];
        public float centerFreq;
        public float bandwidth;
        /** 3 when the probe compounds steered frames. */
        public int channelMode;
        /** Steer angles of the compounded frames, in degrees. */
        public int[] channelIds = new int[3];
    }

    /**
     * Colour and PW tables.
     */
    public static class AcousticSpec {
        public int focusCount;
        public float[] focusDepths = new float[8];
        public int step;
        public int minValue;
        public int maxValue;
        public int minLevel;
        public int maxLevel;
        /** Colour PRFs. */
        public int levelCount;
        public int[] frequencies = new int[8];
        /** Colour transmit frequency. */
        public float gainScale;
        /** Wall filter steps. */
        public int sampleLimit;
        /** Colour steer angles. */
        public int enabledCount;
        public int[] startIndex = new int[8];
        /** PW focus depths. */
        public int depthCount;
        public float[] depths = new float[8];
        /** PW PRFs. */
        public int freqCount;
        public int[] freqIndex = new int[8];
        public int slots;
        /** PW transmit frequency. */
        public float scale;
        /** PW steer angles. */
        public int channelCount;
        public int[] steerValues = new int[8];
        /** PW gate sizes. */
        public int zoomCount;
        public int[] zoomValues = new int[8];
        public boolean enabled;
    }

    /**
     * Lines per frame in B/BM, colour/power and PW.
     */
    public static class LimitConfig {
        public int bmWidth;
        public int bcWidth;
        public int bdWidth;
    }

    public abstract ConfigNode[] createStages();

    public abstract ChannelSet createFullPipeline();

    public abstract ChannelSet createRecordingPipeline();

    public abstract ChannelSet createPreviewPipeline();

    public abstract ConfigNode[] createHarmonicStages();

    public abstract ChannelSet buildPipeline();

    public abstract VolumeParameter createSlowFilter();
}
