/*
 * Receives a byte stream from port 52001 at host2 and turns it into image data for host. relay
 * gets each received chunk and queues a copy for the FrameWriter thread, which appends chunks to
 * socket's buffer, cuts them into 525-byte lines and, when a line with byte 8 equal to 0xFF begins
 * a new frame, hands the previous frame to host. A 50 ms timer started by start2 drives tick,
 * which reconnects about once a second while not streaming and otherwise sends host.readBytes
 * output over the connection. updateState and stopChannel switch streaming on and off and create
 * or retire the writer under lock.
 */
package app.device.profiles;

import app.imaging.ProbeHost;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StreamReceiver extends ByteIoSession implements StreamBuffer.Listener {

    /**
     * Address passed to ProbeHost.of by connect; static, so every instance shares it.
     */
    public static String host2 = "192.168.1.1";
    public StreamBuffer socket;
    public SocketClient connection;
    public boolean started;
    public boolean streaming;
    public Timer timer;
    public int tickCount;
    public Object lock = new Object();
    public FrameWriter writer = null;

    @Override
    public void relay(SocketClient client, byte[] bytes, int count) {
        if (socket != null && count > 0) {
            // The queued chunk is a copy of the first count bytes, independent of the caller's
            // array.
            byte[] bytesRead = new byte[count];
            System.arraycopy(bytes, 0, bytesRead, 0, count);
            // set when the writer falls too far behind, to slow the reader down
            boolean buffered = false;

            // Read once into a local because stopChannel can set the field to null from another
            // thread.
            FrameWriter writer = this.writer;
            if (writer != null) {
                synchronized (writer.frames) {
                    writer.frames.add(bytesRead);
                    writer.bufferedBytes += count;
                    // Above 84000 queued bytes the receiving thread pauses 10 ms after queuing,
                    // giving the writer time to drain; nothing is dropped here.
                    if (writer.bufferedBytes > 84000) {
                        buffered = true;
                    }
                }
            }

            if (buffered) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every call, including empty chunks and calls made while socket is null.
        connection.setTimeout(5000);
    }

    public StreamReceiver(CameraSessionBase host) {
        super(host);
    }

    public class FrameWriter extends Thread {
        public ArrayList<byte[]> frames;
        public int bufferedBytes;
        /**
         * volatile so the value set by stopChannel is seen by this thread; it is checked only
         * between drains, so the thread exits once the queue is empty.
         */
        public volatile boolean stopped;

        FrameWriter() {
            frames = new ArrayList<>();
            bufferedBytes = 0;
            stopped = false;
        }

        @Override
        public void run() {
            super.run();
            while (!this.stopped) {
                // First in, first out: chunks leave the head under the frames lock, and
                // bufferedBytes drops by the amount relay added.
                while (frames.size() > 0) {
                    byte[] frame = null;
                    synchronized (frames) {
                        if (frames.size() > 0) {
                            frame = frames.get(0);
                            frames.remove(0);
                            bufferedBytes -= frame.length;
                        }
                    }
                    if (frame != null) {
                        StreamBuffer b = StreamReceiver.this.socket;
                        if (frame.length > b.buffer.length - b.length) {
                            // no room left: drop the unaligned backlog
                            b.length = 0;
                        }
                        // A chunk larger than the whole buffer is skipped after the buffer has
                        // been emptied.
                        if (frame.length > b.buffer.length) {
                            continue;
                        }
                        System.arraycopy(frame, 0, b.buffer, b.length, frame.length);
                        b.length += frame.length;
                        while (true) {
                            b.alignToSync();
                            // Strictly greater: a buffer holding exactly 525 bytes waits for more
                            // data before its line is moved.
                            if (b.length <= 525) {
                                break;
                            }
                            // a line flagged 0xFF in byte 8 starts a new frame; hand over the collected one
                            if ((b.buffer[8] & 255) == 255) {
                                if (b.scratchLength > 0) {
                                    byte[] frame2 = new byte[b.scratchLength];
                                    System.arraycopy(b.scratch, 0, frame2, 0, b.scratchLength);

                                    if (b.listener != null) {
                                        StreamReceiver p = (StreamReceiver) b.listener;
                                        // Only the first line of the collected frame is checked
                                        // for the 0xFF flag; its bytes 12 to 523 become the
                                        // 512-byte line for writeRaw, and frames of two or more
                                        // lines (1050 bytes) also go whole to writeBytes.
                                        if (frame2.length >= 525) {
                                            if ((frame2[8] & 255) == 255) {
                                                byte[] imageLine = new byte[512];
                                                System.arraycopy(frame2, 12, imageLine, 0, imageLine.length);
                                                if (p.host != null) {
                                                    p.host.writeRaw(imageLine);
                                                }
                                            }

                                            if (frame2.length >= 1050) {
                                                if (p.host != null) {
                                                    p.host.writeBytes(frame2);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reset whether or not anything was delivered, so the flagged line
                                // becomes the first line of the next frame.
                                b.scratchLength = 0;
                            }

                            // move a line from main buffer to scratch
                            if (b.scratchLength + 525 > b.scratch.length) {
                                // frame too long for scratch: discard the partial frame
                                b.scratchLength = 0;
                            }
                            System.arraycopy(b.buffer, 0, b.scratch, b.scratchLength, 525);
                            b.scratchLength += 525;

                            // shift up remaining data
                            b.length -= 525;
                            if (b.length > 0) {
                                // Copying forward works for this left shift because each read
                                // index lies ahead of its write index.
                                for (int i = 0; i < b.length; i++) {
                                    b.buffer[i] = b.buffer[i + 525];
                                }
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void connect() {
        // The client is created once and reused until close; connect is skipped while it reports
        // connected.
        if (this.connection == null)
            this.connection = new SocketClient(this);

        if (!this.connection.isConnected())
            this.connection.connect(ProbeHost.of(StreamReceiver.host2), 52001, 1000);
    }

    @Override
    public void close() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    @Override
    public boolean isConnected() {
        // Reflects the stream state set by updateState and stopChannel, not the socket's own
        // state.
        return this.streaming;
    }

    @Override
    public void updateState(SocketClient client) {
        // Later calls do nothing until stopChannel clears streaming.
        if (this.streaming)
            return;

        this.streaming = true;

        if (this.host != null) {
            this.host.setActive(true);
        }

        synchronized (this.lock) {
            // Checked under lock so only one writer thread runs; one retired by stopChannel is
            // replaced by a new instance here.
            if (writer == null) {
                writer = new FrameWriter();
                writer.setPriority(Thread.NORM_PRIORITY);
                writer.start();
            }
        }
        this.connection.setTimeout(5000);
    }

    @Override
    public void tick() {
        if (!this.started)
            return;

        this.tickCount++;
        if (!this.streaming) {
            // retry the connection about once a second
            if (this.tickCount % 20 == 0) {
                this.connect();
                return;
            }
        } else {
            if (this.host != null) {
                // Receives the tick index, which counts 50 ms steps since start2.
                byte[] data = this.host.readBytes(this.tickCount);
                if (data != null) {
                    this.connection.pushData(data, 5000);
                }
            }
        }
    }

    @Override
    public void start2() {
        // A running timer is replaced, and only then is tickCount reset.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            this.tickCount = 0;
        }

        this.close();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                StreamReceiver.this.tick();
            }
        }, 0L, 50L);
        // Set after scheduling, so a first tick that runs at once can return early; ticks then
        // follow every 50 ms.
        this.started = true;
    }

    @Override
    public void stopChannel(SocketClient client) {
        if (this.streaming) {
            this.streaming = false;
            if (this.host != null) {
                this.host.setActive(false);
            }
            synchronized (this.lock) {
                if (this.writer != null) {
                    // Queued chunks are discarded before the thread is told to stop.
                    synchronized (this.writer.frames) {
                        this.writer.frames.clear();
                    }
                    this.writer.stopped = true;
                    this.writer = null;
                }
            }
        }
    }

    @Override
    public void stop() {
        // Ends the ticks and the connection; the writer thread ends only through stopChannel.
        this.started = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        this.close();
    }
}
