/*
 * Wraps another profile. Every override except createSession simply returns or forwards to
 * delegate, so this preset reports the delegate's geometry, gains, tables and flags, and any
 * setter call changes the delegate rather than a copy held here. createSession is the one method
 * with logic: it takes the delegate's session apart and rebuilds a DeviceInfo owned by this
 * preset. delegate must be assigned before any override is called. The no-arg constructor leaves
 * it null, and every forwarding call would then throw NullPointerException.
 */
package app.device.profiles;

public class DelegatingPreset extends ModeVariant {

	/**
	 * Target of every forwarding call. Neither constructor sets it, so callers assign this public
	 * field directly after construction.
	 */
	public BaseProfile2 delegate = null;

	/**
	 * Set as a pair by setLevel. The forwarded methods neither read nor change level or
	 * levelLocked, so they stay local to this preset and never reach delegate.
	 */
	public int level = 0;
	public boolean levelLocked = false;

	public DelegatingPreset() {
	}

	public DelegatingPreset(String name) {
		super(name);
	}

	@Override
	public Codec getActiveModel() {
		return delegate;
	}

	/**
	 * Writes both fields in one call, so a level and its lock flag set through here always change
	 * together.
	 */
	public void setLevel(int level, boolean locked) {
		this.level = level;
		this.levelLocked = locked;
	}

	@Override
	public CameraSessionBase createSession() {
		// A fresh DeviceInfo is built instead of returning the delegate's own session, so the
		// result can name this preset as owner while reusing the delegate's parts.
		DeviceInfo session = new DeviceInfo();
		// The cast assumes the delegate's createSession returns a DeviceInfo. Any other session
		// type throws ClassCastException here.
		DeviceInfo info = (DeviceInfo) delegate.createSession();
		// The delegate's session only serves as a source of parts, so its disconnect listener is
		// removed before those parts are moved into the new session.
		info.removeDisconnectListener();
		// These five assignments copy references, so the new session and the delegate's session
		// point at the same objects.
		session.meterConfig = info.meterConfig;
		session.transform = info.transform;
		session.coordinates = info.coordinates;
		session.codecState = info.codecState;
		session.sessionMode = info.sessionMode;
		// The owner is the wrapper rather than delegate, so the returned session reports this
		// preset as its owner.
		session.owner = this;
		// Frame size is half the delegate's configured width. For example, a width of 256 gives
		// 128, and an odd width such as 255 gives 127 through integer division.
		session.setFrameSize(delegate.settings.width / 2);
		return session;
	}

	@Override
	public float getScale() {
		// From here on each override is a plain pass-through with no null check and no local
		// state. A value written through this preset lands in delegate and is read back from it.
		return delegate.getScale();
	}

	@Override
	public ScanlineTransform createTransform() {
		return delegate.createTransform();
	}

	@Override
	public CodecState createCodecState() {
		return delegate.createCodecState();
	}

	@Override
	public Coordinates createCoordinates() {
		return delegate.createCoordinates();
	}

	@Override
	public void setGain(int gain) {
		delegate.setGain(gain);
	}

	@Override
	public ScanBuffer createScanBuffer() {
		return delegate.createScanBuffer();
	}

	@Override
	public boolean isDualBand() {
		return delegate.isDualBand();
	}

	@Override
	public void setContrast(int contrast) {
		delegate.setContrast(contrast);
	}

	@Override
	public void setOffset(int offset) {
		delegate.setOffset(offset);
	}

	@Override
	public void setSmoothing(boolean enabled) {
		delegate.setSmoothing(enabled);
	}

	@Override
	public void setThreshold(int value) {
		delegate.setThreshold(value);
	}

	@Override
	public int getWidth() {
		return delegate.getWidth();
	}

	@Override
	public void setHeight(int height) {
		delegate.setHeight(height);
	}

	@Override
	public int getDepth() {
		return delegate.getDepth();
	}

	@Override
	public void setStride(int stride) {
		delegate.setStride(stride);
	}

	@Override
	public int getOffsetX() {
		return delegate.getOffsetX();
	}

	@Override
	public void setOffsetX(int offset) {
		delegate.setOffsetX(offset);
	}

	@Override
	public int getOffsetY() {
		return delegate.getOffsetY();
	}

	@Override
	public void setOffsetY(int offset) {
		delegate.setOffsetY(offset);
	}

	@Override
	public int getChannels() {
		return delegate.getChannels();
	}

	@Override
	public void setChannels(int channels) {
		delegate.setChannels(channels);
	}

	@Override
	public int getSampleRate() {
		return delegate.getSampleRate();
	}

	@Override
	public void setSampleRate(int sampleRate) {
		delegate.setSampleRate(sampleRate);
	}

