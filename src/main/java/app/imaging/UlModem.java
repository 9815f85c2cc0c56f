package app.imaging;

import java.util.ArrayList;
import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.DbConverter;

/**
 * Probe protocol implementation for UL-1C USB transducers.
 */
public class UlModem extends Probe {

    /**
     * Creates a UL-1C modem from its USB device name string.
     */
    public UlModem(String modemName) {
        final String ns = "usb";
        final String dot = ".";

        // --- Parse device identity from modemName -----------------------
        int splitIndex = modemName.indexOf(" ");
        // Parsing is the same as in WxpModem, with prefix ULP: "abc XY1234" gives ULP1234. Fewer
        // than two characters after the space throws StringIndexOutOfBoundsException.
        serialNumber = ("ULP"
                + modemName.substring(splitIndex + 3)).toUpperCase();
        productName = "UL-1C";
        deviceModel = modemName;
        char deviceType = modemName.charAt(splitIndex + 1);

        // --- Named placement keys ----------------------------------------
        // Pattern: {ns}{dot}{product}{dot}{node} e.g. usb.UL-1C.trans_default
        final String baseKey = ns + dot + productName + dot;
        final String transDefaultKey = baseKey + "trans_default";
        // The resulting key is usb.UL-1C.trans_default.default.
        final String transModeKey = transDefaultKey + dot + "default";

        // ================================================
        // Single bundle: trans_default / default
        // ================================================
        EncoderConfig.ExposureParams cfg_a = new EncoderConfig.ExposureParams();
        cfg_a.angleDeg    = 100_000.0f;
        cfg_a.angleRad    = DbConverter.toRadians(33.6f);
        cfg_a.lineCount   = 160;
        cfg_a.sampleCount = 512;
        // Each frequency is sampleRate / steps[i]: 40 MHz divided by 2, 4, 6 and 8 gives 20, 10,
        // 6.667 and 5 MHz. The depths are steps × 10.
        cfg_a.frequencies[0] = 20_000_000f;
        cfg_a.frequencies[1] = 10_000_000f;
        cfg_a.frequencies[2] = 6.6666665E6f;
        cfg_a.frequencies[3] = 5_000_000f;
        cfg_a.sampleCounts[0] = cfg_a.sampleCounts[1]
                = cfg_a.sampleCounts[2] = cfg_a.sampleCounts[3] = 502;
        cfg_a.depths[0] = 20;
        cfg_a.depths[1] = 40;
        cfg_a.depths[2] = 60;
        cfg_a.depths[3] = 80;
        cfg_a.sampleRate = 40_000_000f;
        cfg_a.steps[0] = 2;
        cfg_a.steps[1] = 4;
        cfg_a.steps[2] = 6;
        cfg_a.steps[3] = 8;
        cfg_a.table = new ArrayFactory(4).table;

        EncoderConfig.ArrayResult compCfg_a = new EncoderConfig.ArrayResult();
        compCfg_a.primary[0][0] = 6.0f;
        compCfg_a.primary[0][1] = 15.0f;
        compCfg_a.primary[1][0] = 9.0f;
        compCfg_a.primary[1][1] = 20.0f;
        compCfg_a.primary[2][0] = 9.0f;
        compCfg_a.primary[2][1] = 25.0f;
        compCfg_a.primary[3][0] = 9.0f;
        compCfg_a.primary[3][1] = 30.0f;
        compCfg_a.secondary[0][0] = 6.0f;
        compCfg_a.secondary[0][1] = 15.0f;
        compCfg_a.secondary[1][0] = 9.0f;
        compCfg_a.secondary[1][1] = 20.0f;
        compCfg_a.secondary[2][0] = 9.0f;
        compCfg_a.secondary[2][1] = 25.0f;
        compCfg_a.secondary[3][0] = 9.0f;
        compCfg_a.secondary[3][1] = 30.0f;
        compCfg_a.gainA = 7.5f;
        compCfg_a.gainB = 10.0f;

        EncoderConfig.AcousticSpec pp_a = new EncoderConfig.AcousticSpec();
        pp_a.order         = 4;
        pp_a.thresholds[0] = 9.0f;
        pp_a.thresholds[1] = 15.0f;
        pp_a.thresholds[2] = 20.0f;
        pp_a.thresholds[3] = 30.0f;
        pp_a.minLevel      = 10;
        pp_a.blockSize     = 16;
        // 512 / 2 = 256.
        pp_a.hopSize       = cfg_a.sampleCount / 2;
        pp_a.windowSize    = 16;
        pp_a.fftSize       = 64;
        pp_a.stageCount    = 4;
        pp_a.frequencies[0] = 1250;
        pp_a.frequencies[1] = 2000;
        pp_a.frequencies[2] = 3200;
        pp_a.frequencies[3] = 4000;
        pp_a.sensitivity = 6.6666665f;
        pp_a.kernelSize  = 16;
        pp_a.passes      = 1;
        pp_a.offsets[0]  = 0;
        pp_a.depth       = 4;
        pp_a.levels[0]   = 9.0f;
        pp_a.levels[1]   = 15.0f;
        pp_a.levels[2]   = 20.0f;
        pp_a.levels[3]   = 30.0f;
        pp_a.depthCount  = 4;
        pp_a.rangeList[0] = 1600;
        pp_a.rangeList[1] = 2500;
        pp_a.rangeList[2] = 4000;
        pp_a.rangeList[3] = 6400;
        pp_a.smoothSteps = 8;
        pp_a.smoothing   = 6.6666665f;
        pp_a.passes2     = 1;
        pp_a.offsets2[0] = 0;
        pp_a.stages      = 3;
        pp_a.gains[0]    = 255;
        pp_a.gains[1]    = 128;
        pp_a.gains[2]    = 64;
        pp_a.enabled     = true;

        UsbEncoderConfig cfg = new UsbEncoderConfig();
        cfg.exposure       = cfg_a;
        cfg.arrayResult  = compCfg_a;
        cfg.enableArrayResult  = true;
        cfg.acoustic = pp_a;
        cfg.enableAcoustic = true;

        ChannelSet setA = cfg.buildChannels();
        ModeStage modeA = new ModeStage(transModeKey, setA);

        ScanProcessor hdA = new FrameProcessor();
        TableBuilder2 bufferTable = new TableBuilder2();
        // All five buffers use lineCount (160) lines, unlike WxpModem, where mode_b and mode_bm
        // get 256.
        bufferTable.addBuffer("mode_b", cfg_a.sampleCount, cfg_a.lineCount, 0);
        bufferTable.addBuffer("mode_bm", cfg_a.sampleCount, cfg_a.lineCount, 0);
        bufferTable.addBuffer("mode_bc", cfg_a.sampleCount, cfg_a.lineCount,
                32);
        bufferTable.addBuffer("mode_bp", cfg_a.sampleCount, cfg_a.lineCount,
                32);
        bufferTable.addBuffer("mode_bd", cfg_a.sampleCount, cfg_a.lineCount,
                32);
        hdA.engine = bufferTable;
        FrameFilter denoiseCfgA = new FrameFilter();
        // Only offset is set; the other FrameFilter fields keep their starting values. The same
        // filter feeds both the denoiser and the adapter.
        denoiseCfgA.offset = 2;
        hdA.decoderSource = BlockMatchDenoiser.create(denoiseCfgA);
        hdA.adapter         = FilterProcessor.create(denoiseCfgA);
        hdA.frameBuffer         = new ChannelFilterA();
        hdA.outputStage      = new PacketEncoder2();
        hdA.imageEnhancer = new IntHolder(0);

        float[] sosArrA = new float[4];
        for( int f=0; f<4; ++f) {
            // This runs from 770000 / 20e6 = 0.0385 to 770000 / 5e6 = 0.154, narrowed from double
            // to float.
            sosArrA[f] = (float)(770_000.0 / (cfg_a.frequencies[f]));
        }
        ChannelProcessor compounderModeA = new ChannelProcessor(
                (int) cfg_a.lineCount,
                (int) cfg_a.sampleCount,
                (float) cfg_a.angleDeg,
                (float) cfg_a.angleRad,
                (float) 7,
                sosArrA, (float) 1.0f);

        // A single ChannelProcessor serves directly as the corrector, with no CompounderRouter
        // keyed by buffer name as in WxpModem.
        hdA.compoundCorrector = compounderModeA;

        modeA.profile          = hdA;

        ChannelSet graphA = modeA.graph;
        ArrayList<ModeStage> modesA = ViewUtils
                .wrapInList(modeA);
        ConfigNode transModeNode =
                new CompoundChannel(false, false, modesA, false);
        ViewUtils.deliverMessage(graphA, "DEFAULT", transModeNode);
        ChannelSet transModeSet = ChannelSet.of(transModeNode);

        // buildPipeline reads channels.get(0), so the bundle must be added before that call.
        channels = new ArrayList<>();
        PipelineBundle bundle = new PipelineBundle(
                transDefaultKey, transModeSet, modeA);
        channels.add(bundle);

        // --- Build initial channel graph --------------------------------
        buildPipeline();
    }

