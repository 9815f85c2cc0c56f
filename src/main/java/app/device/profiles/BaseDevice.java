package app.device.profiles;

/**
 * Session on a DualChannelLink whose probe reports its state in status packets and takes short
 * commands (buildCommand, per subclass). Image data goes through meterConfig; the frames use the
 * owner's stored depth step and gain.
 */
public class BaseDevice extends CameraSessionBase {
    public Coordinates coordinates;
    public DualChannelLink link;
    public int dynamicRange;
    public boolean harmonic;
    public int focus;
    public boolean trigger;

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
        if (lensConfig != null) {
            lensConfig.onPowerChanged(streaming);
        }
    }

    @Override
    public byte[] buildPacket(int tick) {
        return buildCommand(tick);
    }

    /** The command of this tick, or null. */
    public byte[] buildCommand(int tick) {
        return null;
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (meterConfig.loadFrames(data) >= 2) {
            publishFrame(meterConfig.decodeFrames(), meterConfig.timestamp, owner.zoom, owner.gain, null);
        }
    }

    @Override
    public void setGain(int gain) {
        owner.setGain(gain);
    }

    @Override
    public void setZoom(int zoom) {
        owner.setZoom(zoom);
    }

    /** Frames are taken whenever they come. */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void setDynamicRange(int dynamicRange) {
        this.dynamicRange = dynamicRange;
    }

    @Override
    public void setHarmonic(boolean harmonic) {
        this.harmonic = harmonic;
    }

    @Override
    public void setFocus(int focus) {
        this.focus = focus;
    }

    public void setTrigger(boolean trigger) {
        this.trigger = trigger;
    }
}
