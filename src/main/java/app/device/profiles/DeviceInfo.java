/*
 * Drives a USB imaging device session and turns its raw sector data into frames for the lens
 * callback. start creates one UsbDataChannel worker and launches its write and poll threads; stop
 * flags those threads and clears them so a later start makes new ones. buildPacket fills a
 * 512-byte control packet from the level, channel, analyzer, packet-builder and frame-builder
 * settings and the smoothed 128-entry curve. onDataReceived splits incoming bytes, applies the
 * optional transform and frame correction, and passes a RequestContext carrying a BData to
 * lensConfig. The packet path records skipFrame, pendingCode and previousCode, and the data path
 * reads them back, while a disconnect listener registered at construction stops and deactivates
 * the session.
 */
package app.device.profiles;

import app.payload.BData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.device.imaging.ImageConverter;
import app.device.usb.UsbDeviceManager;
import java.util.Date;

public class DeviceInfo extends Session2 {
    public UsbDataChannel worker;
    /**
     * Code sent in the previous auto-level or correction packet; applyCorrection receives it when
     * data arrives.
     */
    public int previousCode;
    public int currentCode;
    /**
     * Holds lastCode as it was before an odd auto-level packet replaced it, so a reference frame
     * is unpacked with the earlier step.
     */
    public byte pendingCode;
    public byte lastCode;
    /**
     * Set by an even auto-level packet; the next data frame is then captured as a reference and
     * not delivered.
     */
    public boolean skipFrame;
    public int counter;
    /**
     * Running flag, copied to worker.streaming and sent as packet byte 2.
     */
    public boolean enabled;
    /**
     * Index into the owner's per-depth settings tables; starts at 2 and only setZoom changes it.
     */
    public int channel;
    /**
     * Gain level, kept in 30..105 by setGain, increase and decrease; starts at 80.
     */
    public int level;
    /**
     * Filled by buildCurve and copied into packet bytes 128..255.
     */
    public byte[] curve;
    /**
     * Set when the device reports stop while running; the next start report then only clears it
     * and does not restart, so one start report is swallowed.
     */
    public boolean pendingStop;
    public boolean mirrored;
    /**
     * Only its low 8 bits are used: positions and the channel are reflected against mirrorBase -
     * 1.
     */
    public int mirrorBase;
    public DisconnectListener disconnectListener;

    public DeviceInfo() {
        this.sectorCount = 128;
        this.extraSectorCount = 32;
        this.previousCode = 0;
        this.currentCode = 0;
        this.pendingCode = (byte) 0;
        this.lastCode = (byte) 0;
        this.skipFrame = false;
        this.counter = 0;
        this.worker = null;
        this.enabled = false;
        this.channel = 2;
        this.level = 80;
        this.curve = new byte[128];
        this.pendingStop = false;
        this.disconnectListener = new DisconnectListener();
        // Registered for the session's lifetime; only removeDisconnectListener takes it off the
        // manager's list.
        UsbDeviceManager.getInstance(null).listeners.add(this.disconnectListener);
    }

    /**
     * Needs both a worker, made by start, and a device known to the manager.
     */
    public boolean isConnected() {
        if (this.worker == null) {
            return false;
        }
        return UsbDeviceManager.getInstance(null).getDevice() != null;
    }

    @Override
    public void setRunning(boolean z) {
        this.enabled = z;
        UsbDataChannel usbDataChannel = this.worker;
        if (usbDataChannel != null) {
            usbDataChannel.streaming = this.enabled;
        }
        // With null, onStatusReceived only reports the new state to lensConfig.
        onStatusReceived(null);
    }

