/*
 * Decodes the device byte stream into session state. onStatusReceived appends incoming bytes to
 * pendingBytes and then consumes whole packets, each one recognised by a two-byte header. Status
 * packets set mode and upsideDown. Other packet kinds fill signal, packetBuilder and frameBuilder,
 * and frame packets can also carry flow and angle readings, which are published as JSON-like
 * strings through lensConfig. getType, getDeviceType, getDisplayScale and getDisplayUnit work from
 * the mode, sessionMode and frameBuilder values that decoding leaves behind, so their results
 * reflect the last packets seen.
 */
package app.device.profiles;

import java.util.ArrayList;
import java.util.List;

public class StreamDecoder extends Session2 {
    /**
     * primaryState becomes the active coordinates when sessionMode is 2 and secondaryState in
     * every other case; the choice is made again on each onStatusReceived call.
     */
    public Coordinates primaryState;
    public Coordinates secondaryState;
    /**
     * Holds the last orientation bit from a status packet. It swaps the direction of the 12° angle
     * correction and negates the final flow angle.
     */
    public boolean upsideDown;
    /**
     * Indexed by the 7-bit magnitude from byte 23 of a frame packet. With 18 entries, magnitudes
     * 18 to 127 end the call without publishing an angle.
     */
    public int[] magnitudeTable = {0, 1, 3, 4, 6, 7, 9, 11, 13, 16, 19, 23, 28, 34, 44, 60, 90, 127};
    /**
     * Raw list of Byte. A packet not yet complete stays in it for the next call.
     */
    public ArrayList pendingBytes = new ArrayList();

    /**
     * Divides twice the frameBuilder mode byte by a divisor and rounds to the nearest integer by
     * adding cfgValue / 2 first. Example: mode 20 and divisor 16 give (8 + 40) / 16 = 3, where
     * plain division gives 2. The getDeviceType() index must lie inside owner.settings.divisors
     * and that entry must be nonzero, or the call throws.
     */
    public int getDisplayScale() {
        int scaleFactor = (frameBuilder.mode & 0xff) * 2;
        int cfgIndex = getDeviceType();
        int cfgValue = owner.settings.divisors[cfgIndex];
        return (cfgValue / 2 + scaleFactor) / cfgValue;
    }

    @Override
    public int getType() {
        // Raw mode 2 maps to 5 or 6, depending on whether the sample byte is zero. Mode 3 maps to
        // 7 and every other mode to 0. Only mode 7 lets onStatusReceived publish flow messages.
        int sensorMode = this.mode;
        if (sensorMode != 0) {
            if (sensorMode != 2) {
                if (sensorMode == 3) {
                    return 7;
                }
                return 0;
            }
            return (packetBuilder.sampleByte & 255) == 0 ? 5 : 6;
        }
        return 0;
    }

    /**
     * Session modes 1 and 3 both collapse to index 0; any other value, such as 2, is returned
     * unchanged and used by getDisplayScale as an index into divisors.
     */
    public int getDeviceType() {
        int modeIdx = this.sessionMode;
        return (modeIdx == 1 || modeIdx == 3) ? 0 : modeIdx;
    }

