/*
 * Describes a wireless probe with two transducer bundles: trans_a, holding a default and a
 * build_in_pa mode, and trans_b, holding one default mode. For each mode, the constructor fills
 * the three EncoderConfig sections, builds a channel set and attaches a ScanProcessor. The modes
 * are grouped into PipelineBundles stored in channels at indexes 0 and 1. buildPipeline reads
 * exactly those two indexes, so it depends on that order, and it creates new nodes on each call.
 * createSession calls it again for each session's registry and gives the sink a GainCurve, whose
 * offsets depend on an index and a token.
 */
package app.imaging;

import java.util.ArrayList;
import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;

/**
 * Probe for WXP-series wireless transducers.
 */
public class WxpModem extends Probe {

    /**
     * Builds the trans_a bundle (default and build_in_pa modes) and the
     * trans_b bundle (default mode), then the channel graph.
     */
    public WxpModem(String modemName) {
        final String ns = "wifi";
        final String dot = ".";

        // --- Parse device identity from modemName -----------------------
        int splitIndex = modemName.indexOf(" ");
        // Same parsing rule as the USB probe with a WXP prefix: "X AB123" gives WXP123. With no
        // space the cut starts at index 2, and a name shorter than the cut point throws.
        serialNumber = ("WXP"
                + modemName.substring(splitIndex + 3)).toUpperCase();
        productName = "SX-6CT";
        deviceModel = modemName;
        char deviceType = modemName.charAt(splitIndex + 1);

        // --- Named placement keys ----------------------------------------
        // Pattern: {ns}{dot}{product}{dot}{node} e.g. wifi.SX-6CT.trans_a
        final String baseKey = ns + dot + productName + dot;
        // These give wifi.SX-6CT.trans_a and wifi.SX-6CT.trans_b, the bundle keys.
        final String transAKey = baseKey + "trans_a";
        final String transBKey = baseKey + "trans_b";
        // Mode keys wifi.SX-6CT.trans_a.default and wifi.SX-6CT.trans_a.build_in_pa, whose
        // suffixes equal the labels of ModeStage.Mode DEFAULT and BUILD_IN_PA.
        final String transAModeKey = transAKey + dot + "default";
        final String transAInnerKey = transAKey + dot + "build_in_pa";

        // =========================================================
        // Bundle 1: trans_a / default
        // =========================================================
        EncoderConfig.ExposureParams cfg_a1 = new EncoderConfig.ExposureParams();
        cfg_a1.gain    = 60.0f;
        // π/3 rad is 60 degrees.
        cfg_a1.offset    = (float) (Math.PI / 3.0);
        cfg_a1.width   = 128;
        cfg_a1.height = 512;
        // Each frequency is sampleRate / cycles[i]: 40 MHz / 9 = 4.444 MHz, / 16 = 2.5 MHz, / 24 =
        // 1.667 MHz, / 30 = 1.333 MHz. Change cycles and frequencies together.
        cfg_a1.frequencies[0] = 4.4444445E6f;
        cfg_a1.frequencies[1] = 2_500_000f;
        cfg_a1.frequencies[2] = 1.6666666E6f;
        cfg_a1.frequencies[3] = 1.3333334E6f;
        cfg_a1.sampleCounts[0] = cfg_a1.sampleCounts[1]
                = cfg_a1.sampleCounts[2] = cfg_a1.sampleCounts[3] = 512;
        // Each depth is ten times the matching cycles set below, from 9 → 90 up to 30 → 300.
        cfg_a1.depths[0] = 90;
        cfg_a1.depths[1] = 160;
        cfg_a1.depths[2] = 240;
        cfg_a1.depths[3] = 300;
        cfg_a1.sampleRate = 40_000_000f;
        cfg_a1.cycles[0] = 9;
        cfg_a1.cycles[1] = 16;
        cfg_a1.cycles[2] = 24;
        cfg_a1.cycles[3] = 30;
        cfg_a1.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult compCfg_a1 = new EncoderConfig.ArrayResult();
        // The low and high tables repeat pp_a1.focusDepths and pp_a1.depths (20, 60, 100,
        // 140), so keep the three lists aligned.
        compCfg_a1.lowTable[0][0] = 20.0f;
        compCfg_a1.lowTable[1][0] = 60.0f;
        compCfg_a1.lowTable[2][0] = 100.0f;
        compCfg_a1.lowTable[3][0] = 140.0f;
        compCfg_a1.highTable[0][0] = 20.0f;
        compCfg_a1.highTable[1][0] = 60.0f;
        compCfg_a1.highTable[2][0] = 100.0f;
        compCfg_a1.highTable[3][0] = 140.0f;
        // channelMode 1: the single steer angle 0.
        compCfg_a1.channelMode = 1;
        compCfg_a1.channelIds[0] = 0;
        // The centre value 3.2 is shared with build_in_pa; the bandwidth is 5.0 here against 4.0
        // there.
        compCfg_a1.centerFreq = 3.2f;
        compCfg_a1.bandwidth = 5.0f;

        EncoderConfig.AcousticSpec pp_a1 = new EncoderConfig.AcousticSpec();
        // Each count field matches the entries filled below: focusCount has 4 focusDepths,
        // levelCount 4 frequencies, enabledCount 3 startIndex, freqCount 4 freqIndex entries,
        // channelCount 3 steerValues and zoomCount 3 zoomValues.
        pp_a1.focusCount         = 4;
        pp_a1.focusDepths[0] = 20.0f;
        pp_a1.focusDepths[1] = 60.0f;
        pp_a1.focusDepths[2] = 100.0f;
        pp_a1.focusDepths[3] = 140.0f;
        pp_a1.step      = 20;
        pp_a1.minValue     = 16;
        // Two fifths of the height. Multiplying first matters: with int arithmetic 512 * 2 / 5 is
        // 204, while 2 / 5 evaluated first would be 0.
        pp_a1.maxValue       = cfg_a1.height * 2 / 5;
        pp_a1.minLevel    = 16;
        pp_a1.maxLevel       = 64;
        pp_a1.levelCount    = 4;
        pp_a1.frequencies[0] = 800;
        pp_a1.frequencies[1] = 1250;
        pp_a1.frequencies[2] = 1600;
        pp_a1.frequencies[3] = 2500;
        pp_a1.gainScale = 2.5f;
        pp_a1.sampleLimit  = 16;
        // The three start indexes 0, 12 and -12 equal the three steerValues set below, and
        // channelCount is also 3.
        pp_a1.enabledCount      = 3;
        pp_a1.startIndex[0]  = 0;
        pp_a1.startIndex[1]  = 12;
        pp_a1.startIndex[2]  = -12;
        pp_a1.depthCount       = 4;
        pp_a1.depths[0]   = 20.0f;
        pp_a1.depths[1]   = 60.0f;
        pp_a1.depths[2]   = 100.0f;
        pp_a1.depths[3]   = 140.0f;
        pp_a1.freqCount  = 4;
        pp_a1.freqIndex[0] = 1250;
        pp_a1.freqIndex[1] = 1600;
        pp_a1.freqIndex[2] = 2000;
        pp_a1.freqIndex[3] = 2500;
        pp_a1.slots = 8;
        pp_a1.scale   = 2.5f;
        pp_a1.channelCount     = 3;
        pp_a1.steerValues[0] = 0;
        pp_a1.steerValues[1] = 12;
        pp_a1.steerValues[2] = -12;
        pp_a1.zoomCount      = 3;
        pp_a1.zoomValues[0]    = 255;
        pp_a1.zoomValues[1]    = 128;
        pp_a1.zoomValues[2]    = 64;
        pp_a1.enabled     = true;

        EncoderConfig cfg1a = new StandardPipeline();
        cfg1a.exposure       = cfg_a1;
        cfg1a.arrays  = compCfg_a1;
        cfg1a.recording  = true;
        cfg1a.acoustic = pp_a1;
        cfg1a.harmonic = true;

        ChannelSet setA1 = cfg1a.buildPipeline();
        ModeStage modeA1 = new ModeStage(transAModeKey, setA1);
        ScanProcessor hdA1 = new ScanProcessor();
        // This mode uses one BufferFactory.create engine with height 512, width 128 and 32.
        // trans_b instead registers five named buffers.
        hdA1.engine         = BufferFactory.create(
                cfg_a1.height, cfg_a1.width, 32);
        FrameFilter denoiseCfgA1 = new FrameFilter();
        denoiseCfgA1.offset = 2;
        denoiseCfgA1.step   = 2;
        // setActive gets false and -1 and ready stays false. trans_b's filter repeats exactly
        // these settings, while build_in_pa passes true and 24, sets ready true and uses step 3
        // with frameSize 1.
        denoiseCfgA1.setActive(false, -1);
        denoiseCfgA1.ready = false;
        // Both factories receive the same FrameFilter object.
        hdA1.decoderSource = BlockMatchDenoiser.create(denoiseCfgA1);
        hdA1.adapter         = FilterProcessor.create(denoiseCfgA1);
        hdA1.frameBuffer         = new ChannelFilterA();
        hdA1.outputStage      = new ControlFrameEncoder();
        hdA1.imageEnhancer = new IntHolder(0);
        modeA1.profile           = hdA1;

        // =========================================================
        // Bundle 2: trans_a / build_in_pa
        // =========================================================
        EncoderConfig.ExposureParams cfg_a2 = new EncoderConfig.ExposureParams();
        // Zero gain, unlike the 60 of the default mode. The offset π/2.25 rad is 80 degrees.
        cfg_a2.gain    = 0.0f;
        cfg_a2.offset    = (float) (Math.PI / 2.25);
        cfg_a2.width   = 128;
        cfg_a2.height = 512;
        // Again each frequency is sampleRate / cycles[i]: 40 MHz / 13 = 3,076,923 Hz, / 16 = 2.5
        // MHz, / 20 = 2 MHz. The depths are cycles × 10.
        cfg_a2.frequencies[0] = 4.4444445E6f;
        cfg_a2.frequencies[1] = 3_076_923f;
        cfg_a2.frequencies[2] = 2_500_000f;
        cfg_a2.frequencies[3] = 2_000_000f;
        cfg_a2.sampleCounts[0] = cfg_a2.sampleCounts[1]
                = cfg_a2.sampleCounts[2] = cfg_a2.sampleCounts[3] = 512;
        cfg_a2.depths[0] = 90;
        cfg_a2.depths[1] = 130;
        cfg_a2.depths[2] = 160;
        cfg_a2.depths[3] = 200;
        cfg_a2.sampleRate = 40_000_000f;
        cfg_a2.cycles[0] = 9;
        cfg_a2.cycles[1] = 13;
        cfg_a2.cycles[2] = 16;
        cfg_a2.cycles[3] = 20;
        cfg_a2.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult compCfg_a2 = new EncoderConfig.ArrayResult();
        // The four pairs 50, 50, 80 and 80 repeat pp_a2.focusDepths and pp_a2.depths below, so the
        // three lists stay aligned.
        compCfg_a2.lowTable[0][0] = 50.0f;
        compCfg_a2.lowTable[1][0] = 50.0f;
        compCfg_a2.lowTable[2][0] = 80.0f;
        compCfg_a2.lowTable[3][0] = 80.0f;
        compCfg_a2.highTable[0][0] = 50.0f;
        compCfg_a2.highTable[1][0] = 50.0f;
        compCfg_a2.highTable[2][0] = 80.0f;
        compCfg_a2.highTable[3][0] = 80.0f;
        // channelMode 3: the three steer angles 0, -7 and 7.
        compCfg_a2.channelMode = 3;
        compCfg_a2.channelIds[0] = 0;
        compCfg_a2.channelIds[1] = -7;
        compCfg_a2.channelIds[2] = 7;
        compCfg_a2.centerFreq = 3.2f;
        compCfg_a2.bandwidth = 4.0f;

        EncoderConfig.AcousticSpec pp_a2 = new EncoderConfig.AcousticSpec();
        pp_a2.focusCount         = 4;
        pp_a2.focusDepths[0] = 50.0f;
        pp_a2.focusDepths[1] = 50.0f;
        pp_a2.focusDepths[2] = 80.0f;
        pp_a2.focusDepths[3] = 80.0f;
        pp_a2.step      = 20;
        pp_a2.minValue     = 16;
        pp_a2.maxValue       = cfg_a2.height * 2 / 5;
        pp_a2.minLevel    = 16;
        pp_a2.maxLevel       = 64;
        pp_a2.levelCount    = 4;
        pp_a2.frequencies[0] = 1600;
        pp_a2.frequencies[1] = 2000;
        pp_a2.frequencies[2] = 3200;
        pp_a2.frequencies[3] = 4000;
        pp_a2.gainScale = 2.5f;
        pp_a2.sampleLimit  = 16;
        // A single start index, matching channelCount 1 and the single steer value 0 set below.
        pp_a2.enabledCount      = 1;
        pp_a2.startIndex[0]  = 0;
        pp_a2.depthCount       = 4;
        pp_a2.depths[0]   = 50.0f;
        pp_a2.depths[1]   = 50.0f;
        pp_a2.depths[2]   = 80.0f;
        pp_a2.depths[3]   = 80.0f;
        pp_a2.freqCount  = 4;
        pp_a2.freqIndex[0] = 1600;
        pp_a2.freqIndex[1] = 2000;
        pp_a2.freqIndex[2] = 3200;
        pp_a2.freqIndex[3] = 4000;
        pp_a2.slots = 8;
        pp_a2.scale   = 2.5f;
        pp_a2.channelCount     = 1;
        pp_a2.steerValues[0] = 0;
        pp_a2.zoomCount      = 3;
        pp_a2.zoomValues[0]    = 255;
        pp_a2.zoomValues[1]    = 128;
        pp_a2.zoomValues[2]    = 64;
        // Among the three modes, this is the only acoustic section with enabled set to false; the
        // other two set it true.
        pp_a2.enabled     = false;

        EncoderConfig cfg1b = new StandardPipeline();
        cfg1b.exposure       = cfg_a2;
        cfg1b.arrays  = compCfg_a2;
        cfg1b.recording  = true;
        cfg1b.acoustic = pp_a2;
        cfg1b.harmonic = true;

        ChannelSet setA2 = cfg1b.buildPipeline();
        ModeStage modeA2 =
                new ModeStage(transAInnerKey, setA2);
        ScanProcessor hdA2 = new ScanProcessor();
        hdA2.engine         = BufferFactory.create(
                cfg_a2.height, cfg_a2.width, 32);
        FrameFilter denoiseCfgA2 = new FrameFilter();
        denoiseCfgA2.offset = 2;
        denoiseCfgA2.step   = 3;
        denoiseCfgA2.frameSize   = 1;
        denoiseCfgA2.setActive(true, 24);
        denoiseCfgA2.ready = true;
        hdA2.decoderSource = BlockMatchDenoiser.create(denoiseCfgA2);
        hdA2.adapter         = FilterProcessor.create(denoiseCfgA2);
        hdA2.frameBuffer         = new ChannelFilterA();
        hdA2.outputStage      = new ControlFrameEncoder();
        hdA2.imageEnhancer = new IntHolder(0);
        modeA2.profile           = hdA2;

        ChannelSet graphA1 = modeA1.graph;
        ChannelSet graphA2 = modeA2.graph;
        // The list order makes modeA1 the first mode and modeA2 the second; bundleA below passes
        // them in the same order.
        ArrayList<ModeStage> modesA = new ArrayList<>();
        modesA.add(modeA1);
        modesA.add(modeA2);
        // The first argument is true here, while both single-mode CompoundChannels in this
        // constructor pass false.
        ConfigNode transAMode =
                new CompoundChannel(true, false, modesA, false);
        // The registry keys DEFAULT and BUILD_IN_PA are the names of the ModeStage.Mode constants,
        // each mapped to the graph of its mode.
        final ServiceRegistry modeRegA = new BuildInRegistry();
        modeRegA.addProfile(graphA1, "DEFAULT");
        modeRegA.addProfile(graphA2, "BUILD_IN_PA");
        transAMode.attach(modeRegA);
        ChannelSet setAMode = ChannelSet.of(transAMode);

        PipelineBundle bundleA = new PipelineBundle(
                transAKey, setAMode, modeA1, modeA2);

        // =========================================================
        // Bundle 3: trans_b / default
        // =========================================================
        final String transBModeKey =
                new StringBuilder().append(transBKey).append(dot)
                        .append(ModeStage.Mode.DEFAULT).toString();

        EncoderConfig.ExposureParams cfg_b = new EncoderConfig.ExposureParams();
        cfg_b.gain    = 100_000.0f;
        cfg_b.offset    = Codec.angleFromRange(38.4f);
        cfg_b.width   = 128;
        cfg_b.height = 512;
        cfg_b.frequencies[0] = 20_000_000f;
        cfg_b.frequencies[1] = 10_000_000f;
        cfg_b.frequencies[2] = 6.6666665E6f;
        cfg_b.frequencies[3] = 4_000_000f;
        cfg_b.sampleCounts[0] = cfg_b.sampleCounts[1]
                = cfg_b.sampleCounts[2] = cfg_b.sampleCounts[3] = 502;
        cfg_b.depths[0] = 20;
        cfg_b.depths[1] = 40;
        // transBModeKey comes out as wifi.SX-6CT.trans_b.default. StringBuilder.append on the Mode
        // constant goes through its toString, which returns the label "default".
        cfg_b.depths[2] = 60;
        cfg_b.depths[3] = 100;
        cfg_b.sampleRate = 40_000_000f;
        cfg_b.cycles[0] = 2;
        cfg_b.cycles[1] = 4;
        cfg_b.cycles[2] = 6;
        cfg_b.cycles[3] = 8;
        cfg_b.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult compCfg_b = new EncoderConfig.ArrayResult();
        compCfg_b.lowTable[0][0] = 6.0f;
        compCfg_b.lowTable[0][1] = 15.0f;
        compCfg_b.lowTable[1][0] = 9.0f;
        compCfg_b.lowTable[1][1] = 20.0f;
        compCfg_b.lowTable[2][0] = 12.0f;
        compCfg_b.lowTable[2][1] = 25.0f;
        compCfg_b.lowTable[3][0] = 15.0f;
        compCfg_b.lowTable[3][1] = 30.0f;
        // Unlike the other two modes, where low and high tables are identical, the high pairs here
        // are smaller than the low ones.
        compCfg_b.highTable[0][0] = 4.0f;
        compCfg_b.highTable[0][1] = 9.0f;
        compCfg_b.highTable[1][0] = 9.0f;
        compCfg_b.highTable[1][1] = 15.0f;
        compCfg_b.highTable[2][0] = 9.0f;
        compCfg_b.highTable[2][1] = 20.0f;
        compCfg_b.highTable[3][0] = 12.0f;
        compCfg_b.highTable[3][1] = 25.0f;
        compCfg_b.centerFreq = 7.5f;
        compCfg_b.bandwidth = 10.0f;
        // channelMode 3 with ids 0, 7 and -7: the same three angles as build_in_pa, in a different
        // order.
        compCfg_b.channelMode = 3;
        compCfg_b.channelIds[0] = 0;
        compCfg_b.channelIds[1] = 7;
        compCfg_b.channelIds[2] = -7;

        EncoderConfig.AcousticSpec pp_b = new EncoderConfig.AcousticSpec();
        pp_b.focusCount         = 4;
        pp_b.focusDepths[0] = 6.0f;
        pp_b.focusDepths[1] = 12.0f;
        pp_b.focusDepths[2] = 20.0f;
        pp_b.focusDepths[3] = 25.0f;
        pp_b.step      = 10;
        pp_b.minValue     = 16;
        // Half the height, 256, where the trans_a modes use two fifths.
        pp_b.maxValue       = cfg_b.height / 2;
        pp_b.minLevel    = 16;
        pp_b.maxLevel       = 64;
        pp_b.levelCount    = 4;
        pp_b.frequencies[0] = 1250;
        pp_b.frequencies[1] = 2000;
        pp_b.frequencies[2] = 3200;
        pp_b.frequencies[3] = 4000;
        pp_b.gainScale = 6.6666665f;
        pp_b.sampleLimit  = 16;
        // The five start indexes equal the five steerValues 0, 7, 12, -7 and -12 below, matching
        // channelCount 5.
        pp_b.enabledCount      = 5;
        pp_b.startIndex[0]  = 0;
        pp_b.startIndex[1]  = 7;
        pp_b.startIndex[2]  = 12;
        pp_b.startIndex[3]  = -7;
        pp_b.startIndex[4]  = -12;
        pp_b.depthCount       = 4;
        pp_b.depths[0]   = 6.0f;
        pp_b.depths[1]   = 12.0f;
        pp_b.depths[2]   = 20.0f;
        pp_b.depths[3]   = 25.0f;
        // freqCount 8 covers the eight freqIndex entries; the first four repeat pp_b.frequencies.
        pp_b.freqCount  = 8;
        pp_b.freqIndex[0] = 1250;
        pp_b.freqIndex[1] = 2000;
        pp_b.freqIndex[2] = 3200;
        pp_b.freqIndex[3] = 4000;
        pp_b.freqIndex[4] = 2500;
        pp_b.freqIndex[5] = 4000;
        pp_b.freqIndex[6] = 6400;
        pp_b.freqIndex[7] = 8000;
        pp_b.slots = 8;
        pp_b.scale   = 6.6666665f;
        pp_b.channelCount     = 5;
        pp_b.steerValues[0] = 0;
        pp_b.steerValues[1] = 7;
        pp_b.steerValues[2] = 12;
        pp_b.steerValues[3] = -7;
        pp_b.steerValues[4] = -12;
        pp_b.zoomCount      = 3;
        pp_b.zoomValues[0]    = 255;
        pp_b.zoomValues[1]    = 128;
        pp_b.zoomValues[2]    = 64;
        pp_b.enabled     = true;

        // bmWidth 256 sizes bCompounder below and matches the 256-line mode_b and mode_bm buffers.
        // bcWidth and bdWidth equal cfg_b.width.
        EncoderConfig.LimitConfig cfg_c = new EncoderConfig.LimitConfig();
        cfg_c.bmWidth   = 256;
        cfg_c.bcWidth  = 128;
        cfg_c.bdWidth   = 128;

        EncoderConfig cfg2 = new StandardPipeline();
        cfg2.exposure      = cfg_b;
        cfg2.arrays = compCfg_b;
        cfg2.recording = true;
        cfg2.acoustic = pp_b;
        cfg2.harmonic = true;
        // Of the three modes, only trans_b sets limits and dualChannel.
        cfg2.limits    = cfg_c;
        cfg2.dualChannel = true;

        ChannelSet setB = cfg2.buildPipeline();
        ModeStage modeB = new ModeStage(transBModeKey, setB);

        // Enable the compound parameter when the graph has one
        ConfigNode compound = setB.channels.get("compound");
        // Runs after setB is built, so it changes the node inside that graph. "compound" is also
        // the name a new RendererRegistry lists by default. A missing node or a null resolve
        // result skips the call, but a resolved object that is not a CompoundParam throws
        // ClassCastException.
        if (compound != null && compound.resolve() != null)
            ((CompoundParam) compound.resolve()).setEnabled(true);

        ScanProcessor hdB = new ScanProcessor();
        BufferFactory bufferFactoryB = new BufferFactory();
        // mode_b and mode_bm use 256 lines, the same as cfg_c.bmWidth, which sizes bCompounder. The
        // other three buffers use width (128). The first two names reappear as router keys
        // below.
        bufferFactoryB.addMode("mode_b", cfg_b.height, 256, 0);
        bufferFactoryB.addMode("mode_bm", cfg_b.height, 256, 0);
        bufferFactoryB.addMode("mode_bc", cfg_b.height, cfg_b.width,
                32);
        bufferFactoryB.addMode("mode_bp", cfg_b.height, cfg_b.width,
                32);
        bufferFactoryB.addMode("mode_bd", cfg_b.height, cfg_b.width,
                32);
        hdB.engine = bufferFactoryB;
        FrameFilter denoiseCfgB = new FrameFilter();
        denoiseCfgB.offset = 2;
        denoiseCfgB.step   = 2;
        denoiseCfgB.setActive(false, -1);
        denoiseCfgB.ready = false;
        hdB.decoderSource = BlockMatchDenoiser.create(denoiseCfgB);
        hdB.adapter         = FilterProcessor.create(denoiseCfgB);
        hdB.frameBuffer         = new ChannelFilterA();
        hdB.outputStage      = new ControlFrameEncoder();
        // IntHolder(1) here, where both trans_a modes use 0.
        hdB.imageEnhancer = new IntHolder(1);

        // The router holds named processors: a master entry plus one entry for each of the two
        // 256-line buffer modes.
        CompounderRouter compounder = new CompounderRouter();

        // Same formula as the default modes: 770000 / 20e6 = 0.0385, then 0.077, about 0.1155, and
        // 0.1925 for the 4 MHz entry.
        float[] sosArrB = new float[4];
        for( int f=0; f<4; ++f) {
            sosArrB[f] = (float)(770_000.0 / (cfg_b.frequencies[f]));
        }
        // The master processor spans width (128) lines. Both processors are given the same
        // sosArrB array.
        ChannelProcessor masterCompounder = new ChannelProcessor(
                (int) cfg_b.width,
                (int) cfg_b.height,
                (float) cfg_b.gain,
                (float) cfg_b.offset,
                (float) 7,
                sosArrB, (float) 1.0f);

        // This one is sized by cfg_c.bmWidth (256), which matches the mode_b and mode_bm buffers.
        ChannelProcessor bCompounder = new ChannelProcessor(
                (int) cfg_c.bmWidth,
                (int) cfg_b.height,
                (float) cfg_b.gain,
                (float) cfg_b.offset,
                (float) 7,
                sosArrB, (float) 1.0f);

        // _master_compounder gets the 128-line processor. mode_b and mode_bm share the one
        // bCompounder instance, so any state it holds is common to both keys. mode_bc, mode_bp and
        // mode_bd get no entry of their own.
        compounder.profiles.put(
                "_master_compounder", masterCompounder);

        compounder.profiles.put(
                "mode_b", bCompounder);

        compounder.profiles.put(
                "mode_bm", bCompounder);
        hdB.compoundCorrector = compounder;

        modeB.profile          = hdB;

        ChannelSet graphB = modeB.graph;
        ArrayList<ModeStage> modesB = ViewUtils
                .wrapInList(modeB);
        CompoundChannel transBMode =
                new CompoundChannel(false, false, modesB, false);
        ViewUtils.deliverMessage(graphB, "DEFAULT", transBMode);
        ChannelSet setBMode = ChannelSet.of(transBMode);

        // The one-element array holds the bundle's only mode.
        ModeStage[] stagesBm = {modeB};
        PipelineBundle bundleB = new PipelineBundle(
                transBKey, setBMode, stagesBm);

        // --- Assemble pipeline array ------------------------------------
        channels = new ArrayList<>();
        channels.add(bundleA);
        channels.add(bundleB);

        // --- Build initial channel graph --------------------------------
        buildPipeline();
    }

