/*
 * Stand-in for the imaging probe, a device these machines lack. Plain Java, loopback only.
 * Started with a model name (and a serial, default 0B1234: its 2nd letter is the Wi-Fi channel), it
 * - sends the UDP beacon (55 AA FF 00, layout 0x80: ip text at 16, "MODEL SERIAL" at 32) to 127.0.0.1:52012
 *   twice a second;
 * - accepts the app's TCP links: the client family's on 52020, the profile family's on 52001, 5001, 5002, 5003;
 * - reads the command bytes the app's encoders send (55 AA packets, 5A A5 / 5C C5 frames, the 16-byte
 *   5F F5 / 5E E5 / 58 85 / 59 95 blocks, the 512-byte USB request) and keeps its state from them, logging
 *   each on stdout;
 * - streams frames computed by Phantom from that state, 10 a second: client family whole frames (16-byte header
 *   in line 0, lines x 512, the 32-block colour/PW tail), profile family 525-byte lines (status line, image lines,
 *   extra lines) on 52001/5002 and the 4-byte status on 5003. Frozen, it sends its status and no image.
 * Over USB the tests' shadow of UsbDeviceConnection hands the app's transfers to usbControl/usbOut/usbIn.
 * Start: java -cp target/classes standin.probe.ProbeStandIn MODEL [SERIAL]; a line "b" on stdin presses the
 * probe's button (a dual-head probe switches head, another freezes or runs).
 */
