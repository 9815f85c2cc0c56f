package app.imaging;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Listens for the probes' UDP beacons on port and hands each datagram to the callback. flush
 * stops listening and frees the port; the next push of the resolver listens again.
 */
public class ConnectionManager {
    public static ConnectionManager instance;
    public int port;
    public ConnectionCallback callback;
    public ServerThread serverThread;

    public interface ConnectionCallback {
        void onPacket(byte[] datagram);
    }

    public ConnectionManager(ConnectionCallback callback) {
        this.callback = callback;
    }

    public class ServerThread extends Thread {
        public volatile boolean stopped;
        public DatagramSocket socket;

        @Override
        public void run() {
            try {
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(port));
                socket.setSoTimeout(500);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            byte[] data = new byte[1024];
            while (!stopped) {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    continue;
                }
                callback.onPacket(Arrays.copyOf(data, packet.getLength()));
            }
            socket.close();
        }
    }

    public synchronized void flush() {
        if (serverThread != null) {
            serverThread.stopped = true;
            serverThread = null;
        }
    }
}
