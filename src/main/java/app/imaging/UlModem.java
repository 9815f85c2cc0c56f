/*
 * Describes a USB probe with a single transducer bundle. The constructor parses identity from the
 * device name and fills three EncoderConfig sections. It builds one ModeStage with a
 * ScanProcessor, wraps it in a PipelineBundle stored in channels, and finally builds the
 * probe-level graph. buildPipeline reads channels, so it only works once the constructor has
 * filled that list. Each call creates new nodes and registries, and createSession calls it again,
 * so each session's registry gets its own graph. getProbeType separately wires a ParamsWrapper to
 * a Ul1ePresets streamer through a ClientBridge.
 */
package app.imaging;

import java.util.ArrayList;
import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;

/**
 * Probe protocol implementation for UL-1E USB transducers.
 */
public class UlModem extends Probe {

    /**
     * Creates a UL-1E modem from its USB device name string.
     */
    public UlModem(String modemName) {
        final String ns = "usb";
        final String dot = ".";

        // --- Parse device identity from modemName -----------------------
        int splitIndex = modemName.indexOf(" ");
        // The serial skips the space and the two characters after it, so a name such as "X AB123"
        // gives ULP123. With no space, indexOf returns -1 and the cut starts at index 2. A name
        // shorter than the cut point throws StringIndexOutOfBoundsException.
        serialNumber = ("ULP"
                + modemName.substring(splitIndex + 3)).toUpperCase();
        productName = "UL-1E";
        // deviceModel keeps the full, unparsed name; buildPipeline later passes it to
        // Probe.getFrequencyCode.
        deviceModel = modemName;
        char deviceType = modemName.charAt(splitIndex + 1);

        // --- Named placement keys ----------------------------------------
        // Pattern: {ns}{dot}{product}{dot}{node} e.g. usb.UL-1E.trans_default
        final String baseKey = ns + dot + productName + dot;
        // Gives usb.UL-1E.trans_default, the key of the only bundle; the mode key below extends it
        // by one more segment.
        final String transDefaultKey = baseKey + "trans_default";
        // The resulting key is usb.UL-1E.trans_default.default.
        final String transModeKey = transDefaultKey + dot + "default";

        // ================================================
        // Single bundle: trans_default / default
        // ================================================
        EncoderConfig.ExposureParams cfg_a = new EncoderConfig.ExposureParams();
        cfg_a.gain    = 100_000.0f;
        cfg_a.offset    = Codec.angleFromRange(33.6f);
        cfg_a.width   = 160;
        cfg_a.height = 512;
        // Each frequency is sampleRate / cycles[i]: 40 MHz divided by 2, 4, 6 and 8 gives 20, 10,
        // 6.667 and 5 MHz. The depths are cycles × 10.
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
        cfg_a.cycles[0] = 2;
        cfg_a.cycles[1] = 4;
        cfg_a.cycles[2] = 6;
        cfg_a.cycles[3] = 8;
        cfg_a.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult compCfg_a = new EncoderConfig.ArrayResult();
        // The low and high tables get identical pairs here, so changing an entry in one table and
        // not the other makes them differ.
        compCfg_a.lowTable[0][0] = 6.0f;
        compCfg_a.lowTable[0][1] = 15.0f;
        compCfg_a.lowTable[1][0] = 9.0f;
        compCfg_a.lowTable[1][1] = 20.0f;
        compCfg_a.lowTable[2][0] = 9.0f;
        compCfg_a.lowTable[2][1] = 25.0f;
        compCfg_a.lowTable[3][0] = 9.0f;
        compCfg_a.lowTable[3][1] = 30.0f;
        compCfg_a.highTable[0][0] = 6.0f;
        compCfg_a.highTable[0][1] = 15.0f;
        compCfg_a.highTable[1][0] = 9.0f;
        compCfg_a.highTable[1][1] = 20.0f;
        compCfg_a.highTable[2][0] = 9.0f;
        compCfg_a.highTable[2][1] = 25.0f;
        compCfg_a.highTable[3][0] = 9.0f;
        compCfg_a.highTable[3][1] = 30.0f;
        compCfg_a.centerFreq = 7.5f;
        compCfg_a.bandwidth = 10.0f;

        EncoderConfig.AcousticSpec pp_a = new EncoderConfig.AcousticSpec();
        pp_a.focusCount         = 4;
        pp_a.focusDepths[0] = 9.0f;
        pp_a.focusDepths[1] = 15.0f;
        pp_a.focusDepths[2] = 20.0f;
        pp_a.focusDepths[3] = 30.0f;
        pp_a.step      = 10;
        pp_a.minValue     = 16;
        // Half the height: 512 / 2 = 256.
        pp_a.maxValue       = cfg_a.height / 2;
        pp_a.minLevel    = 16;
        pp_a.maxLevel       = 64;
        pp_a.levelCount    = 4;
        pp_a.frequencies[0] = 1250;
        pp_a.frequencies[1] = 2000;
        pp_a.frequencies[2] = 3200;
        pp_a.frequencies[3] = 4000;
        pp_a.gainScale = 6.6666665f;
        pp_a.sampleLimit  = 16;
        pp_a.enabledCount      = 1;
        pp_a.startIndex[0]  = 0;
        pp_a.depthCount       = 4;
        pp_a.depths[0]   = 9.0f;
        pp_a.depths[1]   = 15.0f;
        pp_a.depths[2]   = 20.0f;
        pp_a.depths[3]   = 30.0f;
        pp_a.freqCount  = 4;
        pp_a.freqIndex[0] = 1600;
        pp_a.freqIndex[1] = 2500;
        pp_a.freqIndex[2] = 4000;
        pp_a.freqIndex[3] = 6400;
        pp_a.slots = 8;
        pp_a.scale   = 6.6666665f;
        pp_a.channelCount     = 1;
        pp_a.steerValues[0] = 0;
        pp_a.zoomCount      = 3;
        pp_a.zoomValues[0]    = 255;
        pp_a.zoomValues[1]    = 128;
        pp_a.zoomValues[2]    = 64;
        pp_a.enabled     = true;

        // The config is filled section by section below, and buildPipeline is called on it only
        // after every section and both flags have been assigned.
        EncoderConfig cfg = new StandardPipeline();
        cfg.exposure       = cfg_a;
        cfg.arrays  = compCfg_a;
        cfg.recording  = true;
        cfg.acoustic = pp_a;
        cfg.harmonic = true;

        ChannelSet setA = cfg.buildPipeline();
        ModeStage modeA = new ModeStage(transModeKey, setA);

        ScanProcessor hdA = new ScanProcessor();
        BufferFactory bufferTable = new BufferFactory();
        // All five buffers use width (160) lines, unlike WxpModem, where mode_b and mode_bm
        // get 256.
        bufferTable.addMode("mode_b", cfg_a.height, cfg_a.width, 0);
        bufferTable.addMode("mode_bm", cfg_a.height, cfg_a.width, 0);
        bufferTable.addMode("mode_bc", cfg_a.height, cfg_a.width,
                32);
        bufferTable.addMode("mode_bp", cfg_a.height, cfg_a.width,
                32);
        bufferTable.addMode("mode_bd", cfg_a.height, cfg_a.width,
                32);
        hdA.engine = bufferTable;
        // The same FrameFilter object is handed to both factories below.
        FrameFilter denoiseCfgA = new FrameFilter();
        denoiseCfgA.offset = 2;
        hdA.decoderSource = BlockMatchDenoiser.create(denoiseCfgA);
        hdA.adapter         = FilterProcessor.create(denoiseCfgA);
        hdA.frameBuffer         = new ChannelFilterA();
        hdA.outputStage      = new PacketEncoder2();
        hdA.imageEnhancer = new IntHolder(0);

        // One entry per frequency, 770000 divided by it: 770000 / 20e6 = 0.0385, then 0.077, about
        // 0.1155 and 0.154 for 10, 6.667 and 5 MHz.
        float[] sosArrA = new float[4];
        for( int f=0; f<4; ++f) {
            sosArrA[f] = (float)(770_000.0 / (cfg_a.frequencies[f]));
        }
        // Arguments in order: width 160, height 512, gain, offset, the constant 7, the four-entry
        // array and 1.0. The same processor serves every buffer mode, since it is assigned
        // directly rather than through a router.
        ChannelProcessor compounderModeA = new ChannelProcessor(
                (int) cfg_a.width,
                (int) cfg_a.height,
                (float) cfg_a.gain,
                (float) cfg_a.offset,
                (float) 7,
                sosArrA, (float) 1.0f);

        hdA.compoundCorrector = compounderModeA;

        modeA.profile          = hdA;

        ChannelSet graphA = modeA.graph;
        ArrayList<ModeStage> modesA = ViewUtils
                .wrapInList(modeA);
        CompoundChannel transModeNode =
                new CompoundChannel(false, false, modesA, false);
        ViewUtils.deliverMessage(graphA, "DEFAULT", transModeNode);
        ChannelSet transModeSet = ChannelSet.of(transModeNode);

        // channels must hold this bundle before buildPipeline runs, because buildPipeline reads
        // channels.get(0). The list is replaced, not appended to.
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
        // Each session gets a registry built from a fresh graph, because buildPipeline creates new
        // nodes on every call. The sink and controller are linked in both directions, and no
        // writer is set on the sink for this probe.
        StateController tc = new StateController(outputUnit);
        tc.setStore(RendererRegistry.fromGraph(buildPipeline()));
        PacketSink tb = new ChannelHandle();
        tc.sink = tb;
        tb.callback = tc;
        tc.channel = this;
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
        // The bridge is created after the streamer is assigned, so it receives both the wrapper
        // and the streamer it links.
        ubClientImp.callback = new ClientBridge(ubClient, ubClientImp);
        return ubClient;
    }

    /**
     * Builds and returns the channel graph with the single transducer bundle.
     */
    public ChannelSet buildPipeline() {
        // Starts at bundle index 0, the only one this probe has.
        ConfigNode transducerNode =
                new ZoomState(false, false, channels, 0);
        final ServiceRegistry transducersReg =
                new TransducerSelector();
        transducerNode.attach(transducersReg);
        // Registers the first bundle's graph under trans_default. An empty channels list would
        // throw IndexOutOfBoundsException here, which is why the constructor fills it first.
        transducersReg.addProfile(
                channels.get(0).graph, "trans_default");

        ActiveGainChannel enableCtrl =
                new ActiveGainChannel(true, true, false);

        // The frequency code is derived from the full device name kept in deviceModel.
        ChannelSetting settingChannel =
                new ChannelSetting(true, false,
                        "wifi_modual_3235", Probe
                        .getFrequencyCode(deviceModel));

        return ChannelSet.of(settingChannel, enableCtrl,
                transducerNode);
    }
}
