package app.device.profiles;

/**
 * Session on a DualChannelLink that sends a short 5A A5 command each tick (run flag, depth step,
 * gain) and reads the probe's state from status packets. setLevel, setValue and setState set the
 * gain, depth step and run flag the command carries.
 */
public class ProjectionSession extends CameraSessionBase {
    public DualChannelLink link;
    /** Run flag and gain the probe last reported. */
    public boolean connected;
    public int currentLevel;
    public int currentMode;
    public boolean keepAlive;
    public int delay;
    public int counter;
    /** Depth step and gain asked for. */
    public int index;
    public int sequence;
    public boolean state;
    public boolean filterEnabled;
    public int filterStrength;
    /** Palette index of the image. */
    public int palette;

    public void attach(DualChannelLink link) {
        this.link = link;
    }

    @Override
    public void start() {
        if (link == null) {
            link = new DualChannelLink(this);
        }
        link.start2();
    }

    @Override
    public void stop() {
        link.stop();
    }

    @Override
    public void setStreaming(boolean streaming) {
        onStateChanged(streaming);
    }

    public void onStateChanged(boolean streaming) {
        if (lensConfig != null) {
            lensConfig.onPowerChanged(streaming);
        }
    }

    public boolean shouldSend() {
        return true;
    }

    @Override
    public byte[] buildPacket(int tick) {
        return shouldSend() ? withModeBits(tick) : null;
    }

    public byte[] withModeBits(int tick) {
        return buildFrame(tick);
    }

    /** 5A A5, then the run flag (0x80) with the depth step, then the gain 30..105 as 0..127. */
    public byte[] buildFrame(int tick) {
        byte[] command = {90, -91, 0, 0};
        if (state) {
            command[2] |= (byte) 0x80;
        }
        command[2] |= (byte) (index & 3);
        command[3] = (byte) ((int) ((sequence - 30) / 75.0 * 127.0 + 0.5) & 127);
        return command;
    }

    @Override
    public void setLevel(int level) {
        sequence = level;
    }

    public void setValue(int value) {
        index = value;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public void setGain(int gain) {
        setLevel(gain);
        owner.setGain(gain);
    }

    @Override
    public void setZoom(int zoom) {
        setValue(zoom);
        owner.setZoom(zoom);
    }

    @Override
    public void toggle() {
        setState(!connected);
    }

    @Override
    public boolean isRunning() {
        return connected;
    }

    /** Image enhancement: level 0 off, else the filter strength and enhancement level. */
    @Override
    public void setEnhance(int enhance) {
        filterEnabled = enhance > 0;
        filterStrength = enhance;
    }

    public boolean isFrozen() {
        return !connected;
    }

    public boolean isEnhanced() {
        return filterEnabled;
    }

    public int getLevelIndex() {
        return filterStrength;
    }

    /** Colour modes (standard false) resend the whole parameter set. */
    public void applyMode(boolean standard) {
        applySettings(!standard);
    }

    public void applySettings(boolean all) {
        setLevel(owner.gain);
        setValue(owner.zoom);
    }

    @Override
    public int getLevel() {
        return currentLevel;
    }
}
