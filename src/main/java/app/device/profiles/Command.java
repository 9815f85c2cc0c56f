/*
 * Drives one camera session over two wire formats, chosen by started. Once attach hands over a
 * DualChannelLink, packets are 0x55 0xAA framed arrays with a checksum at index 5; before that,
 * short 4-byte packets headed 90, -91 or 92, -59 are used. readBytes and buildPacket send the
 * one-shot pendingValue queued by onKeyCode, plus the gain, zoom and hold state from
 * buildGainPacket. Status input from writeRaw and onStatusReceived updates autoGain, rangeIndex
 * and level, which then pick the per-range settings attached to each frame from writeBytes or
 * onDataReceived.
 */
package app.device.profiles;

import java.util.Date;

import app.payload.BData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.ui.styleable.util.DbConverter;
import org.json.JSONException;
import org.json.JSONObject;

public class Command extends CameraSessionBase implements ByteIoSession.ByteIoHandler {
    public DualChannelLink poller = null;
    /**
     * Set only by attach. It selects the framed protocol in buildCodePacket and buildGainPacket,
     * and makes setStreaming return early.
     */
    public boolean started = false;
    /**
     * Key code waiting to be sent; zero or less means none. buildCodePacket clears it once built,
     * so each code goes out once, and a newer key overwrites one not yet sent.
     */
    public int pendingValue;
    /**
     * Set to 8 by startHold and decremented once per gain packet built. While it is above zero the
     * requested holding value is kept; at zero holding is reset to autoGain.
     */
    public int holdCount;
    public boolean autoGain;
    public boolean holding;
    public int gain;
    public int zoom;
    public int rangeIndex;
    public int level;
    /**
     * A value of -1 means no zoom packet is pending; readBytes sends one 0x85 packet and resets
     * it.
     */
    public int pendingZoom = -1;
    public boolean pendingFlag = false;
    public int pendingParam;

