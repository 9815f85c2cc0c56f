package app.imaging;

public class PacketSink {
    public Callback callback;
    public OffsetCurve writer;

    public interface Callback {
    }

    public void write(byte[] data, String str) {
        throw null;
    }
}
