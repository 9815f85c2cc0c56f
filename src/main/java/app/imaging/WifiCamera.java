/*
 * Describes a probe reached over Wi-Fi: the constructor derives serial and model strings from a
 * description, fills exposure and array settings, builds one pipeline bundle from them and stores
 * it in channels. buildPipeline wraps those channels in a Transducer with a selector, plus link
 * and channel settings. createSession builds a StateController over a renderer store made from
 * that pipeline. channels must be filled before buildPipeline runs, since it reads element 0.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;

import java.util.ArrayList;

public class WifiCamera extends Probe {

    public WifiCamera(String description) {
        // The serial is ASP followed by the text from three characters after the first space: "X
        // YZ123" gives ASP123; with no space, idx is -1 and the text starts at index 2.
        int idx = description.indexOf(" ");
        this.serialNumber = ViewUtils.concatStrings("ASP", description.substring(idx + 3));
        this.productName = "AS200";
        description.charAt(idx + 1);
        this.deviceModel = description;

        String channelName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        String channelKey = ViewUtils.concatThree(channelName, ".", "default");

        EncoderConfig.ExposureParams expo = new EncoderConfig.ExposureParams();
        expo.gain = 60.0f;
        // The lines span 60 degrees, in radians (π/3).
        expo.offset = 1.0471976f;
        // The same height and width also size the processor's buffer below.
        expo.width = 160;
        expo.height = 512;
        // Each frequency is sampleRate divided by cycles at the same index, for example
        // 4.0E7 / 9 = 4444444.5. Each depths entry is ten times its cycles entry, so these
        // arrays must change together.
        expo.frequencies[0] = 4444444.5f;
        expo.frequencies[1] = 2857142.8f;
        expo.frequencies[2] = 2500000.0f;
        expo.frequencies[3] = 2222222.2f;
        expo.sampleCounts[0] = 512;
        expo.sampleCounts[1] = 512;
        expo.sampleCounts[2] = 512;
        expo.sampleCounts[3] = 512;
        expo.depths[0] = 90;
        expo.depths[1] = 140;
        expo.depths[2] = 160;
        expo.depths[3] = 180;
        expo.sampleRate = 4.0E7f;
        expo.cycles[0] = 9;
        expo.cycles[1] = 14;
        expo.cycles[2] = 16;
        expo.cycles[3] = 18;

        EncoderConfig.ArrayResult arrays = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0, expo.steerTable, 0, 256);
        // Rows 0 to 3 of both tables get the same first values, rising by 20.
        arrays.lowTable[0][0] = 20.0f;
        arrays.lowTable[1][0] = 40.0f;
        arrays.lowTable[2][0] = 60.0f;
        arrays.lowTable[3][0] = 80.0f;
        arrays.highTable[0][0] = 20.0f;
        arrays.highTable[1][0] = 40.0f;
        arrays.highTable[2][0] = 60.0f;
        arrays.highTable[3][0] = 80.0f;
        arrays.channelMode = 1;
        arrays.channelIds[0] = 0;
        arrays.centerFreq = 3.5f;
        arrays.bandwidth = 5.0f;

        EncoderConfig config = new StandardPipeline();
        config.exposure = expo;
        config.arrays = arrays;
        config.recording = true;

        ChannelSet channelSet = config.buildPipeline();
        // The stage is keyed by channelKey and holds the graph built from config; its profile is
        // the processor set up next.
        ModeStage stage = new ModeStage(channelKey, channelSet);
        ScanProcessor processor = new ScanProcessor();
        processor.engine = BufferFactory.create(expo.height, expo.width, 32);
        processor.outputStage = new PacketEncoder();
        processor.imageEnhancer = new IntHolder(0);
        stage.profile = processor;

        ChannelSet baseChannel = stage.graph;
        ArrayList list = ViewUtils.wrapInList(stage);
        CompoundChannel compound = new CompoundChannel(false, false, list, false);
        ViewUtils.deliverMessage(baseChannel, "DEFAULT", compound);
        ChannelSet final1 = ChannelSet.of(compound, null);
        PipelineBundle bundle = new PipelineBundle(channelName, final1, stage);

        // channels is replaced, not appended to, so it holds this one bundle, which the following
        // buildPipeline call reads; that call's result is not kept.
        this.channels = new ArrayList<PipelineBundle>();
        this.channels.add(bundle);

        this.buildPipeline();
    }

    @Override
    public CameraSession createSession(Session session) {
        // Each call runs buildPipeline again for the store; the sink's callback points back at the
        // controller, and the controller's channel at this probe.
        StateController controller = new StateController(session);
        controller.setStore(RendererRegistry.fromGraph(this.buildPipeline()));
        controller.sink = new ChannelHandle();
        controller.sink.callback = controller;
        controller.channel = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        // Returns a new WifiAddress on each call, independent of the probe's fields.
        return new WifiAddress("203.0.113.1");
    }

    public ChannelSet buildPipeline() {
        // Only channels.get(0) becomes the selector's trans_default profile, so an empty channels
        // list throws here; the frequency code for ChannelSetting is derived from deviceModel.
        ConfigNode transducer = new Transducer(false, false, this.channels, 0);
        ServiceRegistry selector = new TransducerSelector();
        transducer.attach(selector);
        selector.addProfile(this.channels.get(0).graph, "trans_default");

        EnabledWifiChannel link = new EnabledWifiChannel(true, true, false);
        ChannelSetting setting = new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(this.deviceModel));
        return ChannelSet.of(setting, link, transducer);
    }
}
