/*
 * Presents one of two sub-profiles as if it were this profile. selectProfile picks primary (index
 * 0) or secondary and stores it in active. It also points settings, gains and ranges at that
 * profile's own blocks, so writes through either object reach the same arrays. Nearly every
 * getter, setter and factory then forwards to active. Only getLabel and getName check for null, so
 * the others throw NullPointerException until selectProfile has picked a non-null profile.
 * createSession builds a StreamDevice owned by this object but takes its meter, transform,
 * coordinates, codec state and mode from a session that the active profile creates.
 */
package app.device.profiles;

public class CompositeProfile extends ProfileBase {
    /**
     * The profile that receives forwarded calls; it stays null until selectProfile finds a
     * non-null target.
     */
    public ProfileBase active;
    /**
     * The last index passed to selectProfile, kept even when the target is null; UxProfile2.copy
     * passes it back to selectProfile.
     */
    public int selectedIndex;
    /**
     * Chosen for index 0; DualSxProfile and UxProfile2 assign both sub-profiles in their
     * constructors before their first selectProfile call.
     */
    public ProfileBase primary;
    /**
     * Chosen for every index other than 0, negative ones included.
     */
    public ProfileBase secondary;

    public CompositeProfile() {
    }

    public CompositeProfile(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        // Falls back to this object's own label while nothing is active.
        return this.active != null ? this.active.getLabel() : this.label;
    }

    /**
     * The name the active head saves its values under (e.g. SX-8CXA), so that its presets are
     * read under the same name; this object's own while nothing is active.
     */
    @Override
    public String getName() {
        return this.active != null ? this.active.getName() : super.getName();
    }

    // Switches to the primary (0) or secondary profile and shares its parameter blocks
    public void selectProfile(int index) {
        this.selectedIndex = index;
        // Any index other than 0 selects secondary, so 1 and 5 behave the same.
        this.active = index == 0 ? this.primary : this.secondary;
        // If the target is null, active becomes null, but the three blocks keep pointing at the
        // previously selected profile's arrays.
        if (this.active != null) {
            // This is a reference assignment, not a copy: the composite and the active profile
            // share these blocks until the next switch.
            this.settings = this.active.settings;
            this.gains = this.active.gains;
            this.ranges = this.active.ranges;
        }
    }

    @Override
    public CameraSessionBase createSession() {
        StreamDevice session = new StreamDevice();
        // The decision uses this object's own usesStreamReceiver, not the active profile's.
        if (usesStreamReceiver()) {
            StreamReceiver receiver = new StreamReceiver(session);
            (receiver.socket = new StreamBuffer()).listener = receiver;
            session.attach(receiver);
        }
        // The cast requires the active profile to build a CodecPipeline. Only the parts copied
        // below are kept; the pipeline object itself is not returned.
        CodecPipeline pipeline = (CodecPipeline) this.active.createSession();
        session.meterConfig = pipeline.meterConfig;
        session.transform = pipeline.transform;
        session.coordinates = pipeline.coordinates;
        session.codecState = pipeline.codecState;
        session.sessionMode = pipeline.getSessionMode();
        // The owner is the composite rather than the active profile, so any use of owner by the
        // session reaches the forwarding methods below.
        session.owner = this;
        // The frame size comes from the active profile's width, for example 160 / 2 = 80.
        session.setFrameSize(this.active.settings.width / 2);
        return session;
    }

    /**
     * From here on, every override forwards to active with the same arguments and returns its
     * result; setGain also stores the value on this object.
     */
    @Override
    public boolean isCalibrated() {
        return this.active.isCalibrated();
    }

    @Override
    public float getScaleFactor() {
        return this.active.getScaleFactor();
    }

    @Override
    public int getSensorValue(int sensor) {
        return this.active.getSensorValue(sensor);
    }

    @Override
    public int getShutterMode() {
        return this.active.getShutterMode();
    }

    @Override
    public void setBrightness(int value) {
        // Setters change only the active profile's state, so after a later selectProfile switch
        // the other sub-profile still has its own earlier values.
        this.active.setBrightness(value);
    }

    @Override
    public int getRangeMin(int value) {
        return this.active.getRangeMin(value);
    }

    @Override
    public float getAspectRatio() {
        return this.active.getAspectRatio();
    }

    @Override
    public int getImageHeight() {
        return this.active.getImageHeight();
    }

    @Override
    public float getGainAt(int value) {
        return this.active.getGainAt(value);
    }

    @Override
    public float getFrameRate() {
        return this.active.getFrameRate();
    }

    @Override
    public float getZoomFactor() {
        return this.active.getZoomFactor();
    }

    @Override
    public int getUnit() {
        return this.active.getUnit();
    }

    @Override
    public int getPalette() {
        return this.active.getPalette();
    }

    @Override
    public int getEmissivity() {
        return this.active.getEmissivity();
    }

    @Override
    public int getAmbientTemp() {
        return this.active.getAmbientTemp();
    }

    @Override
    public int getZoomLevel() {
        return this.active.getZoomLevel();
    }

    @Override
    public int getColorMode() {
        return this.active.getColorMode();
    }

    @Override
    public int getHeight() {
        return this.active.getHeight();
    }

    @Override
    public int getRowStride() {
        return this.active.getRowStride();
    }