    @Override
    public void start() {
        // The worker is created once and stop leaves it set; the threads are started again
        // whenever stop has cleared them.
        if (this.worker == null) {
            this.worker = new UsbDataChannel(this);
        }
        UsbDataChannel usbDataChannel = this.worker;
        if (usbDataChannel.writeThread == null) {
            usbDataChannel.writeThread = usbDataChannel.new WriteThread();
            usbDataChannel.writeThread.start();
        }
        if (usbDataChannel.pollThread == null) {
            // The device is reset and powered on before polling begins.
            usbDataChannel.resetDevice();
            usbDataChannel.setPowerMode(true);
            usbDataChannel.pollThread = usbDataChannel.new PollThread();
            usbDataChannel.pollThread.start();
        }
    }

    @Override
    public void stop() {
        // Threads are not joined; each is told to end through its stopped flag, and its field is
        // cleared so start can create a new one. Power is switched off only when a poll thread
        // existed.
        UsbDataChannel.PollThread pollThread;
        UsbDataChannel.WriteThread writeThread;
        UsbDataChannel usbDataChannel = this.worker;
        if (usbDataChannel != null) {
            pollThread = usbDataChannel.pollThread;
            if (pollThread != null) {
                pollThread.stopped = true;
                usbDataChannel.pollThread = null;
                usbDataChannel.setPowerMode(false);
            }
            writeThread = usbDataChannel.writeThread;
            if (writeThread != null) {
                writeThread.stopped = true;
                usbDataChannel.writeThread = null;
            }
        }
    }

    @Override
    public void onStatusReceived(byte[] bArr) {
        // The status byte is read only after the header bytes 90, -91. Example: {90, -91, 2} while
        // enabled sets pendingStop and calls setRunning(false), which notifies lensConfig; the
        // outer call then notifies again.
        if (bArr != null) {
            int i;
            if (bArr[0] == 90 && bArr[1] == -91) {
                i = bArr[2];
            } else {
                i = 0;
            }
            if (i == 1 && !this.enabled) {
                if (this.pendingStop) {
                    this.pendingStop = false;
                } else {
                    setRunning(true);
                }
            } else if (i == 2 && this.enabled) {
                this.pendingStop = true;
                setRunning(false);
            }
        }
        CameraCallback registry = this.lensConfig;
        if (registry != null) {
            registry.onStatusChanged(this.enabled);
        }
    }

