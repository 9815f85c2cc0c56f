package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.DbConverter;
import java.util.ArrayList;

/**
 * WiFi modular BM Probe 配置
 */
public class WifiBmModule extends Probe {

    /**
     * Requires hardwareId to have at least two characters after its first space; otherwise the
     * string calls below throw StringIndexOutOfBoundsException.
     */
    public WifiBmModule(String hardwareId) {
        super();
        int start = hardwareId.indexOf(" ");
        hardwareId.charAt(start + 1);

        // The serial suffix starts two characters after the first space. For "X AB123" the space
        // is at index 1, so the suffix is "123" and the serial is "WHP123".
        this.serialNumber = ("WHP" + hardwareId.substring(start + 3)).toUpperCase();
        this.productName = "SL-7C";

        this.deviceModel = hardwareId;
        // "trans_default" has to match the profile name that buildGraph registers for
        // channels.get(0).
        String modeName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), productName, ".", "trans_default");
        String pipelineName = ViewUtils.concatThree(modeName, ".", "default");

        // 曝光参数（BM 模式）
        EncoderConfig.ExposureParams exposureParams = new EncoderConfig.ExposureParams();
        exposureParams.maxExposure = 100000f;
        exposureParams.minExposure = DbConverter.fromDb(25.6f);
        exposureParams.height = 128;
        exposureParams.width = 512;
        // Each exposure time equals targetFrequency / divisors[i]: 40e6/2 = 20e6, /3 ≈ 13.33e6, /4
        // = 10e6, /6 ≈ 6.67e6. If you change one of them, change the divisor and the frequency to
        // match.
        exposureParams.exposureTimes[0] = 20000000.0f;
        exposureParams.exposureTimes[1] = 13333333.333f;
        exposureParams.exposureTimes[2] = 10000000.0f;
        exposureParams.exposureTimes[3] = 6666666.666f;
        exposureParams.pulseCounts[0] = 502;
        exposureParams.pulseCounts[1] = 502;
        exposureParams.pulseCounts[2] = 502;
        exposureParams.pulseCounts[3] = 502;
        // The sample counts are 10 × divisors[i] (20, 30, 40, 60), so keep all four arrays in the
        // same index order.
        exposureParams.sampleCounts[0] = 20;
        exposureParams.sampleCounts[1] = 30;
        exposureParams.sampleCounts[2] = 40;
        exposureParams.sampleCounts[3] = 60;
        exposureParams.targetFrequency = 40000000.0f;
        exposureParams.divisors[0] = 2;
        exposureParams.divisors[1] = 3;
        exposureParams.divisors[2] = 4;
        exposureParams.divisors[3] = 6;
        exposureParams.pattern = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult arrayResult = new EncoderConfig.ArrayResult();
        arrayResult.primary[0][0] = 6.0f;
        arrayResult.primary[0][1] = 12.0f;
        arrayResult.primary[1][0] = 9.0f;
        arrayResult.primary[1][1] = 15.0f;
        arrayResult.primary[2][0] = 12.0f;
        arrayResult.primary[2][1] = 20.0f;
        arrayResult.primary[3][0] = 15.0f;
        arrayResult.primary[3][1] = 30.0f;

        arrayResult.secondary[0][0] = 6.0f;
        arrayResult.secondary[0][1] = 12.0f;
        arrayResult.secondary[1][0] = 9.0f;
        arrayResult.secondary[1][1] = 15.0f;
        arrayResult.secondary[2][0] = 12.0f;
        arrayResult.secondary[2][1] = 20.0f;
        arrayResult.secondary[3][0] = 15.0f;
        arrayResult.secondary[3][1] = 25.0f;

        arrayResult.limitA = 10.0f;
        arrayResult.limitB = 13.2f;
        arrayResult.count = 3;
        arrayResult.offsets[0] = 0;
        arrayResult.offsets[1] = 7;
        arrayResult.offsets[2] = -7;

        EncoderConfig.AcousticSpec acoustic = new EncoderConfig.AcousticSpec();
        acoustic.channelCount = 4;
        acoustic.rates[0] = 6.0f;
        acoustic.rates[1] = 12.0f;
        acoustic.rates[2] = 20.0f;
        acoustic.rates[3] = 30.0f;
        acoustic.minLevel = 10;
        acoustic.maxLevel = 16;
        // With width 512 the center is 256.
        acoustic.center = exposureParams.width / 2;
        acoustic.bandWidth = 16;
        acoustic.sampleRate = 64;
        acoustic.blockSize = 8;
        acoustic.frequencies[0] = 1250;
        acoustic.frequencies[1] = 1600;
        acoustic.frequencies[2] = 3200;
        acoustic.frequencies[3] = 4000;
        acoustic.frequencies[4] = 2500;
        acoustic.frequencies[5] = 3200;
        acoustic.frequencies[6] = 4000;
        acoustic.frequencies[7] = 6400;
        acoustic.scale = 8.0f;
        acoustic.depth = 16;
        acoustic.passes = 5;
        acoustic.offsetSteps[0] = 0;
        acoustic.offsetSteps[1] = 7;
        acoustic.offsetSteps[2] = 12;
        acoustic.offsetSteps[3] = -7;
        acoustic.offsetSteps[4] = -12;
        acoustic.altCount = 4;
        acoustic.altRates[0] = 6.0f;
        acoustic.altRates[1] = 12.0f;
        acoustic.altRates[2] = 20.0f;
        acoustic.altRates[3] = 30.0f;
        acoustic.altMinLevel = 8;
        acoustic.altFrequencies[0] = 1250;
        acoustic.altFrequencies[1] = 2000;
        acoustic.altFrequencies[2] = 3200;
        acoustic.altFrequencies[3] = 4000;
        acoustic.altFrequencies[4] = 2500;
        acoustic.altFrequencies[5] = 4000;
        acoustic.altFrequencies[6] = 6400;
        acoustic.altFrequencies[7] = 8000;
        acoustic.altBlockSize = 8;
        acoustic.altScale = 8.0f;
        acoustic.altPasses = 5;
        acoustic.altOffsetSteps[0] = 0;
        acoustic.altOffsetSteps[1] = 7;
        acoustic.altOffsetSteps[2] = 12;
        acoustic.altOffsetSteps[3] = -7;
        acoustic.altOffsetSteps[4] = -12;
        acoustic.weightCount = 3;
        acoustic.weights[0] = 255;
        acoustic.weights[1] = 128;
        acoustic.weights[2] = 64;
        acoustic.enabled = true;

        EncoderConfig.LimitConfig limitConfig = new EncoderConfig.LimitConfig();
        limitConfig.maxA = 256;
        limitConfig.maxB = 128;
        limitConfig.maxC = 128;

        // 所有配置构建编码配置
        EncoderConfig config = new EncoderConfig();
        config.exposure = exposureParams;
        config.arrays = arrayResult;
        config.enableA = true;
        config.acoustic = acoustic;
        config.enableB = true;
        config.limits = limitConfig;
        config.enableC = true;
        // build() runs only after every section and enable flag is set, so any field assigned
        // after this line is not in the graph.
        ChannelSet graph = config.build();

        ModeStage stage = new ModeStage(pipelineName, graph);
        // 组合参数 compound
        ConfigNode compound = graph.channels.get("compound");
        // The "compound" entry may be missing, or its value may resolve to null. When it is
        // present, the value must be a CompoundParam, or the cast throws ClassCastException.
        if (compound != null && compound.resolve() != null) {
            // 默认开启复合处理
            ((CompoundParam) compound.resolve()).setEnabled(true);
        }
        // 处理器
        ScanProcessor frameEncoder = new ScanProcessor();
        BufferFactory engine = new BufferFactory();
        // mode_b and mode_bm use 256 rows, the same as limitConfig.maxA. The other modes use the
        // 128-row exposure height.
        engine.addMode("mode_b", exposureParams.width, 256, 0);
        engine.addMode("mode_bm", exposureParams.width, 256, 0);
        engine.addMode("mode_bc", exposureParams.width, exposureParams.height, 32);
        engine.addMode("mode_bp", exposureParams.width, exposureParams.height, 32);
        engine.addMode("mode_bd", exposureParams.width, exposureParams.height, 32);
        frameEncoder.engine = engine;
        // 帧过滤
        FrameFilter filter = new FrameFilter();
        filter.offset = 2;
        filter.step = 2;
        // offset 2 selects one 5×5 ring-median pass in BlockMatchDenoiser, and step 2 averages
        // each frame with the previous one. ready=false selects the full denoise chain.
        filter.setActive(false, -1);
        filter.ready = false;
        // The denoiser and the adapter get the same FrameFilter instance, so both see the trig
        // tables, motion history and previous frame stored in it.
        frameEncoder.decoderSource = BlockMatchDenoiser.create(filter);
        frameEncoder.adapter = FilterProcessor.create(filter);
        frameEncoder.frameBuffer = new ChannelFilterA();
        frameEncoder.outputStage = new ControlFrameEncoder();
        frameEncoder.imageEnhancer = new IntHolder(1);
        // 构建复合校准器
        CompounderRouter compoundCorrector = new CompounderRouter();
        float[] weights = new float[4];
        for (int i = 0; i < 4; i++) {
            // weight = 770000 / exposureTime: 0.0385, 0.05775, 0.077 and 0.1155 for the four
            // exposures.
            weights[i] = (float) (770000.0D / exposureParams.exposureTimes[i]);
        }
        ChannelProcessor master = new ChannelProcessor(
                exposureParams.height, exposureParams.width,
                exposureParams.maxExposure, exposureParams.minExposure,
                7f, weights, 1f);
        // This processor uses maxA (256) rows so that it matches the 256-row buffers of mode_b and
        // mode_bm.
        ChannelProcessor b = new ChannelProcessor(
                limitConfig.maxA, exposureParams.width,
                exposureParams.maxExposure, exposureParams.minExposure,
                7f, weights, 1f);
        // 复合处理
        compoundCorrector.profiles.put("_master_compounder", master);
        // mode_b and mode_bm share this one processor instance, so its state is common to both.
        compoundCorrector.profiles.put("mode_b", b);
        compoundCorrector.profiles.put("mode_bm", b);
        frameEncoder.compoundCorrector = compoundCorrector;
        // 流水线准备
        stage.profile = frameEncoder;

        ArrayList<ModeStage> conditions = ViewUtils.wrapInList(stage);
        CompoundChannel compoundChannel = new CompoundChannel(false, false, conditions, false);
        ViewUtils.deliverMessage(stage.graph, "DEFAULT", compoundChannel);
        ChannelSet pipelineGraph = ChannelSet.of(compoundChannel);
        PipelineBundle pipeline = new PipelineBundle(modeName, pipelineGraph, stage);
        // 添加模式到数据流
        this.channels = new ArrayList<>();
        this.channels.add(pipeline);

        this.buildGraph();
    }

    @Override
    public CameraSession createSession(Session type) {
        StateController controller = new StateController(type);
        controller.setStore(RendererRegistry.fromGraph(this.buildGraph()));
        PacketSink packetSink = Factory.create();
        packetSink.writer = new GainCurve();
        controller.sink = packetSink;
        packetSink.callback = controller;
        controller.probe = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        return new DefaultModel();
    }

    /**
     * Requires at least one pipeline in channels; an empty list throws IndexOutOfBoundsException.
     */
    public ChannelSet buildGraph() {
        Transducer selector = new Transducer(false, false, this.channels, 0);
        TransducerSelector selector2 = new TransducerSelector();
        selector.attach(selector2);
        selector2.addProfile(channels.get(0).graph, "trans_default");
        SensorControl hw = new SensorControl(true, true, false);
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
     * in arrayResult.offsets.
     */
    public static class GainCurve implements OffsetCurve {
        @Override
        public float offsetAt(int s, int transId) {
            if (transId == 0x90) return +7f;
            if (transId == 0xa0) return -7f;
            return 0;
        }
    }
}
