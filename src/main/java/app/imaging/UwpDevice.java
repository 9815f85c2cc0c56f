package app.imaging;

import java.util.ArrayList;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.converter.DbConverter;

public class UwpDevice extends Probe {
    public UwpDevice(String str) {
        int spaceIndex = str.indexOf(" ");
        // The serial is "UWP" plus everything from the third character after the first space,
        // upper-cased, so "ab cdxyz" gives "UWPXYZ". Fewer than two characters after the space
        // throws. With no space, indexOf gives -1 and the cut starts at index 2.
        this.serialNumber = ("UWP" + str.substring(spaceIndex + 3)).toUpperCase();
        this.productName = "UW-1C";
        str.charAt(spaceIndex + 1);
        this.deviceModel = str;
        // The mode name extends the profile path with the default mode key.
        String profilePath = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        String modeName = ViewUtils.newBuilderWith(profilePath, ".").append(ModeStage.Keys.DEFAULT).toString();
        EncoderConfig.ExposureParams exposureParams = new EncoderConfig.ExposureParams();
        exposureParams.maxExposure = 100000.0f;
        exposureParams.dbLimit = DbConverter.convert(38.4f);
        exposureParams.blockSize = 128;
        exposureParams.frameLength = 512;
        float[] levels = exposureParams.levels;
        levels[0] = 2E07f;
        levels[1] = 1E07f;
        levels[2] = 6.6666665E06f;
        levels[3] = 4E06f;
        int[] thresholds = exposureParams.thresholds;
        thresholds[0] = 502;
        thresholds[1] = 502;
        thresholds[2] = 502;
        thresholds[3] = 502;
        int[] gains = exposureParams.gains;
        gains[0] = 20;
        gains[1] = 40;
        gains[2] = 60;
        gains[3] = 100;
        exposureParams.scaleFactor = 40000000.0f;
        int[] steps = exposureParams.steps;
        steps[0] = 2;
        steps[1] = 4;
        steps[2] = 6;
        steps[3] = 8;
        // The point tables filled below come from the result of this call, not from
        // exposureParams.
        EncoderConfig.ArrayResult arrayResult = ViewUtils.copyIntArray(new ArrayFactory(5).table, 0, exposureParams.sourceTable, 0, 256);
        float[][] lowPoints = arrayResult.lowPoints;
        lowPoints[0][0] = 6.0f;
        lowPoints[0][1] = 15.0f;
        lowPoints[1][0] = 9.0f;
        lowPoints[1][1] = 20.0f;
        lowPoints[2][0] = 12.0f;
        lowPoints[2][1] = 25.0f;
        lowPoints[3][0] = 15.0f;
        lowPoints[3][1] = 30.0f;
        float[][] highPoints = arrayResult.highPoints;
        highPoints[0][0] = 4.0f;
        highPoints[0][1] = 9.0f;
        highPoints[1][0] = 9.0f;
        highPoints[1][1] = 15.0f;
        highPoints[2][0] = 9.0f;
        highPoints[2][1] = 20.0f;
        highPoints[3][0] = 12.0f;
        highPoints[3][1] = 25.0f;
        arrayResult.startLevel = 7.5f;
        arrayResult.endLevel = 10.0f;
        arrayResult.count = 3;
        // Three offsets, matching count = 3.
        int[] offsets = arrayResult.offsets;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;
        EncoderConfig.AcousticSpec acousticSpec = new EncoderConfig.AcousticSpec();
        acousticSpec.bandCount = 4;
        float[] bandLimits = acousticSpec.limits;
        bandLimits[0] = 6.0f;
        bandLimits[1] = 12.0f;
        bandLimits[2] = 20.0f;
        bandLimits[3] = 25.0f;
        acousticSpec.minStep = 10;
        acousticSpec.maxStep = 16;
        // 512 / 2 = 256, so halfLength follows frameLength.
        acousticSpec.halfLength = exposureParams.frameLength / 2;
        acousticSpec.windowSize = 16;
        acousticSpec.stride = 64;
        acousticSpec.depth = 4;
        int[] frequencies = acousticSpec.frequencies;
        frequencies[0] = 1250;
        frequencies[1] = 2000;
        frequencies[2] = 3200;
        frequencies[3] = 4000;
        acousticSpec.ratio = 6.6666665f;
        acousticSpec.rows = 16;
        acousticSpec.cols = 5;
        // Array lengths track their counts: five offsets for cols = 5, five deltas for groupCount
        // = 5, eight sampleRates for modeCount = 8, three weights for levelCount = 3.
        int[] acousticOffsets = acousticSpec.offsets;
        acousticOffsets[0] = 0;
        acousticOffsets[1] = 7;
        acousticOffsets[2] = 12;
        acousticOffsets[3] = -7;
        acousticOffsets[4] = -12;
        acousticSpec.mode = 4;
        float[] acousticThresholds = acousticSpec.thresholds;
        acousticThresholds[0] = 6.0f;
        acousticThresholds[1] = 12.0f;
        acousticThresholds[2] = 20.0f;
        acousticThresholds[3] = 25.0f;
        acousticSpec.modeCount = 8;
        int[] sampleRates = acousticSpec.sampleRates;
        sampleRates[0] = 1250;
        sampleRates[1] = 2000;
        sampleRates[2] = 3200;
        sampleRates[3] = 4000;
        sampleRates[4] = 2500;
        sampleRates[5] = 4000;
        sampleRates[6] = 6400;
        sampleRates[7] = 8000;
        acousticSpec.frameCount = 8;
        acousticSpec.scale = 6.6666665f;
        acousticSpec.groupCount = 5;
        int[] deltas = acousticSpec.deltas;
        deltas[0] = 0;
        deltas[1] = 7;
        deltas[2] = 12;
        deltas[3] = -7;
        deltas[4] = -12;
        acousticSpec.levelCount = 3;
        int[] weights = acousticSpec.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        acousticSpec.enabled = true;
        EncoderConfig.LimitConfig limitConfig = new EncoderConfig.LimitConfig();
        limitConfig.maxCount = 256;
        limitConfig.minCount = 128;
        limitConfig.stepCount = 128;
        StandardPipeline standardPipeline = new StandardPipeline();
        standardPipeline.exposure = exposureParams;
        standardPipeline.arrays = arrayResult;
        standardPipeline.hasArrays = true;
        standardPipeline.acoustic = acousticSpec;
        standardPipeline.hasAcoustic = true;
        standardPipeline.limits = limitConfig;
        standardPipeline.hasLimits = true;
        ChannelSet pipelineGraph = standardPipeline.buildPipeline();
        ModeStage modeStage2 = new ModeStage(modeName, pipelineGraph);
        ScanProcessor frameProcessor = new FrameProcessor();
        TableBuilder2 tableBuilder2 = new TableBuilder2();
        // mode_b and mode_bm use 256 with no extra. The other modes use blockSize (128) and 32.
        tableBuilder2.addMode("mode_b", exposureParams.frameLength, 256, 0);
        tableBuilder2.addMode("mode_bm", exposureParams.frameLength, 256, 0);
        tableBuilder2.addMode("mode_bc", exposureParams.frameLength, exposureParams.blockSize, 32);
        tableBuilder2.addMode("mode_bp", exposureParams.frameLength, exposureParams.blockSize, 32);
        tableBuilder2.addMode("mode_bd", exposureParams.frameLength, exposureParams.blockSize, 32);
        frameProcessor.engine = tableBuilder2;
        FrameFilter frameFilter = new FrameFilter();
        frameFilter.offset = 2;
        frameFilter.step = 2;
        // The filter starts inactive and not ready. Both the decoder source and the adapter are
        // built on it.
        frameFilter.setActive(false, -1);
        frameFilter.ready = false;
        frameProcessor.decoderSource = BlockMatchDenoiser.create(frameFilter);
        frameProcessor.adapter = FilterProcessor.create(frameFilter);
        frameProcessor.frameBuffer = new ChannelFilterA();
        frameProcessor.outputStage = new PacketEncoder2();
        frameProcessor.imageEnhancer = new IntHolder(1);
        CompounderRouter compounderRouter = new CompounderRouter();
        // Same formula as ZoomSetting.getInterval, done in double and then narrowed. It runs from
        // 770000 / 2E07 = 0.0385 to 770000 / 4E06 = 0.1925.
        float[] intervals = new float[4];
        for (int i = 0; i < 4; i++) {
            double level = exposureParams.levels[i];
            intervals[i] = (float) (770000.0 / level);
        }
        // The master compounder uses blockSize (128) and mode_b's uses limitConfig.maxCount (256).
        // CompounderRouter sends every other mode to the master.
        ChannelProcessor channelProcessor = new ChannelProcessor(exposureParams.blockSize, exposureParams.frameLength, exposureParams.maxExposure, exposureParams.dbLimit, 7.0f, intervals, 1.0f);
        ChannelProcessor channelProcessor2 = new ChannelProcessor(limitConfig.maxCount, exposureParams.frameLength, exposureParams.maxExposure, exposureParams.dbLimit, 7.0f, intervals, 1.0f);
        compounderRouter.profiles.put("_master_compounder", channelProcessor);
        compounderRouter.profiles.put("mode_b", channelProcessor2);
        frameProcessor.compoundCorrector = compounderRouter;
        modeStage2.profile = frameProcessor;
        ChannelSet stageGraph = modeStage2.graph;
        ArrayList stages = ViewUtils.wrapInList(modeStage2);
        Outputs outputs = new Outputs(false, false, stages, false);
        // The message goes to the stage graph before the outputs are wrapped into their own graph.
        ViewUtils.deliverMessage(stageGraph, "DEFAULT", outputs);
        ChannelSet outputGraph = ChannelSet.of(outputs);
        PipelineBundle pipelineBundle = new PipelineBundle(profilePath, outputGraph, modeStage2);
        ArrayList bundles = new ArrayList();
        // channels must be set before buildProfile, which reads channels.get(0).
        this.channels = bundles;
        bundles.add(pipelineBundle);
        buildProfile();
    }