    @Override
    public byte[] buildPacket(int i) {
        int i2;
        int i3;
        int i4;
        byte[] bArr = new byte[512];
        UsbDataChannel usbDataChannel = this.worker;
        // Modes 0 and 1 count only the primary sectors; other modes add the extra sectors.
        // Defaults give 128 or 160 blocks.
        if (this.mode == 0 || this.mode == 1) {
            i3 = this.sectorCount;
            i4 = 0;
        } else {
            i3 = this.extraSectorCount;
            i4 = this.sectorCount;
        }
        usbDataChannel.setBlockCount(i3 + i4);
        this.worker.setInterval(((BaseProfile2) this.owner).maxLevel(this.mode, isHighRate()));
        bArr[0] = (byte) 85;
        bArr[1] = (byte) -86;
        if (this.enabled) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        bArr[2] = (byte) i2;
        bArr[3] = (byte) (this.channel & 255);
        // level 30..105 scaled to 0..127, rounded
        int max = Math.max(Math.min(this.level, 105), 30);
        // Example: level 80 gives (50 / 75) * 127 + 0.5 = 85.17, sent as 85; level 30 sends 0 and
        // level 105 sends 127.
        bArr[4] = (byte) (Math.max(Math.min((int) (((float) (max - 30)) / 75.0f * 127.0f + 0.5f), 127), 0) & 255);
        bArr[5] = (byte) 0;
        bArr[6] = (byte) 0;
        bArr[7] = (byte) 0;
        bArr[8] = (byte) 85;
        bArr[9] = (byte) -86;
        int i5 = 0;
        bArr[10] = (byte) i5;
        bArr[11] = (byte) i5;
        bArr[12] = (byte) (this.analyzer.palette & 255);
        bArr[13] = (byte) i5;
        bArr[14] = (byte) this.analyzer.correction;
        bArr[15] = (byte) this.analyzer.contrast;
        bArr[16] = (byte) this.analyzer.brightness;
        bArr[17] = (byte) this.analyzer.detail;
        bArr[18] = (byte) i5;
        boolean z = false;
        // In mode 7 with the owner disabled, codes are zero and skipFrame keeps its old value.
        if (this.mode != 7 || this.owner.isEnabled()) {
            // Alternating auto-level packets run only in mode 0 with bit 7 of autoLevel set.
            if (this.mode == 0 && (this.analyzer.autoLevel & 128) != 0) {
                z = true;
            }
            if (z) {
                // Even packets send code 0 and mark the coming frame as a reference; odd packets
                // send code 7 plus the chosen step index.
                int i6 = i % 2;
                this.previousCode = this.currentCode;
                if (i6 == 0) {
                    bArr[19] = (byte) 0;
                    this.currentCode = 0;
                    this.skipFrame = true;
                    bArr[20] = (byte) 0;
                } else {
                    bArr[19] = (byte) 7;
                    this.currentCode = 7;
                    this.skipFrame = false;
                    this.pendingCode = this.lastCode;
                    int[] iArr = {0, 7, 12, 16, 20, 25, 30, 35};
                    int i7 = this.analyzer.autoLevel;
                    if ((i7 & 128) != 0) {
                        // pick the closest step to the requested auto level
                        int i8 = i7 & 127;
                        int i9 = i8 - iArr[0];
                        i5 = 0;
                        // Example: autoLevel 146 gives 18; distances 18, 11, 6, 2, 2... make index
                        // 3 win, because the strict comparison keeps the first of equal distances.
                        for (int i10 = 1; i10 < 8; i10++) {
                            int i11 = i8 - iArr[i10];
                            if (i11 < 0) {
                                i11 = -i11;
                            }
                            if (i11 < i9) {
                                i9 = i11;
                                i5 = i10;
                            }
                        }
                    }
                    this.lastCode = (byte) (i5 & 255);
                    bArr[20] = this.lastCode;
                }
            } else {
                if (this.analyzer.correction != 0) {
                    // With correction on, the packet index cycles through the owner's three codes
                    // (i % 3), and currentCode tracks the matching mode value.
                    i %= 3;
                    bArr[19] = ((BaseProfile2) this.owner).lookupCode(i);
                    bArr[20] = (byte) 0;
                    this.previousCode = this.currentCode;
                    this.currentCode = ((BaseProfile2) this.owner).getModeValue(i);
                } else {
                    bArr[19] = (byte) 0;
                    bArr[20] = (byte) 0;
                    this.previousCode = 0;
                }
                this.skipFrame = false;
            }
        } else {
            bArr[19] = (byte) 0;
            bArr[20] = (byte) 0;
            this.previousCode = 0;
        }
        bArr[21] = (byte) 0;
        bArr[22] = (byte) 0;
        bArr[23] = (byte) 0;
        // Bytes 60..63 repeat a mode class: 0 for modes 0 and 1, 2 for mode 7, 1 otherwise.
        if (this.mode == 0 || this.mode == 1) {
            i2 = 0;
        } else if (this.mode == 7) {
            i2 = 2;
        } else {
            i2 = 1;
        }
        byte b = (byte) i2;
        bArr[60] = b;
        bArr[61] = b;
        bArr[62] = b;
        bArr[63] = b;
        bArr[32] = (byte) 85;
        bArr[33] = (byte) -86;
        PacketBuilder packetBuilderConfig = this.packetBuilder;
        // modeByte is lowered by 4 and floored at 0, and rangeByte is raised by 32 and capped at
        // 255. For example, modeByte 10 sends 6.
        int i12 = (packetBuilderConfig.modeByte & 255) - 4;
        int i13 = packetBuilderConfig.rangeByte + 32;
        if (i13 >= 255) {
            i13 = 255;
        }
        if (i12 <= 0) {
            i12 = 0;
        }
        bArr[34] = (byte) i12;
        bArr[35] = (byte) i13;
        bArr[36] = packetBuilderConfig.offsetByte;
        bArr[37] = packetBuilderConfig.speedByte;
        bArr[38] = packetBuilderConfig.sampleByte;
        bArr[39] = (byte) (packetBuilderConfig.triggerByte + 30);
        if (this.mirrored) {
            // positions are mirrored against the last index
            int i14 = ((byte) (this.mirrorBase & 255) & 255) - 1;
            bArr[40] = (byte) (i14 - (packetBuilderConfig.posHighByte & 255));
            bArr[41] = (byte) (i14 - (packetBuilderConfig.posLowByte & 255));
        } else {
            bArr[40] = packetBuilderConfig.posLowByte;
            bArr[41] = packetBuilderConfig.posHighByte;
        }
        bArr[42] = packetBuilderConfig.flagsByte;
        bArr[43] = packetBuilderConfig.extraByte;
        bArr[64] = (byte) 85;
        bArr[65] = (byte) -86;
        if (this.mirrored) {
            // The byte arithmetic wraps to 8 bits, so this matches the mask used for positions.
            // For example, mirrorBase 128 and channel 2 send 125.
            bArr[66] = (byte) (((byte) this.mirrorBase) - 1 - this.frameBuilder.channel);
        } else {
            bArr[66] = this.frameBuilder.channel;
        }
        bArr[67] = this.frameBuilder.valueHigh;
        bArr[68] = this.frameBuilder.valueLow;
        bArr[69] = this.frameBuilder.mode;
        bArr[70] = this.frameBuilder.param1;
        bArr[71] = this.frameBuilder.param2;
        bArr[72] = (byte) (this.frameBuilder.param3 + 30);
        bArr[73] = this.frameBuilder.checksumSeed;
        // The curve fills the last 128 bytes; unassigned bytes stay zero.
        for (int i15 = 0; i15 < 128; i15++) {
            bArr[i15 + 128] = this.curve[i15];
        }
        return bArr;
    }

