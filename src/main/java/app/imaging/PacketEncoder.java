/*
 * Encodes changed settings from a StateController into framed control packets. findParam walks the
 * settings in a fixed order: status, B-mode, vgain, transducer, color, PW, wifi. For each group
 * that is due it fills an int array with header 85, 170, 255, 0, its length in slot 4 and a
 * command code in slot 6. buildFrame then adds a checksum and converts the array to bytes. Groups
 * go out on the call their changed flag is seen. Only the status frame depends on the event and on
 * countdowns kept in frameState between calls.
 */
package app.imaging;

public class PacketEncoder extends ByteUtils
{

    /**
     * The countdowns here make the status frame repeat after a change; they persist across calls.
     */
    public FrameState frameState = new FrameState();
    public ImagingParams bmodeParams = new ImagingParams();
    public ColorPowerParams colorPowerParams = new ColorPowerParams();
    public PwState pwParams = new PwState();

    @Override
    public byte[] findParam(StateController state_controller, String event) {
        byte[] abyte0;

        // The status frame goes out on a heart beat, or on any call while a countdown is above 0.
        // A change sets its count to 8 and the same call drops it to 7. The frame then goes out on
        // that call and the next seven, carrying 7 down to 0, and stops until the next heart beat.
        if (event.equals("heart_beat") || frameState.buildInPaCount > 0 || frameState.liveCount > 0 || frameState.gainCount > 0 || frameState.zoomCount > 0 || frameState.modeCount > 0) {
            CompoundChannel compoundchannel = (CompoundChannel)state_controller.lookup("build_in_pa");
            // The PA setting is optional; when it is missing, buildInPa and its count keep their
            // last values.
            if (compoundchannel != null) {
                frameState.buildInPa = compoundchannel.activeFlag;
                if (compoundchannel.changed) {
                    compoundchannel.changed = false;
                    frameState.buildInPaCount = 8;
                }
                if (frameState.buildInPaCount > 0)
                    frameState.buildInPaCount = frameState.buildInPaCount - 1;
            }
            // When mode is missing, modeType and modeCount keep their last values; a mode string
            // not listed below also leaves modeType unchanged.
            StringSetting stringsetting = (StringSetting)state_controller.lookup("mode");
            if (stringsetting != null) {
                if (stringsetting.changed) {
                    stringsetting.changed = false;
                    frameState.modeCount = 8;
                }
                if (frameState.modeCount > 0)
                    frameState.modeCount = frameState.modeCount - 1;
                String mode = stringsetting.value;
                // 0 = B/BM, 1 = BC, 2 = BP, 3 = BD
                if (mode.equals("mode_b") || mode.equals("mode_bm")) {
                    frameState.modeType = 0;
                } else if (mode.equals("mode_bc")) {
                    frameState.modeType = 1;
                } else if (mode.equals("mode_bp")) {
                    frameState.modeType = 2;
                } else if (mode.equals("mode_bd")) {
                    frameState.modeType = 3;
                }
            }
            // Live, zoom and gain are read without a null check, so these settings must be
            // registered.
            EnabledWifiChannel enabledwifichannel = (EnabledWifiChannel)state_controller.lookup("live");
            frameState.live = enabledwifichannel.enabled4;
            if (enabledwifichannel.changed) {
                enabledwifichannel.changed = false;
                frameState.liveCount = 8;
            }
            if (frameState.liveCount > 0)
                frameState.liveCount = frameState.liveCount - 1;
            ZoomSetting zoomsetting = (ZoomSetting)state_controller.lookup("zoom");
            frameState.zoom = zoomsetting.value;
            if (zoomsetting.changed) {
                zoomsetting.changed = false;
                frameState.zoomCount = 8;
            }
            if (frameState.zoomCount > 0)
                frameState.zoomCount = frameState.zoomCount - 1;
            GainControl gaincontrol = (GainControl)state_controller.lookup("gain");
            frameState.gain = gaincontrol.gain;
            if (gaincontrol.changed) {
                gaincontrol.changed = false;
                frameState.gainCount = 8;
            }
            if (frameState.gainCount > 0)
                frameState.gainCount = frameState.gainCount - 1;
            // Status frame, command 0. Slot 5 is left 0 for buildFrame's checksum. Slots 12 to 21
            // pair each countdown with its value, for mode, live, gain, zoom and built-in PA.
            int ai[] = new int[24];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 24;
            ai[5] = 0;
            ai[6] = 0;
            ai[7] = 0;
            ai[8] = 0;
            ai[9] = 0;
            ai[10] = 0;
            ai[11] = 0;
            ai[12] = frameState.modeCount;
            ai[13] = frameState.modeType;
            ai[14] = frameState.liveCount;
            ai[15] = frameState.live ? 1 : 0;
            ai[16] = frameState.gainCount;
            ai[17] = frameState.gain;
            ai[18] = frameState.zoomCount;
            ai[19] = frameState.zoom;
            ai[20] = frameState.buildInPaCount;
            ai[21] = frameState.buildInPa ? 1 : 0;
            ai[22] = 0;
            ai[23] = 0;
            abyte0 = buildFrame(ai, 24);
        } else
        {
            abyte0 = null;
        }
        DynamicRangeParam2 dynamicrangesetting = (DynamicRangeParam2)state_controller.lookup("dynamic_range");
        HarmonicParameter harmonicparameter = (HarmonicParameter)state_controller.lookup("harmonic");
        FocusParam2 focussetting = (FocusParam2)state_controller.lookup("focus");
        CompoundParam compoundparam = (CompoundParam)state_controller.lookup("compound");
        // Any one of the four flags sends the frame, which carries all four current values.
        boolean rangePending = dynamicrangesetting.changed;
        byte[] abyte1;
        if (!rangePending && !harmonicparameter.changed && !focussetting.changed && !compoundparam.changed)
        {
            abyte1 = null;
        } else
        {
            // Each value is stored in bmodeParams and kept in a local for the frame; a flag is
            // cleared only after its value has been read.
            int range = bmodeParams.dynamicRangeValue = dynamicrangesetting.value;
            if (rangePending)
                dynamicrangesetting.changed = false;
            int harmonic = (bmodeParams.harmonicEnabled = harmonicparameter.isEnabled()) ? 1 : 0;
            if (harmonicparameter.changed)
                harmonicparameter.changed = false;
            int focus = bmodeParams.focusValue = focussetting.value;
            if (focussetting.changed)
                focussetting.changed = false;
            int compound = (bmodeParams.compoundEnabled = compoundparam.isEnabled()) ? 1 : 0;
            if (compoundparam.changed)
                compoundparam.changed = false;
            // B-mode frame, command 16: range, compound, focus and harmonic fill slots 8 to 11,
            // with booleans sent as 1 or 0.
            int ai[] = new int[24];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 24;
            ai[5] = 0;
            ai[6] = 16;
            ai[7] = 0;
            ai[8] = range;
            ai[9] = compound;
            ai[10] = focus;
            ai[11] = harmonic;
            ai[12] = 0;
            ai[13] = 0;
            ai[14] = 0;
            ai[15] = 0;
            ai[16] = 0;
            ai[17] = 0;
            ai[18] = 0;
            ai[19] = 0;
            ai[20] = 0;
            ai[21] = 0;
            ai[22] = 0;
            ai[23] = 0;
            abyte1 = buildFrame(ai, 24);
        }
        byte[] abyte2 = concat(abyte0, abyte1);
        GainChannel vgainparameter = (GainChannel)state_controller.lookup("vgain");
        byte[] abyte3;
        if (!vgainparameter.changed)
        {
            abyte3 = null;
        } else
        {
            // vgain frame, command 17: the first eight gains fill slots 8 to 15, so getGains must
            // return at least eight.
            int gains[] = vgainparameter.getGains();
            int ai[] = new int[24];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 24;
            ai[5] = 0;
            ai[6] = 17;
            ai[7] = 0;
            for (int j = 0; j < 8; j++)
                ai[j + 8] = gains[j];
            abyte3 = buildFrame(ai, 24);
        }
        byte[] abyte4 = concat(abyte2, abyte3);
        Transducer transducer = (Transducer)state_controller.lookup("transducer");
        byte[] abyte5;
        if (!transducer.changed)
        {
            abyte5 = null;
        } else
        {
            // The transducer frame is the short form: 12 ints, length 12 in slot 4, command 1, a
            // fixed 1 in slot 8 and the initial level in slot 9.
            int level = transducer.getInitialLevel();
            transducer.changed = false;
            int ai[] = new int[12];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 12;
            ai[5] = 0;
            ai[6] = 1;
            ai[7] = 0;
            ai[8] = 1;
            ai[9] = level;
            ai[10] = 0;
            ai[11] = 0;
            abyte5 = buildFrame(ai, 12);
        }
        byte[] abyte6 = concat(abyte4, abyte5);
        ColorGainParam colorgainparam = (ColorGainParam)state_controller.lookup("color_power_gain");
        ColorFocusParam colorfocusparam = (ColorFocusParam)state_controller.lookup("color_power_focus");
        ColorPrfParam colorprfparam = (ColorPrfParam)state_controller.lookup("color_power_prf");
        RangeParameter rangeparameter = (RangeParameter)state_controller.lookup("color_power_wf");
        ColorQuadrangleParam colorquadrangleparam = (ColorQuadrangleParam)state_controller.lookup("color_power_quadrangle");
        byte[] abyte7;
        // Only the gain lookup is null-checked; once it exists, the other four color settings and
        // mode are read directly. A mode change alone does not trigger this frame.
        if (colorgainparam == null || !colorgainparam.changed && !colorfocusparam.changed && !colorprfparam.changed && !rangeparameter.changed && !colorquadrangleparam.changed)
        {
            abyte7 = null;
        } else
        {
            colorPowerParams.gain = colorgainparam.getValue();
            if (colorgainparam.changed)
                colorgainparam.changed = false;
            colorPowerParams.focus = colorfocusparam.getValue();
            if (colorfocusparam.changed)
                colorfocusparam.changed = false;
            colorPowerParams.prf = colorprfparam.getValue();
            if (colorprfparam.changed)
                colorprfparam.changed = false;
            colorPowerParams.wallFilter = rangeparameter.getValue();
            if (rangeparameter.changed)
                rangeparameter.changed = false;
            colorPowerParams.left = colorquadrangleparam.getLeft();
            colorPowerParams.right = colorquadrangleparam.getRight();
            // Width is getStart() and height is the inclusive span. Start 10 and end 49 send 5 and
            // 20 in slots 8 and 9 after halving.
            colorPowerParams.width = colorquadrangleparam.getStart();
            colorPowerParams.height = (colorquadrangleparam.getEnd() - colorquadrangleparam.getStart()) + 1;
            colorPowerParams.top = colorquadrangleparam.getTop();
            if (colorquadrangleparam.changed)
                colorquadrangleparam.changed = false;
            String mode = ((StringSetting)state_controller.lookup("mode")).getValue();
            // mode_bc maps to 0 and mode_bp to 1; other modes keep the previous value.
            if (mode.equals("mode_bc"))
                colorPowerParams.mode = 0;
            else
            if (mode.equals("mode_bp"))
                colorPowerParams.mode = 1;
            // Color frame, command 32. Slots 8 to 17 hold half width, half height, focus, top,
            // mode, gain, prf, wall filter, left and right.
            int ai[] = new int[24];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 24;
            ai[5] = 0;
            ai[6] = 32;
            ai[7] = 0;
            ai[8] = colorPowerParams.width / 2;
            ai[9] = colorPowerParams.height / 2;
            ai[10] = colorPowerParams.focus;
            ai[11] = colorPowerParams.top;
            ai[12] = colorPowerParams.mode;
            ai[13] = colorPowerParams.gain;
            ai[14] = colorPowerParams.prf;
            ai[15] = colorPowerParams.wallFilter;
            ai[16] = colorPowerParams.left;
            ai[17] = colorPowerParams.right;
            ai[18] = 0;
            ai[19] = 0;
            ai[20] = 0;
            ai[21] = 0;
            ai[22] = 0;
            ai[23] = 0;
            abyte7 = buildFrame(ai, 24);
        }
        byte[] abyte8 = concat(abyte6, abyte7);
        VolumeParameter volumeparameter = (VolumeParameter)state_controller.lookup("pw_volume");
        SteerParam steerparam = (SteerParam)state_controller.lookup("pw_steer");
        PwGainParam pwgainparam = (PwGainParam)state_controller.lookup("pw_gain");
        PwPrfParam pwprfparam = (PwPrfParam)state_controller.lookup("pw_prf");
        DynamicRangeParam dynamicrangeparam = (DynamicRangeParam)state_controller.lookup("pw_dynamic_range");
        byte[] abyte9;
        // Only the volume lookup is null-checked; the other four PW settings must exist when it
        // does.
        if (volumeparameter == null || !volumeparameter.changed && !steerparam.changed && !pwgainparam.changed && !pwprfparam.changed && !dynamicrangeparam.changed)
            abyte9 = null;
        else
        {
            // The volume setting supplies three fields: volume from getSteer, frequency from the
            // angle at the current index, and focus from getOffset. pw_gain feeds wallFilter and
            // pw_prf feeds prf.
            pwParams.volume = volumeparameter.getSteer();
            pwParams.frequency = volumeparameter.angleAt(volumeparameter.getIndex());
            pwParams.focus = volumeparameter.getOffset();
            if (volumeparameter.changed)
                volumeparameter.changed = false;
            pwParams.steer = steerparam.getActiveValue();
            if (steerparam.changed)
                steerparam.changed = false;
            pwParams.dynamicRange = dynamicrangeparam.effectiveValue();
            if (dynamicrangeparam.changed)
                dynamicrangeparam.changed = false;
            pwParams.wallFilter = pwgainparam.getValue();
            if (pwgainparam.changed)
                pwgainparam.changed = false;
            pwParams.prf = pwprfparam.getValue();
            if (pwprfparam.changed)
                pwprfparam.changed = false;
            // PW frame, command 48: focus is halved by integer division, so an offset of 101 is
            // sent as 50.
            int ai[] = new int[24];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 24;
            ai[5] = 0;
            ai[6] = 48;
            ai[7] = 0;
            ai[8] = pwParams.volume;
            ai[9] = pwParams.steer;
            ai[10] = pwParams.focus / 2;
            ai[11] = pwParams.frequency;
            ai[12] = pwParams.dynamicRange;
            ai[13] = pwParams.gain;
            ai[14] = pwParams.wallFilter;
            ai[15] = pwParams.prf;
            ai[16] = 0;
            ai[17] = 0;
            ai[18] = 0;
            ai[19] = 0;
            ai[20] = 0;
            ai[21] = 0;
            ai[22] = 0;
            ai[23] = 0;
            abyte9 = buildFrame(ai, 24);
        }
        byte[] abyte10 = concat(abyte8, abyte9);
        ChannelSetting channelsetting = (ChannelSetting)state_controller.lookup("wifi_channel");
        byte[] abyte11;
        if (!channelsetting.changed)
        {
            abyte11 = null;
        } else
        {
            int channel = channelsetting.maxChannel;
            channelsetting.changed = false;
            // Wifi frame, command 129, 16 ints long, with maxChannel in slot 8. As a byte, 129
            // goes out as -127, the same bit pattern.
            int ai[] = new int[16];
            ai[0] = 85;
            ai[1] = 170;
            ai[2] = 255;
            ai[3] = 0;
            ai[4] = 16;
            ai[5] = 0;
            ai[6] = 129;
            ai[7] = 0;
            ai[8] = channel;
            ai[9] = 0;
            ai[10] = 0;
            ai[11] = 0;
            ai[12] = 0;
            ai[13] = 0;
            ai[14] = 0;
            ai[15] = 0;
            abyte11 = buildFrame(ai, 16);
        }
        return concat(abyte10, abyte11);
    }

