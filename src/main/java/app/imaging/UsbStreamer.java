/*
 * Moves frames from a USB device to a listener using two threads. StreamReader polls the device
 * state with a control read, reports transitions through notifySocketState, and while the live
 * entry's enabled4 flag is set it paces requests, sends a header with transferFrame, reads
 * blockCount 512-byte blocks into frameBuffer and queues a copy on DataSender. DataSender drains
 * that queue and hands each frame to the bridge's response source under socket_data. The
 * constructor takes the connection and endpoints from the UsbDeviceManager session. When the
 * reader ends, it tears down the bridge, this streamer and the WifiController.
 */
package app.imaging;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import app.device.usb.UsbDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsbStreamer {

    /**
     * Guards the blockCount and frameBuffer update in transferFrame.
     */
    public static final Object lock = new Object();
    /**
     * Number of 512-byte blocks in one frame; the default 160 matches the 81920-byte frameBuffer.
     */
    public int blockCount;
    public int chunkSize;
    public int streamMode;
    /**
     * The consumer thread; stop clears it, after which the reader queues nothing.
     */
    public DataSender usbver;
    public Map<Integer, String> modeNames;
    /**
     * Minimum time between frame requests, clamped to 20..200 by transferFrame.
     */
    public int frameIntervalMs;
    public byte[] header;
    public StreamReader streamer;
    public UsbDeviceConnection connection;
    /**
     * Set by the reader before each state report; notifySocketState delivers only while the
     * bridge's streamer still holds one, then clears it.
     */
    public byte[] pendingCommand;
    public Map<String, ProbePresets> modes;
    public UsbEndpoint outEndpoint;
    public UsbEndpoint inEndpoint;
    public StreamListener callback;
    public boolean fullFrame;
    /**
     * When set, the reader's next pass sends a blank 512-byte header, stops and restarts
     * streaming.
     */
    public boolean resetPending;
    /**
     * Assembles one frame and is reused between frames, so only clones of it are queued.
     */
    public byte[] frameBuffer;
    public byte[] chunkBuffer;
    /**
     * Device state from the previous poll, so only transitions are reported.
     */
    public boolean lastState;

    public UsbStreamer() {
        this.modeNames = new HashMap();
        this.frameIntervalMs = 200;
        this.header = new byte[512];
        this.streamer = null;
        this.usbver = null;
        this.blockCount = 160;
        this.frameBuffer = new byte[81920];
        this.lastState = false;
        this.chunkSize = 16384;
        this.chunkBuffer = new byte[16384];
        UsbDeviceManager.UsbSessionHolder session = UsbDeviceManager.getInstance(null).getSession();
        // Without a session, connection and endpoints stay null; of the transfer methods only
        // sendStopCommand checks for that.
        if (session != null) {
            connection = session.connection;
            UsbInterface usbInterface = session.device.getInterface(0);
            outEndpoint = usbInterface.getEndpoint(0);
            outEndpoint.getDirection();
            inEndpoint = usbInterface.getEndpoint(2);
            inEndpoint.getDirection();
        }
    }

    /**
     * Flags both threads. Neither thread is joined, so each stops at its next loop check; the link
     * stays, so a transfer already under way ends on it. Exceptions are swallowed.
     */
    public void stop() {
        try {
            if (streamer != null) {
                streamer.stopped = true;
                streamer = null;
                setStreaming(false);
            }
            if (usbver != null) {
                usbver.stopped = true;
                usbver = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Delivers the state bytes under socket_state to the bridge's response source; with no
     * callback the report is dropped and pendingCommand stays set.
     */
    public void notifySocketState(byte[] socketState) {
        StreamListener controller = this.callback;
        if (controller != null) {
            ClientBridge bridge = (ClientBridge) controller;
            if (bridge.streamer.pendingCommand != null) {
                HashMap<String, Object> event = new HashMap<>();
                event.put("socket_state", socketState);
                bridge.params.responseSource.onResult(event);
                bridge.streamer.pendingCommand = null;
            }
        }
    }

    /**
     * Reads frame settings from fixed header offsets, resizes frameBuffer to the preset, sets the
     * pacing interval and then sends the header on the out endpoint with a 10 ms timeout. Returns
     * bulkTransfer's byte count, negative on failure, which the reader uses to decide on a retry.
     */
    public int transferFrame(byte[] header) {
        this.header = header;
        byte mode = header[2];
        byte modifier = header[3];
        if (header[16] == 1) {
            fullFrame = true;
        } else {
            fullFrame = false;
        }
        byte streamType = header[60];
        // Byte 60 selects streamMode: 0 stays 0, 2 becomes 4, and every other value becomes 2.
        if (streamType == 0) {
            streamMode = 0;
        } else if (streamType == 2) {
            streamMode = 4;
        } else {
            streamMode = 2;
        }
        byte coordPair = header[73];
        // Byte 6 is cleared in the caller's array before it is sent.
        header[6] = 0;
        // The preset is the one named at modeNames key 0; its entry for streamMode gives the frame
        // length in blocks as start+count, so start 32 and count 128 give 160 blocks, 81920 bytes.
        Map<Integer, ProbePresets.PresetEntry> entryMap = this.getModes().get(this.modeNames.get(0)).entries;
        if (entryMap != null) {
            entryMap.containsKey(this.streamMode);
            ProbePresets.PresetEntry descriptor = entryMap.get(this.streamMode);
            if (descriptor != null) {
                int blocks = descriptor.start + descriptor.count;
                synchronized (lock) {
                    blockCount = blocks;
                    // The buffer is replaced only when the block count changes.
                    if (frameBuffer.length != blockCount * 512) {
                        frameBuffer = new byte[blockCount * 512];
                    }
                }
            }
        }
        int interval = computeInterval(streamMode, fullFrame);
        this.frameIntervalMs = interval;
        // computeInterval's result is clamped: 5 becomes 20 and 500 becomes 200.
        if (interval < 20) {
            frameIntervalMs = 20;
        } else if (frameIntervalMs > 200) {
            frameIntervalMs = 200;
        }
        int transferred = connection.bulkTransfer(outEndpoint, header, header.length, 10);
        return transferred;
    }

    /**
     * Sends the same control request with value 1 to enable and 0 to disable; the returned status
     * is ignored.
     */
    public void setStreaming(boolean enabled) {
        if (enabled) {
            connection.controlTransfer(0, 194, 1, 0, null, 0, 100);
        } else {
            connection.controlTransfer(0, 194, 0, 0, null, 0, 100);
        }
    }

    public Map<String, ProbePresets> getModes() {
        throw null;
    }

    public int computeInterval(int mode, boolean fullFrame) {
        throw null;
    }

    /**
     * Unlike setStreaming, this does nothing when there is no connection.
     */
    public void sendStopCommand() {
        if (connection != null) {
            connection.controlTransfer(0, 193, 0, 0, null, 0, 100);
        }
    }

    /**
     * Consumer of the frames the reader queues; queue and queuedBytes change only under the
     * queue's monitor, and the reader reads queuedBytes to hold back when too much is waiting.
     */
    public class DataSender extends Thread {
        public boolean stopped = false;
        public ArrayList<byte[]> queue = new ArrayList<byte[]>();
        public int queuedBytes = 0;

        @Override
        public void run() {
            super.run();
            // Takes at most one frame per pass, oldest first; an empty queue means a 5 ms sleep
            // rather than a blocking wait.
            while (!stopped) {
                byte[] next = null;
                synchronized (queue) {
                    if (queue.size() > 0) {
                        next = queue.get(0);
                        queue.remove(0);
                        this.queuedBytes -= next.length;
                        // Clamped at zero so the count never goes negative.
                        if (this.queuedBytes < 0) {
                            this.queuedBytes = 0;
                        }
                    }
                }
                if (next == null) {
                    try {
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("socket_data", next);
                    StreamListener listener = UsbStreamer.this.callback;
                    // A frame taken while no callback or response source is set is discarded, not
                    // requeued.
                    if (listener != null) {
                        Session.ResponseSource source = ((ClientBridge) listener).params.responseSource;
                        if (source != null) {
                            source.onResult(payload);
                        }
                    }
                }
            }
        }
    }

    /**
     * Producer loop; each pass polls device state, runs a pending reset, then, when live streaming
     * is on, paces and fetches one frame. Ten counted send failures in a row, or the stopped flag,
     * end the loop and trigger the teardown at the end.
     */
    public class StreamReader extends Thread {
        public boolean stopped = false;

        @Override
        public void run() {
            super.run();
            UsbStreamer.this.lastState = false;
            boolean clientActive;
            // lastTime starts at 1, not 0, so the first frame already takes the overshoot branch,
            // where the huge elapsed time resets the overshoot to 0.
            long lastTime = 1L;
            int fails = 0;

            while (!stopped) {
                UsbStreamer owner = UsbStreamer.this;
                byte[] buffer = new byte[1];
                // A one-byte device-to-host control read; any non-zero byte counts as active, and
                // a read that fills nothing leaves 0, which counts as inactive.
                owner.connection.controlTransfer(128, 195, 0, 0, buffer, 1, 100);
                clientActive = buffer[0] != 0;

                // Only transitions are reported: active to inactive sends third byte 1, inactive
                // to active sends 2, each in a new 4-byte message.
                if (UsbStreamer.this.lastState && !clientActive) {
                    owner.pendingCommand = new byte[4];
                    owner.pendingCommand[0] = 90;
                    owner.pendingCommand[1] = -91;
                    owner.pendingCommand[2] = 1;
                    owner.notifySocketState(owner.pendingCommand);
                } else if (!UsbStreamer.this.lastState && clientActive) {
                    owner.pendingCommand = new byte[4];
                    owner.pendingCommand[0] = 90;
                    owner.pendingCommand[1] = -91;
                    owner.pendingCommand[2] = 2;
                    owner.notifySocketState(owner.pendingCommand);
                }

                UsbStreamer.this.lastState = clientActive;

                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                owner = UsbStreamer.this;
                // The reset runs on this thread, so frame fetching halts for about 2.9 seconds of
                // sleeps (800 + 2000 + 100 ms).
                if (owner.resetPending) {
                    owner.resetPending = false;
                    byte[] headerBlock = new byte[512];
                    headerBlock[24] = 0;
                    owner.connection.bulkTransfer(owner.outEndpoint, headerBlock, 512, 10);

                    try {
                        Thread.sleep(800L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    UsbStreamer.this.sendStopCommand();

                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    UsbStreamer.this.setStreaming(true);

                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // clientActive is reused: from here it means the live entry's enabled4 flag,
                // reached through the callback's StateController; any other setup leaves streaming
                // off for this pass.
                clientActive = false;
                StreamListener listener = UsbStreamer.this.callback;
                if (listener != null) {
                    Session.ResponseSource source = ((ClientBridge) listener).params.responseSource;
                    if (source instanceof StateController) {
                        Visitor live = ((StateController) source).lookup("live");
                        if (live instanceof ActiveGainChannel) {
                            clientActive = ((ActiveGainChannel) live).enabled4;
                        }
                    }
                }

                DataSender sender = UsbStreamer.this.usbver;
                if (clientActive && sender != null) {
                    int pending;
                    synchronized (sender.queue) {
                        pending = sender.queuedBytes;
                    }
                    // Back-pressure: at the default 81920-byte frame, a second frame can be queued
                    // but a third waits until DataSender drains.
                    if (pending > 102400) {
                        continue;
                    }

                    long now = System.currentTimeMillis();
                    long elapsed = now - lastTime;
                    if (elapsed < UsbStreamer.this.frameIntervalMs) {
                        continue;
                    }

                    // Lateness is carried into the next deadline: with a 100 ms interval and 130
                    // ms elapsed, lastTime is set 30 ms early, so the next frame is due after 70
                    // ms; lateness beyond a whole interval is dropped.
                    if (lastTime != 0L) {
                        long overshoot = elapsed - UsbStreamer.this.frameIntervalMs;
                        if (overshoot > UsbStreamer.this.frameIntervalMs) {
                            overshoot = 0L;
                        }
                        lastTime = System.currentTimeMillis() - overshoot;
                    } else {
                        lastTime = System.currentTimeMillis();
                    }

                    byte[] sendBuffer = null;
                    StreamListener frameSource = UsbStreamer.this.callback;
                    if (frameSource != null) {
                        Session.ResponseSource source = ((ClientBridge) frameSource).params.responseSource;
                        if (source != null) {
                            // The header to send comes from the response source's loadBytes.
                            sendBuffer = source.loadBytes("");
                        }
                    } else {
                        sendBuffer = new byte[0];
                    }

                    // A failed send is retried once after 5 ms; only a second failure counts
                    // toward the limit of ten.
                    if (UsbStreamer.this.transferFrame(sendBuffer) >= 0) {
                        fails = 0;
                    } else {
                        try {
                            Thread.sleep(5L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (UsbStreamer.this.transferFrame(sendBuffer) < 0) {
                            ++fails;
                            if (fails >= 10) {
                                break;
                            }
                            continue;
                        }
                        fails = 0;
                    }

                    int targetBlocks = UsbStreamer.this.blockCount;
                    int received = 0;
                    int attempts = 0;

                    // Reads 16384-byte chunks of 32 blocks until targetBlocks are collected or 21
                    // reads are used; a negative read just uses an attempt, and a short read ends
                    // the frame early.
                    while (received < targetBlocks && attempts <= 20) {
                        ++attempts;
                        int read = connection.bulkTransfer(inEndpoint, chunkBuffer, chunkSize, 100);
                        if (read < 0) {
                            continue;
                        }
                        if (read != chunkSize) {
                            break;
                        }

                        for (int b = 0; b < chunkSize / 512; ++b) {
                            // A block whose sampled positions all carry the AA 55 marker is padding
                            boolean valid = false;
                            // Only offsets 0, 64, 128 and 192 of each block are sampled.
                            for (int i = 0; i < 256; i += 64) {
                                byte marker0 = chunkBuffer[b * 512 + i];
                                if (marker0 != -86 || chunkBuffer[b * 512 + i + 1] != 85) {
                                    valid = true;
                                    break;
                                }
                            }
                            if (!valid) {
                                continue;
                            }

                            // Once the target is met, one more chunk is read and not used before
                            // the block loop ends, which also ends the outer loop.
                            if (received < targetBlocks) {
                                System.arraycopy(chunkBuffer, b * 512, frameBuffer, received * 512, 512);
                            }
                            ++received;
                            if (received >= targetBlocks) {
                                connection.bulkTransfer(inEndpoint, chunkBuffer, chunkSize, 100);
                                break;
                            }
                        }
                    }

                    // Incomplete frames are never queued. A copy is queued, so the next frame does
                    // not overwrite it while DataSender delivers it.
                    byte[] outgoing = received < targetBlocks ? null : frameBuffer.clone();
                    if (outgoing != null) {
                        DataSender target = UsbStreamer.this.usbver;
                        if (target != null) {
                            synchronized (target.queue) {
                                target.queue.add(outgoing);
                                target.queuedBytes += outgoing.length;
                            }
                        }
                    }
                }
            }

            // Runs whether the loop ended by stop or by failures: the bridge is marked not running
            // and its streamer and controller are stopped.
            if (UsbStreamer.this.callback != null) {
                ClientBridge bridge = (ClientBridge) UsbStreamer.this.callback;
                bridge.params.running = false;
                bridge.params.streamer.stop();
                ((WifiController) bridge.params.controller).stop();
            }
        }
    }


}