    @Override
    public void onStatusReceived(byte[] data) {
        super.onStatusReceived(data);
        // The geometry is chosen before any packet is read, so a type change applies from this
        // call on.
        this.coordinates = this.sessionMode == 2 ? this.primaryState : this.secondaryState;
        List buf = this.pendingBytes;
        // All of data is appended before parsing, so a packet split across calls is joined with
        // the bytes kept from earlier calls.
        for (int i = 0; i < data.length; i++) {
            buf.add(Byte.valueOf(data[i]));
        }
        // Each pass copies the whole buffer, checks the header in bytes 0-1 and removes the bytes
        // it consumed. An unknown header drops one byte, so the scan realigns on the next one. A
        // 16-byte packet not yet complete ends the pass and waits for more bytes.
        while (this.pendingBytes.size() >= 4) {
            List<Byte> list = this.pendingBytes;
            byte[] packetData = new byte[list.size()];
            for (int j = 0; j < list.size(); j++) {
                packetData[j] = list.get(j).byteValue();
            }
            int packetType = packetData[0] & 255;
            // Status packet, header 0x5A 0xA5
            if (packetType == 90 && (packetData[1] & 255) == 165) {
                // Bits 2 and 3 of byte 2 give a value from 0 to 3; for example 0x08 gives 2. Both
                // 0 and 1 leave mode at 0.
                int mode = (packetData[2] & 12) >> 2;
                if (mode == 2) {
                    this.mode = 2;
                } else if (mode == 3) {
                    this.mode = 3;
                } else {
                    this.mode = 0;
                }
                // Byte.MIN_VALUE is -128, so the mask tests the top bit of byte 3. lensConfig is
                // notified only when that bit differs from the stored value, not on every status
                // packet.
                boolean flagDirection = (packetData[3] & Byte.MIN_VALUE) != 0;
                if (flagDirection != this.upsideDown) {
                    this.upsideDown = flagDirection;
                    CameraCallback r = this.lensConfig;
                    if (r != null) {
                        r.publish(flagDirection ? "{'duman_upsidedown':true}" : "{'duman_upsidedown':false}");
                    }
                }
                // A status packet is four bytes long, so once the loop's size check passes it
                // never has to wait for more data.
                removeRange(this.pendingBytes, 0, 4);
            } else if ((packetData[0] & 255) == 95 && (packetData[1] & 255) == 245) {
                // A matching header is not enough: all 16 bytes must be buffered, or the loop
                // stops until the next call.
                if (this.pendingBytes.size() >= 16) {
                    SignalState state = this.signal;
                    // Only bytes 6, 8, 10 and 11 are read; the other bytes are dropped along with
                    // the packet.
                    state.level = packetData[6] & 255;
                    state.updated = true;
                    state.setOffset((byte) (packetData[8] & 255));
                    this.signal.setSpeed((byte) (packetData[10] & 255));
                    this.signal.setRange((byte) (packetData[11] & 255));
                    removeRange(this.pendingBytes, 0, 16);
                } else {
                    break;
                }
            } else if ((packetData[0] & 255) == 88 && (packetData[1] & 255) == 133) {
                if (this.pendingBytes.size() >= 16) {
                    // Bytes 4 to 13 go into packetBuilder fields in order, and each write marks it
                    // dirty. Byte 8, set through setSampleByte, decides whether getType returns 5
                    // or 6 in mode 2.
                    PacketBuilder pb = this.packetBuilder;
                    pb.modeByte = (byte) (packetData[4] & 255);
                    pb.dirty = true;
                    pb.rangeByte = (byte) (packetData[5] & 255);
                    pb.dirty = true;
                    pb.offsetByte = (byte) (packetData[6] & 255);
                    pb.dirty = true;
                    pb.speedByte = (byte) (packetData[7] & 255);
                    pb.dirty = true;
                    pb.setSampleByte((byte) (packetData[8] & 255));
                    PacketBuilder pb2 = this.packetBuilder;
                    pb2.triggerByte = (byte) (packetData[9] & 255);
                    pb2.dirty = true;
                    pb2.flagsByte = (byte) (packetData[10] & 255);
                    pb2.dirty = true;
                    pb2.extraByte = (byte) (packetData[11] & 255);
                    pb2.dirty = true;
                    pb2.posLowByte = (byte) (packetData[12] & 255);
                    pb2.dirty = true;
                    pb2.posHighByte = (byte) (packetData[13] & 255);
                    pb2.dirty = true;
                    removeRange(this.pendingBytes, 0, 16);
                } else {
                    break;
                }
            } else if ((packetData[0] & 255) == 89 && (packetData[1] & 255) == 149) {
                if (this.pendingBytes.size() >= 16) {
                    // Bytes 4 to 11 are copied into frameBuilder. Byte 5 (valueHigh) later steers
                    // the 12° angle correction, and byte 7 (mode) feeds getDisplayScale.
                    FrameBuilder fb = this.frameBuilder;
                    fb.channel = (byte) (packetData[4] & 255);
                    fb.pending = true;
                    fb.valueHigh = (byte) (packetData[5] & 255);
                    fb.pending = true;
                    fb.valueLow = (byte) (packetData[6] & 255);
                    fb.pending = true;
                    fb.mode = (byte) (packetData[7] & 255);
                    fb.pending = true;
                    fb.param1 = (byte) (packetData[8] & 255);
                    fb.pending = true;
                    fb.param2 = (byte) (packetData[9] & 255);
                    fb.pending = true;
                    fb.param3 = (byte) (packetData[10] & 255);
                    fb.pending = true;
                    fb.checksumSeed = (byte) (packetData[11] & 255);
                    fb.pending = true;
                    // Only the 16 packet bytes are removed. The bytes from index 16 on are read
                    // from the copy below, but they stay in pendingBytes for later passes.
                    removeRange(this.pendingBytes, 0, 16);
                    // packetData is the whole buffer as copied at the start of this pass, so the
                    // flow block is read only if bytes 16 to 21 had already arrived. If they had
                    // not, the block is skipped rather than waited for.
                    if (packetData.length >= 22 && packetData[16] == 1) {
                        float diameter = packetData[17] / 10.0f;
                        byte flowLow = packetData[18];
                        byte flowHigh = packetData[19];
                        byte volumeLow = packetData[20];
                        byte volumeHigh = packetData[21];
                        // Both values are little-endian 16-bit numbers: low 0x34 and high 0x12
                        // give 0x1234, which is 4660. volume is the second value in tenths, so 250
                        // becomes 25.0. diameter is byte 17 read as a signed value, also in
                        // tenths.
                        int flowVal = (flowLow & 255) | ((flowHigh & 255) << 8);
                        float volume = ((volumeLow & 255) | ((volumeHigh & 255) << 8)) / 10.0f;
                        // getType() returns 7 only when the last status packet set mode 3.
                        if (getType() == 7 && this.lensConfig != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("{'pw_flow':{'vesssel_diameter':");
                            sb.append(diameter);
                            sb.append(",'volume_of_flow':");
                            sb.append(volume);
                            sb.append(",'flow_speed':");
                            sb.append(flowVal);
                            sb.append("}}");
                            CameraCallback r2 = this.lensConfig;
                            String s = sb.toString();
                            r2.publish(s);
                        }
                    }
                    if (packetData.length >= 24 && packetData[22] == 1) {
                        byte b4 = packetData[23];
                        // Bit 7 of byte 23 is the sign and the low 7 bits are the magnitude; -129
                        // has every bit set except bit 7, so the mask clears the sign bit.
                        int sign = ((byte) ((b4 & 128) >> 7)) != 0 ? -1 : 1;
                        byte magnitude = (byte) ((b4 & (-129)) & 255);
                        int[] iArr = this.magnitudeTable;
                        if (magnitude >= iArr.length) {
                            // Exits onStatusReceived at once, so the rest of the buffer is left
                            // for the next call.
                            return;
                        }
                        // Example: magnitude 4 looks up 6, and atan(6 / 16) is about 0.359 rad,
                        // roughly 20.6°.
                        double alpha = Math.atan((sign * iArr[magnitude]) / 16.0d);
                        // -0.2094... is -12 degrees in radians
                        if (this.upsideDown) {
                            byte valueHigh = this.frameBuilder.valueHigh;
                            if (valueHigh == 1) {
                                alpha += -0.20943951023931953d;
                            } else if (valueHigh == 2) {
                                alpha -= -0.20943951023931953d;
                            }
                        } else {
                            byte valueHigh2 = this.frameBuilder.valueHigh;
                            if (valueHigh2 == 1) {
                                alpha -= -0.20943951023931953d;
                            } else if (valueHigh2 == 2) {
                                alpha += -0.20943951023931953d;
                            }
                        }
                        // Converts radians to whole degrees, rounding to the nearest degree for
                        // both signs, so -39.6° gives -40.
                        int am = (int) Math.round((alpha * 180.0d) / 3.141592653589793d);
                        // Takes the complement from 90° and keeps the sign: am 21 gives 69, am -21
                        // gives -69 and am 0 gives 90. upsideDown then negates the result.
                        int dam = am >= 0 ? 90 - am : -(am + 90);
                        if (this.upsideDown) {
                            dam = -dam;
                        }
                        FrameBuilder fb2 = this.frameBuilder;
                        // payloadLength keeps the last angle. An unchanged value returns early.
                        if (fb2.payloadLength == dam) {
                            return;
                        }
                        fb2.payloadLength = dam;
                        // Unlike the flow message, the angle message is also held back while
                        // suppressed is set, even though payloadLength has already been updated.
                        if (getType() == 7 && !this.suppressed && this.lensConfig != null) {
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append("{'pw_flow_angle':{'angle':");
                            sb3.append(dam);
                            sb3.append("}}");
                            CameraCallback r3 = this.lensConfig;
                            String s2 = sb3.toString();
                            r3.publish(s2);
                        }
                    }
                } else {
                    break;
                }
            } else if (this.pendingBytes.size() > 0) {
                // No known header starts at byte 0. Dropping a single byte lets the next pass test
                // for a header starting at what was byte 1.
                removeRange(this.pendingBytes, 0, 1);
            }
        }
        // Whatever is left, such as fewer than 4 bytes or a packet cut short, is kept for the next
        // call.
    }

    /**
     * Returns 1 when getDeviceType() is 0, which covers session modes 0, 1 and 3, and returns 0
     * otherwise.
     */
    public int getDisplayUnit() {
        return getDeviceType() == 0 ? 1 : 0;
    }

    /**
     * Calls remove(from) to - from times. Each removal shifts the later elements down, so the same
     * index reaches the next element each time. The int argument selects List.remove(int index),
     * not remove(Object). If the list holds fewer than to elements, the removal throws
     * IndexOutOfBoundsException.
     */
    public final void removeRange(List list, int from, int to) {
        if (from >= to) {
            return;
        }
        int count = to - from;
        for (int i = 0; i < count; i++) {
            list.remove(from);
        }
    }

    @Override
    public void setRunning(boolean running) {
        super.setRunning(running);
    }

    @Override
    public void writeBytes(byte[] bytes) {
        super.writeBytes(bytes);
    }
}
