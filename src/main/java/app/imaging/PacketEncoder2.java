/*
 * Assembles a 512-byte frame from named settings held by a StateController. Four blocks each open
 * with 0x55 0xAA at offsets 0, 8, 32 and 64, a 128-byte smoothed gain curve fills 128..255, and
 * the gaps stay zero. Many setting reads also clear that setting's changed flag. findParam passes
 * a rising counter in as frameParity, so compound frames rotate through the steer table.
 */
package app.imaging;

/**
 * 帧参数编码器：将 StateController 中的参数编码为 512 字节的探头参数帧。
 */
public class PacketEncoder2 extends ByteUtils {

    public ControlFrameEncoder.BaseParams timingBlock = new ControlFrameEncoder.BaseParams();
    public PacketEncoder.ImagingParams imagingBlock = new PacketEncoder.ImagingParams();
    public PacketEncoder.ColorPowerParams colorBlock = new PacketEncoder.ColorPowerParams();
    public PacketEncoder.PwState powerBlock = new PacketEncoder.PwState();

    /**
     * Staging area for the 128 gain-curve bytes, overwritten on every buildPacket call before
     * being copied into the packet.
     */
    public final byte[] packetBuffer = new byte[128];
    public int packetCounter = 0;

    public byte[] steerTable = new byte[]{0, 1, 3};
    /**
     * steerIndex holds the steer value sent in the latest compound frame; lastIndex, a static
     * shared by all instances, holds the one before it, or 0 after a non-compound frame.
     */
    public int steerIndex = 0;
    public static int lastIndex = 0;