    @Override
    public int getWidth() {
        return this.active.getWidth();
    }

    @Override
    public int getFrameRateIndex() {
        return this.active.getFrameRateIndex();
    }

    @Override
    public int getMaxLevel() {
        return this.active.getMaxLevel();
    }

    @Override
    public int getAlarmHigh() {
        return this.active.getAlarmHigh();
    }

    @Override
    public int getBrightness() {
        return this.active.getBrightness();
    }

    @Override
    public int getSharpness() {
        return this.active.getSharpness();
    }

    @Override
    public int getDistance() {
        return this.active.getDistance();
    }

    @Override
    public int getGain() {
        return this.active.getGain();
    }

    @Override
    public int getFocus() {
        return this.active.getFocus();
    }

    @Override
    public int getRangeMax(int value) {
        return this.active.getRangeMax(value);
    }

    @Override
    public int getChannelCount() {
        return this.active.getChannelCount();
    }

    @Override
    public int getFirmwareVersion() {
        return this.active.getFirmwareVersion();
    }

    @Override
    public int getBitDepth() {
        return this.active.getBitDepth();
    }

    @Override
    public int getFrameCount() {
        return this.active.getFrameCount();
    }

    @Override
    public int getSensorCount() {
        return this.active.getSensorCount();
    }

    @Override
    public int getReflectedTemp() {
        return this.active.getReflectedTemp();
    }

    @Override
    public int getSensitivity() {
        return this.active.getSensitivity();
    }

    @Override
    public int getVersion() {
        return this.active.getVersion();
    }

    @Override
    public int getHumidity() {
        return this.active.getHumidity();
    }

    @Override
    public int getStepAt(int index) {
        return this.active.getStepAt(index);
    }

    @Override
    public int getOffset() {
        return this.active.getOffset();
    }

    @Override
    public int getAlarmLow() {
        return this.active.getAlarmLow();
    }

    @Override
    public int getImageWidth() {
        return this.active.getImageWidth();
    }

    @Override
    public int getContrast() {
        return this.active.getContrast();
    }

    @Override
    public float getOffsetAt(int value) {
        return this.active.getOffsetAt(value);
    }

    @Override
    public int decodeByte(byte value) {
        return this.active.decodeByte(value);
    }

    @Override
    public float getPixelValue(int index, int value) {
        return this.active.getPixelValue(index, value);
    }

    @Override
    public int getMinLevel() {
        return this.active.getMinLevel();
    }

    @Override
    public boolean isRecording() {
        return this.active.isRecording();
    }

    @Override
    public int convertValue(int arg) {
        return this.active.convertValue(arg);
    }

    @Override
    public boolean isConnected() {
        return this.active.isConnected();
    }

    @Override
    public float getLevelAt(int value) {
        return this.active.getLevelAt(value);
    }

    @Override
    public void setColorMode(int value) {
        this.active.setColorMode(value);
    }

    @Override
    public void setShutterMode(int value) {
        this.active.setShutterMode(value);
    }

    @Override
    public void setUnit(int value) {
        this.active.setUnit(value);
    }

    @Override
    public void setFrameRateIndex(int value) {
        this.active.setFrameRateIndex(value);
    }

    @Override
    public void setMirrored(boolean value) {
        this.active.setMirrored(value);
    }

    @Override
    public void setContrast(int value) {
        this.active.setContrast(value);
    }

    @Override
    public void setSharpness(int value) {
        this.active.setSharpness(value);
    }

    @Override
    public void setPalette(int value) {
        this.active.setPalette(value);
    }

    @Override
    public void setEmissivity(int value) {
        this.active.setEmissivity(value);
    }

    @Override
    public void setDistance(int value) {
        this.active.setDistance(value);
    }

    @Override
    public void setHumidity(int value) {
        this.active.setHumidity(value);
    }

    @Override
    public void setReflectedTemp(int value) {
        this.active.setReflectedTemp(value);
    }

    @Override
    public void setSensitivity(int value) {
        this.active.setSensitivity(value);
    }

    @Override
    public void setAmbientTemp(int value) {
        this.active.setAmbientTemp(value);
    }

    @Override
    public void setAlarmHigh(int value) {
        this.active.setAlarmHigh(value);
    }

    @Override
    public void setAlarmLow(int value) {
        this.active.setAlarmLow(value);
    }

    @Override
    public void setGain(int value) {
        this.active.setGain(value);
        // The session reads the gain back from this object (Command.setActive), also at the next
        // start, when it is read from the preferences under this object's family
        super.setGain(value);
    }

    @Override
    public void setOffset(int value) {
        this.active.setOffset(value);
    }

    @Override
    public void setZoomLevel(int value) {
        this.active.setZoomLevel(value);
    }

    @Override
    public void setFocus(int value) {
        this.active.setFocus(value);
    }

    /**
     * The four factories forward too, so each one builds the active profile's version of its
     * object.
     */
    @Override
    public ScanBuffer createScanBuffer() {
        return this.active.createScanBuffer();
    }

    @Override
    public Coordinates createCoordinates() {
        return this.active.createCoordinates();
    }

    @Override
    public ScanlineTransform createTransform() {
        return this.active.createTransform();
    }

    @Override
    public CodecState createCodecState() {
        return this.active.createCodecState();
    }
}