    /**
     * Sums the first j ints and stores the negated low byte of the sum in slot 5. It then copies
     * every int of i to a byte, keeping the low 8 bits, and changes i in place. Callers leave slot
     * 5 at 0 and pass j equal to the array length, so the emitted bytes add to 0 modulo 256.
     * Values above 255 still work, because only their low 8 bits count on both sides.
     */
    public byte[] buildFrame(int i[], int j)
    {
        byte abyte0[];
        int k;
        int l;
        int i1;
        k = 0;
        l = 0;
        i1 = 0;
        
        for (; i1 < j; i1++)
            k += i[i1];

        // Checksum is stored in the sixth slot
        i[5] = 0 - k & 0xff;
        abyte0 = new byte[i.length]; 
        do
        {
            if (l >= i.length)
                break;
            abyte0[l] = (byte)i[l];
            l++;
        } while (true);
        return abyte0;
    }

    /**
     * Each count is a countdown started at 8 by a change; the paired field holds the last value
     * read.
     */
    public static class FrameState
    {
        public boolean buildInPa;
        public int buildInPaCount;
        public boolean live;
        public int liveCount;
        public int zoom;
        public int zoomCount; 
        public int gain;
        public int gainCount;
        public int modeCount;
        public int modeType;
    }

    /**
     * Holder for the last color values; mode persists when the mode string is neither bc nor bp.
     */
    public static class ColorPowerParams {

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

        public ColorPowerParams()
        {
            super();
        }
    }

    public static class ImagingParams
    {
        public int dynamicRangeValue;
        public boolean harmonicEnabled;
        public int focusValue;
        public boolean compoundEnabled;
        public ImagingParams()
        {
        }
    }

    /**
     * Holder for the last PW values; slots 8 to 15 of the PW frame read these fields.
     */
    public static class PwState
    {

        public int volume;
        public int steer;
        public int focus;
        public int frequency;
        public int dynamicRange;
        public int gain;
        public int wallFilter;
        public int prf;

        public PwState()
        {
        }
    }

}