    @Override
    public void onDataReceived(byte[] bArr) {
        byte[] bArr2;
        byte[] extra;
        if (this.enabled) {
            // Shorter input is ignored. With defaults, the first 65536 bytes are the frame, and
            // any remainder is copied as exactly 16384 extra bytes, so a remainder needs at least
            // that many.
            if (this.sectorCount * 512 <= bArr.length) {
                bArr2 = new byte[(this.sectorCount * 512)];
                System.arraycopy(bArr, 0, bArr2, 0, this.sectorCount * 512);
                int i = 0 + (this.sectorCount * 512);
                if (bArr.length > i) {
                    extra = new byte[(this.extraSectorCount * 512)];
                    System.arraycopy(bArr, i, extra, 0, this.extraSectorCount * 512);
                } else {
                    extra = null;
                }
                if (this.transform != null) {
                    bArr2 = process(bArr2);
                }
                if (this.mode != 7 || this.owner.isEnabled()) {
                    if (this.frameProcessor != null) {
                        byte[] processed = null;
                        // A reference capture leaves processed null, so the frame ends at the
                        // return below.
                        if (this.skipFrame) {
                            // reference frame: captured, not delivered
                            byte b = this.pendingCode;
                            float unpackSample = ((BaseProfile2) this.owner).unpackSample(b);
                            this.frameProcessor.captureReference(bArr2, (int) unpackSample, this.channel);
                        } else if (this.analyzer.correction != 0) {
                            // A null result from applyCorrection drops the frame.
                            processed = this.frameProcessor.applyCorrection(bArr2, this.previousCode, this.channel);
                        } else {
                            processed = bArr2;
                        }
                        if (processed == null) {
                            return;
                        }
                        bArr2 = processed;
                    }
                }
                RequestContext requestContext;
                int flags = 0;
                // Modes 0 and 1 deliver only input with no extra part; modes 5, 6 and 7 need the
                // extra part; all other modes deliver nothing.
                if (this.mode == 0 || this.mode == 1) {
                    if (extra == null) {
                        requestContext = new RequestContext();
                        // A reference id is attached only when flag bit 7 is set and the processor
                        // has a ready reference; otherwise it stays 0.
                        if ((getFlags() & 128) != 0 && this.frameProcessor != null && this.frameProcessor.referenceReady) {
                            flags = this.frameProcessor.referenceId;
                        }
                    } else {
                        return;
                    }
                } else if (extra == null) {
                    return;
                } else {
                    if (5 == this.mode) {
                        requestContext = createFrame5(extra, bArr2);
                    } else if (6 == this.mode) {
                        requestContext = createFrame6(extra, bArr2);
                    } else if (7 == this.mode) {
                        requestContext = createFrame7(extra);
                    } else {
                        return;
                    }
                }
                // Device metadata comes from the owner's active model, or from the owner when none
                // is active.
                Codec model = ((BaseProfile2) this.owner).getActiveModel();
                if (model == null) {
                    model = this.owner;
                }
                requestContext.timestamp = new Date();
                requestContext.modelName = model.family;
                requestContext.serialNumber = model.label;
                requestContext.firmware = this.owner.getName();
                BData bData = new BData();
                bData.data = bArr2;
                bData.enabled = true;
                bData.referenceId = flags;
                bData.width = this.owner.getWidth();
                bData.height = this.owner.settings.height;
                bData.radius = this.owner.settings.exposure;
                bData.angle = this.owner.settings.apertureAngle;
                bData.grayMap = this.owner.settings.table;
                bData.gain = this.level;
                bData.size = this.owner.settings.curve[this.channel];
                bData.depth = this.owner.settings.thresholds[this.channel];
                bData.rate = this.owner.getRatio(this.channel);
                bData.palette = this.analyzer.palette;
                bData.highRate = isHighRate();
                bData.enhance = ((BaseProfile2) this.owner).calibration.values[this.channel];
                bData.modeFlags = this.modeFlags;
                // A frame is delivered only when the model geometry matches its length. For
                // example, 128 x 512 matches the default 65536-byte frame.
                if (model.settings.width > 0 && model.settings.height > 0 && model.settings.width * model.settings.height == bArr2.length) {
                    ImageConverter converter = ImageConverter.getInstance();
                    converter.setModeFlags(bData.modeFlags);
                    converter.setFlipped(this.flipped);
                    bData.enhancedFrame = converter.convert(bArr2, model.settings.width, model.settings.height);
                    requestContext.attributes.put("b_data", bData);
                    if (this.mode == 1) {
                        // Mode 1 frames are wrapped as snapshots, and a null result drops the
                        // frame.
                        requestContext = SnapshotFrame.createFrame(requestContext, this.frameSize);
                        if (requestContext == null) {
                            return;
                        }
                    }
                    // enabled is checked again because it may have changed while the frame was
                    // processed.
                    if (this.lensConfig != null && this.enabled) {
                        this.lensConfig.onFrame(requestContext);
                    }
                }
            }
        }
    }