	@Override
	public int getBitDepth() {
		return delegate.getBitDepth();
	}

	@Override
	public void setBitDepth(int bitDepth) {
		delegate.setBitDepth(bitDepth);
	}

	@Override
	public int getPadding() {
		return delegate.getPadding();
	}

	@Override
	public void setPadding(int padding) {
		delegate.setPadding(padding);
	}

	@Override
	public int getLineCount() {
		return delegate.getLineCount();
	}

	@Override
	public void setFrameRate(int framesPerSecond) {
		delegate.setFrameRate(framesPerSecond);
	}

	@Override
	public int getRowCount() {
		return delegate.getRowCount();
	}

	@Override
	public void setRowCount(int rows) {
		delegate.setRowCount(rows);
	}

	@Override
	public int getColumnCount() {
		return delegate.getColumnCount();
	}

	@Override
	public void setColumnCount(int columns) {
		delegate.setColumnCount(columns);
	}

	@Override
	public int getBlockSize() {
		return delegate.getBlockSize();
	}

	@Override
	public void setBlockSize(int size) {
		delegate.setBlockSize(size);
	}

	@Override
	public int getMinValue() {
		return delegate.getMinValue();
	}

	@Override
	public void setMinValue(int value) {
		delegate.setMinValue(value);
	}

	@Override
	public int getMaxValue() {
		return delegate.getMaxValue();
	}

	@Override
	public void setMaxValue(int value) {
		delegate.setMaxValue(value);
	}

	@Override
	public int getStartIndex() {
		return delegate.getStartIndex();
	}

	@Override
	public void setStartIndex(int index) {
		delegate.setStartIndex(index);
	}

	@Override
	public int getEndIndex() {
		return delegate.getEndIndex();
	}

	@Override
	public void setEndIndex(int index) {
		delegate.setEndIndex(index);
	}

	@Override
	public int getWindowSize() {
		return delegate.getWindowSize();
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public int getHistorySize() {
		return delegate.getHistorySize();
	}

	@Override
	public int decodeByte(byte modeCode) {
		return delegate.decodeByte(modeCode);
	}

	@Override
	public int getPassCount() {
		return delegate.getPassCount();
	}

	@Override
	public int getThreshold() {
		return delegate.getThreshold();
	}

	@Override
	public float getRatio() {
		return delegate.getRatio();
	}

	@Override
	public int getIndex() {
		return delegate.getIndex();
	}

	@Override
	public int getTableSize() {
		return delegate.getTableSize();
	}

	@Override
	public float getCurveValue(int index) {
		// Any range checking of index is whatever the delegate does, because this wrapper adds
		// none.
		return delegate.getCurveValue(index);
	}

	@Override
	public int getStepSize() {
		return delegate.getStepSize();
	}

	@Override
	public int getOutputCount() {
		return delegate.getOutputCount();
	}

	@Override
	public int getBandIndex(int band) {
		return delegate.getBandIndex(band);
	}

	@Override
	public int getRange() {
		return delegate.getRange();
	}

	@Override
	public int getTableIndex(int table) {
		return delegate.getTableIndex(table);
	}

	@Override
	public int getGainStep() {
		return delegate.getGainStep();
	}

	@Override
	public int getSmoothing() {
		return delegate.getSmoothing();
	}

	@Override
	public boolean isRunning() {
		return delegate.isRunning();
	}

	@Override
	public float getAlpha() {
		return delegate.getAlpha();
	}

	@Override
	public int getPhase() {
		return delegate.getPhase();
	}

	@Override
	public int getMaxLevel() {
		return delegate.getMaxLevel();
	}

	@Override
	public int getMinLevel() {
		return delegate.getMinLevel();
	}

	@Override
	public float getWeight(int index) {
		return delegate.getWeight(index);
	}

	@Override
	public boolean isReady() {
		return delegate.isReady();
	}

	@Override
	public int getLookup(int index) {
		return delegate.getLookup(index);
	}

	@Override
	public float getFactor(int index) {
		return delegate.getFactor(index);
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public float getBias() {
		return delegate.getBias();
	}

	@Override
	public int getRegion(int index) {
		return delegate.getRegion(index);
	}

	@Override
	public int getSlot() {
		return delegate.getSlot();
	}

	@Override
	public int getDivisor() {
		return delegate.getDivisor();
	}

	@Override
	public int getSize() {
		return delegate.getSize();
	}

	@Override
	public int getIndexFor(int position) {
		return delegate.getIndexFor(position);
	}

	@Override
	public float getBlend(int index, int channel) {
		return delegate.getBlend(index, channel);
	}

	@Override
	public int getOffset() {
		return delegate.getOffset();
	}
}
