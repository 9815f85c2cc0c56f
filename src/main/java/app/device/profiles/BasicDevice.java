package app.device.profiles;

public class BasicDevice extends Codec {
  @Override
  public CameraSessionBase createSession() {
    Command command = new Command();
    int w = this.settings.width;
    // The buffer width follows settings.width, and the frame size is half of it, e.g. 128 gives 64.
    command.meterConfig = new ScanBuffer(w, 0);
    command.owner = this;
    int interval = this.settings.width / 2;
    command.setFrameSize(interval);
    return command;
  }

  public BasicDevice() {
  }

  public BasicDevice(String model) {
    super(model);
  }
}
