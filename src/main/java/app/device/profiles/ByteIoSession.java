/*
 * Wraps an owning session in a dual-channel link and keeps that same owner, cast to ByteIoHandler,
 * as host, so owners must implement that interface.
 */
package app.device.profiles;

public class ByteIoSession extends DualChannelLink {
  public ByteIoHandler host;

  public interface ByteIoHandler {
    byte[] readBytes(int count);

    void setActive(boolean active);

    void writeBytes(byte[] data);

    void writeRaw(byte[] data);
  }

  public ByteIoSession(CameraSessionBase owner) {
    super(owner);
    this.host = ((ByteIoHandler) owner);
  }
}
