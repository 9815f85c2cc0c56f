package app.device.profiles;

/**
 * Pipeline session of the probes whose PW pulse repetition has limits per step (getSpeedLimit,
 * given by the profile's subclass). The step is the speed byte sent in the 58 85 block.
 */
public class PaSettingsHandler extends Session2 {
    /** Set by profiles whose probe runs with these limits (WepConfig). */
    public boolean paEnabled;

    public int getSpeedStep() {
        return packetBuilder.speedByte & 255;
    }

    public int getSpeedLimit() {
        return 0;
    }
}
