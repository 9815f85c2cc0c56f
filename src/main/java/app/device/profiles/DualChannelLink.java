/*
 * Keeps two socket clients to a fixed host, one on port 5002 and one on 5003, and passes their
 * received bytes to the session on a worker thread. A PollThread calls tick every 100 ms. While
 * not streaming, tick retries connect every tenth tick; once streaming, it sends a keep-alive on
 * the primary and a session-built packet on the secondary. updateState turns streaming on when
 * both sockets are connected and starts a QueueThread. relay copies received buffers into that
 * thread's queues, and the thread hands them to session.onDataReceived or onStatusReceived.
 * stopChannel ends streaming and discards the queue, and stop ends polling and closes both
 * sockets.
 */
package app.device.profiles;

import app.imaging.ProbeHost;

import java.util.ArrayList;

/**
 * Keeps two socket connections (ports 5002 and 5003) open, and queues the
 * data they receive for the session.
 */
public class DualChannelLink {
    public SocketClient primary; // 5002
    public SocketClient secondary; // 5003
    public CameraSessionBase session;
    /**
     * Incremented on every tick; used for the retry interval and passed to session.buildPacket.
     */
    public int tickCount = 0;
    public PollThread pollThread = null;
    /**
     * Four-byte buffer pushed on the primary on each connected tick; nothing in this class writes
     * into it.
     */
    public byte[] keepAlive = new byte[4];
    /**
     * Set true only by updateState and false only by stopChannel. isConnected reports this flag,
     * not the sockets' state.
     */
    public boolean streaming = false;
    /**
     * Guards creation and teardown of queue between updateState and stopChannel.
     */
    public Object lock = new Object();

