package app.device.profiles;

import app.ui.helpers.ViewUtils;
import java.io.Serializable;

/**
 * Base of the probe profiles: a Codec with the transmit block (gains), the Doppler/colour block
 * (ranges), the stored line positions and the factory hooks that createSession() assembles into a
 * session. Subclasses set their values in their constructor, then call applyDefaults().
 */
public class ProfileBase extends Codec implements Coordinates.Owner {
    /**
     * Transmit set-up per depth step: mode, zone count, two [4][k] tables (fundamental and harmonic
     * focal depths), steering count and angles, and the frequency range (attack..release).
     */
    public FilterParams gains = new FilterParams();
    /** Colour/power/PW Doppler parameters (gate, PRFs, steering, wall filters). */
    public Config ranges = new Config();
    /** Stored line positions: ends of the line range and the cursor (M/PW) line. */
    public int lowLimit;
    public int highLimit;
    public int centerValue;
    public int delay;
    public boolean flag;
    /** Stored front-end settings of the WUP probes, read with gainKey()..enabledKey(). */
    public int offset;
    public int range;
    public boolean enabled;
    /** Which of a head's two parameter sets is in use; see applyMode. */
    public boolean standardMode;

    public static class FilterParams implements Serializable {
        public int mode;
        public int order;
        public float[][] bands = new float[4][3];
        public float[][] rangesB = new float[4][3];
        public int count;
        public int[] offsets = new int[3];
        public float attack;
        public float release;
    }

    public static class Config implements Serializable {
        public int stageCount;
        public float[] levels = new float[4];
        public int attack;
        public int blockSize;
        public int span;
        public int alignment;
        public int maxDepth;
        public int depth;
        /** Colour PRFs (Hz) and the colour transmit frequency (MHz). */
        public int[] frequencies = new int[4];
        public float ratio;
        public int taps;
        public int order;
        public int[] offsets = new int[6];
        public boolean enabled;
        public int passes;
        public int[] thresholds = new int[4];
        public int pwPrfCount;
        /** PW PRFs (Hz), the PW gate size, and the PW transmit frequency (MHz). */
        public int[] bands = new int[8];
        public float spacing;
        public float scale;
        public int mode;
        public int[] offsetsB = new int[6];
        public int levelCount;
        public int[] weights = new int[3];
        public boolean active;
    }

    public ProfileBase() {
    }

    public ProfileBase(String spec) {
        super(spec);
    }

    @Override
    public boolean isProfile() {
        return true;
    }

    /**
     * Runs after a subclass has written all its blocks; subclasses that override it call super
     * first and then set their delay and flag.
     */
    public void applyDefaults() {
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** Records which parameter set is in use; heads with two sets override it to rewrite them. */
    public void applyMode(boolean standardMode) {
        this.standardMode = standardMode;
    }

    public boolean isStandardMode() {
        return this.standardMode;
    }

    /** Preference keys of the stored line positions, per probe family. */
    public String getLowKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_LOW_LINE");
    }

