/*
 * Drives a three-client socket link on top of DualChannelLink. connect creates and starts a third
 * client on port 5001 before the base starts its own two. Each client is told apart by its state
 * tag, and updateState, stopChannel and relay compare against that tag. updateState adds one bit
 * per client, stopChannel masks the bit out again, and both notify the session only when streaming
 * flips. tick retries connect every tenth tick while the link is down.
 */
package app.device.profiles;

import app.imaging.ProbeHost;

/**
 * Three-client link. linkState bit 0x01 is primary (5001, the commands), 0x02 is the base's primary
 * (5002, the data) and 0x04 is secondary (5003, the status). streaming turns true only at 0x07.
 */
public class NetworkLink extends DualChannelLink
{
    /**
     * This field hides DualChannelLink's primary. The base's client is reached as super.primary
     * throughout.
     */
    public SocketClient primary;
    public int linkState;

    @Override
    public void close()
    {
        // Each client is disconnected and nulled. linkState is then zeroed, so a later connect
        // counts its bits from scratch.
        if (super.primary != null) {
            super.primary.disconnect();
            super.primary = null;
        }
        if (secondary != null) {
            secondary.disconnect();
            secondary = null;
        }
        if (primary != null) {
            primary.disconnect();
            primary = null;
        }
        linkState = 0;
    }

    public NetworkLink(CameraSessionBase renderer)
    {
        super(renderer);
        linkState = 0;
    }

    @Override
    public void connect()
    {
        if (primary == null) {
            primary = new SocketClient(this);
            // Tag 1 identifies this client in every comparison chain. A base client with the same
            // tag would never reach its own branch, because the first match wins.
            primary.state = 1;
        }
        if (!primary.isConnected()) {
            // The fixed address and port 5001 are used with the value 990 as the third argument.
            primary.connect(ProbeHost.of("192.168.1.1"), 5001, 990);
        }
        // primary exists before the 5002/5003 clients start, since updateState reads its state.
        super.connect();
    }

    @Override
    public void updateState(SocketClient client)
    {
        // primary is dereferenced without a null check, so updateState relies on connect having
        // created it.
        if (client.state == primary.state)
            linkState += 0x01;
        else if (client.state == super.primary.state)
            linkState += 0x02;
        else if (client.state == secondary.state)
            linkState += 0x04;
        boolean oldState = streaming;
        if (linkState == 0x07) {
            streaming = true;
            // Once the mask reaches 0x07, the two base clients get a timeout of 0.
            super.primary.setTimeout(0);
            secondary.setTimeout(0);
        }
        // The session is notified only when streaming actually changes.
        if (oldState != streaming)
            session.setStreaming(streaming);
    }

    @Override
    public void relay(SocketClient client, byte[] array, int size)
    {
        // A buffer longer than size is trimmed to a fresh copy of exactly size bytes. Zero or
        // negative sizes become null, so no callback fires.
        if (size > 0) {
            if (array.length > size) {
                byte[] target = new byte[size];
                System.arraycopy(array, 0, target, 0, size);
                array = target;
            }
        }
        else
            array = null;
        // The base's primary (5002) carries data. Any other client's payload is treated as status.
        if (client.state == super.primary.state) {
            if (array != null && session != null)
                session.onDataReceived(array);
        } else {
            if (array != null && session != null)
                session.onStatusReceived(array);
        }
        // The timeout is reset on every relay, whether or not a payload was delivered.
        client.setTimeout(0);
    }

    @Override
    public void stopChannel(SocketClient client)
    {
        boolean oldState = streaming;

        // Each mask clears one bit, for example 0x07 & 0xfd = 0x05. The null checks send a missing
        // client's slot to its branch no matter which client stopped.
        if (primary == null || client.state == primary.state)
            linkState &= 0xfe;
        else if (super.primary == null || client.state == super.primary.state)
            linkState &= 0xfd;
        else if (secondary == null || client.state == secondary.state)
            linkState &= 0xfb;
        // Any cleared bit drops streaming, because every value below 0x07 is missing at least one
        // client.
        if (linkState < 0x07)
            streaming = false;

        if (oldState != streaming)
            session.setStreaming(streaming);
    }

    @Override
    public void tick()
    {
        ++tickCount;
        if (!isConnected()) {
            // While disconnected, connect is retried on ticks 10, 20, 30 and so on.
            if (tickCount % 10 == 0)
                connect();
        }
    }
}