    public byte[] buildPacket(StateController connection, int frameParity) {
        // "mode" must be present because it is dereferenced with no null check. The same holds for
        // "live", "color_power_quadrangle", "base" and "color_power_wf" below.
        String modeName = ((StringSetting) connection.lookup("mode")).value;
        byte[] packet = new byte[512];

        int steer;
        int steerIdx;
        int mode;
        int i;

        // 头部：同步字节 0x55 0xAA
        packet[0] = 0x55;
        packet[1] = (byte) 0xAA;

        // live 状态
        EnabledWifiChannel frameClock = (EnabledWifiChannel) connection.lookup("live");
        timingBlock.live = frameClock.enabled4;
        // A change restarts liveCount at 8. The flag is cleared here, before the zoom check that
        // can still return null.
        if (frameClock.changed) {
            frameClock.changed = false;
            timingBlock.liveCount = 8;
        }
        if (timingBlock.live) {
            packet[2] = 1;
        } else {
            packet[2] = 0;
        }

        // zoom
        ZoomSetting zoomControl = (ZoomSetting) connection.lookup("zoom");
        // Without a zoom setting no packet is built, though live's changed flag may already have
        // been cleared above.
        if (null == zoomControl) {return null;}

        timingBlock.zoom = zoomControl.value;
        int zoom = timingBlock.zoom;
        if (zoomControl.changed) {
            zoomControl.changed = false;
        }
        // Unlike gain, zoomCount is reset to 8 on every call, whether or not zoom changed; only
        // the low 8 bits of zoom are sent.
        timingBlock.zoomCount = 8;
        packet[3] = (byte) (zoom & 0xFF);

        // gain
        GainControl gainControl = (GainControl) connection.lookup("gain");
        // If gain is absent, the gain stored in timingBlock by the previous call is encoded again.
        if (null != gainControl) {
            timingBlock.gain = gainControl.gain;
            if (gainControl.changed) {
                gainControl.changed = false;
                timingBlock.gainCount = 8;
            }
        }

        // gain 限制在 30..105 后线性映射到 0..127
        int gainClamped = Math.min(timingBlock.gain, 105);
        gainClamped = Math.max(gainClamped, 30);
        // Example: gain 60 stays 60, normalises to 30, gives ratio 0.4, and 0.4*127+0.5 = 51.3
        // truncates to 51. Gain 20 clamps to 30 and sends 0; gain 200 clamps to 105 and sends 127.
        int gainNormalized = gainClamped - 30;
        float gainRatio = (float) gainNormalized / 75.0f;
        int stepValue = (int) ((gainRatio * 127.0f) + 0.5f);
        stepValue = Math.min(stepValue, 127);
        stepValue = Math.max(stepValue, 0);

        packet[4] = (byte) (stepValue & 0xFF);
        packet[5] = 0;
        packet[6] = 0;
        packet[7] = 0;

        // 成像参数头：同步字节 0x55 0xAA
        packet[8] = 0x55;
        packet[9] = (byte) 0xAA;
        packet[10] = 0;
        packet[11] = 0;

        // 动态范围（dynamic_range）
        DynamicRangeParam2 drControl = (DynamicRangeParam2) connection.lookup("dynamic_range");
        // Bytes 12, 14, 16, 17 and 18 are written only when their setting exists and otherwise
        // stay 0, while imagingBlock keeps its older value.
        if (null != drControl) {
            imagingBlock.dynamicRangeValue = drControl.value;
            packet[12] = (byte) (imagingBlock.dynamicRangeValue & 0xFF);
        }

        packet[13] = 0;

        CompoundParam compoundControl = (CompoundParam) connection.lookup("compound");
        if (null != compoundControl) {
            imagingBlock.compoundEnabled = compoundControl.enabled2;
            packet[14] = (byte) (imagingBlock.compoundEnabled ? 1 : 0);
        }

        packet[15] = 0;

        HarmonicParameter harmonicControl = (HarmonicParameter) connection.lookup("harmonic");
        if (null != harmonicControl) {
            imagingBlock.harmonicEnabled = harmonicControl.enabled3;
            packet[16] = (byte) (imagingBlock.harmonicEnabled ? 1 : 0);
        }

        // focus
        FocusParam2 focusControl = (FocusParam2) connection.lookup("focus");
        if (null != focusControl) {
            imagingBlock.focusValue = focusControl.value;
            packet[17] = (byte) (imagingBlock.focusValue & 0xFF);
            // The byte sent is maxIndex minus one, e.g. maxIndex 4 sends 3.
            packet[18] = (byte) (focusControl.maxIndex - 1);
        }

        // compoundEnabled is read from imagingBlock, so if "compound" is absent the decision
        // reuses the last known state.
        if (imagingBlock.compoundEnabled) {
            // 复合模式：按帧序号在 3 个转向值间循环
            steer = frameParity % 3;
            if (steer < 0 || steer > 2) {
                packet[19] = 0;
            } else {
                packet[19] = steerTable[steer];
            }

            // 记录上一次与本次的转向值
            lastIndex = steerIndex;
            if (steer < 0 || steer > 2) {
                steerIdx = 0;
            } else {
                steerIdx = steerTable[steer];
            }
            steerIndex = steerIdx;
        } else {
            // 非复合模式：固定转向 0
            packet[19] = 0;
            // steerIndex is left untouched here, so it still holds the last compound steer value.
            lastIndex = 0;
        }

        packet[20] = 0;
        packet[21] = 0;
        packet[22] = 0;
        packet[23] = 0;

        // mode 索引映射：b/bm→0, bd/cw→2, 其他→1
        if (modeName.equals("mode_b") | modeName.equals("mode_bm")) {
            mode = 0;
        } else if (modeName.equals("mode_bd") | modeName.equals("mode_cw")) {
            mode = 2;
        } else {
            mode = 1;
        }
        // The mode byte is written four times, at 60..63, the tail of the block that starts at 32.
        packet[60] = (byte) mode;
        packet[61] = (byte) mode;
        packet[62] = (byte) mode;
        packet[63] = (byte) mode;

        // 彩色功率多普勒参数头：同步字节 0x55 0xAA
        packet[32] = 0x55;
        packet[33] = (byte) 0xAA;

        ColorQuadrangleParam cpqControl = (ColorQuadrangleParam) connection.lookup("color_power_quadrangle");
        colorBlock.left = cpqControl.getLeft();
        colorBlock.right = cpqControl.getRight();
        colorBlock.width = cpqControl.getStart();
        // Example: start 20 and end 99 give width 20 and height 80, so byte 34 is (20-4)/2 = 8 and
        // byte 35 is (80+32)/2 = 56. Height+32 is capped at 255, giving at most 127, and a width
        // of 5 or less sends 0.
        colorBlock.height = cpqControl.getEnd() - cpqControl.getStart() + 1;
        colorBlock.top = cpqControl.getTop();
        int height = colorBlock.height + 32;
        int top = height;
        if (height >= 255) {
            top = 255;
        }
        int left = colorBlock.width - 4;
        if (left <= 0) {
            left = 0;
        }
        packet[34] = (byte) (left / 2);
        packet[35] = (byte) (top / 2);

        ColorFocusParam colorFocusControl = (ColorFocusParam) connection.lookup("color_power_focus");
        if (null != colorFocusControl) {
            colorBlock.focus = colorFocusControl.getValue();
            packet[36] = (byte) colorFocusControl.getValue();
        }
        packet[37] = (byte) colorBlock.top;

        // Modes other than mode_bc and mode_bp leave colorBlock.mode at its previous value, so
        // byte 38 repeats it.
        if (modeName.equals("mode_bc")) {
            colorBlock.mode = 0;
        } else if (modeName.equals("mode_bp")) {
            colorBlock.mode = 1;
        }
        packet[38] = (byte) colorBlock.mode;

        ColorGainParam gainControlC = (ColorGainParam) connection.lookup("color_power_gain");
        if (null != gainControlC) {
            colorBlock.gain = gainControlC.getValue();
            if (gainControlC.changed) {
                gainControlC.changed = false;
            }
        }
        packet[39] = (byte) colorBlock.gain;

        BaseChannel baseControl = (BaseChannel) connection.lookup("base");
        int probeWidth = baseControl.width;
        packet[40] = (byte) colorBlock.left;
        packet[41] = (byte) colorBlock.right;

        ColorPrfParam prfControl = (ColorPrfParam) connection.lookup("color_power_prf");
        if (null != prfControl) {
            colorBlock.prf = prfControl.getValue();
            if (prfControl.changed) {
                prfControl.changed = false;
            }
        }
        packet[42] = (byte) colorBlock.prf;

        RangeParameter wfControl = (RangeParameter) connection.lookup("color_power_wf");
        colorBlock.wallFilter = wfControl.getValue();
        if (wfControl.changed) {
            wfControl.changed = false;
        }
        packet[43] = (byte) colorBlock.wallFilter;

        // PW 多普勒参数头：同步字节 0x55 0xAA
        packet[64] = 0x55;
        packet[65] = (byte) 0xAA;

        VolumeParameter volumeControl = (VolumeParameter) connection.lookup("pw_volume");
        FocusParam pwFocusControl = (FocusParam) connection.lookup("pw_focus");
        SteerParam pwSteerControl = (SteerParam) connection.lookup("pw_steer");
        PwGainParam pwGainControl = (PwGainParam) connection.lookup("pw_gain");
        PwPrfParam pwPrfControl = (PwPrfParam) connection.lookup("pw_prf");
        DynamicRangeParam pwDRControl = (DynamicRangeParam) connection.lookup("pw_dynamic_range");

        if (null != volumeControl) {
            // powerBlock.volume and byte 66 both take getSteer. frequency is angleAt applied to
            // the current index, and focus comes from getOffset and is halved into byte 68.
            powerBlock.volume = volumeControl.getSteer();
            powerBlock.frequency = volumeControl.angleAt(volumeControl.getIndex());
            powerBlock.focus = volumeControl.getOffset();
            if (volumeControl.changed) {
                volumeControl.changed = false;
            }
            packet[66] = (byte) volumeControl.getSteer();
            if (volumeControl.changed) {
                volumeControl.changed = false;
            }
        }

        if (null != pwSteerControl) {
            powerBlock.steer = pwSteerControl.getActiveValue();
            if (pwSteerControl.changed) {
                pwSteerControl.changed = false;
            }
        }
        // Bytes 67 to 73 always come from powerBlock, so an absent PW setting resends its previous
        // value.
        packet[67] = (byte) powerBlock.steer;
        packet[68] = (byte) (powerBlock.focus / 2);
        packet[69] = (byte) powerBlock.frequency;

        if (null != pwDRControl) {
            powerBlock.dynamicRange = pwDRControl.effectiveValue();
            if (pwDRControl.changed) {
                pwDRControl.changed = false;
            }
        }
        packet[70] = (byte) powerBlock.dynamicRange;

        if (null != pwFocusControl) {
            // Byte 71 carries the getFocus result of pw_focus, and byte 72 carries the pw_gain
            // value.
            powerBlock.gain = pwFocusControl.getFocus();
            if (pwFocusControl.changed) {
                pwFocusControl.changed = false;
            }
        }
        packet[71] = (byte) powerBlock.gain;

        if (null != pwGainControl) {
            powerBlock.wallFilter = pwGainControl.getValue();
            if (pwGainControl.changed) {
                pwGainControl.changed = false;
            }
        }
        packet[72] = (byte) powerBlock.wallFilter;

        if (null != pwPrfControl) {
            powerBlock.prf = pwPrfControl.getValue();
            if (pwPrfControl.changed) {
                pwPrfControl.changed = false;
            }
        }
        packet[73] = (byte) powerBlock.prf;

        // vgain 插值：8 个控制点，每段 18 个插值点，剩余部分用最后一个控制点填充
        GainChannel vgainControl = (GainChannel) connection.lookup("vgain");
        int[] gains = new int[8];
        // Without a vgain setting the curve is built from eight zeros.
        if (null != vgainControl) {
            gains = vgainControl.getGains();
        }
        float[] vgainValues = new float[128];
        int vgainIdx = 0;
        int i8 = 0;
        int layer = 0;
        // Seven segments of 18 fill indices 0..125. For example, gains 0 and 36 step by 2, giving
        // 0, 2, ... 34; each segment stops one step short of its end point, which starts the next
        // segment.
        while (i8 < 7) {
            int prev = gains[i8];
            layer = i8 + 1;
            int next = gains[layer];
            float step = (float) (next - prev) / 18.0f;
            int j = 0;
            while (j < 18) {
                float chunkVal = (step * j) + prev;
                if (chunkVal > 255.0f) {
                    chunkVal = 255.0f;
                } else if (chunkVal < 0.0f) {
                    chunkVal = 0.0f;
                }
                vgainValues[vgainIdx] = chunkVal;
                j++;
                vgainIdx++;
            }
            i8 = layer;
        }
        // Indices 126 and 127 take gains[7] without the 0..255 clamp used inside the segments.
        for (; vgainIdx < 128; vgainIdx++) {
            vgainValues[vgainIdx] = gains[7];
        }
        // 两次 3 点平滑
        float[] smoothTemp = new float[128];
        // Each pass reads a snapshot copy, so the average uses unsmoothed neighbours, and indices
        // 0 and 127 are never averaged. Example: 0, 0, 30 gives a middle value of 10 after the
        // first pass.
        for (int i2 = 0; i2 < 2; i2++) {
            for (int j = 0; j < 128; j++) {
                smoothTemp[j] = vgainValues[j];
            }
            for (int j = 1; j < 127; j++) {
                vgainValues[j] =
                        (smoothTemp[j - 1] + smoothTemp[j] + smoothTemp[j + 1]) / 3.0f;
            }
        }
        for (int i3 = 0; i3 < 128; i3++) {
            // Truncates toward zero and keeps the low 8 bits, so 200.7 becomes 200, stored as a
            // negative Java byte with the same bits.
            this.packetBuffer[i3] = (byte) (((int) vgainValues[i3]) & 0xFF);
        }

        // 将插值结果复制到 packet[128..255]
        i = 0;
        while (i < 128) {
            packet[i + 128] = this.packetBuffer[i];
            i++;
        }

        return packet;
    }

    @Override
    public byte[] findParam(StateController connection, String serialNumber) {
        byte[] result = buildPacket(connection, this.packetCounter);
        this.packetCounter++;
        return result;
    }
}
