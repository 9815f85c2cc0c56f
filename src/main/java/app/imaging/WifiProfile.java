/*
 * Builds a probe description from a network name. The serial number and model come from that name,
 * and two imaging stages are configured, each with its own exposure, transmit and acoustic
 * settings. Each stage runs a StandardPipeline with recording and harmonic set, so its node set
 * comes from the full builder, and it gets a ScanProcessor with its own frame filter. Both stages
 * are wrapped in one CompoundChannel whose registry maps DEFAULT and BUILD_IN_PA to the stage
 * graphs, and that bundle becomes the only entry of channels. buildGraph reads channels, so it
 * runs after the constructor fills the list, and createSession calls it again for each session.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import java.util.ArrayList;

// Probe profile for the SS-6H transducer with a default stage and a built-in PA stage.
public class WifiProfile extends Probe {
    public WifiProfile(String ssid) {
        // The serial number is WAP plus everything from three characters past the first space,
        // uppercased. For "AB C-12x" the space is at 2 and substring(5) is "12x", giving WAP12X.
        // With no space, indexOf returns -1 and the text from index 2 is used. A name too short
        // for these offsets throws.
        int in5G = ssid.indexOf(" ");
        String ssid1 = "WAP" + ssid.substring(in5G + 3);
        this.serialNumber = ssid1.toUpperCase();
        this.productName = "SS-6H";
        char freq = ssid.charAt(in5G + 1);
        this.deviceModel = ssid;
        // base2 is the shared prefix. defaultKey and buildInKey are built from it with the
        // suffixes default and build_in_pa, and base2 itself names the bundle.
        String base2 = ViewUtils.appendThree(ViewUtils.newBuilderWith("usb", "."), productName, ".", "trans_default");
        String defaultKey = ViewUtils.concatThree(base2, ".", "default");
        String buildInKey = ViewUtils.concatThree(base2, ".", "build_in_pa");

        // Default stage: exposure settings
        EncoderConfig.ExposureParams paramsB5 = new EncoderConfig.ExposureParams();
        paramsB5.gain = 60.0F;
        paramsB5.offset = 1.0471976F;
        paramsB5.width = 128;
        paramsB5.height = 512;
        // Eight entries are filled. Because index 5 is positive, createStages passes the whole
        // arrays rather than the first four entries.
        paramsB5.frequencies[0] = 4.4444445E06F;
        paramsB5.frequencies[1] = 3.3333332E06F;
        paramsB5.frequencies[2] = 2.8571428E06F;
        paramsB5.frequencies[3] = 2.5E06F;
        paramsB5.frequencies[4] = 2E06F;
        paramsB5.frequencies[5] = 1.6666666E06F;
        paramsB5.frequencies[6] = 1.4285714E06F;
        paramsB5.frequencies[7] = 1.2903226E06F;
        paramsB5.sampleCounts[0] = 512;
        paramsB5.sampleCounts[1] = 512;
        paramsB5.sampleCounts[2] = 512;
        paramsB5.sampleCounts[3] = 512;
        paramsB5.sampleCounts[4] = 512;
        paramsB5.sampleCounts[5] = 512;
        paramsB5.sampleCounts[6] = 512;
        paramsB5.sampleCounts[7] = 512;
        paramsB5.depths[0] = 90;
        paramsB5.depths[1] = 120;
        paramsB5.depths[2] = 140;
        paramsB5.depths[3] = 160;
        paramsB5.depths[4] = 200;
        paramsB5.depths[5] = 240;
        paramsB5.depths[6] = 280;
        paramsB5.depths[7] = 310;
        // createSlowFilter uses this with cycles[0] and cycles[3]: 770000 / 4e7 = 0.01925.
        paramsB5.sampleRate = 4.0E7F;
        paramsB5.cycles[0] = 9;
        paramsB5.cycles[1] = 12;
        paramsB5.cycles[2] = 14;
        paramsB5.cycles[3] = 16;
        paramsB5.cycles[4] = 20;
        paramsB5.cycles[5] = 24;
        paramsB5.cycles[6] = 28;
        paramsB5.cycles[7] = 31;
        // Becomes the gray_map level table through GrayMapNode.
        paramsB5.steerTable = new ArrayFactory(4).values;
        // Default stage: transmit tables
        EncoderConfig.ArrayResult arraysB5 = new EncoderConfig.ArrayResult();
        // Only column 0 of four rows is set; the FocusParam2 nodes use indices 0..3 of these
        // tables.
        arraysB5.lowTable[0][0] = 40.0F;
        arraysB5.lowTable[1][0] = 60.0F;
        arraysB5.lowTable[2][0] = 80.0F;
        arraysB5.lowTable[3][0] = 100.0F;
        arraysB5.highTable[0][0] = 40.0F;
        arraysB5.highTable[1][0] = 60.0F;
        arraysB5.highTable[2][0] = 80.0F;
        arraysB5.highTable[3][0] = 100.0F;
        arraysB5.centerFreq = 3.2F;
        arraysB5.bandwidth = 5.0F;
        // Mode 3 makes createHarmonicStages use channelIds, so the compound node gets these ids
        // and the all-true flag form.
        arraysB5.channelMode = 3;
        arraysB5.channelIds[0] = 0;
        arraysB5.channelIds[1] = -7;
        arraysB5.channelIds[2] = 7;
        // Default stage: acoustic settings
        EncoderConfig.AcousticSpec pwB5 = new EncoderConfig.AcousticSpec();
        pwB5.focusCount = 4;
        pwB5.focusDepths[0] = 40.0F;
        pwB5.focusDepths[1] = 60.0F;
        pwB5.focusDepths[2] = 80.0F;
        pwB5.focusDepths[3] = 100.0F;
        pwB5.step = 20;
        pwB5.minValue = 16;
        // 512 * 2 / 5 = 204 in integer arithmetic.
        pwB5.maxValue = paramsB5.height * 2 / 5;
        pwB5.minLevel = 16;
        pwB5.maxLevel = 64;
        pwB5.levelCount = 4;
        pwB5.frequencies[0] = 1250;
        pwB5.frequencies[1] = 1600;
        pwB5.frequencies[2] = 2000;
        pwB5.frequencies[3] = 2500;
        pwB5.gainScale = 2.5F;
        pwB5.sampleLimit = 16;
        pwB5.enabledCount = 1;
        pwB5.startIndex[0] = 0;
        pwB5.depthCount = 4;
        pwB5.depths[0] = 40.0F;
        pwB5.depths[1] = 60.0F;
        pwB5.depths[2] = 80.0F;
        pwB5.depths[3] = 100.0F;
        pwB5.freqCount = 4;
        // With slots 8, these become 156, 200, 250 and 312 in the pulsed node's third table.
        pwB5.freqIndex[0] = 1250;
        pwB5.freqIndex[1] = 1600;
        pwB5.freqIndex[2] = 2000;
        pwB5.freqIndex[3] = 2500;
        pwB5.slots = 8;
        pwB5.scale = 2.5F;
        pwB5.channelCount = 1;
        pwB5.steerValues[0] = 0;
        // These three zoom values feed createSlowFilter, which derives min 495 and max 165 for
        // this stage.
        pwB5.zoomCount = 3;
        pwB5.zoomValues[0] = 255;
        pwB5.zoomValues[1] = 128;
        pwB5.zoomValues[2] = 64;
        // False sends createFullPipeline through the branch that disables the bc harmonic node.
        pwB5.enabled = false;

        StandardPipeline serviceB5 = new StandardPipeline();
        serviceB5.exposure = paramsB5;
        serviceB5.arrays = arraysB5;
        serviceB5.recording = true;
        serviceB5.acoustic = pwB5;
        serviceB5.harmonic = true;
        // recording and harmonic are both true, so this takes the full pipeline.
        ChannelSet bundleStage0 = serviceB5.buildPipeline();
        ModeStage stage0 = new ModeStage(defaultKey, bundleStage0);
        // Only this stage enables the compound node, and only when the key is present and resolves
        // to a non-null value. The cast requires that value to be a CompoundParam.
        ConfigNode bundleStage0Node = bundleStage0.channels.get("compound");
        if(bundleStage0Node != null && bundleStage0Node.resolve() != null) {
            ((CompoundParam)(bundleStage0Node.resolve())).setEnabled(true);
        }
        ScanProcessor streamerStage0 = new ScanProcessor();
        // Buffer dimensions come from this stage's height of 512 and width of 128.
        streamerStage0.engine = BufferFactory.create(paramsB5.height, paramsB5.width, 32);
        // One filter instance feeds both decoderSource and adapter, so later changes to it reach
        // both.
        FrameFilter rawFrameConfigStage0 = new FrameFilter();
        rawFrameConfigStage0.offset = 2;
        rawFrameConfigStage0.step = 2;
        // This stage's filter stays inactive and not ready. The built-in stage instead uses step 3
        // and frame size 1, and is active with 24 and ready.
        rawFrameConfigStage0.setActive(false , -1);
        rawFrameConfigStage0.ready = false;
        streamerStage0.decoderSource = BlockMatchDenoiser.create(rawFrameConfigStage0);
        streamerStage0.adapter = FilterProcessor.create(rawFrameConfigStage0);
        streamerStage0.frameBuffer = new ChannelFilterA();
        streamerStage0.outputStage = new CustomCodec();
        // 1 here, and 0 for the built-in stage.
        streamerStage0.imageEnhancer = new IntHolder(1);
        stage0.profile = streamerStage0;

        // Built-in PA stage: exposure settings
        EncoderConfig.ExposureParams paramsBp = new EncoderConfig.ExposureParams();
        paramsBp.gain = 0.0F;
        paramsBp.offset = 1.3962634F;
        paramsBp.width = 128;
        paramsBp.height = 512;
        paramsBp.frequencies[0] = 4.4444445E06F;
        paramsBp.frequencies[1] = 4E06F;
        paramsBp.frequencies[2] = 3.6363638E06F;
        paramsBp.frequencies[3] = 3.3333332E06F;
        paramsBp.frequencies[4] = 2.8571428E06F;
        paramsBp.frequencies[5] = 2.5E06F;
        paramsBp.frequencies[6] = 2.1052632E06F;
        paramsBp.frequencies[7] = 2E06F;
        paramsBp.sampleCounts[0] = 512;
        paramsBp.sampleCounts[1] = 512;
        paramsBp.sampleCounts[2] = 512;
        paramsBp.sampleCounts[3] = 512;
        paramsBp.sampleCounts[4] = 512;
        paramsBp.sampleCounts[5] = 512;
        paramsBp.sampleCounts[6] = 512;
        paramsBp.sampleCounts[7] = 512;
        paramsBp.depths[0] = 90;
        paramsBp.depths[1] = 100;
        paramsBp.depths[2] = 110;
        paramsBp.depths[3] = 120;
        paramsBp.depths[4] = 140;
        paramsBp.depths[5] = 160;
        paramsBp.depths[6] = 190;
        paramsBp.depths[7] = 200;
        // With cycles[3] of 12, createSlowFilter gets a lineDepth of 0.231 and a min of 490 for
        // this stage.
        paramsBp.sampleRate = 4.0E7F;
        paramsBp.cycles[0] = 9;
        paramsBp.cycles[1] = 10;
        paramsBp.cycles[2] = 11;
        paramsBp.cycles[3] = 12;
        paramsBp.cycles[4] = 14;
        paramsBp.cycles[5] = 16;
        paramsBp.cycles[6] = 19;
        paramsBp.cycles[7] = 20;
        paramsBp.steerTable = new ArrayFactory(4).values;
        // Built-in PA stage: transmit tables
        EncoderConfig.ArrayResult arraysBp = new EncoderConfig.ArrayResult();
        arraysBp.lowTable[0][0] = 50.0F;
        arraysBp.lowTable[1][0] = 50.0F;
        arraysBp.lowTable[2][0] = 80.0F;
        arraysBp.lowTable[3][0] = 80.0F;
        arraysBp.highTable[0][0] = 50.0F;
        arraysBp.highTable[1][0] = 50.0F;
        arraysBp.highTable[2][0] = 80.0F;
        arraysBp.highTable[3][0] = 80.0F;
        arraysBp.centerFreq = 3.2F;
        arraysBp.bandwidth = 5.0F;
        arraysBp.channelMode = 3;
        arraysBp.channelIds[0] = 0;
        arraysBp.channelIds[1] = -7;
        arraysBp.channelIds[2] = 7;
        // Built-in PA stage: acoustic settings
        EncoderConfig.AcousticSpec pwBp = new EncoderConfig.AcousticSpec();
        pwBp.focusCount = 4;
        pwBp.focusDepths[0] = 50.0F;
        pwBp.focusDepths[1] = 50.0F;
        pwBp.focusDepths[2] = 80.0F;
        pwBp.focusDepths[3] = 80.0F;
        pwBp.step = 20;
        pwBp.minValue = 16;
        // The same 204 as the default stage.
        pwBp.maxValue = paramsBp.height * 2 / 5;
        pwBp.minLevel = 16;
        pwBp.maxLevel = 64;
        pwBp.levelCount = 4;
        pwBp.frequencies[0] = 2250;
        pwBp.frequencies[1] = 3200;
        pwBp.frequencies[2] = 4000;
        pwBp.frequencies[3] = 5000;
        pwBp.gainScale = 2.5F;
        pwBp.sampleLimit = 16;
        pwBp.enabledCount = 1;
        pwBp.startIndex[0] = 0;
        pwBp.depthCount = 4;
        pwBp.depths[0] = 50.0F;
        pwBp.depths[1] = 50.0F;
        pwBp.depths[2] = 80.0F;
        pwBp.depths[3] = 80.0F;
        pwBp.freqCount = 4;
        // With slots 8, these become 250, 312, 400 and 500.
        pwBp.freqIndex[0] = 2000;
        pwBp.freqIndex[1] = 2500;
        pwBp.freqIndex[2] = 3200;
        pwBp.freqIndex[3] = 4000;
        pwBp.slots = 8;
        pwBp.scale = 2.5F;
        pwBp.channelCount = 1;
        pwBp.steerValues[0] = 0;
        pwBp.zoomCount = 3;
        pwBp.zoomValues[0] = 255;
        pwBp.zoomValues[1] = 128;
        pwBp.zoomValues[2] = 64;
        pwBp.enabled = false;
        StandardPipeline serviceBp = new StandardPipeline();
        serviceBp.exposure = paramsBp;
        serviceBp.arrays = arraysBp;
        serviceBp.recording = true;
        serviceBp.acoustic = pwBp;
        serviceBp.harmonic = true;
        // Same full-pipeline path; unlike stage 0, the compound node is not enabled afterward.
        ChannelSet bundleStage1 = serviceBp.buildPipeline();
        ModeStage stage1 = new ModeStage(buildInKey, bundleStage1);
        ScanProcessor streamerStage1 = new ScanProcessor();
        streamerStage1.engine = BufferFactory.create(paramsBp.height, paramsBp.width, 32);
        FrameFilter rawFrameConfigStage1 = new FrameFilter();
        rawFrameConfigStage1.offset = 2;
        rawFrameConfigStage1.step = 3;
        rawFrameConfigStage1.frameSize = 1;
        rawFrameConfigStage1.setActive(true, 24);
        rawFrameConfigStage1.ready = true;
        streamerStage1.decoderSource = BlockMatchDenoiser.create(rawFrameConfigStage1);
        streamerStage1.adapter = FilterProcessor.create(rawFrameConfigStage1);
        streamerStage1.frameBuffer = new ChannelFilterA();
        streamerStage1.outputStage = new CustomCodec();
        streamerStage1.imageEnhancer = new IntHolder(0);
        stage1.profile = streamerStage1;

        // Each stage's graph becomes the profile chosen by DEFAULT or BUILD_IN_PA in range1.
        ChannelSet audioProfile1   = stage0.graph;
        ChannelSet workProfile1 = stage1.graph;

        ArrayList<ModeStage> stages = new ArrayList<>();
        stages.add(stage0);
        stages.add(stage1);

        // The list holds the default stage first and the built-in stage second.
        ConfigNode chaBGFmUnityConfig  = new CompoundChannel(true, false,stages, false);

        ServiceRegistry range1 = new BuildInRegistry();
        range1.addProfile(audioProfile1 , "DEFAULT");
        range1.addProfile(workProfile1 , "BUILD_IN_PA");
        chaBGFmUnityConfig.attach(range1);

        ChannelSet channelSetNode1 = ChannelSet.of(chaBGFmUnityConfig);

        PipelineBundle bundleLink1 = new PipelineBundle(
                base2, channelSetNode1, stage0, stage1);

        // channels is replaced, so any earlier entries are dropped; buildGraph below reads entry
        // 0.
        channels = new ArrayList<>();

        channels.add(bundleLink1);

        // The result is discarded here; createSession builds its own graph.
        buildGraph();
    }

    /**
     * Passes packet building through to PacketEncoder2 unchanged.
     */
    public static class CustomCodec extends PacketEncoder2 {
        @Override
        public byte[] buildPacket(StateController controller, int i) {
            return super.buildPacket(controller, i);
        }
    }

    @Override
    public CameraSession createSession(Session session) {
        // The controller and sink reference each other: the sink's callback is the controller, and
        // the controller holds the sink.
        StateController controller = new StateController(session);
        // Builds a new graph for each session, so sessions do not share ZoomState or selector
        // instances.
        controller.setStore(RendererRegistry.fromGraph(buildGraph()));
        PacketSink sink  = new ChannelHandle();
        sink.writer = new GainCurve();
        controller.sink = sink;
        sink.callback = controller;
        controller.channel = this;
        return controller;
    }

    /**
     * frame is ignored: offset 129 gives 7, 131 gives -7, and any other value gives 0.
     */
    public static class GainCurve implements OffsetCurve {
        @Override
        public float offsetAt(int frame, int offsetS) {
            if(offsetS == 129)
                return 7;
            else if(offsetS == 131)
                return -7;
            else
                return 0;
        }
    }

    @Override
    public Session getProbeType() {
        // The wrapper holds the streamer, and the bridge receives both, so each can reach the
        // other.
        ParamsWrapper pwr = new ParamsWrapper();
        UsbStreamer ltp = new Ss6hPresets();
        pwr.streamer = ltp;
        ltp.callback = new ClientBridge(pwr, ltp);
        return pwr;
    }

    /**
     * The selector offers only the trans_default profile, taken from the first bundle's graph. An
     * empty channels list makes get(0) throw.
     */
    public ChannelSet buildGraph(){
        ConfigNode g = new ZoomState(false,false ,channels , 0);
        ServiceRegistry hFeebLDashPorts = new TransducerSelector();
        g.attach(hFeebLDashPorts);
        hFeebLDashPorts.addProfile(channels.get(0).graph, "trans_default");
        ActiveGainChannel lvAuxiliaryDrawShields = new ActiveGainChannel(true , true ,false);
        // The setting's code comes from deviceModel, which the constructor sets to the full
        // network name.
        return ChannelSet.of(new ChannelSetting(true, false, "wifi_modual_bm23", Probe.getFrequencyCode(this.deviceModel)), lvAuxiliaryDrawShields, g);
    }
}
