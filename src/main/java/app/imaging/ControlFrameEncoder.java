/*
 * Turns pending settings from a StateController into a byte stream of short control frames.
 * findParam is called once per event and builds each frame type in a fixed order: mode, B-mode,
 * vgain, color, PW and wifi channel. It joins them with concat. A frame is built only when its
 * call counter reaches its period, and every frame except the mode frame also needs a looked-up
 * setting to report changed. Reading a changed flag clears it, and the counters and the four
 * parameter holders keep their state from one call to the next.
 */
package app.imaging;

public class ControlFrameEncoder extends ByteUtils {
    /**
     * Holds the mode-frame fields and the live, zoom and gain countdowns; these persist between
     * calls, so a flag bit can stay set across several mode frames.
     */
    public BaseParams baseParams = new BaseParams();
    /**
     * Refreshed on every even heartBeatCount call, because values are copied before the changed
     * flags are tested, even when no B-mode frame is sent.
     */
    public BmodeParams bmodeParams = new BmodeParams();
    /**
     * Reused across calls; every field but mode is reloaded before each color frame is built.
     */
    public ColorParams colorParams = new ColorParams();
    public PwParams pwParams = new PwParams();
    /**
     * Call counters throttle each frame type. They advance on every call whether or not anything
     * is pending. A changed flag is only read and cleared on a matching call, so a change waits
     * for that call rather than being dropped.
     */
    public int heartBeatCount = 0;
    public int vgainCount = 0;
    public int colorCount = 0;
    /**
     * Java zero-initializes this field, like the counters set to 0 explicitly.
     */
    public int pwCount;
    public int wifiCount = 0;