    @Override

    /**
     * Creates a session controller bound to this probe and its channel graph.
     */
    public CameraSession createSession(Session outputUnit) {
        StateController tc = new StateController(outputUnit);
        // A new graph is built for each session, so sessions never share registry nodes.
        tc.setStore(RendererRegistry.fromGraph(buildPipeline()));
        PacketSink tb = new ChannelHandle();
        // The sink gets a GainCurve as its writer; the USB probe's sessions set no writer.
        tb.writer = new GainCurve();
        tc.sink = tb;
        tb.callback = tc;
        tc.channel = this;
        return tc;
    }

    @Override

    /**
     * Creates the session object for this probe type.
     */
    public Session getProbeType() {
        // Returns a new WifiAddress on each call, with no streamer wired, unlike the USB probe.
        return new WifiAddress();
    }

    /**
     * Builds and returns the channel graph with the transducer selector
     * over all pipeline bundles.
     */
    public ChannelSet buildPipeline() {
        // The Transducer gets key "transducer", stages set to channels and level 0. Its second
        // argument, true, enables level selection. As a result, onLevel switches the level and
        // notifies an owning StateController only when the level changes. getLevel also reports
        // the current level rather than the initial one. getLastIndex is 1 here.
        ConfigNode transducerNode =
                new Transducer(false, true, channels, 0);
        final ServiceRegistry transducersReg =
                new TransducerSelector();
        transducerNode.attach(transducersReg);
        // Fewer than two bundles would throw IndexOutOfBoundsException. The constructor always
        // adds exactly two before calling this.
        ChannelSet setA = channels.get(0).graph;
        ChannelSet setB = channels.get(1).graph;
        transducersReg.addProfile(setA, "trans_a");
        transducersReg.addProfile(setB, "trans_b");

        EnabledWifiChannel enableCtrl =
                new EnabledWifiChannel(true, true, false);

        ChannelSetting settingChannel =
                new ChannelSetting(true, false,
                        "wifi_modual_3235", Probe
                        .getFrequencyCode(deviceModel));

        return ChannelSet.of(settingChannel, enableCtrl,
                transducerNode);
    }


    /** Offset curve for the two-token WXP pipeline. */
    public static class GainCurve implements OffsetCurve {
        /**
         * Returns the offset for the given index and token: +7, -7 or 0.
         */
        @Override
        public float offsetAt(int index, int token) {
            // For index 0, only bits 4 to 6 of the token count: 0x15 masks to 0x10, shifts to 1
            // and gives +7; 0x25 gives 2 and -7. Any other field value, such as 3 from 0x35, falls
            // through to 0. The masked value is at most 7, so the byte cast never changes it.
            if (index == 0) {
                switch ((byte) ((token & 0x70) >> 4)) {
                    case 1: return 7.0f;
                    case 2: return -7.0f;
                }
            } else if (index == 1) {
                // For index 1, only the exact tokens 129 and 131 map to +7 and -7. Any other
                // token, and any index other than 0 or 1, gives 0.
                if (token == 129) return 7.0f;
                else if (token == 131) return -7.0f;
            }
            return 0.0f;
        }
    }
}