    /**
     * Routes by comparing client.state with the primary's 2 and the secondary's 3, both set in
     * connect. Primary data goes to queue.outgoing with its size counted, and secondary data goes
     * to queue.incoming. A length of zero or less queues nothing but still resets the timeout.
     * Data is dropped when there is no session or no queue.
     */
    public void relay(SocketClient client, byte[] data, int length) {
        if (length <= 0) {
            data = null;
        }
        else {
            // Keep only the received bytes, in a copy: the queue holds it while the reader reads
            // the next bytes into the same buffer
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);
            data = copy;
        }
        SocketClient primaryClient = primary;
        // primary and queue are read into locals once, so close or stopChannel nulling the fields
        // during the call cannot fail it partway.
        if (primaryClient != null && client.state == primaryClient.state) {
            QueueThread current = queue;
            if (data != null && session != null && current != null) {
                boolean tooLarge = false;
                synchronized (current.outgoing) {
                    current.outgoing.add(data);
                    current.pendingBytes += data.length;
                    // Above a backlog of 84000 pending bytes, the calling thread pauses 10 ms for
                    // each further buffer while the worker drains the queue.
                    tooLarge = current.pendingBytes > 84000;
                }

                if (tooLarge) {
                    try {
                        // Give the consumer time to catch up
                        Thread.sleep(10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The primary gets timeout 0 and the secondary 5000, the same values updateState sets.
            client.setTimeout(0);
            return;
        }

        SocketClient secondaryClient = secondary;
        if (secondaryClient != null && client.state == secondaryClient.state) {
            QueueThread current = queue;
            if (data != null && session != null && current != null) {
                synchronized (current.incoming) {
                    current.incoming.add(data);
                }
            }

            client.setTimeout(5000);
            return;
        }
    }

    /**
     * The session hears setStreaming(false) only if streaming was on. The queues are emptied and
     * the thread is marked stopped under lock, so it exits once its current pass and sleep end.
     * The sockets stay open; only stop closes them.
     */
    public void stopChannel(SocketClient client) {
        boolean wasEnabled = streaming;
        streaming = false;
        if (wasEnabled) {
            session.setStreaming(streaming);
        }

        // Stop and drop the queue thread
        if (!streaming) {
            synchronized(lock) {
                if (queue != null) {
                    synchronized (queue.outgoing) {
                        queue.outgoing.clear();
                    }
                    synchronized (queue.incoming) {
                        queue.incoming.clear();
                    }
                    queue.stopped = true;
                    queue = null;
                }
            }
        }
    }

    /**
     * Does nothing while a running PollThread exists, so repeated calls start at most one poller.
     */
    public synchronized void start2() {
        if (pollThread != null && pollThread.running) {
            return;
        }

        pollThread = new PollThread();
        pollThread.start();
    }

    /**
     * The old PollThread sees running false and exits after its current tick and sleep. close then
     * disconnects both sockets and drops them.
     */
    public synchronized void stop() {
        if (pollThread != null) {
            pollThread.running = false;
        }

        pollThread = null;
        close();
    }

    public DualChannelLink(CameraSessionBase session) {
        this.session = session;
    }

    /**
     * Creates each client at most once and tags it with state 2 or 3, the values relay uses to
     * tell them apart. Any client that is not connected is reconnected, with 990 as the last
     * argument.
     */
    public void connect() {
        if (primary == null) {
            primary = new SocketClient(this);
            primary.state = 2;
        }

        if (!primary.isConnected()) {
            primary.connect(ProbeHost.of("192.168.1.1"), 5002, 990);
        }

        if (secondary == null) {
            secondary = new SocketClient(this);
            secondary.state = 3;
        }

        if (!secondary.isConnected()) {
            secondary.connect(ProbeHost.of("192.168.1.1"), 5003, 990);
        }
    }

    public void close() {
        if (primary != null) {
            primary.disconnect();
            primary = null;
        }

        if (secondary != null) {
            secondary.disconnect();
            secondary = null;
        }
    }

    public synchronized boolean isConnected() {
        return streaming;
    }

    /**
     * Only both sockets being connected turns streaming on, and this method never turns it off.
     * The session is told only on a change. The QueueThread is created only on the off-to-on
     * transition, under lock, so stopChannel cannot interleave.
     */
    public void updateState(SocketClient client) {
        // Check connection state
        boolean wasEnabled = streaming;
        if (secondary != null && secondary.isConnected() &&
            primary != null && primary.isConnected()) {
            streaming = true;
        }

        // Reset the timeouts
        if (streaming) {
            if (primary != null) {
                primary.setTimeout(0);
            }

            if (secondary != null) {
                secondary.setTimeout(5000);
            }
        }

        if (wasEnabled != streaming) {
            session.setStreaming(streaming);
        }

        // Start the processing thread
        if (!wasEnabled && streaming) {
            synchronized(lock) {
                if (queue == null) {
                    queue = new QueueThread();
                    queue.setPriority(5);
                    queue.start();
                }
            }
        }
    }

    /**
     * Synchronized like start2, stop and isConnected, so connecting and pushing never overlap a
     * stop. At the 100 ms poll interval, retrying every 10 ticks is about once a second.
     */
    public synchronized void tick() {
        tickCount++;
        if (!isConnected()) {
            // Retry the connection every 10 ticks
            if (tickCount % 10 == 0) {
                connect();
            }
            return;
        }

        if (primary != null) {
            // Trigger the keep alive
            primary.pushData(keepAlive, 2000);
        }

        if (session != null) {
            // Send other packets
            byte[] data = session.buildPacket(tickCount);
            if (data != null && secondary != null) {
                secondary.pushData(data, 2000);
            }
        }
    }

    public QueueThread queue = null;

    /**
     * Each pass takes at most one buffer from outgoing and then one from incoming, so neither
     * channel starves the other. The lists are locked only for each take, so the session callbacks
     * run without holding them.
     */
    public class QueueThread extends Thread {
        public ArrayList<byte[]> outgoing;
        public int pendingBytes;

        public ArrayList<byte[]> incoming;

        public volatile boolean stopped;

        @Override
        public void run() {
            super.run();

            while (!stopped) {
                while (outgoing.size() > 0 || incoming.size() > 0) {
                    byte[] packet = null;
                    synchronized(outgoing) {
                        if (outgoing.size() > 0) {
                            packet = outgoing.get(0);
                            outgoing.remove(0);
                            pendingBytes -= packet.length;
                        }
                    }

                    if (packet != null) {
                        session.onDataReceived(packet);
                    }

                    packet = null;
                    synchronized(incoming) {
                        if (incoming.size() > 0) {
                            packet = incoming.get(0);
                            incoming.remove(0);
                        }
                    }

                    if (packet != null) {
                        session.onStatusReceived(packet);
                    }
                }

                // Reached only after both queues are found empty.
                try {
                    // Release the processor
                    Thread.sleep(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public QueueThread() {
            outgoing = new ArrayList<byte[]>();
            pendingBytes = 0;

            incoming = new ArrayList<byte[]>();

            stopped = false;
        }
    }

    /**
     * Calls tick every 100 ms until stop clears running.
     */
    public class PollThread extends Thread {
        public volatile boolean running;

        @Override
        public void run() {
            while (running) {
                tick();
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public PollThread() {
            running = true;
        }
    }
}