    /**
     * Returns the frames due on this call, in the order mode, B-mode, vgain, color, PW, wifi.
     * Which frames are due depends on the event and on how many calls came before.
     */
    @Override
    public byte[] findParam(StateController state_controller, String event) {
        // The mode frame is built only for the "heart_beat" event; for any other event abyte0 is
        // null.
        byte abyte0[] = buildModeFrame(state_controller, event.equals("heart_beat"));
        byte abyte7[];
        boolean flag1;
        // Pre-increment makes the first call count 1, so this block runs on calls 2, 4, 6 and so
        // on.
        if (++heartBeatCount % 2 == 0) {
            DynamicRangeParam2 dynamicrangesetting = (DynamicRangeParam2)state_controller.lookup("dynamic_range");
            bmodeParams.dynamicRangeValue = dynamicrangesetting.value;
            flag1 = false;
            // Every flag is tested and cleared rather than stopping at the first true one, because
            // one frame already carries all four values and so consumes all pending changes.
            if (dynamicrangesetting.changed) {
                dynamicrangesetting.changed = false;
                flag1 = true;
            }
            FocusParam2 focussetting = (FocusParam2)state_controller.lookup("focus");
            bmodeParams.focusValue = focussetting.value;
            if (focussetting.changed) {
                focussetting.changed = false;
                flag1 = true;
            }
            CompoundParam compoundparam = (CompoundParam)state_controller.lookup("compound");
            bmodeParams.compoundEnabled = compoundparam.isEnabled();
            if (compoundparam.changed) {
                compoundparam.changed = false;
                flag1 = true;
            }
            HarmonicParameter harmonicparameter = (HarmonicParameter)state_controller.lookup("harmonic");
            bmodeParams.harmonicEnabled = harmonicparameter.isEnabled();
            if (harmonicparameter.changed) {
                harmonicparameter.changed = false;
                flag1 = true;
            }
            if (flag1) {
                // B-mode frame: 16 bytes with header 95, -11. Dynamic range is in byte 6, the
                // compound flag in byte 8, the harmonic flag in byte 10 and focus in byte 11. Byte
                // 15 holds the checksum.
                byte abyte4[] = new byte[16];
                abyte4[0] = 95;
                abyte4[1] = -11;
                abyte4[2] = 0;
                abyte4[3] = 0;
                abyte4[4] = 0;
                abyte4[5] = 0;
                // The byte cast keeps only the low 8 bits, so a dynamic range of 300 goes out as
                // 44.
                abyte4[6] = (byte)bmodeParams.dynamicRangeValue;
                abyte4[7] = 0;
                abyte4[8] = 0;
                if (bmodeParams.compoundEnabled)
                    abyte4[8] = 1;
                abyte4[9] = 0;
                abyte4[10] = 0;
                if (bmodeParams.harmonicEnabled)
                    abyte4[10] = 1;
                abyte4[11] = (byte)bmodeParams.focusValue;
                abyte4[12] = 0;
                abyte4[13] = 0;
                abyte4[14] = 0;
                abyte4[15] = 0;
                // The sum runs over signed bytes while byte 15 is still 0. Storing (-sum) & 255
                // there makes all 16 bytes add to 0 modulo 256. Example: 95, -11, range 60,
                // compound 1 and focus 2 sum to 147, so byte 15 becomes 109.
                int i = 0;
                for (int j = 0; j < 16; j++)
                    i += abyte4[j];

                // Subtraction binds tighter than &, so this is (0 - i) & 255.
                abyte4[15] = (byte)(0 - i & 255);
                abyte7 = abyte4;
            } else {
                abyte7 = null;
            }
        } else {
            abyte7 = null;
        }
        byte abyte1[] = concat(abyte0, abyte7);
        byte abyte8[];
        // Runs on calls 5, 10, 15 and so on; a vgain change made just after one of these waits up
        // to four more calls.
        if (++vgainCount % 5 == 0) {
            GainChannel vgainparameter = (GainChannel)state_controller.lookup("vgain");
            if (vgainparameter.changed) {
                vgainparameter.changed = false;
                // Bytes 4 to 11 take the first eight gains, so getGains must return at least eight
                // entries or the indexing throws.
                int ai[] = vgainparameter.getGains();
                byte abyte5[] = new byte[16];
                abyte5[0] = 94;
                abyte5[1] = -27;
                abyte5[2] = 0;
                abyte5[3] = 0;
                abyte5[4] = (byte)ai[0];
                abyte5[5] = (byte)ai[1];
                abyte5[6] = (byte)ai[2];
                abyte5[7] = (byte)ai[3];
                abyte5[8] = (byte)ai[4];
                abyte5[9] = (byte)ai[5];
                abyte5[10] = (byte)ai[6];
                abyte5[11] = (byte)ai[7];
                abyte5[12] = 0;
                abyte5[13] = 0;
                abyte5[14] = 0;
                abyte5[15] = 0;
                // Same checksum as the B-mode frame, written as a loop with an explicit break:
                // byte 15 gets the negated low byte of the sum.
                int k = 0;
                int l = 0;
                do {
                    if (l >= 16)
                        break;
                    k += abyte5[l];
                    l++;
                } while (true);
                abyte5[15] = (byte)(0 - k & 255);
                abyte8 = abyte5;
            } else {
                abyte8 = null;
            }
        } else {
            abyte8 = null;
        }
        byte abyte2[] = concat(abyte1, abyte8);
        byte abyte9[];
        // Runs on calls 2, 4, 6 and so on, by its own counter.
        if (++colorCount % 2 == 0) {
            ColorGainParam colorgainparam = (ColorGainParam)state_controller.lookup("color_power_gain");
            ColorFocusParam colorfocusparam = (ColorFocusParam)state_controller.lookup("color_power_focus");
            ColorPrfParam colorprfparam = (ColorPrfParam)state_controller.lookup("color_power_prf");
            RangeParameter rangeparameter = (RangeParameter)state_controller.lookup("color_power_wf");
            ColorQuadrangleParam colorquadrangleparam = (ColorQuadrangleParam)state_controller.lookup("color_power_quadrangle");
            StringSetting stringsetting = (StringSetting)state_controller.lookup("mode");
            // Only the gain lookup is null-checked; once it exists, the other five settings are
            // read directly and must be registered too. The mode flag is not cleared in this
            // block. The end of findParam clears it on every call, so a mode change alone yields a
            // color frame only when it is pending on an even call.
            if (colorgainparam != null && (colorgainparam.changed || colorfocusparam.changed || colorprfparam.changed || rangeparameter.changed || colorquadrangleparam.changed || stringsetting.changed)) {
                ColorParams colorparams = colorParams;
                colorparams.gain = colorgainparam.getValue();
                if (colorgainparam.changed)
                    colorgainparam.changed = false;
                colorParams.focus = colorfocusparam.getValue();
                if (colorfocusparam.changed)
                    colorfocusparam.changed = false;
                colorParams.prf = colorprfparam.getValue();
                if (colorprfparam.changed)
                    colorprfparam.changed = false;
                colorParams.wallFilter = rangeparameter.getValue();
                if (rangeparameter.changed)
                    rangeparameter.changed = false;
                colorParams.left = colorquadrangleparam.getLeft();
                colorParams.right = colorquadrangleparam.getRight();
                // Width takes getStart() and height the inclusive span getEnd() - getStart() + 1.
                // With start 10 and end 49 the frame carries 10 / 2 = 5 and 40 / 2 = 20.
                colorParams.width = colorquadrangleparam.getStart();
                colorParams.height = colorquadrangleparam.getEnd() - colorquadrangleparam.getStart() + 1;
                colorParams.top = colorquadrangleparam.getTop();
                if (colorquadrangleparam.changed)
                    colorquadrangleparam.changed = false;
                String modeString = stringsetting.getValue();
                // mode_bc maps to 0 and mode_bp to 1; any other mode leaves the previous value, 0
                // before the first assignment.
                if (modeString.equals("mode_bc")) {
                    colorParams.mode = 0;
                } else if (modeString.equals("mode_bp")) {
                    colorParams.mode = 1;
                }
                // Color frame with header 88, -123. Bytes 4 and 5 carry half the width and half
                // the height by integer division. Bytes 6 to 13 carry focus, top, mode, gain, prf,
                // wall filter, left and right.
                byte abyte6[] = new byte[16];
                abyte6[0] = 88;
                abyte6[1] = -123;
                abyte6[2] = 0;
                abyte6[3] = 0;
                abyte6[4] = (byte)(colorParams.width / 2);
                abyte6[5] = (byte)(colorParams.height / 2);
                abyte6[6] = (byte)colorParams.focus;
                abyte6[7] = (byte)colorParams.top;
                abyte6[8] = (byte)colorParams.mode;
                abyte6[9] = (byte)colorParams.gain;
                abyte6[10] = (byte)colorParams.prf;
                abyte6[11] = (byte)colorParams.wallFilter;
                abyte6[12] = (byte)colorParams.left;
                abyte6[13] = (byte)colorParams.right;
                abyte6[14] = 0;
                abyte6[15] = 0;
                int i1 = 0;
                for (int j1 = 0; j1 < 16; j1++)
                    i1 += abyte6[j1];

                abyte6[15] = (byte)(0 - i1 & 255);
                abyte9 = abyte6;
            } else {
                abyte9 = null;
            }
        } else {
            abyte9 = null;
        }
        byte abyte3[] = concat(abyte2, abyte9);
        byte abyte10[];
        // Runs on calls 2, 4, 6 and so on, by pwCount.
        if (++pwCount % 2 == 0) {
            VolumeParameter volumeparameter = (VolumeParameter)state_controller.lookup("pw_volume");
            SteerParam steerparam = (SteerParam)state_controller.lookup("pw_steer");
            PwGainParam pwgainparam = (PwGainParam)state_controller.lookup("pw_gain");
            PwPrfParam pwprfparam = (PwPrfParam)state_controller.lookup("pw_prf");
            DynamicRangeParam dynamicrangeparam = (DynamicRangeParam)state_controller.lookup("pw_dynamic_range");
            // Only the volume lookup is null-checked; the other four PW settings must exist
            // alongside it.
            if (volumeparameter != null && (volumeparameter.changed || steerparam.changed || pwgainparam.changed || pwprfparam.changed || dynamicrangeparam.changed)) {
                PwParams pwparams = pwParams;
                // The volume setting feeds three fields: volume from getSteer, prf from the angle
                // at the current index, and gain from getOffset.
                pwparams.volume = volumeparameter.getSteer();
                pwParams.prf = volumeparameter.angleAt(volumeparameter.getIndex());
                pwParams.gain = volumeparameter.getOffset();
                if (volumeparameter.changed)
                    volumeparameter.changed = false;
                pwParams.steer = steerparam.getActiveValue();
                if (steerparam.changed)
                    steerparam.changed = false;
                pwParams.dynamicRange = dynamicrangeparam.effectiveValue();
                if (dynamicrangeparam.changed)
                    dynamicrangeparam.changed = false;
                pwParams.focus = pwgainparam.getValue();
                if (pwgainparam.changed)
                    pwgainparam.changed = false;
                pwParams.frequency = pwprfparam.getValue();
                if (pwprfparam.changed)
                    pwprfparam.changed = false;
                byte abyte11[] = new byte[16];
                abyte11[0] = 89;
                abyte11[1] = -107;
                abyte11[2] = 0;
                abyte11[3] = 0;
                abyte11[4] = (byte)pwParams.volume;
                abyte11[5] = (byte)pwParams.steer;
                // Integer division comes before the mask, so a gain of 101 is sent as 50, and &
                // 0xff keeps the low byte.
                abyte11[6] = (byte)(pwParams.gain / 2 & 0xff);
                abyte11[7] = (byte)pwParams.prf;
                abyte11[8] = (byte)pwParams.dynamicRange;
                abyte11[9] = 0;
                abyte11[10] = (byte)pwParams.focus;
                abyte11[11] = (byte)pwParams.frequency;
                abyte11[12] = 0;
                abyte11[13] = 0;
                abyte11[14] = 0;
                abyte11[15] = 0;
                int k1 = 0;
                for (int l1 = 0; l1 < 16; l1++)
                    k1 += abyte11[l1];

                abyte11[15] = (byte)(0 - k1 & 255);
                abyte10 = abyte11;
            } else {
                abyte10 = null;
            }
        } else {
            abyte10 = null;
        }
        byte abyte4[] = concat(abyte3, abyte10);
        byte abyte11[];
        // The wifi frame can go out on calls 4, 8, 12 and so on. It is 4 bytes with no checksum:
        // header 92, -59, then the setting's maxChannel in byte 2.
        if (++wifiCount % 4 == 0) {
            ChannelSetting channelsetting = (ChannelSetting)state_controller.lookup("wifi_channel");
            if (channelsetting.changed) {
                int i2 = channelsetting.maxChannel;
                channelsetting.changed = false;
                byte abyte12[] = new byte[4];
                abyte12[0] = 92;
                abyte12[1] = -59;
                abyte12[2] = (byte)i2;
                abyte12[3] = 0;
                abyte11 = abyte12;
            } else {
                abyte11 = null;
            }
        } else {
            abyte11 = null;
        }
        byte abyte5[] = concat(abyte4, abyte11);
        // Clears the mode flag on every call, after the color block has had its one chance to see
        // it; buildModeFrame reads the mode but leaves the flag alone.
        StringSetting stringsetting1 = (StringSetting)state_controller.lookup("mode");
        if (stringsetting1 != null && stringsetting1.changed) {
            stringsetting1.changed = false;
        }

        return abyte5;
    }

