package app.device.profiles;

import app.ui.kus.probe.ProbeStore;
import java.io.Serializable;

/**
 * ProfileBase whose session is a ColorSettings (its BC and BD blocks), not a pipeline session,
 * unless a subclass makes one. It also keeps the colour/PW model ColorSettings works on: the
 * persisted box and gate values, the focal zones and PRFs of the current depth step (from the
 * profile's gains and ranges) and the enhance levels.
 */
public class BaseMode extends ProfileBase {
    /** Colour box (bc*) and PW gate (bd*) values, persisted by ColorSettings. */
    public int bcStartPoint;
    public int bcVolume;
    public int bcLineStart;
    public int bcLineEnd;
    public int bcGain;
    public int bcSteer;
    public int bcFocus;
    public int bdStartPoint;
    public int bdVolume;
    public int bdLinePos;
    public int bdSteerIndex;
    public int bdGain;
    public int bdAngle;
    /** Dynamic range of the PW display, in dB. */
    public int bdDynamicRange;
    public int bdFocusPos;
    public FocusTable focusTable = new FocusTable();
    public Enhance enhance = new Enhance();

    public static class FocusTable implements Serializable {
        /** Focal zones of the current depth step and their depths in mm. */
        public int count;
        public float[] focusPositions = new float[0];
        /** Lowest transmit frequency of the band filter. */
        public float baseValue;
        /** Colour PRF (Hz) per depth step. */
        public int[] lineValues = new int[4];
    }

    public static class Enhance implements Serializable {
        public float activeValue;
        public float inactiveValue;
        public int[] levels = new int[3];
    }

    public BaseMode() {
    }

    public BaseMode(String spec) {
        super(spec);
    }

    /** Fills the focal zones and PRFs from the profile's own blocks, for the current depth step. */
    private void updateColourModel() {
        this.focusTable.count = this.gains.order;
        this.focusTable.focusPositions = this.gains.bands[Math.max(0, Math.min(3, this.zoom))];
        this.focusTable.baseValue = this.gains.attack;
        this.focusTable.lineValues = this.ranges.frequencies;
        this.enhance.levels = this.ranges.weights;
    }

    @Override
    public void applyDefaults() {
        super.applyDefaults();
        updateColourModel();
    }

    @Override
    public void setZoom(int zoom) {
        super.setZoom(zoom);
        updateColourModel();
    }

    /** Depth in mm of focal zone focusIndex of the current depth step; 0 past the last zone. */
    public float getFocusDepth(int focusIndex) {
        return focusIndex >= 0 && focusIndex < this.focusTable.focusPositions.length ? this.focusTable.focusPositions[focusIndex] : 0f;
    }

    /** Sets the PW dynamic range and stores it with the probe's settings. */
    public void applyDynamicRange(int range) {
        this.bdDynamicRange = range;
        if (Codec.sessionFactory != null) {
            ((ProbeStore) Codec.sessionFactory).putSetting(getName(), "COLOR_BD_DYNAMIC_RANGE", String.valueOf(range));
        }
    }

    /** Its session is no pipeline session (ColorDopplerViewer and ScanMessageHandler ask). */
    @Override
    public boolean isProfile() {
        return false;
    }

    @Override
    public CameraSessionBase createSession() {
        updateColourModel();
        ColorSettings session = new ColorSettings();
        session.owner = this;
        session.meterConfig = createScanBuffer();
        session.setFrameSize(this.settings.width / 2);
        return session;
    }
}