    @Override
    public void toggle() {
        this.enabled = !this.enabled;
        // Unlike setRunning, this assumes start has already created the worker.
        this.worker.streaming = this.enabled;
        onStatusReceived(null);
    }

    @Override
    public void buildCurve(int i, int i2) {
        super.buildCurve(i, i2);
        float[] fArr = new float[128];
        int i3 = 0;
        int i4 = 0;
        // interpolate 18 points between each pair of curve points
        while (i3 < 7) {
            int[] iArr = Session2.curvePoints;
            float f = (float) iArr[i3];
            int i5 = i3 + 1;
            float f2 = (((float) iArr[i5]) - f) / 18.0f;
            for (int i6 = 0; i6 < 18; i6++) {
                float f3 = (((float) i6) * f2) + f;
                if (f3 > 255.0f) {
                    f3 = 255.0f;
                } else if (f3 < 0.0f) {
                    f3 = 0.0f;
                }
                fArr[i4] = f3;
                i4++;
            }
            i3 = i5;
        }
        // Entries 126 and 127 take the eighth point.
        while (i4 < 128) {
            fArr[i4] = (float) Session2.curvePoints[7];
            i4++;
        }
        // two passes of 3-point smoothing
        float[] fArr2 = new float[128];
        int i7 = 0;
        // Each pass averages every inner entry with its neighbours from a copy of the previous
        // pass; entries 0 and 127 are never changed.
        while (i7 < 2) {
            for (int i8 = 0; i8 < 128; i8++) {
                fArr2[i8] = fArr[i8];
            }
            int i9 = 1;
            while (i9 < 127) {
                fArr[i9] = (fArr2[i9 - 1] + fArr2[i9] + fArr2[i9 + 1]) / 3.0f;
                i9++;
            }
            i7++;
        }
        for (int i10 = 0; i10 < 128; i10++) {
            // Values above 127 become negative bytes, but they send the same bits into the packet.
            this.curve[i10] = (byte) (((int) fArr[i10]) & 255);
        }
    }

