package app.device.profiles;

/**
 * The signal report of the probe (5F F5 status packet): signal level and the offset, speed and
 * range bytes it is working with. updated is set on every report.
 */
public class SignalState {
    public int level;
    public boolean updated;
    public byte offset;
    public byte speed;
    public byte range;

    public void setOffset(byte offset) {
        this.offset = offset;
    }

    public void setSpeed(byte speed) {
        this.speed = speed;
    }

    public void setRange(byte range) {
        this.range = range;
    }
}
