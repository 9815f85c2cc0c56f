/*
 * Builds the whole configuration of one wireless BM probe in its constructor. Fixed exposure,
 * array and acoustic settings go into a StandardPipeline, whose graph becomes a single ModeStage.
 * A ScanProcessor is wired with buffer modes, one FrameFilter given to both the denoiser and the
 * filter adapter, and compound processors for each mode. The stage is wrapped in a CompoundChannel
 * and a PipelineBundle, which is stored as the only entry of channels. buildGraph places a
 * ChannelSetting, a hardware channel and a transducer selector over that bundle's graph, and
 * createSession wires a StateController to a packet sink that uses GainCurve for per-transducer
 * offsets.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;
import java.util.ArrayList;

/**
 * WiFi modular BM Probe 配置
 */
public class WifiBmModule extends Probe {

    public WifiBmModule(String hardwareId) {
        super();
        // The serial is "WHP" plus everything after the first space and the two characters that
        // follow it, upper-cased: "xx abCD12" gives "WHPCD12". With no space, indexOf returns -1
        // and the first two characters are dropped. A value with fewer than two characters after
        // the space makes charAt or substring throw.
        int start = hardwareId.indexOf(" ");
        hardwareId.charAt(start + 1);

        this.serialNumber = ("WHP" + hardwareId.substring(start + 3)).toUpperCase();
        this.productName = "SL-7C";

        // deviceModel keeps the full hardwareId, and buildGraph later passes it to
        // getFrequencyCode.
        this.deviceModel = hardwareId;
        String modeName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), productName, ".", "trans_default");
        String pipelineName = ViewUtils.concatThree(modeName, ".", "default");

        // 曝光参数（BM 模式）
        EncoderConfig.ExposureParams exposureParams = new EncoderConfig.ExposureParams();
        exposureParams.gain = 100000f;
        exposureParams.offset = Codec.angleFromRange(25.6f);
        exposureParams.width = 128;
        exposureParams.height = 512;
        // Each frequency equals sampleRate / cycles[i]: 40e6/2 = 20e6, /3 ≈ 13.33e6, /4 = 10e6,
        // /6 ≈ 6.67e6. If you change one of them, change the cycles and the frequency to match.
        exposureParams.frequencies[0] = 20000000.0f;
        exposureParams.frequencies[1] = 13333333.333f;
        exposureParams.frequencies[2] = 10000000.0f;
        exposureParams.frequencies[3] = 6666666.666f;
        exposureParams.sampleCounts[0] = 502;
        exposureParams.sampleCounts[1] = 502;
        exposureParams.sampleCounts[2] = 502;
        exposureParams.sampleCounts[3] = 502;
        // The depths are 10 × cycles[i] (20, 30, 40, 60), so keep all four arrays in the
        // same index order.
        exposureParams.depths[0] = 20;
        exposureParams.depths[1] = 30;
        exposureParams.depths[2] = 40;
        exposureParams.depths[3] = 60;
        exposureParams.sampleRate = 40000000.0f;
        exposureParams.cycles[0] = 2;
        exposureParams.cycles[1] = 3;
        exposureParams.cycles[2] = 4;
        exposureParams.cycles[3] = 6;
        exposureParams.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult arrayResult = new EncoderConfig.ArrayResult();
        // Rows pair with the four exposures by index. The low and high tables match except at row
        // 3, column 1 (30 against 25).
        arrayResult.lowTable[0][0] = 6.0f;
        arrayResult.lowTable[0][1] = 12.0f;
        arrayResult.lowTable[1][0] = 9.0f;
        arrayResult.lowTable[1][1] = 15.0f;
        arrayResult.lowTable[2][0] = 12.0f;
        arrayResult.lowTable[2][1] = 20.0f;
        arrayResult.lowTable[3][0] = 15.0f;
        arrayResult.lowTable[3][1] = 30.0f;

        arrayResult.highTable[0][0] = 6.0f;
        arrayResult.highTable[0][1] = 12.0f;
        arrayResult.highTable[1][0] = 9.0f;
        arrayResult.highTable[1][1] = 15.0f;
        arrayResult.highTable[2][0] = 12.0f;
        arrayResult.highTable[2][1] = 20.0f;
        arrayResult.highTable[3][0] = 15.0f;
        arrayResult.highTable[3][1] = 25.0f;

        arrayResult.centerFreq = 10.0f;
        arrayResult.bandwidth = 13.2f;
        arrayResult.channelMode = 3;
        arrayResult.channelIds[0] = 0;
        arrayResult.channelIds[1] = 7;
        arrayResult.channelIds[2] = -7;

        EncoderConfig.AcousticSpec acoustic = new EncoderConfig.AcousticSpec();
        // focusCount 4 equals the number of focusDepths set below. Likewise levelCount,
        // enabledCount, depthCount, freqCount, channelCount and zoomCount each equal the number of
        // entries filled in their arrays.
        acoustic.focusCount = 4;
        acoustic.focusDepths[0] = 6.0f;
        acoustic.focusDepths[1] = 12.0f;
        acoustic.focusDepths[2] = 20.0f;
        acoustic.focusDepths[3] = 30.0f;
        acoustic.step = 10;
        acoustic.minValue = 16;
        // With height 512 this is 256.
        acoustic.maxValue = exposureParams.height / 2;
        acoustic.minLevel = 16;
        acoustic.maxLevel = 64;
        acoustic.levelCount = 8;
        acoustic.frequencies[0] = 1250;
        acoustic.frequencies[1] = 1600;
        acoustic.frequencies[2] = 3200;
        acoustic.frequencies[3] = 4000;
        acoustic.frequencies[4] = 2500;
        acoustic.frequencies[5] = 3200;
        acoustic.frequencies[6] = 4000;
        acoustic.frequencies[7] = 6400;
        acoustic.gainScale = 8.0f;
        acoustic.sampleLimit = 16;
        acoustic.enabledCount = 5;
        acoustic.startIndex[0] = 0;
        acoustic.startIndex[1] = 7;
        acoustic.startIndex[2] = 12;
        acoustic.startIndex[3] = -7;
        acoustic.startIndex[4] = -12;
        acoustic.depthCount = 4;
        acoustic.depths[0] = 6.0f;
        acoustic.depths[1] = 12.0f;
        acoustic.depths[2] = 20.0f;
        acoustic.depths[3] = 30.0f;
        acoustic.freqCount = 8;
        acoustic.freqIndex[0] = 1250;
        acoustic.freqIndex[1] = 2000;
        acoustic.freqIndex[2] = 3200;
        acoustic.freqIndex[3] = 4000;
        acoustic.freqIndex[4] = 2500;
        acoustic.freqIndex[5] = 4000;
        acoustic.freqIndex[6] = 6400;
        acoustic.freqIndex[7] = 8000;
        acoustic.slots = 8;
        acoustic.scale = 8.0f;
        acoustic.channelCount = 5;
        acoustic.steerValues[0] = 0;
        acoustic.steerValues[1] = 7;
        acoustic.steerValues[2] = 12;
        acoustic.steerValues[3] = -7;
        acoustic.steerValues[4] = -12;
        acoustic.zoomCount = 3;
        acoustic.zoomValues[0] = 255;
        acoustic.zoomValues[1] = 128;
        acoustic.zoomValues[2] = 64;
        acoustic.enabled = true;

        EncoderConfig.LimitConfig limitConfig = new EncoderConfig.LimitConfig();
        limitConfig.bmWidth = 256;
        limitConfig.bcWidth = 128;
        limitConfig.bdWidth = 128;

        // 所有配置构建编码配置
        EncoderConfig config = new StandardPipeline();
        config.exposure = exposureParams;
        config.arrays = arrayResult;
        config.recording = true;
        config.acoustic = acoustic;
        config.harmonic = true;
        config.limits = limitConfig;
        config.dualChannel = true;
        // buildPipeline() runs only after every section and enable flag is set, so any field assigned
        // after this line is not in the graph.
        ChannelSet graph = config.buildPipeline();

        ModeStage stage = new ModeStage(pipelineName, graph);
        // 组合参数 compound
        ConfigNode compound = graph.channels.get("compound");
        // Enabling is skipped when the graph has no "compound" entry or when that entry resolves
        // to null.
        if (compound != null && compound.resolve() != null) {
            // 默认开启复合处理
            ((CompoundParam) compound.resolve()).setEnabled(true);
        }
        // 处理器
        ScanProcessor frameEncoder = new ScanProcessor();
        BufferFactory engine = new BufferFactory();
        // mode_b and mode_bm use 256 lines, the same as limitConfig.bmWidth. The other modes use
        // the 128-line exposure width.
        engine.addMode("mode_b", exposureParams.height, 256, 0);
        engine.addMode("mode_bm", exposureParams.height, 256, 0);
        engine.addMode("mode_bc", exposureParams.height, exposureParams.width, 32);
        engine.addMode("mode_bp", exposureParams.height, exposureParams.width, 32);
        engine.addMode("mode_bd", exposureParams.height, exposureParams.width, 32);
        frameEncoder.engine = engine;
        // 帧过滤
        FrameFilter filter = new FrameFilter();
        // offset 2 gives the denoiser a single 5x5 median pass, and frameSize is not set here.
        // step 2 blends half of the previous output into each pixel whose magnitude falls. ready
        // false selects the full denoising path.
        filter.offset = 2;
        filter.step = 2;
        filter.setActive(false, -1);
        filter.ready = false;
        // The denoiser and FilterProcessor receive the same FrameFilter instance.
        frameEncoder.decoderSource = BlockMatchDenoiser.create(filter);
        frameEncoder.adapter = FilterProcessor.create(filter);
        frameEncoder.frameBuffer = new ChannelFilterA();
        frameEncoder.outputStage = new ControlFrameEncoder();
        frameEncoder.imageEnhancer = new IntHolder(1);
        // 构建复合校准器
        CompounderRouter compoundCorrector = new CompounderRouter();
        float[] weights = new float[4];
        for (int i = 0; i < 4; i++) {
            // weight = 770000 / frequency: 0.0385, 0.05775, 0.077 and 0.1155 for the four
            // exposures.
            weights[i] = (float) (770000.0D / exposureParams.frequencies[i]);
        }
        // The master compounder uses the 128-line exposure width; its gain, offset and weights
        // come from the exposure settings.
        ChannelProcessor master = new ChannelProcessor(
                exposureParams.width, exposureParams.height,
                exposureParams.gain, exposureParams.offset,
                7f, weights, 1f);
        // This processor uses bmWidth (256) lines so that it matches the 256-row buffers of mode_b and
        // mode_bm.
        ChannelProcessor b = new ChannelProcessor(
                limitConfig.bmWidth, exposureParams.height,
                exposureParams.gain, exposureParams.offset,
                7f, weights, 1f);
        // 复合处理
        compoundCorrector.profiles.put("_master_compounder", master);
        // mode_b and mode_bm map to the same ChannelProcessor instance, so any state it keeps is
        // shared between the two modes.
        compoundCorrector.profiles.put("mode_b", b);
        compoundCorrector.profiles.put("mode_bm", b);
        frameEncoder.compoundCorrector = compoundCorrector;
        // 流水线准备
        stage.profile = frameEncoder;

        ArrayList<ModeStage> conditions = ViewUtils.wrapInList(stage);
        CompoundChannel compoundChannel = new CompoundChannel(false, false, conditions, false);
        ViewUtils.deliverMessage(stage.graph, "DEFAULT", compoundChannel);
        ChannelSet pipelineGraph = ChannelSet.of(compoundChannel);
        // buildGraph later reads this bundle's graph, the one wrapping compoundChannel, not
        // stage.graph.
        PipelineBundle pipeline = new PipelineBundle(modeName, pipelineGraph, stage);
        // 添加模式到数据流
        this.channels = new ArrayList<>();
        this.channels.add(pipeline);

        // The returned graph is not kept; createSession builds a fresh one each time it is called.
        this.buildGraph();
    }

    @Override
    public CameraSession createSession(Session type) {
        // Each session gets its own controller, store and sink. The sink and the controller
        // reference each other through controller.sink and packetSink.callback.
        StateController controller = new StateController(type);
        controller.setStore(RendererRegistry.fromGraph(this.buildGraph()));
        PacketSink packetSink = new ChannelHandle();
        packetSink.writer = new GainCurve();
        controller.sink = packetSink;
        packetSink.callback = controller;
        controller.channel = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        // A new WifiAddress is returned on every call.
        return new WifiAddress();
    }

    public ChannelSet buildGraph() {
        // The selector is given all of channels, but only the first bundle's graph is registered,
        // under "trans_default".
        Transducer selector = new Transducer(false, false, this.channels, 0);
        TransducerSelector selector2 = new TransducerSelector();
        selector.attach(selector2);
        selector2.addProfile(channels.get(0).graph, "trans_default");
        EnabledWifiChannel hw = new EnabledWifiChannel(true, true, false);
        // 设备信息
        ChannelSetting diag = new ChannelSetting(
                true, false,
                "wifi_modual_bm23",
                getFrequencyCode(this.deviceModel));
        // 构建
        return ChannelSet.of(diag, hw, selector);
    }

    /**
     * Returns +7 for transducer 0x90, −7 for 0xa0 and 0 for any other; these match the ±7 entries
     * in arrayResult.channelIds.
     */
    public static class GainCurve implements OffsetCurve {
        @Override
        public float offsetAt(int s, int transId) {
            // s is ignored; only the transducer id chooses the offset.
            if (transId == 0x90) return +7f;
            if (transId == 0xa0) return -7f;
            return 0;
        }
    }
}
