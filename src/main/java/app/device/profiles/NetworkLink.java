package app.device.profiles;

/**
 * Three-client link. linkState bit 0x01 is primary, 0x02 is channelA and 0x04 is channelB.
 * connected turns true only at 0x07.
 */
public class NetworkLink extends DualChannelLink
{
    public SocketClient primary;
    public int linkState;

    @Override
    public void close()
    {
        // Each client is nulled after disconnecting, so the next connect creates primary afresh.
        if (channelA != null) {
            channelA.disconnect();
            channelA = null;
        }
        if (channelB != null) {
            channelB.disconnect();
            channelB = null;
        }
        if (primary != null) {
            primary.disconnect();
            primary = null;
        }
    }

    public NetworkLink(CameraSessionBase renderer)
    {
        super(renderer);
        linkState = 0;
    }

    @Override
    public void connect()
    {
        super.connect();

        if (primary == null) {
            primary = new SocketClient(this);
            // Clients are told apart only by their state values. Primary's 1 must differ from the
            // channel states.
            primary.state = 1;
        }
        if (!primary.isConnected()) {
            primary.connect("192.168.1.1", 5001, 990);
        }
    }

    @Override
    public void updateState(SocketClient client)
    {
        // Bits are added, not OR-ed, so each client must report exactly once for the sum to reach
        // 0x07.
        if (client.state == primary.state)
            linkState += 0x01;
        else if (client.state == channelA.state)
            linkState += 0x02;
        else if (client.state == channelB.state)
            linkState += 0x04;
        boolean oldState = connected;
        if (linkState == 0x07) {
            connected = true;
            // Timeouts on both channels are cleared once all three clients are up.
            channelA.setTimeout(0);
            channelB.setTimeout(0);
        }
        // The owner is notified only when connected actually changes.
        if (oldState != connected)
            owner.setConnected(connected);
    }

    @Override
    public void relay(SocketClient client, byte[] array, int size)
    {
        // The payload is trimmed to size. A size of zero or less forwards nothing, but the client
        // timeout is still reset.
        if (size > 0) {
            if (array.length > size) {
                byte[] target = new byte[size];
                System.arraycopy(array, 0, target, 0, size);
                array = target;
            }
        }
        else
            array = null;
        // channelA carries data. Any other client's payload is treated as status.
        if (client.state == channelA.state) {
            if (array != null && owner != null)
                owner.onDataReceived(array);
        } else {
            if (array != null && owner != null)
                owner.onStatusReceived(array);
        }
        client.setTimeout(0);
    }

    @Override
    public void stopChannel(SocketClient client)
    {
        boolean oldState = connected;

        // A null client field counts as the match. This clears that client's bit even after close.
        if (primary == null || client.state == primary.state)
            linkState &= 0xfe;
        else if (channelA == null || client.state == channelA.state)
            linkState &= 0xfd;
        else if (channelB == null || client.state == channelB.state)
            linkState &= 0xfb;
        // Any missing bit drops the link.
        if (linkState < 0x07)
            connected = false;

        if (oldState != connected)
            owner.setConnected(connected);
    }

    @Override
    public void tick()
    {
        ++tickCount;
        if (!isConnected()) {
            // While disconnected, a reconnect is attempted every 10th tick.
            if (tickCount % 10 == 0)
                connect();
        }
    }
}