    public String getHighKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_HIGH_LINE");
    }

    public String getCountKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_CENTER_LINE");
    }

    public String gainKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_GAIN");
    }

    public String offsetKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_OFFSET");
    }

    public String rangeKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_RANGE");
    }

    public String enabledKey() {
        return ViewUtils.appendTwo(new StringBuilder(), this.family, "_ENABLED");
    }

    /**
     * PW pulse repetition frequency in Hz of speed step `step`: the profile's PW PRF list
     * (ranges.bands, ranges.pwPrfCount entries); 0 past its end.
     */
    public int getBaseSpeed(int step) {
        return step >= 0 && step < this.ranges.pwPrfCount && step < this.ranges.bands.length ? this.ranges.bands[step] : 0;
    }

    /** Session mode the session starts in (0 = B). */
    public int getSessionMode() {
        return 0;
    }

    /** Status bits 4..6 of a probe status byte. */
    public int decodeByte(byte value) {
        return (value & 0x70) >> 4;
    }

    public int maxLevel(int index, boolean flag) {
        return 100;
    }

    /** The image lines, and the 32 lines of the colour/PW block where the profile has colour or PW. */
    public ScanBuffer createScanBuffer() {
        return new ScanBuffer(this.settings.width, supportsColor() || this.ranges.active ? 32 : 0);
    }

    /** Geometry from the probe's own radius, aperture and per-depth sample spacing. */
    public Coordinates createCoordinates() {
        Coordinates coordinates = new Coordinates();
        coordinates.attach(this);
        return coordinates;
    }

    @Override
    public void configureCoordinates(Coordinates coordinates) {
        float[] spacing = new float[4];
        for (int i = 0; i < 4; i++) {
            spacing[i] = getDistance(i);
        }
        coordinates.configure(this.settings.width, this.settings.height, this.settings.exposure,
                this.settings.apertureAngle, 0.12217304763960307d, spacing);
    }

    public ScanlineTransform createTransform() {
        return new ScanlineTransform();
    }

    public CodecState createCodecState() {
        return new CodecState();
    }

    /** Fills a pipeline session from the factory hooks. */
    protected CodecPipeline assemble(CodecPipeline session) {
        session.owner = this;
        session.meterConfig = createScanBuffer();
        session.coordinates = createCoordinates();
        session.transform = createTransform();
        session.codecState = createCodecState();
        session.sessionMode = getSessionMode();
        session.setFrameSize(this.settings.width / 2);
        return session;
    }

    @Override
    public CameraSessionBase createSession() {
        return assemble(new Session2());
    }

    /** A new profile with this one's settings; null where a profile cannot be copied. */
    public ProfileBase copy() {
        return null;
    }

    // Per-probe flags and the settings the composite and delegating presets forward; the
    // profiles that have them override these.
    public int convertValue(int value) {
        return 0;
    }

    public String describe() {
        return null;
    }

    public int getAlarmHigh() {
        return 0;
    }

    public int getAlarmLow() {
        return 0;
    }

    public float getAlpha() {
        return 0f;
    }

    public int getAmbientTemp() {
        return 0;
    }

    public float getAngle() {
        return 0f;
    }

    public float getAngleForIndex(int value) {
        return 0f;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public int getBandIndex(int value) {
        return 0;
    }

    public float getBias() {
        return 0f;
    }

    public int getBitDepth() {
        return 0;
    }

    public float getBlend(int value, int value1) {
        return 0f;
    }

    public int getBlockSize() {
        return 0;
    }

    public int getBrightness() {
        return 0;
    }

    public int getChannelCount() {
        return 0;
    }

    public int getChannels() {
        return 0;
    }

    public int getColorMode() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    public int getContrast() {
        return 0;
    }

    public int getCount() {
        return 0;
    }

    public float getCurveValue(int value) {
        return 0f;
    }

    public int getDepth() {
        return 0;
    }

    public int getDistance() {
        return 0;
    }

    public int getDivisor() {
        return 0;
    }

    public int getEmissivity() {
        return 0;
    }

    public int getEndIndex() {
        return 0;
    }

    public float getFactor(int value) {
        return 0f;
    }

    public int getFirmwareVersion() {
        return 0;
    }

    public int getFocus() {
        return 0;
    }

    public int getFrameCount() {
        return 0;
    }

    public float getFrameRate() {
        return 0f;
    }

    public int getFrameRateIndex() {
        return 0;
    }

    public int getGain() {
        return 0;
    }

    public float getGainAt(int value) {
        return 0f;
    }

    public int getGainStep() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getHistorySize() {
        return 0;
    }

    public int getHumidity() {
        return 0;
    }

    public int getImageHeight() {
        return 0;
    }

    public int getImageWidth() {
        return 0;
    }

    public int getIndex() {
        return 0;
    }

    public int getIndexFor(int value) {
        return 0;
    }

    public String getLabel() {
        return this.label;
    }

    public float getLevel(int value) {
        return 0f;
    }

    public float getLevelAt(int value) {
        return 0f;
    }

    public int getLineCount() {
        return 0;
    }

    public int getLookup(int value) {
        return 0;
    }

    public float getMaxAngle() {
        return 0f;
    }

    public int getMaxLevel() {
        return 0;
    }

    public int getMaxSpeed(int value, boolean value1) {
        return 0;
    }

    public int getMaxValue() {
        return 0;
    }

    public int getMinLevel() {
        return 0;
    }

    public int getMinValue() {
        return 0;
    }

    public int getOffset() {
        return 0;
    }

    public float getOffsetAt(int value) {
        return 0f;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public int getOutputCount() {
        return 0;
    }

    public int getPadding() {
        return 0;
    }

    public int getPalette() {
        return 0;
    }

    public int getPassCount() {
        return 0;
    }

    public int getPhase() {
        return 0;
    }

    public float getPixelValue(int value, int value1) {
        return 0f;
    }

    public int getRange() {
        return 0;
    }

    public int getRangeMax(int value) {
        return 0;
    }

    public int getRangeMin(int value) {
        return 0;
    }

    public float getRatio() {
        return 0f;
    }

    public int getReflectedTemp() {
        return 0;
    }

    public int getRegion(int value) {
        return 0;
    }

    public int getRowCount() {
        return 0;
    }

    public int getRowStride() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public float getScale() {
        return 0f;
    }

    public float getScaleFactor() {
        return 0f;
    }

    public int getSensitivity() {
        return 0;
    }

    public int getSensorCount() {
        return 0;
    }

    public int getSensorValue(int value) {
        return 0;
    }

    public int getSharpness() {
        return 0;
    }

    public int getShutterMode() {
        return 0;
    }

    public int getSize() {
        return 0;
    }

    public int getSlot() {
        return 0;
    }

    public int getSmoothing() {
        return 0;
    }

    public int getStartIndex() {
        return 0;
    }

    public int getStepAt(int value) {
        return 0;
    }

    public int getStepSize() {
        return 0;
    }

    public int getTableIndex(int value) {
        return 0;
    }

    public int getTableSize() {
        return 0;
    }

    public int getThreshold() {
        return 0;
    }

    public int getUnit() {
        return 0;
    }

    public int getVersion() {
        return 0;
    }

    public float getWeight(int value) {
        return 0f;
    }

    public int getWindowSize() {
        return 0;
    }

    public float getZoomFactor() {
        return 0f;
    }

    public int getZoomLevel() {
        return 0;
    }

    public boolean hasFeature() {
        return false;
    }

    public boolean hasFocus() {
        return false;
    }

    public boolean hasPreview() {
        return false;
    }

    public boolean hasRemoteControl() {
        return false;
    }

    public boolean hasShutter() {
        return false;
    }

    public boolean hasStereo() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isAutoCutCapable() {
        return false;
    }

    public boolean isAutoSense() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isCalibrated() {
        return false;
    }

    public boolean isCompact() {
        return false;
    }

    public boolean isComposite() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isCutterCapable() {
        return false;
    }

    public boolean isDual() {
        return false;
    }

    public boolean isDualBand() {
        return false;
    }

    public boolean isDualMode() {
        return false;
    }

    public boolean isDuplexCapable() {
        return false;
    }

    public boolean isExtended() {
        return false;
    }

    public boolean isFlagged() {
        return false;
    }

    public boolean isFlipped() {
        return false;
    }

    public boolean isHalftone() {
        return false;
    }

    public boolean isHighRange() {
        return false;
    }

    public boolean isInverted() {
        return false;
    }

    public boolean isLegacy() {
        return false;
    }

    public boolean isLinear() {
        return false;
    }

    public boolean isLowLatency() {
        return false;
    }

    public boolean isLowSpeedCapable() {
        return false;
    }

    public boolean isNetworkCapable() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isRealtime() {
        return false;
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isReversed() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isStreaming() {
        return false;
    }

    public boolean isSwitchable() {
        return false;
    }

    public boolean isTwoPass() {
        return false;
    }

    public boolean isWideSector() {
        return false;
    }

    public boolean isWireless() {
        return false;
    }

    public void reset() {
    }

    public void setAlarmHigh(int value) {
    }

    public void setAlarmLow(int value) {
    }

    public void setAmbientTemp(int value) {
    }

    public void setBitDepth(int value) {
    }

    public void setBlockSize(int value) {
    }

    public void setBrightness(int value) {
    }

    public void setChannels(int value) {
    }

    public void setColorMode(int value) {
    }

    public void setColumnCount(int value) {
    }

    public void setContrast(int value) {
    }

    public void setDistance(int value) {
    }

    public void setEmissivity(int value) {
    }

    public void setEndIndex(int value) {
    }

    public void setFocus(int value) {
    }

    public void setFrameRate(int value) {
    }

    public void setFrameRateIndex(int value) {
    }

    public void setHeight(int value) {
    }

    public void setHumidity(int value) {
    }

    public void setMaxValue(int value) {
    }

    public void setMinValue(int value) {
    }

    public void setMirrored(boolean value) {
    }

    public void setOffset(int value) {
    }

    public void setOffsetX(int value) {
    }

    public void setOffsetY(int value) {
    }

    public void setPadding(int value) {
    }

    public void setPalette(int value) {
    }

    public void setReflectedTemp(int value) {
    }

    public void setRowCount(int value) {
    }

    public void setSampleRate(int value) {
    }

    public void setSensitivity(int value) {
    }

    public void setSharpness(int value) {
    }

    public void setShutterMode(int value) {
    }

    public void setSmoothing(boolean value) {
    }

    public void setStartIndex(int value) {
    }

    public void setStride(int value) {
    }

    public void setThreshold(int value) {
    }

    public void setUnit(int value) {
    }

    public void setZoomLevel(int value) {
    }

    public boolean supportsAudio() {
        return false;
    }

    public boolean supportsAutoFocus() {
        return false;
    }

    /** The profile has colour and power: its colour block is on (as StreamDevice reads it). */
    public boolean supportsColor() {
        return this.ranges.enabled;
    }

    public boolean supportsDuplex() {
        return false;
    }

    public boolean supportsFlash() {
        return false;
    }

    public boolean supportsFocus() {
        return false;
    }

    public boolean supportsHighRate() {
        return false;
    }

    public boolean supportsLowRate() {
        return false;
    }

    public boolean supportsModeSwitch() {
        return false;
    }

    public boolean supportsPreview() {
        return false;
    }

    public boolean supportsSteering() {
        return false;
    }

    public boolean supportsVideo() {
        return false;
    }

    public boolean supportsZoom() {
        return false;
    }

    public boolean usesCurve() {
        return false;
    }

    public boolean usesDecoder() {
        return false;
    }

    public boolean usesHardwareZoom() {
        return false;
    }

    public boolean usesStreamReceiver() {
        return false;
    }
}
