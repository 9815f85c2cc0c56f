/*
 * Builds the full imaging setup for one Wi-Fi probe model from a device string: serial number,
 * exposure and focus tables, acoustic limits, a per-mode frame processor with its compounders, and
 * a single "trans_default" pipeline bundle stored in channels. createSession wraps a Session in a
 * StateController wired to a ChannelHandle. getProbeType returns a fresh ParamsWrapper driven by a
 * ProbeDetector. buildProfile assembles the channel, gain and zoom settings over the first
 * bundle's graph.
 */
package app.imaging;

import java.util.ArrayList;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;

public class UwpDevice extends Probe {
    public UwpDevice(String str) {
        int spaceIndex = str.indexOf(" ");
        // The serial is a fixed prefix plus everything from three characters past the first space,
        // uppercased. For "probe a-9f2" the space is at 5 and substring(8) is "9f2", giving
        // "UWP9F2". A string with no space makes indexOf return -1, so the tail starts at index 2.
        this.serialNumber = ("UWP" + str.substring(spaceIndex + 3)).toUpperCase();
        this.productName = "UW-1C";
        str.charAt(spaceIndex + 1);
        this.deviceModel = str;
        String profilePath = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        // modeName is derived from profilePath, so the ModeStage is named under the same path as
        // the PipelineBundle built at the end.
        String modeName = ViewUtils.newBuilderWith(profilePath, ".").append(ModeStage.Mode.DEFAULT).toString();
        EncoderConfig.ExposureParams exposureParams = new EncoderConfig.ExposureParams();
        exposureParams.gain = 100000.0f;
        exposureParams.offset = Codec.angleFromRange(38.4f);
        exposureParams.width = 128;
        exposureParams.height = 512;
        // frequencies, sampleCounts, depths and cycles each get four entries at indexes 0..3. The
        // loop near the end reads all four frequencies to derive the compounder intervals.
        float[] levels = exposureParams.frequencies;
        levels[0] = 2E07f;
        levels[1] = 1E07f;
        levels[2] = 6.6666665E06f;
        levels[3] = 4E06f;
        int[] thresholds = exposureParams.sampleCounts;
        thresholds[0] = 502;
        thresholds[1] = 502;
        thresholds[2] = 502;
        thresholds[3] = 502;
        int[] gains = exposureParams.depths;
        gains[0] = 20;
        gains[1] = 40;
        gains[2] = 60;
        gains[3] = 100;
        exposureParams.sampleRate = 40000000.0f;
        int[] steps = exposureParams.cycles;
        steps[0] = 2;
        steps[1] = 4;
        steps[2] = 6;
        steps[3] = 8;
        // The focus tables filled below come from the result of this call, not from
        // exposureParams.
        EncoderConfig.ArrayResult arrayResult = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0, exposureParams.steerTable, 0, 256);
        // Each of the four rows in both tables gets a pair of values, with the second larger than
        // the first.
        float[][] lowPoints = arrayResult.lowTable;
        lowPoints[0][0] = 6.0f;
        lowPoints[0][1] = 15.0f;
        lowPoints[1][0] = 9.0f;
        lowPoints[1][1] = 20.0f;
        lowPoints[2][0] = 12.0f;
        lowPoints[2][1] = 25.0f;
        lowPoints[3][0] = 15.0f;
        lowPoints[3][1] = 30.0f;
        float[][] highPoints = arrayResult.highTable;
        highPoints[0][0] = 4.0f;
        highPoints[0][1] = 9.0f;
        highPoints[1][0] = 9.0f;
        highPoints[1][1] = 15.0f;
        highPoints[2][0] = 9.0f;
        highPoints[2][1] = 20.0f;
        highPoints[3][0] = 12.0f;
        highPoints[3][1] = 25.0f;
        arrayResult.centerFreq = 7.5f;
        arrayResult.bandwidth = 10.0f;
        arrayResult.channelMode = 3;
        // Three steer angles, matching channelMode 3.
        int[] offsets = arrayResult.channelIds;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;
        EncoderConfig.AcousticSpec acousticSpec = new EncoderConfig.AcousticSpec();
        acousticSpec.focusCount = 4;
        // Four depths, matching focusCount = 4.
        float[] bandLimits = acousticSpec.focusDepths;
        bandLimits[0] = 6.0f;
        bandLimits[1] = 12.0f;
        bandLimits[2] = 20.0f;
        bandLimits[3] = 25.0f;
        acousticSpec.step = 10;
        acousticSpec.minValue = 16;
        // 512 / 2 = 256, so maxValue follows height.
        acousticSpec.maxValue = exposureParams.height / 2;
        acousticSpec.minLevel = 16;
        acousticSpec.maxLevel = 64;
        acousticSpec.levelCount = 4;
        int[] frequencies = acousticSpec.frequencies;
        frequencies[0] = 1250;
        frequencies[1] = 2000;
        frequencies[2] = 3200;
        frequencies[3] = 4000;
        acousticSpec.gainScale = 6.6666665f;
        acousticSpec.sampleLimit = 16;
        acousticSpec.enabledCount = 5;
        // Array lengths track their counts: five startIndex for enabledCount = 5, five steerValues
        // for channelCount = 5, eight freqIndex for freqCount = 8, three zoomValues for zoomCount = 3.
        int[] acousticOffsets = acousticSpec.startIndex;
        acousticOffsets[0] = 0;
        acousticOffsets[1] = 7;
        acousticOffsets[2] = 12;
        acousticOffsets[3] = -7;
        acousticOffsets[4] = -12;
        acousticSpec.depthCount = 4;
        float[] acousticThresholds = acousticSpec.depths;
        acousticThresholds[0] = 6.0f;
        acousticThresholds[1] = 12.0f;
        acousticThresholds[2] = 20.0f;
        acousticThresholds[3] = 25.0f;
        acousticSpec.freqCount = 8;
        // The first four values repeat frequencies; the last four, 2500, 4000, 6400 and 8000, are
        // each double the matching first four.
        int[] sampleRates = acousticSpec.freqIndex;
        sampleRates[0] = 1250;
        sampleRates[1] = 2000;
        sampleRates[2] = 3200;
        sampleRates[3] = 4000;
        sampleRates[4] = 2500;
        sampleRates[5] = 4000;
        sampleRates[6] = 6400;
        sampleRates[7] = 8000;
        acousticSpec.slots = 8;
        acousticSpec.scale = 6.6666665f;
        acousticSpec.channelCount = 5;
        int[] deltas = acousticSpec.steerValues;
        deltas[0] = 0;
        deltas[1] = 7;
        deltas[2] = 12;
        deltas[3] = -7;
        deltas[4] = -12;
        acousticSpec.zoomCount = 3;
        int[] weights = acousticSpec.zoomValues;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        acousticSpec.enabled = true;
        EncoderConfig.LimitConfig limitConfig = new EncoderConfig.LimitConfig();
        limitConfig.bmWidth = 256;
        limitConfig.bcWidth = 128;
        limitConfig.bdWidth = 128;
        // Unlike Wb2Device, this pipeline also gets acoustic, harmonic, limits and dualChannel
        // before buildPipeline reads the settings stored above.
        StandardPipeline standardPipeline = new StandardPipeline();
        standardPipeline.exposure = exposureParams;
        standardPipeline.arrays = arrayResult;
        standardPipeline.recording = true;
        standardPipeline.acoustic = acousticSpec;
        standardPipeline.harmonic = true;
        standardPipeline.limits = limitConfig;
        standardPipeline.dualChannel = true;
        ChannelSet pipelineGraph = standardPipeline.buildPipeline();
        ModeStage modeStage2 = new ModeStage(modeName, pipelineGraph);
        ScanProcessor frameProcessor = new ScanProcessor();
        BufferFactory tableBuilder2 = new BufferFactory();
        // mode_b and mode_bm use 256 with no extra. The other modes use width (128) and 32.
        tableBuilder2.addMode("mode_b", exposureParams.height, 256, 0);
        tableBuilder2.addMode("mode_bm", exposureParams.height, 256, 0);
        tableBuilder2.addMode("mode_bc", exposureParams.height, exposureParams.width, 32);
        tableBuilder2.addMode("mode_bp", exposureParams.height, exposureParams.width, 32);
        tableBuilder2.addMode("mode_bd", exposureParams.height, exposureParams.width, 32);
        frameProcessor.engine = tableBuilder2;
        // One FrameFilter instance, with offset 2 and step 2, inactive and not ready, is handed to
        // both the denoiser factory and the filter processor factory.
        FrameFilter frameFilter = new FrameFilter();
        frameFilter.offset = 2;
        frameFilter.step = 2;
        frameFilter.setActive(false, -1);
        frameFilter.ready = false;
        frameProcessor.decoderSource = BlockMatchDenoiser.create(frameFilter);
        frameProcessor.adapter = FilterProcessor.create(frameFilter);
        frameProcessor.frameBuffer = new ChannelFilterA();
        frameProcessor.outputStage = new PacketEncoder2();
        // IntHolder(1) here, where Wb2Device uses IntHolder(0).
        frameProcessor.imageEnhancer = new IntHolder(1);
        CompounderRouter compounderRouter = new CompounderRouter();
        float[] intervals = new float[4];
        // Each interval is 770000 / frequency, the same formula as ZoomSetting.getInterval: 2E7
        // gives 0.0385, 1E7 gives 0.077, about 6.67E6 gives 0.1155 and 4E6 gives 0.1925.
        for (int i = 0; i < 4; i++) {
            double level = exposureParams.frequencies[i];
            intervals[i] = (float) (770000.0 / level);
        }
        // The master compounder uses width (128) and mode_b's uses limitConfig.bmWidth (256).
        // CompounderRouter sends every other mode to the master.
        ChannelProcessor channelProcessor = new ChannelProcessor(exposureParams.width, exposureParams.height, exposureParams.gain, exposureParams.offset, 7.0f, intervals, 1.0f);
        ChannelProcessor channelProcessor2 = new ChannelProcessor(limitConfig.bmWidth, exposureParams.height, exposureParams.gain, exposureParams.offset, 7.0f, intervals, 1.0f);
        compounderRouter.profiles.put("_master_compounder", channelProcessor);
        // mode_b and mode_bm share one ChannelProcessor instance.
        compounderRouter.profiles.put("mode_b", channelProcessor2);
        compounderRouter.profiles.put("mode_bm", channelProcessor2);
        frameProcessor.compoundCorrector = compounderRouter;
        modeStage2.profile = frameProcessor;
        ChannelSet stageGraph = modeStage2.graph;
        ArrayList stages = ViewUtils.wrapInList(modeStage2);
        CompoundChannel outputs = new CompoundChannel(false, false, stages, false);
        ViewUtils.deliverMessage(stageGraph, "DEFAULT", outputs);
        ChannelSet outputGraph = ChannelSet.of(outputs);
        PipelineBundle pipelineBundle = new PipelineBundle(profilePath, outputGraph, modeStage2);
        ArrayList bundles = new ArrayList();
        this.channels = bundles;
        bundles.add(pipelineBundle);
        // channels must hold the bundle before this call, since buildProfile reads
        // channels.get(0). The result is dropped here, and createSession builds a fresh one.
        buildProfile();
    }

    @Override
    public CameraSession createSession(Session session) {
        // Each call builds a new StateController whose store comes from a fresh buildProfile, and
        // links it and its ChannelHandle both ways. The handle's writer is a FrequencyGainCurve,
        // which Wb2Device does not set.
        StateController stateController = new StateController(session);
        stateController.setStore(RendererRegistry.fromGraph(buildProfile()));
        ChannelHandle callback = new ChannelHandle();
        callback.writer = new WifiModuleDevice.FrequencyGainCurve();
        stateController.sink = callback;
        callback.callback = stateController;
        stateController.channel = this;
        return stateController;
    }

    @Override
    public Session getProbeType() {
        // Each call returns a new session. The ClientBridge holds both the session and its
        // detector, and the session keeps the detector as its streamer. PollTask calls this to
        // replace the controller's session.
        ParamsWrapper detectorSession = new ParamsWrapper();
        UsbStreamer detector = new ProbeDetector();
        detectorSession.streamer = detector;
        detector.callback = new ClientBridge(detectorSession, detector);
        return detectorSession;
    }

    public ChannelSet buildProfile() {
        // ZoomState is given the bundle list with 0 as its start, and the TransducerSelector
        // attached to it offers the first bundle's graph as "trans_default".
        ZoomState zoomState = new ZoomState(false, false, this.channels, 0);
        TransducerSelector transducerSelector = new TransducerSelector();
        zoomState.attach(transducerSelector);
        transducerSelector.addProfile(this.channels.get(0).graph, "trans_default");
        ActiveGainChannel activeGainChannel = new ActiveGainChannel(true, true, false);
        // "wifi_modual_bm23" gives 21 selectable channels, 13 plus 8; the starting channel comes
        // from Probe.getFrequencyCode on the device string.
        ChannelSetting channelSetting = new ChannelSetting(true, false, "wifi_modual_bm23", Probe.getFrequencyCode(this.deviceModel));
        return ChannelSet.of(channelSetting, activeGainChannel, zoomState);
    }
}
