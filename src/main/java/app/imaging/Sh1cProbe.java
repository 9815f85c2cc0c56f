package app.imaging;

import java.util.ArrayList;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.DbConverter;
import app.filter.IntHolder;

public class Sh1cProbe extends Probe {
    public Sh1cProbe(final String serialNumber) {
        // The serial needs a space followed by at least three characters, or substring throws.
        final int spaceIndex = serialNumber.indexOf(" ");
        // 序列号："WHP" + 空格后第 3 个字符起的部分，转大写
        this.serialNumber = ("WHP" + serialNumber.substring(spaceIndex + 3)).toUpperCase();
        this.productName = "SH-1C";
        serialNumber.charAt(spaceIndex + 1);
        // deviceModel keeps the raw string. buildPipeline passes it to Probe.getFrequencyCode, so
        // its frequency letter must already be uppercase.
        this.deviceModel = serialNumber;
        final String s2 = ViewUtils.appendThree(ViewUtils.startBuilder("wifi", "."), this.productName, ".", "trans_default");
        final String s3 = ViewUtils.concatThree(s2, ".", "default");

        final ExposureParams s4 = new ExposureParams();
        s4.scale = 100000.0f;
        s4.level = DbConverter.convert(12.800000f);
        s4.sampleCount = 128;
        s4.sampleSize = 512;
        s4.frequencies[0] = 40000000.0f;
        s4.frequencies[1] = 26666666.0f;
        s4.frequencies[2] = 20000000.0f;
        s4.frequencies[3] = 16000000.0f;
        s4.ranges[0] = 502;
        s4.ranges[1] = 502;
        s4.ranges[2] = 502;
        s4.ranges[3] = 502;
        s4.delays[0] = 10;
        s4.delays[1] = 15;
        s4.delays[2] = 20;
        s4.delays[3] = 25;
        s4.limit = 80000000.0f;
        s4.steps[0] = 2;
        s4.steps[1] = 3;
        s4.steps[2] = 4;
        s4.steps[3] = 5;
        s4.array = new ArrayFactory(4).array;

        final ArrayResult arrayResult = new ArrayResult();
        arrayResult.primary[0][0] = 4.0f;
        arrayResult.primary[1][0] = 6.0f;
        arrayResult.primary[2][0] = 9.0f;
        arrayResult.primary[3][0] = 12.0f;
        arrayResult.secondary[0][0] = 4.0f;
        arrayResult.secondary[1][0] = 6.0f;
        arrayResult.secondary[2][0] = 9.0f;
        arrayResult.secondary[3][0] = 12.0f;
        arrayResult.scaleA = 16.0f;
        arrayResult.scaleB = 20.0f;
        arrayResult.count = 3;
        arrayResult.offsets[0] = 0;
        arrayResult.offsets[1] = 7;
        arrayResult.offsets[2] = -7;

        final AcousticSpec acousticSpec = new AcousticSpec();
        acousticSpec.channels = 4;
        acousticSpec.gains[0] = 4.0f;
        acousticSpec.gains[1] = 6.0f;
        acousticSpec.gains[2] = 9.0f;
        acousticSpec.gains[3] = 12.0f;
        acousticSpec.pulses = 10;
        acousticSpec.frameRate = 16;
        // 512 / 2 = 256.
        acousticSpec.halfSize = (s4.sampleSize / 2);
        acousticSpec.lineCount = 16;
        acousticSpec.depth = 64;
        acousticSpec.tracks = 4;
        acousticSpec.bandFrequencies[0] = 1000;
        acousticSpec.bandFrequencies[1] = 1600;
        acousticSpec.bandFrequencies[2] = 2500;
        acousticSpec.bandFrequencies[3] = 4000;
        acousticSpec.gainLimit = 16.0f;
        acousticSpec.gainSteps = 16;
        acousticSpec.levels = 5;
        acousticSpec.offsetTable[0] = 0;
        acousticSpec.offsetTable[1] = 7;
        acousticSpec.offsetTable[2] = 12;
        acousticSpec.offsetTable[3] = -7;
        acousticSpec.offsetTable[4] = -12;
        acousticSpec.phases = 4;
        acousticSpec.weights[0] = 4.0f;
        acousticSpec.weights[1] = 6.0f;
        acousticSpec.weights[2] = 9.0f;
        acousticSpec.weights[3] = 12.0f;
        acousticSpec.groups = 8;
        acousticSpec.rates[0] = 1250;
        acousticSpec.rates[1] = 2000;
        acousticSpec.rates[2] = 3200;
        acousticSpec.rates[3] = 4000;
        acousticSpec.rates[4] = 2500;
        acousticSpec.rates[5] = 4000;
        acousticSpec.rates[6] = 6400;
        acousticSpec.rates[7] = 8000;
        acousticSpec.rateCount = 8;
        acousticSpec.rateLimit = 16.0f;
        acousticSpec.rateLevels = 5;
        acousticSpec.rateOffsets[0] = 0;
        acousticSpec.rateOffsets[1] = 7;
        acousticSpec.rateOffsets[2] = 12;
        acousticSpec.rateOffsets[3] = -7;
        acousticSpec.rateOffsets[4] = -12;
        acousticSpec.rateSteps = 3;
        acousticSpec.flags[0] = 255;
        acousticSpec.flags[1] = 128;
        acousticSpec.flags[2] = 64;
        acousticSpec.enabled = true;
        final LimitConfig limitConfig = new LimitConfig();
        limitConfig.maxWidth = 256;
        limitConfig.maxHeight = 128;
        limitConfig.maxDepth = 128;

        final EncoderConfig encoderConfigB = new EncoderConfig();
        encoderConfigB.exposure = s4;
        encoderConfigB.arrays = arrayResult;
        encoderConfigB.enabledA = true;
        encoderConfigB.spec = acousticSpec;
        encoderConfigB.enabledB = true;
        encoderConfigB.limits = limitConfig;
        encoderConfigB.enabledC = true;
        final ChannelSet channelSet = encoderConfigB.build();
        final ModeStage modeStageWrapper = new ModeStage(s3, channelSet);
        // 默认打开复合成像
        final ConfigNode compoundNode = channelSet.channels.get("compound");
        // Compound imaging is switched on only if the built set has this node. setEnabled ignores
        // a read-only node.
        if (compoundNode != null && compoundNode.resolve() != null) {
            final CompoundParam compoundParam = (CompoundParam) compoundNode.resolve();
            compoundParam.setEnabled(true);
        }
        final ScanProcessor zoomProf = new ScanProcessor();

        // 各成像模式的尺寸配置
        final ExtendedProfile zoomModeProfile = new ExtendedProfile();
        // mode_b and mode_bm use 256 with 0; the colour and Doppler modes use sampleCount 128 with
        // 32.
        zoomModeProfile.addMode("mode_b", s4.sampleSize, 256, 0);
        zoomModeProfile.addMode("mode_bm", s4.sampleSize, 256, 0);
        zoomModeProfile.addMode("mode_bc", s4.sampleSize, s4.sampleCount, 32);
        zoomModeProfile.addMode("mode_bp", s4.sampleSize, s4.sampleCount, 32);
        zoomModeProfile.addMode("mode_bd", s4.sampleSize, s4.sampleCount, 32);
        zoomProf.engine = zoomModeProfile;
        final FrameFilter frameFilterScd = new FrameFilter();
        frameFilterScd.offset = 2;
        frameFilterScd.step = 2;
        // This one filter object is handed to both factory calls below.
        frameFilterScd.setActive(false, -1);
        frameFilterScd.ready = false;
        zoomProf.decoderSource = BlockMatchDenoiser.create(frameFilterScd);
        zoomProf.adapter = FilterProcessor.create(frameFilterScd);
        zoomProf.frameBuffer = new ChannelFilterA();
        zoomProf.outputStage = new ControlFrameEncoder();
        zoomProf.imageEnhancer = new IntHolder(1);
        final CompounderRouter compounderRouter = new CompounderRouter();
        final float[] invScale4 = new float[4];
        // 770000 / frequency gives 0.01925, 0.028875, 0.0385 and 0.048125 for the four entries.
        for (int i = 0; i < 4; i++) {
            invScale4[i] = (float) (770000.0 / (double) s4.frequencies[i]);
        }
        final ChannelProcessor cwCompounderForMain =
                new ChannelProcessor(s4.sampleCount, s4.sampleSize, s4.scale, s4.level, 7.0f, invScale4, 1.0f);
        // The zoom compounder takes maxWidth 256, matching the 256 of mode_b and mode_bm that it
        // is registered for. The master compounder takes sampleCount 128.
        final ChannelProcessor cwCompounderForZoom = new ChannelProcessor(limitConfig.maxWidth, s4.sampleSize, s4.scale, s4.level, 7.0f, invScale4, 1.0f);

        compounderRouter.profiles.put("_master_compounder", cwCompounderForMain);
        compounderRouter.profiles.put("mode_b", cwCompounderForZoom);
        compounderRouter.profiles.put("mode_bm", cwCompounderForZoom);
        zoomProf.compoundCorrector = compounderRouter;
        modeStageWrapper.profile = zoomProf;
        // 以 "DEFAULT" 注册主成像通道
        final ChannelSet mainCs = modeStageWrapper.graph;
        final ArrayList cands = ViewUtils.wrapInList(modeStageWrapper);
        final CompoundChannel compound = new CompoundChannel(false, false, cands, false);
        ViewUtils.registerCandidateToSet(mainCs, "DEFAULT", compound);
        final ChannelSet compoundGraph = ChannelSet.of(compound);
        final PipelineBundle bundle = new PipelineBundle(s2, compoundGraph, modeStageWrapper);
        (this.channels = new ArrayList<>()).add(bundle);
        this.buildPipeline();
    }

