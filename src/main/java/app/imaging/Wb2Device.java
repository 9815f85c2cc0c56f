/*
 * Builds the imaging setup for a second Wi-Fi probe model: a single-angle pipeline that uses one
 * frame layout for every mode and has no compounding or filter stages. Its session is a link to a
 * fixed Wi-Fi address. Its profile pairs a 13-channel Wi-Fi setting with a Transducer and an
 * enabled-Wi-Fi channel.
 */
package app.imaging;

import java.util.ArrayList;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;

public class Wb2Device extends Probe {
    public Wb2Device(String str) {
        int spaceIndex = str.indexOf(" ");
        // Same serial rule as UwpDevice, with its own prefix: the characters from three past the
        // first space, uppercased.
        this.serialNumber = ("WBP" + str.substring(spaceIndex + 3)).toUpperCase();
        this.productName = "WB-2";
        str.charAt(spaceIndex + 1);
        this.deviceModel = str;
        String profilePath = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        // modeName is built from profilePath with the literal "default", where UwpDevice appends
        // ModeStage.Mode.DEFAULT.
        String modeName = ViewUtils.concatThree(profilePath, ".", "default");
        EncoderConfig.ExposureParams exposureParams = new EncoderConfig.ExposureParams();
        exposureParams.gain = 20.0f;
        exposureParams.offset = 1.9198622f;
        exposureParams.width = 128;
        exposureParams.height = 512;
        // Four entries each in frequencies, sampleCounts (all 512), depths and cycles, at indexes
        // 0..3.
        float[] levels = exposureParams.frequencies;
        levels[0] = 2.5E06f;
        levels[1] = 2.2222222E06f;
        levels[2] = 2E06f;
        levels[3] = 1.8181819E06f;
        int[] thresholds = exposureParams.sampleCounts;
        thresholds[0] = 512;
        thresholds[1] = 512;
        thresholds[2] = 512;
        thresholds[3] = 512;
        int[] gains = exposureParams.depths;
        gains[0] = 160;
        gains[1] = 180;
        gains[2] = 200;
        gains[3] = 220;
        exposureParams.sampleRate = 40000000.0f;
        int[] steps = exposureParams.cycles;
        steps[0] = 16;
        steps[1] = 18;
        steps[2] = 20;
        steps[3] = 22;
        // Unlike UwpDevice, the gray map is replaced by the factory table itself.
        exposureParams.steerTable = new ArrayFactory(4).values;
        // A fresh ArrayResult is used here, not one returned by ViewUtils.copyIntArray as in
        // UwpDevice.
        EncoderConfig.ArrayResult arrayResult = new EncoderConfig.ArrayResult();
        // Only the first column of each focus row is set. channelMode 1: no compound steering.
        float[][] lowPoints = arrayResult.lowTable;
        lowPoints[0][0] = 30.0f;
        lowPoints[1][0] = 50.0f;
        lowPoints[2][0] = 70.0f;
        lowPoints[3][0] = 100.0f;
        float[][] highPoints = arrayResult.highTable;
        highPoints[0][0] = 30.0f;
        highPoints[1][0] = 50.0f;
        highPoints[2][0] = 70.0f;
        highPoints[3][0] = 100.0f;
        arrayResult.centerFreq = 3.2f;
        arrayResult.bandwidth = 5.0f;
        arrayResult.channelMode = 1;
        arrayResult.channelIds[0] = 0;
        // Declared as EncoderConfig but built as a StandardPipeline; no acoustic, harmonic, limits
        // or dualChannel values are set before buildPipeline.
        EncoderConfig encoderConfig = new StandardPipeline();
        encoderConfig.exposure = exposureParams;
        encoderConfig.arrays = arrayResult;
        encoderConfig.recording = true;
        ChannelSet pipelineGraph = encoderConfig.buildPipeline();
        ModeStage modeStage2 = new ModeStage(modeName, pipelineGraph);
        ScanProcessor scanProcessor = new ScanProcessor();
        // Every frame uses height 512, width 128 and 32.
        scanProcessor.engine = BufferFactory.create(exposureParams.height, exposureParams.width, 32);
        // PacketEncoder and IntHolder(0) here, where UwpDevice uses PacketEncoder2 and
        // IntHolder(1); no compoundCorrector, denoiser or adapter is set.
        scanProcessor.outputStage = new PacketEncoder();
        scanProcessor.imageEnhancer = new IntHolder(0);
        modeStage2.profile = scanProcessor;
        ChannelSet stageGraph = modeStage2.graph;
        ArrayList stages = ViewUtils.wrapInList(modeStage2);
        CompoundChannel outputs = new CompoundChannel(false, false, stages, false);
        ViewUtils.deliverMessage(stageGraph, "DEFAULT", outputs);
        ChannelSet outputGraph = ChannelSet.of(outputs);
        PipelineBundle pipelineBundle = new PipelineBundle(profilePath, outputGraph, modeStage2);
        ArrayList bundles = new ArrayList();
        this.channels = bundles;
        bundles.add(pipelineBundle);
        // The bundle is in channels before buildProfile reads channels.get(0); the built set is
        // discarded here.
        buildProfile();
    }

    @Override
    public CameraSession createSession(Session session) {
        StateController stateController = new StateController(session);
        // Builds a fresh StateController on each call, with its store from a new buildProfile. The
        // ChannelHandle is enabled and given no writer, and the handle and controller point at
        // each other.
        stateController.setStore(RendererRegistry.fromGraph(buildProfile()));
        ChannelHandle channelHandle = new ChannelHandle();
        channelHandle.enabled = true;
        stateController.sink = channelHandle;
        channelHandle.callback = stateController;
        stateController.channel = this;
        return stateController;
    }

    @Override
    public Session getProbeType() {
        // Every call returns a new link bound to one fixed address.
        return new WifiAddress("203.0.113.1");
    }

    public ChannelSet buildProfile() {
        Transducer transducer = new Transducer(false, false, this.channels, 0);
        TransducerSelector transducerSelector = new TransducerSelector();
        transducer.attach(transducerSelector);
        transducerSelector.addProfile(this.channels.get(0).graph, "trans_default");
        EnabledWifiChannel enabledWifiChannel = new EnabledWifiChannel(true, true, false);
        // "wifi_modual_3235" matches neither module name in ChannelSetting, so only channels 1 to
        // 13 are offered.
        ChannelSetting channelSetting = new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(this.deviceModel));
        return ChannelSet.of(channelSetting, enabledWifiChannel, transducer);
    }
}
