/*
 * Extends the codec pipeline for a composite profile whose active mode can switch while data
 * flows. Gain and status packets are built only for every fifth id, and are made relative to the
 * active profile's width when it uses hardware zoom. Outgoing packets and reads get a short header
 * while pendingCount lasts. A 512-byte write carrying a new mode, or a status frame whose mode bit
 * differs, calls applyMode. applyMode reselects the parent's profile and swaps in the parts of a
 * freshly built session.
 */
package app.device.profiles;

public class StreamDevice extends CodecPipeline {
    public int channel;
    public int currentMode;
    public int pendingCount;

    @Override
    public byte[] getGainPacket(int id) {
        // Ids 0, 5, 10 and so on, including negative multiples, produce a packet. All other ids
        // give null.
        if (id % 5 != 0) {
            return null;
        }
        if (((CompositeProfile) this.owner).active.usesHardwareZoom()) {
            int width = ((CompositeProfile) this.owner).active.getWidth();
            this.frameBuilder.reversed = true;
            this.frameBuilder.channelCount = width;
        } else {
            this.frameBuilder.reversed = false;
            this.frameBuilder.channelCount = 0;
        }
        if (this.started) {
            return this.frameBuilder.buildPairedFrame();
        }
        return this.frameBuilder.buildFrame();
    }

    @Override
    public byte[] getStatusPacket(int id) {
        if (id % 5 != 0) {
            return null;
        }
        if (((CompositeProfile) this.owner).active.usesHardwareZoom()) {
            int width = ((CompositeProfile) this.owner).active.getWidth();
            this.packetBuilder.relative = true;
            this.packetBuilder.baseValue = width;
        } else {
            this.packetBuilder.relative = false;
            this.packetBuilder.baseValue = 0;
        }
        if (this.started) {
            return this.packetBuilder.buildPairedPacket();
        }
        return this.packetBuilder.buildPacket();
    }

    public final byte[] buildFrameHeader(int id) {
        if (this.started) {
            // Each header uses up one pendingCount. Once it reaches zero, no header is added.
            if (this.pendingCount <= 0) {
                return null;
            }
            this.pendingCount--;
            // channel & 3 keeps the channel within 0..3.
            byte[] packet = {85, -86, -1, 0, 12, 0, 1, 0, 1, (byte) (this.channel & 3), 0, 0};
            packet[5] = 0;
            int checksum = 0;
            for (byte b : packet) {
                checksum += b;
            }
            // checksum byte makes the sum of all bytes zero
            packet[5] = (byte) ((0 - checksum) & 255);
            return packet;
        }
        if (this.pendingCount <= 0) {
            return null;
        }
        this.pendingCount--;
        // When not started, the header is four bytes, with the channel third and no checksum.
        return new byte[]{87, 117, (byte) (this.channel & 3), 0};
    }

    @Override
    public byte[] buildPacket(int id) {
        byte[] packet = super.buildPacket(id);
        byte[] header = buildFrameHeader(id);
        return CameraSessionBase.concat(packet, header);
    }

    @Override
    public byte[] readBytes(int id) {
        int length;
        byte[] f = super.readBytes(id);
        if (f != null) {
            length = f.length + 0;
        } else {
            length = 0;
        }
        // This call consumes one pendingCount even when the base read returned null.
        byte[] header = buildFrameHeader(id);
        if (header != null) {
            length += header.length;
        }
        // If both parts are null the result is an empty array, not null. A 10-byte read plus a
        // 12-byte header gives 22 bytes, with the header at offset 10.
        byte[] buffer = new byte[length];
        if (f != null) {
            System.arraycopy(f, 0, buffer, 0, f.length);
        }
        if (header != null) {
            System.arraycopy(header, 0, buffer, buffer.length - header.length, header.length);
        }
        return buffer;
    }

    @Override
    public void writeRaw(byte[] cmd) {
        // Only 512-byte packets carry the mode, as the unsigned value of byte 8. The switch runs
        // before super.writeRaw, so the base class already sees the new mode's builders and
        // configs.
        if (cmd.length == 512 && this.currentMode != (cmd[8] & 255)) {
            applyMode(cmd[8] & 255);
            if (this.lensConfig != null) {
                this.lensConfig.onModeChanged(cmd[8] & 255);
            }
        }
        super.writeRaw(cmd);
    }

    @Override
    public void onStatusReceived(byte[] data) {
        if (data.length < 4 || data[0] != 90 || data[1] != -91) {
            super.onStatusReceived(data);
            return;
        }
        // Only frames of at least four bytes that start 90, -91 get here. Bit 6 of the third byte
        // selects the mode, so 0x41 gives 1 and 0x01 gives 0.
        int newMode = (data[2] & 64) != 0 ? 1 : 0;
        if (this.currentMode != newMode) {
            applyMode(newMode);
            if (this.lensConfig != null) {
                this.lensConfig.onModeChanged(newMode);
            }
        }
        super.onStatusReceived(data);
    }

    /**
     * Runs under this device's lock, and is reached from both writeRaw and onStatusReceived.
     */
    public synchronized void applyMode(int mode) {
        this.currentMode = mode;
        CompositeProfile parent = (CompositeProfile) this.owner;
        parent.selectProfile(mode);
        // A whole new session is built and started only to take its parts. It is used afterwards
        // only for the streaming check at the end.
        CodecPipeline session = (CodecPipeline) parent.createSession();
        session.setRunning(true);
        this.meterConfig = session.meterConfig;
        this.transform = session.transform;
        this.coordinates = session.coordinates;
        this.codecState = session.codecState;
        this.sessionMode = session.getSessionMode();
        this.coordinates = session.coordinates;
        // The old builder's sampleByte is carried into the new packet builder so it survives the
        // swap.
        byte base = this.packetBuilder.sampleByte;
        this.packetBuilder = session.packetBuilder;
        this.packetBuilder.setSampleByte(base);
        this.frameBuilder = session.frameBuilder;
        // These flags mark the new coordinates as ready and both new builders as needing a fresh
        // build.
        this.coordinates.ready = true;
        this.packetBuilder.dirty = true;
        this.frameBuilder.pending = true;
        ProfileBase profile = (ProfileBase) this.owner;
        // This test uses this.mode, not the new mode. Modes 5 and 6 stop streaming when the
        // owner's ranges.enabled is false, mode 7 when ranges.active is false, and other values
        // never do.
        if ((this.mode == 5 || this.mode == 6) ? !profile.ranges.enabled : this.mode == 7 ? !profile.ranges.active : false) {
            session.setStreaming(false);
        }
    }
}
