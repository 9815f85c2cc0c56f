/*
 * Builds the SH-1C probe. The constructor derives the serial and model from the raw serial string,
 * feeds exposure, array, acoustic and width settings into a StandardPipeline, switches compound
 * imaging on, assembles a ScanProcessor with per-mode buffer sizes, a shared frame filter and
 * compounders, and stores one PipelineBundle. buildPipeline wraps that bundle in a new transducer
 * graph on every call. createSession wires a new StateController to such a graph and to a
 * ChannelHandle sink that calls back into the session.
 */
package app.imaging;

import java.util.ArrayList;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;
import app.filter.IntHolder;

public class Sh1cProbe extends Probe {
    public Sh1cProbe(final String serialNumber) {
        final int spaceIndex = serialNumber.indexOf(" ");
        // 序列号："WHP" + 空格后第 3 个字符起的部分，转大写
        this.serialNumber = ("WHP" + serialNumber.substring(spaceIndex + 3)).toUpperCase();
        this.productName = "SH-1C";
        serialNumber.charAt(spaceIndex + 1);
        // The untouched input is kept as deviceModel, which buildPipeline later feeds to
        // Probe.getFrequencyCode.
        this.deviceModel = serialNumber;
        final String s2 = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        // s2 becomes the PipelineBundle's name, and s3, which extends s2, names the ModeStage.
        final String s3 = ViewUtils.concatThree(s2, ".", "default");

        final EncoderConfig.ExposureParams s4 = new EncoderConfig.ExposureParams();
        s4.gain = 100000.0f;
        s4.offset = Codec.angleFromRange(12.800000f);
        s4.width = 128;
        s4.height = 512;
        // Four entries per table, one per slot. These frequencies also drive invScale4 below.
        s4.frequencies[0] = 40000000.0f;
        s4.frequencies[1] = 26666666.0f;
        s4.frequencies[2] = 20000000.0f;
        s4.frequencies[3] = 16000000.0f;
        s4.sampleCounts[0] = 502;
        s4.sampleCounts[1] = 502;
        s4.sampleCounts[2] = 502;
        s4.sampleCounts[3] = 502;
        s4.depths[0] = 10;
        s4.depths[1] = 15;
        s4.depths[2] = 20;
        s4.depths[3] = 25;
        s4.sampleRate = 80000000.0f;
        s4.cycles[0] = 2;
        s4.cycles[1] = 3;
        s4.cycles[2] = 4;
        s4.cycles[3] = 5;
        s4.steerTable = new ArrayFactory(4).values;

        final EncoderConfig.ArrayResult arrayResult = new EncoderConfig.ArrayResult();
        arrayResult.lowTable[0][0] = 4.0f;
        arrayResult.lowTable[1][0] = 6.0f;
        arrayResult.lowTable[2][0] = 9.0f;
        arrayResult.lowTable[3][0] = 12.0f;
        arrayResult.highTable[0][0] = 4.0f;
        arrayResult.highTable[1][0] = 6.0f;
        arrayResult.highTable[2][0] = 9.0f;
        arrayResult.highTable[3][0] = 12.0f;
        arrayResult.centerFreq = 16.0f;
        arrayResult.bandwidth = 20.0f;
        arrayResult.channelMode = 3;
        arrayResult.channelIds[0] = 0;
        arrayResult.channelIds[1] = 7;
        arrayResult.channelIds[2] = -7;

        final EncoderConfig.AcousticSpec acousticSpec = new EncoderConfig.AcousticSpec();
        acousticSpec.focusCount = 4;
        acousticSpec.focusDepths[0] = 4.0f;
        acousticSpec.focusDepths[1] = 6.0f;
        acousticSpec.focusDepths[2] = 9.0f;
        acousticSpec.focusDepths[3] = 12.0f;
        acousticSpec.step = 10;
        acousticSpec.minValue = 16;
        // Half the exposure height: 512 / 2 = 256.
        acousticSpec.maxValue = (s4.height / 2);
        acousticSpec.minLevel = 16;
        acousticSpec.maxLevel = 64;
        acousticSpec.levelCount = 4;
        acousticSpec.frequencies[0] = 1000;
        acousticSpec.frequencies[1] = 1600;
        acousticSpec.frequencies[2] = 2500;
        acousticSpec.frequencies[3] = 4000;
        acousticSpec.gainScale = 16.0f;
        acousticSpec.sampleLimit = 16;
        acousticSpec.enabledCount = 5;
        acousticSpec.startIndex[0] = 0;
        acousticSpec.startIndex[1] = 7;
        acousticSpec.startIndex[2] = 12;
        acousticSpec.startIndex[3] = -7;
        acousticSpec.startIndex[4] = -12;
        acousticSpec.depthCount = 4;
        acousticSpec.depths[0] = 4.0f;
        acousticSpec.depths[1] = 6.0f;
        acousticSpec.depths[2] = 9.0f;
        acousticSpec.depths[3] = 12.0f;
        acousticSpec.freqCount = 8;
        acousticSpec.freqIndex[0] = 1250;
        acousticSpec.freqIndex[1] = 2000;
        acousticSpec.freqIndex[2] = 3200;
        acousticSpec.freqIndex[3] = 4000;
        acousticSpec.freqIndex[4] = 2500;
        acousticSpec.freqIndex[5] = 4000;
        acousticSpec.freqIndex[6] = 6400;
        acousticSpec.freqIndex[7] = 8000;
        acousticSpec.slots = 8;
        acousticSpec.scale = 16.0f;
        acousticSpec.channelCount = 5;
        acousticSpec.steerValues[0] = 0;
        acousticSpec.steerValues[1] = 7;
        acousticSpec.steerValues[2] = 12;
        acousticSpec.steerValues[3] = -7;
        acousticSpec.steerValues[4] = -12;
        acousticSpec.zoomCount = 3;
        acousticSpec.zoomValues[0] = 255;
        acousticSpec.zoomValues[1] = 128;
        acousticSpec.zoomValues[2] = 64;
        acousticSpec.enabled = true;
        final EncoderConfig.LimitConfig limitConfig = new EncoderConfig.LimitConfig();
        limitConfig.bmWidth = 256;
        limitConfig.bcWidth = 128;
        limitConfig.bdWidth = 128;

        final EncoderConfig encoderConfigB = new StandardPipeline();
        encoderConfigB.exposure = s4;
        encoderConfigB.arrays = arrayResult;
        encoderConfigB.recording = true;
        encoderConfigB.acoustic = acousticSpec;
        encoderConfigB.harmonic = true;
        encoderConfigB.limits = limitConfig;
        encoderConfigB.dualChannel = true;
        // buildPipeline is called only after every field above is assigned, and its ChannelSet
        // supplies the "compound" node read below.
        final ChannelSet channelSet = encoderConfigB.buildPipeline();
        final ModeStage modeStageWrapper = new ModeStage(s3, channelSet);
        // 默认打开复合成像
        final ConfigNode compoundNode = channelSet.channels.get("compound");
        // Only done when the graph has a resolvable "compound" node; setEnabled changes nothing
        // unless that node is writable.
        if (compoundNode != null && compoundNode.resolve() != null) {
            final CompoundParam compoundParam = (CompoundParam) compoundNode.resolve();
            compoundParam.setEnabled(true);
        }
        final ScanProcessor zoomProf = new ScanProcessor();

        // 各成像模式的尺寸配置
        final BufferFactory zoomModeProfile = new BufferFactory();
        // mode_b and mode_bm use 256 with 0; the colour and Doppler modes use width 128 with
        // 32.
        zoomModeProfile.addMode("mode_b", s4.height, 256, 0);
        zoomModeProfile.addMode("mode_bm", s4.height, 256, 0);
        zoomModeProfile.addMode("mode_bc", s4.height, s4.width, 32);
        zoomModeProfile.addMode("mode_bp", s4.height, s4.width, 32);
        zoomModeProfile.addMode("mode_bd", s4.height, s4.width, 32);
        zoomProf.engine = zoomModeProfile;
        // One FrameFilter instance feeds both the denoiser and the filter processor, so they share
        // its offset 2, step 2 and its inactive, not-ready state.
        final FrameFilter frameFilterScd = new FrameFilter();
        frameFilterScd.offset = 2;
        frameFilterScd.step = 2;
        frameFilterScd.setActive(false, -1);
        frameFilterScd.ready = false;
        zoomProf.decoderSource = BlockMatchDenoiser.create(frameFilterScd);
        zoomProf.adapter = FilterProcessor.create(frameFilterScd);
        zoomProf.frameBuffer = new ChannelFilterA();
        zoomProf.outputStage = new ControlFrameEncoder();
        zoomProf.imageEnhancer = new IntHolder(1);
        final CompounderRouter compounderRouter = new CompounderRouter();
        final float[] invScale4 = new float[4];
        for (int i = 0; i < 4; i++) {
            // 770000 divided by each frequency: 40000000 gives 0.01925, 26666666 about 0.028875,
            // 20000000 gives 0.0385 and 16000000 gives 0.048125.
            invScale4[i] = (float) (770000.0 / (double) s4.frequencies[i]);
        }
        // Apart from width, both compounders get identical arguments, including the same invScale4
        // array.
        final ChannelProcessor cwCompounderForMain =
                new ChannelProcessor(s4.width, s4.height, s4.gain, s4.offset, 7.0f, invScale4, 1.0f);
        // The zoom compounder takes bmWidth 256, matching the 256 of mode_b and mode_bm that it
        // is registered for. The master compounder takes width 128.
        final ChannelProcessor cwCompounderForZoom = new ChannelProcessor(limitConfig.bmWidth, s4.height, s4.gain, s4.offset, 7.0f, invScale4, 1.0f);

        compounderRouter.profiles.put("_master_compounder", cwCompounderForMain);
        // mode_b and mode_bm point at the same compounder instance, so any state it keeps is
        // shared between those two modes.
        compounderRouter.profiles.put("mode_b", cwCompounderForZoom);
        compounderRouter.profiles.put("mode_bm", cwCompounderForZoom);
        zoomProf.compoundCorrector = compounderRouter;
        modeStageWrapper.profile = zoomProf;
        // 以 "DEFAULT" 注册主成像通道
        final ChannelSet mainCs = modeStageWrapper.graph;
        final ArrayList cands = ViewUtils.wrapInList(modeStageWrapper);
        // The CompoundChannel's only candidate is this ModeStage, and the compound's own graph
        // becomes the bundle's graph.
        final CompoundChannel compound = new CompoundChannel(false, false, cands, false);
        ViewUtils.deliverMessage(mainCs, "DEFAULT", compound);
        final ChannelSet compoundGraph = ChannelSet.of(compound);
        final PipelineBundle bundle = new PipelineBundle(s2, compoundGraph, modeStageWrapper);
        (this.channels = new ArrayList<>()).add(bundle);
        this.buildPipeline();
    }