    @Override

    /**
     * Creates a session controller bound to this probe and its channel graph.
     */
    public CameraSession createSession(Session outputUnit) {
        StateController tc = new StateController(outputUnit);
        tc.setStore(RendererRegistry.fromGraph(buildPipeline()));
        // The controller and the sink refer to each other, and no writer is set on this sink.
        PacketSink tb = ChannelFactory.create();
        tc.sink = tb;
        tb.callback = tc;
        tc.owner = this;
        return tc;
    }

    @Override

    /**
     * Creates the session object for this probe type, wired to its streamer.
     */
    public Session getProbeType() {
        ParamsWrapper ubClient = new ParamsWrapper();
        UsbStreamer ubClientImp = new Ul1ePresets();
        ubClient.streamer = ubClientImp;
        // The wrapper holds the streamer, and the streamer's callback is a bridge built from both
        // of them.
        ubClientImp.callback = new ClientBridge(ubClient, ubClientImp);
        return ubClient;
    }

    /**
     * Builds and returns the channel graph with the single transducer bundle.
     */
    public ChannelSet buildPipeline() {
        ConfigNode transducerNode =
                new ZoomState(false, false, channels, 0);
        final ServiceRegistry transducersReg =
                new TransducerSelector();
        transducerNode.attach(transducersReg);
        // This registers the only bundle, index 0, under the trans_default suffix of its key.
        transducersReg.addProfile(
                channels.get(0).graph, "trans_default");

        ActiveGainChannel enableCtrl =
                new ActiveGainChannel(true, true, false);

        ChannelSetting settingChannel =
                new ChannelSetting(true, false,
                        "wifi_modual_3235", Probe
                        .getFrequencyCode(deviceModel));

        return ChannelSet.of(settingChannel, enableCtrl,
                transducerNode);
    }
}
