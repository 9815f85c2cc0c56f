package app.device.profiles;

import java.util.Arrays;

import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;

/**
 * The session of the profile probes. On its link it speaks Command's protocol (run, gain and
 * depth; the framed 55 AA packets once attach has handed it a StreamReceiver) and sends the
 * colour (PacketBuilder, 58 85) and PW (FrameBuilder, 59 95) parameter blocks whenever they
 * changed. Frames go through the profile's scan buffer and scan-line transform.
 */
public class CodecPipeline extends Command {
    public ScanlineTransform transform;
    public Coordinates coordinates;
    public CodecState codecState;
    public int sessionMode;
    /** Line range the profiles copy along with the transform. */
    public int rangeStart;
    public int rangeEnd;
    public PacketBuilder packetBuilder = new PacketBuilder();
    public FrameBuilder frameBuilder = new FrameBuilder();

    public int getSessionMode() {
        return sessionMode;
    }

    /** Marks the probe as running, so frames are taken. */
    public void setRunning(boolean running) {
        autoGain = running;
    }

    /** The mode class the probe images in: 0 B/M, 2 colour or power, 3 PW. */
    public int getModeClass() {
        return mode == 5 || mode == 6 ? 2 : mode == 7 ? 3 : 0;
    }

    /** Colour and power differ by the sample byte of the 58 85 block: 0 colour, 1 power; PW sends its line. */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        if (mode == 5 || mode == 6)
            packetBuilder.setSampleByte((byte) (mode - 5));
        // The PW line goes to the probe with its first PW block
        if (mode == 7)
            setFrameSize(frameSize);
    }

    /**
     * The mode class goes with the state: bits 2-3 of byte 2 of the 4-byte packet, or byte 20 of
     * the framed packet (its checksum adjusted), where the probe reports it in its status too.
     */
    @Override
    public byte[] buildGainPacket(int tick) {
        byte[] packet = super.buildGainPacket(tick);
        if (packet != null && !started) {
            packet[2] |= (byte) (getModeClass() << 2);
        } else if (packet != null) {
            packet[20] = (byte) getModeClass();
            packet[5] = (byte) (packet[5] - getModeClass());
        }
        return packet;
    }

    /** The colour box: its first line (16 lines from there), start and end sample, as createFrame5 reads them back. */
    public void setBox(int line, int start, int end) {
        packetBuilder.posLowByte = (byte) line;
        packetBuilder.offsetByte = (byte) (start / 2);
        packetBuilder.rangeByte = (byte) ((end - start) / 2);
        packetBuilder.dirty = true;
    }

    /** PW pulse repetition step, sent as the speed byte of the 58 85 block. */
    public void setPeriod(int period) {
        packetBuilder.speedByte = (byte) period;
        packetBuilder.dirty = true;
    }

    /** Colour gain, sent as the trigger byte of the 58 85 block. */
    @Override
    public void setBcGain(int gain) {
        packetBuilder.triggerByte = (byte) gain;
        packetBuilder.dirty = true;
    }

    /** Colour steer index, sent as the flags byte of the 58 85 block. */
    @Override
    public void setBcSteer(int steer) {
        packetBuilder.flagsByte = (byte) steer;
        packetBuilder.dirty = true;
    }

    /** Colour steer in degrees: the profile's colour steer angle of the index sent; 0 past its list. */
    public int getBcSteerValue() {
        int steer = packetBuilder.flagsByte & 255;
        ProfileBase.Config ranges = owner instanceof ProfileBase ? ((ProfileBase) owner).ranges : null;
        return ranges != null && steer < ranges.order ? ranges.offsets[steer] : 0;
    }

    /** Colour PRF (Hz) of the speed step sent: the profile's colour PRF list; 0 past its end. */
    public int getBcPrf() {
        int step = packetBuilder.speedByte & 255;
        ProfileBase.Config ranges = owner instanceof ProfileBase ? ((ProfileBase) owner).ranges : null;
        return ranges != null && step < ranges.depth && step < ranges.frequencies.length ? ranges.frequencies[step] : 0;
    }

    /**
     * Wall filter step, colour and PW alike (a profile has one wall filter list), sent as the extra
     * byte of the 58 85 block.
     */
    public void setWallFilter(int step) {
        packetBuilder.extraByte = (byte) step;
        packetBuilder.dirty = true;
    }

    /** PW gain, sent as parameter 3 of the 59 95 block. */
    @Override
    public void setBdGain(int gain) {
        frameBuilder.param3 = (byte) gain;
        frameBuilder.pending = true;
    }

    /** PW steer code (getBdSteerValue), sent as the value high byte of the 59 95 block. */
    @Override
    public void setBdSteer(int steer) {
        frameBuilder.valueHigh = (byte) steer;
        frameBuilder.pending = true;
    }

    /** The PW angle correction is no part of the 59 95 block; it goes with the PW frames. */
    @Override
    public void setBdAngle(int angle) {
        frameBuilder.payloadLength = angle;
    }

    /**
     * The PW gate, its start and size in samples: the value low byte (start / 2) and the mode byte
     * of the 59 95 block, with the focal zone nearest the gate centre as parameter 2.
     */
    public void setGate(int start, int size) {
        frameBuilder.valueLow = (byte) (start / 2);
        frameBuilder.mode = (byte) size;
        if (owner instanceof ProfileBase) {
            ProfileBase.FilterParams gains = ((ProfileBase) owner).gains;
            float[] zones = gains.bands[Math.max(0, Math.min(3, owner.zoom))];
            float centre = (start + size / 2f) * owner.getDistance(owner.zoom);
            int nearest = 0;
            for (int i = 1; i < gains.order && i < zones.length; i++) {
                if (Math.abs(zones[i] - centre) < Math.abs(zones[nearest] - centre))
                    nearest = i;
            }
            frameBuilder.param2 = (byte) nearest;
        }
        frameBuilder.pending = true;
    }

    /** PW steer in degrees from the steer code of the 59 95 block: 1 is +12, 2 is -12. */
    public int getBdSteerValue() {
        if (frameBuilder.valueHigh == 1) return 12;
        if (frameBuilder.valueHigh == 2) return -12;
        return 0;
    }

    /** The M/PW line also goes to the probe as the line of the 59 95 block. */
    @Override
    public void setFrameSize(int frameSize) {
        super.setFrameSize(frameSize);
        frameBuilder.channel = (byte) this.frameSize;
        frameBuilder.pending = true;
    }

    /** DualChannelLink: Command's packets, then the changed blocks in their short form. */
    @Override
    public byte[] buildPacket(int tick) {
        return concat(super.buildPacket(tick), concat(getGainPacket(tick), getStatusPacket(tick)));
    }

    /** StreamReceiver: Command's framed packets, then the changed blocks in their long form. */
    @Override
    public byte[] readBytes(int tick) {
        return concat(super.readBytes(tick), concat(getGainPacket(tick), getStatusPacket(tick)));
    }

    public byte[] getGainPacket(int tick) {
        return started ? frameBuilder.buildPairedFrame() : frameBuilder.buildFrame();
    }

    public byte[] getStatusPacket(int tick) {
        return started ? packetBuilder.buildPairedPacket() : packetBuilder.buildPacket();
    }

    /** The B image as the profile's transform sets it (line order flipped when flipEnabled). */
    public byte[] process(byte[] frame) {
        return transform.flipRows(frame);
    }

    /** StreamReceiver hands over whole frames: the status line, then the image lines. */
    @Override
    public void writeBytes(byte[] data) {
        onDataReceived(data);
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (isWaiting() || meterConfig.loadFrames(data) < 2)
            return;
        byte[] image = meterConfig.decodeFrames();
        if (transform != null)
            image = process(image);
        byte[] extra = meterConfig.getSecondaryFrames();
        RequestContext doppler = null;
        if (extra != null && mode == 5)
            doppler = createFrame5(extra, image);
        else if (extra != null && mode == 6)
            doppler = createFrame6(extra, image);
        else if (extra != null && mode == 7)
            doppler = createFrame7(extra);
        publishFrame(image, meterConfig.timestamp, getRangeIndex(), getLevel(), doppler);
    }

    /**
     * Colour frame from the extra block: its first 16 lines of 512 signed velocities are the lines
     * of the colour box, which starts at the line and sample the 58 85 block sets (pos low byte,
     * offset byte x 2) and spans 16 lines and range byte x 2 samples.
     */
    public RequestContext createFrame5(byte[] extra, byte[] image) {
        FrameData2 color = new FrameData2();
        color.thumbPixels = Arrays.copyOf(extra, 16 * 512);
        color.fullPixels = color.thumbPixels;
        color.firstLine = packetBuilder.posLowByte & 255;
        color.lastLine = color.firstLine + 15;
        color.firstSample = (packetBuilder.offsetByte & 255) * 2;
        color.lastSample = color.firstSample + (packetBuilder.rangeByte & 255) * 2;
        color.enabled = true;
        color.gain = packetBuilder.triggerByte & 255;
        color.steerAngle = getBcSteerValue();
        color.wallFilter = packetBuilder.extraByte & 255;
        // The velocity scale: the colour PRF and the colour transmit frequency (MHz)
        color.prf = getBcPrf();
        if (owner instanceof ProfileBase) {
            color.frequency = ((ProfileBase) owner).ranges.ratio;
        }
        RequestContext requestContext = new RequestContext();
        requestContext.attributes.put("color_data", color);
        return requestContext;
    }

    /** Power frame: as the colour frame, with unsigned power values. */
    public RequestContext createFrame6(byte[] extra, byte[] image) {
        PowerData power = new PowerData();
        power.bufferB = Arrays.copyOf(extra, 16 * 512);
        power.bufferA = power.bufferB;
        power.firstLine = packetBuilder.posLowByte & 255;
        power.lastLine = power.firstLine + 15;
        power.firstSample = (packetBuilder.offsetByte & 255) * 2;
        power.lastSample = power.firstSample + (packetBuilder.rangeByte & 255) * 2;
        power.enabled = true;
        power.gain = packetBuilder.triggerByte & 255;
        power.steerAngle = getBcSteerValue();
        power.wallFilter = packetBuilder.extraByte & 255;
        power.prf = getBcPrf();
        RequestContext requestContext = new RequestContext();
        requestContext.attributes.put("power_data", power);
        return requestContext;
    }

    /**
     * PW frame from the extra block: 8 spectrum lines of 512 bytes (lines whose bytes 8..23 are
     * all FF carry nothing and are left out), then 12288 bytes of trace: the audio samples.
     */
    public RequestContext createFrame7(byte[] extra) {
        ConfigData pw = new ConfigData();
        byte[] lines = new byte[4096];
        int count = 0;
        for (int i = 0; i < 8; i++) {
            boolean empty = true;
            for (int j = 8; j < 24; j++) {
                if (extra[i * 512 + j] != -1)
                    empty = false;
            }
            if (!empty)
                System.arraycopy(extra, i * 512, lines, count++ * 512, 512);
        }
        pw.payloadB = Arrays.copyOf(lines, count * 512);
        // The trace: the count of audio samples (16 bits, low byte first), then the samples
        int samples = (extra[4096] & 255) | (extra[4097] & 255) << 8;
        pw.payloadA = Arrays.copyOfRange(extra, 4098, 4098 + Math.min(samples * 4, extra.length - 4098));
        pw.sampleRate = frameBuilder.channel & 255;
        pw.gain = getBdSteerValue();
        // The gate as sent: start and end sample, its size in mm at this depth step
        pw.channels = (frameBuilder.valueLow & 255) * 2;
        pw.bitDepth = pw.channels + (frameBuilder.mode & 255);
        pw.offset = (frameBuilder.mode & 255) * owner.getDistance(getRangeIndex());
        pw.frameCount = frameBuilder.param3 & 255;
        pw.length = frameBuilder.payloadLength;
        if (owner instanceof ProfileBase) {
            // The velocity scale: the PRF of the speed step sent, and the PW transmit frequency (MHz)
            pw.mode = ((ProfileBase) owner).getBaseSpeed(packetBuilder.speedByte & 255);
            pw.threshold = ((ProfileBase) owner).ranges.scale;
        }
        pw.enabled = true;
        RequestContext requestContext = new RequestContext();
        requestContext.attributes.put("pw_data", pw);
        return requestContext;
    }
}