    /**
     * Builds the 4-byte mode frame, or returns null when flag is false or no "mode" setting
     * exists. Byte 2 packs mode, live, zoom and status bits, and byte 3 packs gain. A change of
     * live, zoom or gain restarts an eight-frame countdown held in baseParams.
     */
    public byte[] buildModeFrame(StateController statecontroller, boolean flag) {

        if (!flag)
            return null;

        StringSetting stringsetting = (StringSetting)statecontroller.lookup("mode");
        if (stringsetting == null)
            return null;
        String modeString = stringsetting.value;
        // mode_bc and mode_bp both encode as 2, mode_bd as 3, and anything else as 0.
        baseParams.mode = 0;
        if (modeString.equals("mode_bc") || modeString.equals("mode_bp")) {
            baseParams.mode = 2;
        } else if (modeString.equals("mode_bd")) {
            baseParams.mode = 3;
        }

        // Live
        EnabledWifiChannel enabledwifichannel = (EnabledWifiChannel)statecontroller.lookup("live");
        baseParams.live = enabledwifichannel.enabled4;
        if (enabledwifichannel.changed) {
            enabledwifichannel.changed = false;
            baseParams.liveCount = 8;
        }

        // Zoom
        ZoomSetting zoomsetting = (ZoomSetting)statecontroller.lookup("zoom");
        baseParams.zoom = zoomsetting.value;
        if (zoomsetting.changed) {
            zoomsetting.changed = false;
            baseParams.zoomCount = 8;
        }

        // Gain
        GainControl gaincontrol = (GainControl)statecontroller.lookup("gain");
        baseParams.gain = gaincontrol.gain;
        if (gaincontrol.changed) {
            gaincontrol.changed = false;
            baseParams.gainCount = 8;
        }

        byte abyte0[] = new byte[4];
        abyte0[0] = 90;
        abyte0[1] = -91;
        abyte0[2] = 0;
        abyte0[3] = 0;

        // Mode is shifted left by 2, live sets 0x80, and zoom & 7 is ORed into the low three bits.
        // Example: mode_bd, live on, liveCount 0, zoom 2 and no zoom countdown give 0x0C | 0x80 |
        // 0x20 | 0x02 = 0xAE.
        abyte0[2] = (byte)(abyte0[2] | (baseParams.mode & 0xff) << 2);
        if (baseParams.live)
            abyte0[2] = (byte)(abyte0[2] | 0x80);
        // Bit 0x20 works the reverse way from the zoom and gain bits: it is clear while liveCount
        // counts down and set once liveCount is 0. After a live change sets 8, this frame drops
        // the count to 7 without the bit, and the bit returns on the ninth mode frame.
        if (baseParams.liveCount > 0)
            baseParams.liveCount = baseParams.liveCount - 1;
        else
            abyte0[2] = (byte)(abyte0[2] | 0x20);

        abyte0[2] = (byte)(abyte0[2] | baseParams.zoom & 7);

        // The zoom and gain bits are set on the frame of the change and on seven more, eight
        // frames in all.
        if (baseParams.zoomCount > 0) {
            abyte0[2] = (byte)(abyte0[2] | 0x10);
            baseParams.zoomCount = baseParams.zoomCount - 1;
        }
        // Gain keeps its low 7 bits, so 130 is sent as 2, and bit 7 is left for the countdown
        // flag.
        abyte0[3] = (byte)(abyte0[3] | baseParams.gain & 0x7f);
        if (baseParams.gainCount > 0) {
            abyte0[3] = (byte)(abyte0[3] | 0x80);
            baseParams.gainCount = baseParams.gainCount - 1;
        }

        // Built-in PA flag: set or cleared when the setting exists
        byte b = abyte0[2];
        CompoundChannel compoundchannel = (CompoundChannel)statecontroller.lookup("build_in_pa");
        // 0xbf is every bit except 0x40, so clearing the PA bit leaves the other flags in byte 2
        // intact.
        abyte0[2] = compoundchannel != null ? (byte)(compoundchannel.activeFlag ? b | 0x40 : b & 0xbf) : b;
        return abyte0;
    }

    /**
     * Holder for the last color values; the encoder keeps a single instance for all calls.
     */
    public static class ColorParams
    {

        public int width;
        public int height;
        public int focus;
        public int top;
        public int mode;
        public int gain;
        public int left;
        public int right;
        public int prf;
        public int wallFilter;

        public ColorParams()
        {
        }
    }

    public static class PwParams
    {

        public int volume;
        public int prf;
        public int gain;
        public int steer;
        public int dynamicRange;
        public int focus;
        public int frequency;

        public PwParams()
        {
        }
    }

    /**
     * Holder for the B-mode values copied on every even call.
     */
    public static class BmodeParams
    {

        public int dynamicRangeValue;
        public boolean harmonicEnabled;
        public int focusValue;
        public boolean compoundEnabled;

        public BmodeParams()
        {
        }
    }

    /**
     * The countdowns start at 0, so before any change the live bit 0x20 is set and the zoom and
     * gain bits are clear.
     */
    public static class BaseParams
    {

        public int zoom;
        public int gain;
        public int mode;
        public boolean live;
        public int zoomCount;
        public int gainCount;
        public int liveCount;

        public BaseParams()
        {
        }
    }

}
