package app.imaging;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The TCP link to a Wi-Fi probe of the client family. onLevelChange(timeout) connects in the
 * background and tells the observer (start) once the link is up; reset starts the reader, which
 * hands every frame (16-byte header with the frame length at bytes 8..11, then the rest) to the
 * callback as "socket_data", and the writer, which every 50 ms sends what the callback encodes
 * (a heart beat every 4th time). A broken link tells the observer (stop). The host goes through
 * ProbeHost.
 */
public class WifiAddress extends Session {
    public static final int PORT = 52020;

    public String host;
    public int port = PORT;
    public Socket socket;
    public ResponseSource responseSource;
    public Observer observer;
    public volatile boolean active;
    public volatile boolean connected;
    public volatile boolean released;

    public WifiAddress() {
        this("192.168.1.1");
    }

    public WifiAddress(String host) {
        this.host = ProbeHost.of(host);
    }

    @Override
    public void attach(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void setCallback(ResponseSource responseSource) {
        this.responseSource = responseSource;
    }

    @Override
    public void onLevelChange(final int timeout) {
        active = true;
        new Thread() {
            @Override
            public void run() {
                Socket link = new Socket();
                try {
                    link.connect(new InetSocketAddress(host, port), timeout);
                } catch (IOException e) {
                    active = false;
                    return;
                }
                synchronized (WifiAddress.this) {
                    if (released) {
                        close(link);
                        return;
                    }
                    socket = link;
                    connected = true;
                }
                observer.start();
            }
        }.start();
    }

    @Override
    public void reset() {
        final Socket link = socket;
        if (link == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(link.getInputStream());
                    byte[] header = new byte[16];
                    while (!released) {
                        in.readFully(header);
                        int length = (header[8] & 0xff) | (header[9] & 0xff) << 8 | (header[10] & 0xff) << 16 | (header[11] & 0xff) << 24;
                        if (length < 16) {
                            throw new IOException("bad frame length " + length);
                        }
                        byte[] frame = new byte[length];
                        System.arraycopy(header, 0, frame, 0, 16);
                        in.readFully(frame, 16, length - 16);
                        Map<String, Object> result = new HashMap<>();
                        result.put("socket_data", frame);
                        responseSource.onResult(result);
                    }
                } catch (IOException e) {
                    drop();
                }
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                try {
                    OutputStream out = link.getOutputStream();
                    for (int tick = 0; !released; tick++) {
                        byte[] bytes = responseSource.loadBytes(tick % 4 == 0 ? "heart_beat" : "");
                        if (bytes != null && bytes.length > 0) {
                            out.write(bytes);
                            out.flush();
                        }
                        Thread.sleep(50);
                    }
                } catch (IOException | InterruptedException e) {
                    drop();
                }
            }
        }.start();
    }

    /**
     * The link broke while in use: the observer stops the session, which releases this one.
     */
    public void drop() {
        if (!released) {
            observer.stop();
        }
    }

    @Override
    public synchronized void release() {
        released = true;
        active = false;
        connected = false;
        if (socket != null) {
            close(socket);
        }
    }

    public static void close(Socket link) {
        try {
            link.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
