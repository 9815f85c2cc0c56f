package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;

import java.util.ArrayList;

public class WifiCamera extends Probe {

    /**
     * description must run at least two characters past its first space, or substring throws. The
     * serial uses the text from two characters after the space, for example "123" of "X AB123".
     * With no space, that text starts at index 2.
     */
    public WifiCamera(String description) {
        int idx = description.indexOf(" ");
        this.serialNumber = ViewUtils.concatStrings("ASP", description.substring(idx + 3));
        this.productName = "AS200";
        description.charAt(idx + 1);
        this.deviceModel = description;

        String channelName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        String channelKey = ViewUtils.concatThree(channelName, ".", "default");

        EncoderConfig.ExposureParams expo = new EncoderConfig.ExposureParams();
        expo.fovDegrees = 60.0f;
        // 60 degrees in radians (π/3); keep it in step with fovDegrees.
        expo.fovRadians = 1.0471976f;
        // 160 lines of 512 samples, the same shape as UsbStreamer's default of 160 blocks of 512
        // bytes.
        expo.lineCount = 160;
        expo.sampleCount = 512;
        // Each exposure time is maxValue divided by depthSteps at the same index, for example
        // 4.0E7 / 9 = 4444444.5. Each angleSteps entry is ten times its depthSteps entry, so these
        // arrays must change together.
        expo.exposureTimes[0] = 4444444.5f;
        expo.exposureTimes[1] = 2857142.8f;
        expo.exposureTimes[2] = 2500000.0f;
        expo.exposureTimes[3] = 2222222.2f;
        expo.sampleSizes[0] = 512;
        expo.sampleSizes[1] = 512;
        expo.sampleSizes[2] = 512;
        expo.sampleSizes[3] = 512;
        expo.angleSteps[0] = 90;
        expo.angleSteps[1] = 140;
        expo.angleSteps[2] = 160;
        expo.angleSteps[3] = 180;
        expo.maxValue = 4.0E7f;
        expo.depthSteps[0] = 9;
        expo.depthSteps[1] = 14;
        expo.depthSteps[2] = 16;
        expo.depthSteps[3] = 18;

        EncoderConfig.ArrayResult arrays = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0, expo.table, 0, 256);
        arrays.firstRows[0][0] = 20.0f;
        arrays.firstRows[1][0] = 40.0f;
        arrays.firstRows[2][0] = 60.0f;
        arrays.firstRows[3][0] = 80.0f;
        arrays.secondRows[0][0] = 20.0f;
        arrays.secondRows[1][0] = 40.0f;
        arrays.secondRows[2][0] = 60.0f;
        arrays.secondRows[3][0] = 80.0f;
        arrays.mode = 1;
        arrays.flags[0] = 0;
        arrays.minValue = 3.5f;
        arrays.maxValue = 5.0f;

        EncoderConfig config = new EncoderConfig();
        config.exposure = expo;
        config.arrays = arrays;
        config.active = true;

        ChannelSet channelSet = config.build();
        ModeStage stage = new ModeStage(channelKey, channelSet);
        ScanProcessor processor = new ScanProcessor();
        processor.engine = BufferFactory.allocate(expo.sampleCount, expo.lineCount, 32);
        processor.outputStage = new PacketEncoder();
        processor.imageEnhancer = new IntHolder(0);
        stage.profile = processor;

        ChannelSet baseChannel = stage.graph;
        ArrayList list = ViewUtils.wrapInList(stage);
        CompoundChannel compound = new CompoundChannel(false, false, list, false);
        ViewUtils.deliverMessage(baseChannel, "DEFAULT", compound);
        ChannelSet final1 = ChannelSet.of(compound, null);
        PipelineBundle bundle = new PipelineBundle(channelName, final1, stage);

        this.channels = new ArrayList<PipelineBundle>();
        this.channels.add(bundle);

        // The result is discarded here; createSession builds the pipeline again.
        this.buildPipeline();
    }

    @Override
    public CameraSession createSession(Session session) {
        StateController controller = new StateController(session);
        controller.setStore(RendererRegistry.fromGraph(this.buildPipeline()));
        controller.sink = new ChannelHandle();
        controller.sink.owner = controller;
        controller.probe = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        return new WifiAddress("203.0.113.1");
    }

    /**
     * Builds a new Transducer over channels on every call; channels must hold at least one bundle
     * for get(0).
     */
    public ChannelSet buildPipeline() {
        ConfigNode transducer = new Transducer(false, false, this.channels, 0);
        ChannelSource selector = new TransducerSelector();
        transducer.attach(selector);
        selector.addProfile(this.channels.get(0).graph, "trans_default");

        EnabledWifiChannel link = new EnabledWifiChannel(true, true, false);
        ChannelSetting setting = new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(this.deviceModel));
        return ChannelSet.of(setting, link, transducer);
    }
}