    @Override
    public CameraSession createSession(final Session type) {
        // Each session gets its own graph from a new buildPipeline call rather than one shared
        // with other sessions.
        final StateController cameraSession = new StateController(type);
        final RendererRegistry encoder = RendererRegistry.fromGraph(this.buildPipeline());
        cameraSession.setStore(encoder);
        final PacketSink frameSender = new ChannelHandle();
        // DefaultOffsetCurve gives the sink offsets of 7 and -7 for its two recognised types.
        frameSender.writer = new DefaultOffsetCurve();
        cameraSession.sink = frameSender;
        // The sink and the session reference each other: the sink calls back into the session, and
        // the session also keeps this probe as its channel.
        frameSender.callback = cameraSession;
        cameraSession.channel = this;
        return cameraSession;
    }

    @Override
    public Session getProbeType() {
        // Returns a new link on every call.
        return new WifiAddress();
    }

    /**
     * Every call builds a new Transducer over this.channels, with "trans_default" mapped to the
     * first bundle's graph. It adds a channel setting whose frequency code comes from deviceModel;
     * with "SH-1C 0B9K" that code is 2.
     */
    public ChannelSet buildPipeline() {
        final Transducer transBank = new Transducer(false, false, this.channels, 0);
        final ServiceRegistry transducerSelector = new TransducerSelector();
        transBank.attach(transducerSelector);
        transducerSelector.addProfile(this.channels.get(0).graph, "trans_default");
        final EnabledWifiChannel enabledArgs = new EnabledWifiChannel(true, true, false);
        final ChannelSetting channelSetting = new ChannelSetting(true, false, "wifi_modual_bm23", Probe.getFrequencyCode(this.deviceModel));

        final ChannelSet bundleGraph = ChannelSet.of(channelSetting, enabledArgs, transBank);
        return bundleGraph;
    }

    /**
     * Ignores index: type 144 gives 7.0, type 160 gives -7.0, and anything else gives 0.0.
     */
    public static class DefaultOffsetCurve implements OffsetCurve {
        @Override
        public float offsetAt(final int index, final int type) {
            if (type == 144) return 7.0f;
            if (type == 160) return -7.0f;
            return 0.0f;
        }
    }
}