    @Override
    public void setGain(int i) {
        // Out-of-range values are not stored but are still passed to the owner's setGain.
        if (i >= 30 && i <= 105) {
            this.level = i;
        }
        this.owner.setGain(i);
    }

    @Override
    public void increase() {
        if (this.level < 105) {
            this.level++;
        }
        // setGain is called even at a limit, so the owner is updated every time.
        setGain(this.level);
    }

    @Override
    public void decrease() {
        // Stops at 30, but still calls setGain so the owner is updated.
        if (this.level > 30) {
            this.level--;
        }
        setGain(this.level);
    }

    @Override
    public void setZoom(int i) {
        // A channel must index the owner's per-depth tables. Out-of-range values are ignored.
        if (i >= 0 && i <= this.owner.settings.thresholds.length - 1) {
            this.channel = i;
            this.owner.setZoom(i);
        }
    }

    @Override
    public boolean isRunning() {
        return this.enabled;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    public int getChannel() {
        return this.channel;
    }

    @Override
    public void setActive(boolean z) {
        super.setActive(z);
    }

    /**
     * A delegating preset picks its variant by the imaging mode (setLevel takes the same mode and
     * rate flag as maxLevel), and the session takes that variant's scan buffer, transform,
     * geometry, Doppler state and line count.
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        if (this.owner instanceof DelegatingPreset) {
            ((DelegatingPreset) this.owner).setLevel(mode, isHighRate());
            // createSession must return a DeviceInfo; it serves only as a source of parts for this
            // session.
            DeviceInfo parts = (DeviceInfo) this.owner.createSession();
            // The temporary session registered its own listener in its constructor; removing it
            // means a disconnect acts only on this session.
            parts.removeDisconnectListener();
            this.meterConfig = parts.meterConfig;
            this.transform = parts.transform;
            this.coordinates = parts.coordinates;
            this.codecState = parts.codecState;
            this.sessionMode = parts.sessionMode;
            // After setLevel, the owner's settings width becomes the primary sector count used by
            // buildPacket and onDataReceived.
            this.sectorCount = this.owner.settings.width;
        }
    }

    /** Takes this session's disconnect listener off the USB manager's list. */
    public void removeDisconnectListener() {
        UsbDeviceManager usbDeviceManager = UsbDeviceManager.getInstance(null);
        // Removal is synchronized on the manager instance.
        synchronized (usbDeviceManager) {
            usbDeviceManager.listeners.remove(this.disconnectListener);
        }
    }

    /**
     * When the device disconnects, it stops the threads, unregisters itself and deactivates the
     * session, in that order; a connect event does nothing.
     */
    public class DisconnectListener implements UsbDeviceManager.ConnectionListener {
        @Override
        public void onDisconnected() {
            DeviceInfo.this.stop();
            removeDisconnectListener();
            DeviceInfo.this.setActive(false);
        }

        @Override
        public void onConnected() {
        }
    }
}