package standin.probe;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProbeStandIn {
    /** Models of the client family (app.imaging); every other model is of the profile family. */
    static final List<String> CLIENT = Arrays.asList("AS200", "EX-32", "WB-2", "SX-1CTS", "SH-1C", "SH-2C",
            "SL-6C", "SS-6C", "SL-7C", "SX-6C", "SX-6CT", "SS-6H", "UL-1E", "UW-1C");
    /** Lines of each head where they are not 128: "B lines[cColour lines][+extra lines]", heads split by '/'. */
    static final Map<String, String> LINES = new HashMap<>();
    /** PW pulse repetition frequencies (Hz) of the PRF steps where they are not 1250 2000 3200 4000 2500 4000 6400 8000. */
    static final Map<String, String> PRF = new HashMap<>();

    static {
        String[] table = {"AS200", "160", "EX-32", "160", "UL-1E", "160", "SH-1C", "256c128", "SH-2C", "256c128",
                "SL-6C", "256c128", "SL-7C", "256c128", "UW-1C", "256c128", "SX-6C", "128/256c128",
                "SX-6CT", "128/256c128", "DW-X1", "128/128", "KW-1C", "256", "KX-1C", "160", "KX-1CT", "160/128",
                "PL-1C", "192+40", "SA-1C", "256", "SW-1C", "256", "SX-1C", "160/128", "SX-1CS", "160+40/128",
                "SX-1CSS", "160/128", "SX-1CT", "128/128", "SX-1T", "160/128", "SX-1X", "160/128",
                "SX-2C", "160/128", "SX-2CT", "128/128", "SX-3C", "160/128", "SX-4C", "160/128",
                "SX-5C", "160/128", "SX-5H", "160/128", "SX-7C", "128/128", "SX-7T", "128/128", "SX-8CX", "160/128", "UX-1C", "160", "UX-2C", "128c256"};
        for (int i = 0; i < table.length; i += 2) LINES.put(table[i], table[i + 1]);
        for (String model : new String[]{"SS-6C", "SS-6H", "SX-1CTS", "SX-6CT"}) PRF.put(model, "1250 1600 2000 2500");
        PRF.put("UL-1E", "1600 2500 4000 6400");
        PRF.put("PA-3C", "2000 2500 3200 4000 6000 8000 2500 4000");
    }

    public final String model, name;
    public final boolean client;
    /** Per head: B lines, colour/PW lines, extra lines (profile family). */
    final int[][] heads;

    // The state the app's commands set. mode: 0 B, 1 colour, 2 power, 3 PW; channel: the Wi-Fi channel (5C C5, 55 AA 81).
    public volatile boolean live, power, buttonDown;
    public volatile int mode, gain = 80, zoom = 1, focus, head, channel;
    public volatile int boxLeft = 40, boxRight = 55, boxStart = 100, boxEnd = 299, gateLine = 64, gateStart = 200, gateSize;
    /** Colour gain, PRF step, steer index and wall filter step (colour and PW), PW gain and steer code. */
    public volatile int colourGain = 40, prf, colourSteer, wallFilter, pwGain = 40, pwSteer;
    /** The PW PRF step: the client family's PW block, the profile family's colour block (speed byte). */
    public volatile int prfStep;
    int frameNumber;
    /** time: phantom time; spectrumTime: phantom time up to which PW spectrum lines have been sent. */
    double time, spectrumTime;
    long clock = System.nanoTime();

    final List<Link> links = new CopyOnWriteArrayList<>();
    final List<ServerSocket> servers = new ArrayList<>();
    final Map<String, String> logged = new HashMap<>();
    DatagramSocket beacon;
    volatile boolean stopped;
    byte[] usbFrame = new byte[0];
    int usbSent;

    public ProbeStandIn(String model, String serial) {
        this.model = model;
        this.name = model + " " + serial;
        this.client = CLIENT.contains(model);
        String[] h = LINES.getOrDefault(model, "128").split("/");
        heads = new int[h.length][];
        for (int i = 0; i < h.length; i++) {
            String[] extra = h[i].split("\\+");
            String[] lines = extra[0].split("c");
            heads[i] = new int[]{Integer.parseInt(lines[0]), Integer.parseInt(lines[lines.length - 1]),
                    extra.length > 1 ? Integer.parseInt(extra[1]) : 32};
        }
    }

    public static void main(String[] args) throws Exception {
        ProbeStandIn probe = new ProbeStandIn(args[0], args.length > 1 ? args[1] : "0B1234");
        probe.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("b")) probe.pressButton();
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Listens on the family's ports, then beacons and streams until stop. */
    public ProbeStandIn start() throws IOException {
        for (int port : client ? new int[]{52020} : new int[]{52001, 5001, 5002, 5003}) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            servers.add(server);
            thread(() -> accept(server, port));
        }
        beacon = new DatagramSocket();
        log("started as \"" + name + "\" (" + (client ? "client" : "profile") + " family) on ports "
                + (client ? "52020" : "52001 5001 5002 5003") + ", beacons to 127.0.0.1:52012");
        thread(() -> {
            for (int tick = 0; !stopped; tick++) {
                if (tick % 5 == 0) sendBeacon();
                stream();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() {
        stopped = true;
        for (ServerSocket server : servers) close(server);
        for (Link link : links) close(link.socket);
        if (beacon != null) beacon.close();
    }

    /** The probe's button: a dual-head probe switches head, another freezes or runs. */
    public synchronized void pressButton() {
        buttonDown = true;
        if (heads.length > 1) head ^= 1;
        else live = !live;
        log("button pressed: head " + head + ", " + (live ? "running" : "frozen"));
        thread(() -> {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignored) {
            }
            buttonDown = false;
        });
    }

    static void thread(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    static void log(String text) {
        System.out.println("[probe] " + text);
    }

    void sendBeacon() {
        byte[] b = new byte[64];
        b[0] = 0x55;
        b[1] = (byte) 0xAA;
        b[2] = (byte) 0xFF;
        b[7] = (byte) 0x80;
        byte[] ip = "127.0.0.1".getBytes();
        System.arraycopy(ip, 0, b, 16, ip.length);
        byte[] text = name.getBytes();
        System.arraycopy(text, 0, b, 32, Math.min(text.length, 24));
        int sum = 0;
        for (int i = 0; i < 62; i++) sum += b[i] & 0xff;
        b[62] = (byte) -sum;
        try {
            beacon.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 52012));
        } catch (IOException ignored) {
        }
    }

    // ---- the links ----

    class Link {
        final Socket socket;
        final int port;

        Link(Socket socket, int port) {
            this.socket = socket;
            this.port = port;
        }

        synchronized void send(byte[] bytes) {
            try {
                socket.getOutputStream().write(bytes);
            } catch (IOException e) {
                drop();
            }
        }

        void drop() {
            if (links.remove(this)) log("link on " + port + " closed");
            close(socket);
        }
    }

    void accept(ServerSocket server, int port) {
        while (!stopped) {
            try {
                Link link = new Link(server.accept(), port);
                link.socket.setTcpNoDelay(true);
                links.add(link);
                log("link on " + port + " accepted");
                thread(() -> read(link));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Splits what the app sends into its packets: 55 AA (length at 4), 5A A5 / 5C C5 / 57 75 (4 bytes),
     *  5F F5 / 5E E5 / 58 85 / 59 95 (16 bytes); anything else (the 5002 keep-alive zeros) is skipped. */
    void read(Link link) {
        try {
            DataInputStream in = new DataInputStream(link.socket.getInputStream());
            int a = in.read();
            for (int b; a >= 0 && (b = in.read()) >= 0; ) {
                byte[] p = null;
                if (a == 0x55 && b == 0xAA) {
                    int ff = in.readUnsignedShort(), length = in.readUnsignedByte();
                    p = new byte[Math.max(8, length)];
                    p[2] = (byte) (ff >> 8);
                    p[4] = (byte) length;
                    in.readFully(p, 5, p.length - 5);
                } else if (a >= 0x57 && a <= 0x5F && b == ((a << 4 | a >> 4) & 0xff)) {
                    p = new byte[a == 0x5A && model.equals("SS-6H") ? 8 : a == 0x5A || a == 0x5C || a == 0x57 ? 4 : 16];
                    in.readFully(p, 2, p.length - 2);
                }
                if (p == null) {
                    a = b;
                    continue;
                }
                p[0] = (byte) a;
                p[1] = (byte) b;
                command(p);
                a = in.read();
            }
        } catch (IOException ignored) {
        }
        link.drop();
    }

    // ---- the commands ----

    synchronized void command(byte[] p) {
        int o = 4;
        if (p[0] == 0x55) {
            o = 8;
            switch (p[6] & 0xff) {
                case 0x00:
                    if (client) mode = p[13] & 3;
                    else modeClass(p[20]);
                    if (p[14] != 0) live = p[15] != 0; // a remaining count of 0: the app echoes the probe's state
                    gain = p[17] & 0xff;
                    zoom = p[19] & 0xff;
                    break;
                case 0x10:
                    focus = p[10];
                    break;
                case 0x20:
                    colourBlock(p, o);
                    break;
                case 0x30:
                    pwBlock(p, o);
                    break;
                case 0x81:
                    channel = p[8] & 0xff;
                    break;
                case 0x85:
                    zoom = p[8];
                    break;
            }
        } else if (p[0] == 0x5A) {
            if ((p[2] & 0x20) == 0) live = p[2] < 0; // 0x20: the app's countdown is over, it echoes the probe's state
            zoom = p.length == 8 ? p[4] : p[2] & 3; // bit 2 is also the mode's (SS-6H sends its depth at 4)
            modeClass(p[2] >> 2 & 3);
            gain = client ? p[3] & 0x7f : level(p[3] & 0x7f);
        } else if (p[0] == 0x5C) {
            channel = p[2] & 0xff;
        } else if (p[0] == 0x5F) {
            focus = p[11];
        } else if (p[0] == 0x58) {
            colourBlock(p, o);
        } else if (p[0] == 0x59) {
            pwBlock(p, o);
        }
        logCommand(p);
    }

    /** The app's mode class: 0 B/M, 2 colour or power, 3 PW. */
    void modeClass(int modeClass) {
        mode = modeClass == 3 ? 3 : modeClass == 2 ? power ? 2 : 1 : 0;
    }

    /** Gain level 0..127 of the profile family's frames to gain 30..105. */
    static int level(int level) {
        return 30 + Math.round(level * 75 / 127f);
    }

    /** The colour block (58 85 from byte 4, 55 AA 20 from byte 8; the same fields). The profile family sends
     *  its PRF step (colour and PW) at 3 and steer at 6, the client family the other way round. */
    void colourBlock(byte[] p, int o) {
        power = p[o + 4] != 0;
        colourGain = p[o + 5] & 0xff;
        prf = p[o + (client ? 6 : 3)] & 0xff;
        colourSteer = p[o + (client ? 3 : 6)];
        wallFilter = p[o + 7] & 0xff;
        boxLeft = p[o + 8] & 0xff;
        boxRight = client ? p[o + 9] & 0xff : boxLeft + 15;
        boxStart = (p[client ? o : o + 2] & 0xff) * 2;
        boxEnd = boxStart + (p[o + 1] & 0xff) * 2 - 1;
        if (!client) prfStep = prf;
        if (mode == 1 || mode == 2) mode = power ? 2 : 1;
    }

    /** The PW block (59 95 from byte 4, 55 AA 30 from byte 8): gate line, steer, gate start / 2, gate size, gain at 6. */
    void pwBlock(byte[] p, int o) {
        gateLine = p[o] & 0xff;
        pwSteer = p[o + 1];
        pwGain = p[o + 6] & 0xff;
        gateStart = (p[o + 2] & 0xff) * 2;
        gateSize = p[o + 3] & 0xff;
        if (client) prfStep = p[o + 7] & 0xff;
    }

    void logCommand(byte[] p) {
        StringBuilder hex = new StringBuilder();
        for (byte b : p) hex.append(String.format(" %02X", b));
        String key = p[0] + ":" + (p[0] == 0x55 ? p[6] : 0);
        if (hex.toString().equals(logged.put(key, hex.toString()))) return;
        log("received" + hex + " -> " + state());
    }

    public synchronized String state() {
        return (live ? "running" : "frozen") + " mode " + new String[]{"B", "colour", "power", "PW"}[mode] + " gain "
                + gain + " depth " + zoom + " focus " + focus + " head " + head + " box " + boxLeft + "-" + boxRight
                + "/" + boxStart + "-" + boxEnd + " gate " + gateLine + "/" + gateStart + "/" + gateSize + " channel " + channel
                + " colour gain " + colourGain + " prf " + prf + " steer " + colourSteer + " wf " + wallFilter
                + " pw gain " + pwGain + " steer " + pwSteer;
    }

    // ---- the frames ----

    /** Phantom time: runs while live. */
    double now() {
        long t = System.nanoTime();
        if (live) time += (t - clock) / 1e9;
        clock = t;
        return time;
    }

    /** One frame per tick to every data link; the status to 5003. */
    synchronized void stream() {
        if (links.isEmpty()) return;
        double t = now();
        frameNumber++;
        byte[] whole = null, lines = null;
        for (Link link : links) {
            if (link.port == 52020) {
                if (whole == null) whole = clientFrame(live, t);
                link.send(whole);
            } else if (link.port == 52001 || link.port == 5002) {
                if (lines == null) lines = profileLines(t);
                link.send(lines);
            } else if (link.port == 5003) {
                link.send(new byte[]{0x5A, (byte) 0xA5, (byte) ((live ? 0x80 : 0) | head << 6 | modeClass() << 2 | zoom & 3),
                        (byte) Math.round((gain - 30) * 127 / 75f)});
            }
        }
    }

    int modeClass() {
        return mode == 0 ? 0 : mode == 3 ? 3 : 2;
    }

    /** The PW pulse repetition frequency (Hz) of the PRF step. */
    int prf() {
        String[] steps = PRF.getOrDefault(model, "1250 2000 3200 4000 2500 4000 6400 8000").split(" ");
        return Integer.parseInt(steps[Math.min(prfStep, steps.length - 1)]);
    }

    /** The image: lines of 512 samples, brightness following gain, depth following the depth step. */
    byte[] image(int lines, double t) {
        byte[] image = new byte[lines * 512];
        double depth = 40 + 20 * zoom, scale = 200 * (gain - 20) / 60.0;
        for (int l = 0; l < lines; l++) {
            double x = (l + 0.5) / lines * Phantom.WIDTH;
            for (int s = 0; s < 512; s++) {
                image[l * 512 + s] = (byte) Math.min(255, (int) (scale * Phantom.echo(x, (s + 0.5) / 512 * depth, t)));
            }
        }
        return image;
    }

    /** A flow velocity as the colour settings show it: slower at a higher PRF step (aliased past -1..1), cut below
     *  the wall filter step's limit, times the colour gain (40 gives 1). */
    double colour(double v) {
        v /= 1 + 0.5 * prf;
        v -= 2 * Math.floor((v + 1) / 2);
        return Math.abs(v) < 0.08 * wallFilter ? 0 : Math.max(-1, Math.min(1, v * colourGain / 40));
    }

    /** The flow in the PW gate (the fastest from start to start + size, at depth step zoom: the spectrum's envelope),
     *  cut below the wall filter step's limit. The profile family sends the size in samples, the client family in
     *  cycles of the 40 MHz sampling clock (0.01925 mm each). */
    double gateFlow(double t) {
        double v = 0, depth = 40 + 20 * zoom;
        int size = client ? (int) Math.round(gateSize * 0.01925 * 512 / depth) : gateSize;
        for (int s = gateStart; s <= gateStart + size; s++) v = Math.max(v, Phantom.flow((s + 0.5) / 512 * depth, t));
        return Math.abs(v) < 0.08 * wallFilter ? 0 : v;
    }

    /** The colour, power or PW data behind the image (blocks of 512). Colour/power: the box lines, client
     *  family 256 bytes a line (sample s at s / 2), profile family 16 lines of 512; PW: 8 blocks of 4 spectrum
     *  lines of 128 bins (bin k: Doppler shift k, k - 128 from bin 64 on), one line each 8 pulses of the PRF
     *  since the last frame (the app shows a frame's first line five times), the rest FF; at 4096 the audio:
     *  count, then 16-bit left, right. */
    byte[] doppler(int blocks, double t) {
        byte[] d = new byte[blocks * 512];
        double depth = 40 + 20 * zoom;
        if (mode == 3) {
            double line = 8.0 / prf();
            spectrumTime = Math.max(spectrumTime, t - 0.5);
            int lines = (int) Math.max(1, Math.min(32, (t - spectrumTime) / line - 4));
            Arrays.fill(d, lines * 128, 8 * 512, (byte) -1);
            for (int c = 0; c < lines; c++) {
                double v = gateFlow(spectrumTime + (c == 0 ? 0 : c + 4) * line);
                for (int bin = 0; bin < 128; bin++) {
                    double at = (bin < 64 ? bin : bin - 128) / 60.0;
                    d[c * 128 + bin] = (byte) Math.min(255, (at >= 0 && at <= v ? 120 + 110 * at / v : 8 + (bin * 37 + c * 11) % 13) * pwGain / 40);
                }
            }
            spectrumTime += (lines + 4) * line;
            int n = 125;
            d[4096] = (byte) n;
            for (int i = 0; i < n; i++) {
                double ti = t - 0.1 + i / 1250.0;
                int left = (int) (200 * pwGain * gateFlow(ti) * Math.sin(2 * Math.PI * 400 * ti));
                d[4098 + i * 4] = (byte) left;
                d[4099 + i * 4] = (byte) (left >> 8);
            }
        } else if (mode != 0) {
            int width = client ? 256 : 512, step = client ? 2 : 1;
            for (int l = boxLeft; l <= Math.min(boxRight, boxLeft + (client ? 63 : 15)); l++) {
                for (int s = Math.max(0, boxStart); s <= Math.min(511, boxEnd); s += step) {
                    double v = colour(Phantom.flow((s + 0.5) / 512 * depth, t));
                    d[(l - boxLeft) * width + s / step] = (byte) (mode == 1 ? Math.round(v * 127) : Math.round(Math.abs(v) * 255));
                }
            }
        }
        return d;
    }

    /** A client-family frame: lines x 512 (+ the 32-block tail but in B), the header in line 0: 5A A5, steer token,
     *  mode, live, head, depth, gain, length, frame number. Frozen, only the header goes. */
    byte[] clientFrame(boolean withImage, double t) {
        int lines = heads[head][mode == 0 ? 0 : 1];
        byte[] f = new byte[16];
        if (withImage) {
            byte[] image = image(lines, t);
            f = Arrays.copyOf(image, image.length + (mode == 0 ? 0 : 32 * 512));
            if (mode != 0) System.arraycopy(doppler(32, t), 0, f, image.length, 32 * 512);
        }
        f[0] = 0x5A;
        f[1] = (byte) 0xA5;
        f[2] = 0;
        f[3] = (byte) mode;
        f[4] = (byte) (live ? 1 : 0);
        f[5] = (byte) head;
        f[6] = (byte) zoom;
        f[7] = (byte) gain;
        for (int i = 0; i < 4; i++) {
            f[8 + i] = (byte) (f.length >> 8 * i);
            f[12 + i] = (byte) (frameNumber >> 8 * i);
        }
        return f;
    }

    /** A profile-family frame as 525-byte lines (5A A5 FF 00 5A A5 FF 00, FF at 8 on the first line, 512 bytes
     *  from 12): the status line ([8] head, [10] running, [11] gain, [12] depth step), then while running
     *  the image lines and, but in B, the extra lines. */
    byte[] profileLines(double t) {
        int[] h = heads[head];
        byte[] payload = new byte[512];
        payload[8] = (byte) head;
        payload[10] = (byte) (live ? 1 : 0);
        payload[11] = (byte) gain;
        payload[12] = (byte) (zoom & 3);
        if (live) {
            byte[] image = image(h[0], t);
            payload = concat(payload, mode == 0 ? image : concat(image, doppler(h[2], t)));
        }
        byte[] out = new byte[payload.length / 512 * 525];
        for (int l = 0; l < payload.length / 512; l++) {
            System.arraycopy(new byte[]{0x5A, (byte) 0xA5, -1, 0, 0x5A, (byte) 0xA5, -1, 0, (byte) (l == 0 ? -1 : 0), (byte) l},
                    0, out, l * 525, 10);
            System.arraycopy(payload, l * 512, out, l * 525 + 12, 512);
        }
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // ---- USB: the probe's side of the app's transfers ----

    /** Control requests: 0xC3 reads one byte (client family: a client is attached; profile family: the button
     *  is down), 0xC2 powers on/off, 0xC1 resets. */
    public int usbControl(int requestType, int request, int value, byte[] buffer, int length) {
        if (request == 0xC3 && buffer != null) buffer[0] = (byte) (client || buttonDown ? 1 : 0);
        else log("USB control " + Integer.toHexString(request) + " value " + value);
        return length;
    }

    /** Bulk OUT: the 512-byte request of the next frame ([0] 55 AA, [2] live, [3] depth, [4] gain 0..127,
     *  [34..43] colour block, [60] mode class 0 B/M, 1 colour/power, 2 PW, [66..73] PW block). */
    public synchronized int usbOut(byte[] p, int length) {
        if (length == 512 && p[0] == 0x55 && p[1] == (byte) 0xAA) {
            live = p[2] != 0;
            zoom = p[3];
            gain = level(p[4] & 0x7f);
            if (client) focus = p[17];
            power = p[38] != 0;
            mode = p[60] == 0 ? 0 : p[60] == 2 ? 3 : power ? 2 : 1;
            boxLeft = p[40] & 0xff;
            boxRight = client ? p[41] & 0xff : boxLeft + 15;
            boxStart = client ? (p[34] & 0xff) * 2 + 4 : (p[36] & 0xff) * 2;
            boxEnd = boxStart + (p[35] & 0xff) * 2 - (client ? 33 : 65);
            pwBlock(p, 66);
            if (!client) { // DeviceInfo's request: the colour block's PRF, gain + 30, steer and wall filter; PW gain + 30
                prf = prfStep = p[37] & 0xff;
                colourGain = (p[39] & 0xff) - 30;
                colourSteer = p[42];
                wallFilter = p[43] & 0xff;
                pwGain = (p[72] & 0xff) - 30;
            }
            double t = now();
            frameNumber++;
            byte[] image = client ? null : image(heads[head][mode == 0 ? 0 : 1], t);
            usbFrame = client ? clientFrame(true, t) : mode == 0 ? image : concat(image, doppler(heads[head][2], t));
            usbSent = 0;
        }
        String key = "usb";
        String bytes = Arrays.toString(Arrays.copyOf(p, 74));
        if (!bytes.equals(logged.put(key, bytes))) log("USB request " + bytes + " -> " + state());
        return length;
    }

    /** Bulk IN: the requested frame in 512-byte blocks, then filler blocks (AA 55 every 64 bytes). */
    public synchronized int usbIn(byte[] buffer, int length) {
        for (int i = 0; i < length; i += 64) {
            buffer[i] = (byte) 0xAA;
            buffer[i + 1] = 0x55;
            Arrays.fill(buffer, i + 2, Math.min(length, i + 64), (byte) 0);
        }
        int n = Math.min(length, usbFrame.length - usbSent);
        System.arraycopy(usbFrame, usbSent, buffer, 0, n);
        usbSent += n;
        return length;
    }
}