    @Override
    public void loadFromJson(JSONObject p) {
        if (p == null)
            return;
        // Values arrive as strings and go through setGain and setZoom, so they are clamped. Only
        // JSONException is caught, so a non-numeric string lets NumberFormatException leave this
        // method, and a gain already applied stays applied.
        try {
            if (!p.isNull("gain")) {
                setGain(Integer.parseInt(p.getString("gain")));
            }
            if (!p.isNull("zoom")) {
                setZoom(Integer.parseInt(p.getString("zoom")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void attach(DualChannelLink m) {
        // Only the first link is kept, so started can only go from false to true here.
        if (poller == null) {
            poller = m;
            started = true;
        }
    }

    @Override
    public void writeRaw(byte[] data) {
        if (data.length != 512)
            return;
        // Any nonzero value in the low two bits of byte 10 counts as auto gain. Byte 12 is masked
        // to 0..3, since writeBytes and onDataReceived index the per-range settings arrays with
        // rangeIndex.
        int gainMode = (data[10] & 0xFF) & 3;
        int levelValue = (data[11] & 0xFF) & 0x7F;
        int rangeValue = (data[12] & 0xFF) & 3;

        boolean wasAutoGain = autoGain;
        autoGain = gainMode > 0;
        rangeIndex = rangeValue;
        level = levelValue;
        // Only a change is reported, so repeated identical status blocks raise no callback.
        if (wasAutoGain != autoGain) {
            if (lensConfig != null)
                lensConfig.onStatusChanged(autoGain);
        }
    }

    @Override
    public void setActive(boolean active) {
        if (lensConfig != null)
            lensConfig.onPowerChanged(active);
        if (active) {
            // Re-applying the owner's zoom and gain through the setters clamps them and resyncs on
            // power-up.
            int currentZoom = owner.zoom;
            int currentGain = owner.gain;
            setZoom(currentZoom);
            setGain(currentGain);
        }
    }

    @Override
    public byte[] readBytes(int tick) {
        byte[] header = buildCodePacket(tick);
        byte[] gain = buildGainPacket(tick);
        byte[] zoom = null;
        // Header 0x55 0xAA 0xFF, length 0x10 at index 4, command 0x85 at index 6, value at index
        // 8. For pendingZoom 2 the sum is 661, so pkt[5] = 107, and 661 + 107 = 768.
        if (pendingZoom >= 0) {
            int[] pkt = new int[16];
            pkt[0] = 0x55;
            pkt[1] = 0xAA;
            pkt[2] = 0xFF;
            pkt[3] = 0x00;
            pkt[4] = 0x10;
            pkt[5] = 0x00;
            pkt[6] = 0x85;
            pkt[8] = (byte) (pendingZoom & 0xFF);
            int sum = 0;
            for (int j = 0; j < pkt.length; j++) {
                sum += pkt[j];
            }
            // checksum byte makes the packet sum to zero (mod 256)
            pkt[5] = (0 - sum) & 0xFF;
            zoom = DbConverter.toBytes(pkt);
            pendingZoom = -1;
        }
        byte[] f2 = null;
        // Same layout with command 0xF2 and pendingParam; the flag is cleared first so the packet
        // goes out once.
        if (pendingFlag) {
            pendingFlag = false;
            int[] pkt = new int[16];
            pkt[0] = 0x55;
            pkt[1] = 0xAA;
            pkt[2] = 0xFF;
            pkt[3] = 0x00;
            pkt[4] = 0x10;
            pkt[5] = 0x00;
            pkt[6] = 0xF2;
            pkt[8] = (byte) (pendingParam & 0xFF);
            int sum = 0;
            for (int j = 0; j < pkt.length; j++) {
                sum += pkt[j];
            }
            pkt[5] = (0 - sum) & 0xFF;
            f2 = DbConverter.toBytes(pkt);
        }
        // concat gets null for each packet not built on this tick; the nesting places f2 first,
        // then zoom, then the code and gain pair.
        return CameraSessionBase.concat(null, CameraSessionBase.concat(f2, CameraSessionBase.concat(null, CameraSessionBase.concat(zoom, CameraSessionBase.concat(header, gain)))));
    }

    @Override
    public void decrease() {
        // Steps down by one but never below 30, the floor setGain enforces; the owner is told even
        // when nothing changed.
        if (gain > 30)
            gain -= 1;
        owner.setGain(gain);
    }

    @Override
    public void toggle() {
        // Requests holding opposite to the current autoGain for the next 8 gain packets; after
        // that buildGainPacket sets holding back to autoGain.
        startHold(!autoGain);
    }

    @Override
    public void start() {
        // A link created here does not set started, so the 4-byte protocol stays in use.
        if (poller == null) {
            poller = new DualChannelLink(this);
        }
        poller.start2();
    }

    @Override
    public boolean isEnabled() {
        if (poller != null)
            return poller.isConnected();
        return false;
    }

    public void onAutoGainChanged(boolean flag) {

    }

    @Override
    public void increase() {
        if (gain < 105)
            gain += 1;
        owner.setGain(gain);
    }

    @Override
    public void setZoom(int value) {
        // Clamped to 0..3 to match the two zoom bits buildGainPacket sends.
        if (value < 0)
            value = 0;
        else if (value > 3)
            value = 3;
        zoom = value;
        owner.setZoom(value);
    }

    public boolean isWaiting() {
        // True while frames are dropped: auto gain is off, or a countdown is running with holding
        // false (for example the 8 packets after setStreaming). writeBytes applies the same test
        // inline.
        return !autoGain || (holdCount > 0 && !holding);
    }

    @Override
    public void writeBytes(byte[] data) {
        if (!autoGain || (!holding && holdCount > 0))
            return;
        // 67725 bytes is 129 rows of 525. Row 0 is skipped and rows 1..128 give 512 bytes each
        // from offset 12; the last byte read is 128*525+12+511 = 67723.
        if (data.length != 67725) {
            return;
        }
        // It is filled with 128 * 512 = 65536 bytes, so the owner's width times settings.height
        // must be at least that.
        byte[] image = new byte[owner.getWidth() * owner.settings.height];

        // 128 rows of 525 bytes each; the 512 payload bytes start at offset 12 of a row
        for (int i = 1; i <= 128; i++) {
            byte[] part = new byte[512];
            int j = 0;
            while (j < 512) {
                int index = i * 525 + 12 + j;
                part[j] = (byte) ((byte) data[index] & 0xFF);
                j++;
            }
            System.arraycopy(part, 0, image, (i - 1) * 512, 512);
        }
        RequestContext requestContext = new RequestContext();
        requestContext.timestamp = new Date();
        requestContext.modelName = owner.family;
        requestContext.serialNumber = owner.label;
        requestContext.firmware = owner.getName();
        BData bData = new BData();
        bData.data = image;
        bData.width = owner.getWidth();
        bData.height = owner.settings.height;
        bData.radius = owner.settings.exposure;
        bData.angle = owner.settings.apertureAngle;
        bData.grayMap = owner.settings.table;
        bData.gain = getLevel();
        // curve, thresholds and ratio come from the entry at rangeIndex, so rangeIndex must be a
        // valid index there.
        bData.size = owner.settings.curve[getRangeIndex()];
        bData.depth = owner.settings.thresholds[getRangeIndex()];
        bData.rate = owner.getRatio(getRangeIndex());
        requestContext.attributes.put("b_data", bData);
        if (mode == 1)
            requestContext = SnapshotFrame.createFrame(requestContext, frameSize);
        if (lensConfig != null)
            lensConfig.onFrame(requestContext);

    }

    @Override
    public void onDataReceived(byte[] data) {
        // A frame is built only once meterConfig.loadFrames reports at least 2, and it carries the
        // buffer's timestamp rather than the current time.
        if (!isWaiting() && meterConfig.loadFrames(data) >= 2) {
            RequestContext requestContext = new RequestContext();
            requestContext.timestamp = meterConfig.timestamp;
            requestContext.modelName = owner.family;
            requestContext.serialNumber = owner.label;
            requestContext.firmware = owner.getName();
            BData bData = new BData();
            bData.data = meterConfig.decodeFrames();
            bData.width = owner.getWidth();
            bData.height = owner.settings.height;
            bData.radius = owner.settings.exposure;
            bData.angle = owner.settings.apertureAngle;
            bData.grayMap = owner.settings.table;
            bData.gain = getLevel();
            bData.size = owner.settings.curve[getRangeIndex()];
            bData.depth = owner.settings.thresholds[getRangeIndex()];
            bData.rate = owner.getRatio(getRangeIndex());
            requestContext.attributes.put("b_data", bData);
            if (mode == 1)
                requestContext = SnapshotFrame.createFrame(requestContext, frameSize);
            if (lensConfig != null)
                lensConfig.onFrame(requestContext);
        }
    }

    @Override
    public void setGain(int gain) {
        // Clamped to 30..105, the range buildGainPacket maps onto 0..127.
        if (gain > 105)
            gain = 105;
        else if (gain < 30)
            gain = 30;
        this.gain = gain;
        owner.setGain(gain);
    }

    public void startHold(boolean flag) {
        holding = flag;
        holdCount = 8;
    }

    public byte[] buildGainPacket(int tick) {
        byte[] packet = null;
        // 4-byte form 90, -91. In byte 2, 0x20 marks that the countdown has ended, 0x80 is
        // holding, and the low two bits are zoom.
        if (!started) {
            byte[] buf = new byte[] { 90, -91, 0, 0 };
            if (holdCount > 0) {
                holdCount--;
            } else {
                holding = autoGain;
                buf[2] |= 32;
            }
            if (holding)
                buf[2] |= 128;
            buf[2] |= zoom & 3;
            // gain 30..105 is mapped onto 0..127
            buf[3] = (byte) ((buf[3] | (((int) (0.5D + (gain - 30D) / 75D * 127D)) & 127)));
            packet = buf;
        } else if (holdCount > 0 || tick % 2 == 0) {
            if (holdCount > 0) {
                holdCount--;
            } else {
                holding = autoGain;
            }
            int remaining = holdCount;
            int holdFlag = holding ? 1 : 0;
            int zoomBits = zoom & 3;
            
            // 24 ints: length at index 4, checksum at 5, remaining count at 14, hold flag at 15,
            // raw gain 30..105 at 17, zoom bits at 19.
            int[] buf = new int[] { 0x55, 0xAA, 0xFF, 0x00, 24, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, remaining & 0xFF, holdFlag & 0xFF, 1, gain & 0xFF, 1, zoomBits & 0xFF, 0, 0, 0, 0 };

            int sum = 0;
            for (int index = 0; index < buf.length; index++) {
                sum += buf[index];
            }

            buf[5] = (0 - sum) & 0xFF;
            packet = DbConverter.toBytes(buf);
        }
        return packet;

    }

    public byte[] buildCodePacket(int tick) {
        byte[] packet = null;
        if (started) {
            int code = pendingValue;
            if (code > 0) {
                pendingValue = 0;
                // Command 0x81 with the code at index 8, checksummed like the other framed
                // packets.
                int[] buf = new int[] {0x55, 0xAA, 0xFF, 0x00, 16, 0x00, 0x81, 0x00,
                        code, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
                int sum = 0;
                for (int index = 0; index < 16; index++) {
                    sum += buf[index];
                }
                buf[5] = (0 - sum) & 0xFF;
                packet = DbConverter.toBytes(buf);
            }
        } else {
            int code = pendingValue;
            if (code > 0) {
                // The code is sent twice; the second copy is zeroed when the owner reports
                // isSupported.
                byte[] buf = {92, -59, 0, 0};
                buf[2] = (byte)code;
                buf[3] = (byte)code;
                if (owner != null && owner.isSupported())
                    buf[3] = 0;
                pendingValue = 0;
                packet = buf;
            }
        }
        return packet;
    }

    @Override
    public void setStreaming(boolean isOn) {
        if (started)
            return;
        if (lensConfig != null)
            lensConfig.onPowerChanged(isOn);
        if (isOn) {
            int defaultGain = owner.gain;
            int defaultZoom = owner.zoom;
            setGain(defaultGain);
            setZoom(defaultZoom);
            startHold(false);
        }
    }

    @Override
    public void onKeyCode(int key) {
        if (owner == null)
            return;
        // Codes 1..13 are always queued. Other codes are queued only for a supported owner: the
        // eight listed ones, and 36 only once started. Key 40 is queued and then returns; key 36
        // without a link is dropped.
        if (key <= 0 || key > 13) {
            if (!owner.isSupported())
                return;

            if (key == 40 || key == 44 || key == 48 || key == 0x95 ||
                    key == 0x99 || key == 0x9D || key == 0xA1 || key == 0xA5) {
                pendingValue = key;
            }
            if (!started || key != 36) {
                return;
            }
        }
        pendingValue = key;
    }

    @Override
    public byte[] buildPacket(int tick) {
        // Only the code and gain packets; no zoom or 0xF2 packet, unlike readBytes.
        return concat(buildCodePacket(tick), buildGainPacket(tick));
    }

    @Override
    public void onStatusReceived(byte[] data) {
        if (data.length < 4)
            return;
        if (data[0] == 90 && data[1] == -91) {
            boolean wasAutoGain = autoGain;
            if ((data[2] & 128) != 0) {
                autoGain = true;
            } else {
                autoGain = false;
            }
            // Masked to 0..3 here, unlike writeRaw.
            rangeIndex = data[2] & 3;
            // 0..127 is mapped back onto 30..105
            level = (int)((data[3] & 127) / 127D * 75D + 30D + 0.5D);
            if (wasAutoGain != autoGain) {
                onAutoGainChanged(autoGain);
                if (lensConfig != null)
                    lensConfig.onStatusChanged(autoGain);
            }

        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    public int getRangeIndex() {
        return rangeIndex;
    }

    @Override
    public boolean isRunning() {
        return autoGain;
    }

    @Override
    public void stop() {
        // poller must already be set by attach or startPolling.
        poller.stop();
    }

}