    @Override
    public CameraSession createSession(Session session) {
        // Each session gets a fresh settings graph from buildProfile. Callback and controller are
        // linked both ways.
        StateController stateController = new StateController(session);
        stateController.setStore(RendererRegistry.fromGraph(buildProfile()));
        Callback callback = new Callback();
        callback.creator = new GainCurves.FrequencyGainCurve();
        stateController.sink = callback;
        callback.owner = stateController;
        stateController.device = this;
        return stateController;
    }

    @Override
    public Session getProbeType() {
        // The detector's callback bridges back to the session that owns it.
        DetectorSession detectorSession = new DetectorSession();
        Detector detector = new ProbeDetector();
        detectorSession.detector = detector;
        detector.callback = new ClientBridge(detectorSession, detector);
        return detectorSession;
    }

    /**
     * Builds a new graph on every call and needs at least one bundle in channels. The module is
     * fixed to "wifi_modual_bm23". The frequency code of the model string seeds the channel.
     */
    public ChannelSet buildProfile() {
        ZoomState zoomState = new ZoomState(false, false, this.channels, 0);
        TransducerSelector transducerSelector = new TransducerSelector();
        zoomState.attach(transducerSelector);
        transducerSelector.addProfile(this.channels.get(0).graph, "trans_default");
        ActiveGainChannel activeGainChannel = new ActiveGainChannel(true, true, false);
        ChannelSetting channelSetting = new ChannelSetting(true, false, "wifi_modual_bm23", Probe.getFrequencyCode(this.deviceModel));
        return ChannelSet.of(channelSetting, activeGainChannel, zoomState);
    }
}