    @Override
    public CameraSession createSession(final Session type) {
        // Each session gets a freshly built graph. Sink and session hold references to each other.
        final StateController cameraSession = new StateController(type);
        final FrameCodec encoder = RendererRegistry.fromGraph(this.buildPipeline());
        cameraSession.setStore(encoder);
        final PacketSink frameSender = Factory.create();
        frameSender.writer = new DefaultOffsetCurve();
        cameraSession.sink = frameSender;
        frameSender.callback = cameraSession;
        cameraSession.probe = this;
        return cameraSession;
    }

    @Override
    public Session getProbeType() {
        // Returns a new DefaultModel on every call.
        return new DefaultModel();
    }

    public ChannelSet buildPipeline() {
        final TransBank transBank = new TransBank(false, false, this.channels, 0);
        final ServiceRegistry transducerSelector = new TransducerSelector();
        transBank.attach(transducerSelector);
        transducerSelector.addProfile(this.channels.get(0).graph, "trans_default");
        final EnabledWifiChannel enabledArgs = new EnabledWifiChannel(true, true, false);
        final ChannelSetting channelSetting = new ChannelSetting(true, false, "wifi_modual_bm23", Probe.getFrequencyCode(this.deviceModel));

        final ChannelSet bundleGraph = ChannelSet.of(channelSetting, enabledArgs, transBank);
        return bundleGraph;
    }

    public static class DefaultOffsetCurve implements OffsetCurve {
        @Override
        public float offsetAt(final int index, final int type) {
            // Only the second argument matters: 144 gives +7, 160 gives -7, anything else 0.
            if (type == 144) return 7.0f;
            if (type == 160) return -7.0f;
            return 0.0f;
        }
    }
}
