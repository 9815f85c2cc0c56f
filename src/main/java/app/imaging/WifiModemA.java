/*
 * Describes one probe model. The constructor derives a serial number from an id string and fills
 * exposure, array, acoustic and limit settings. It then builds a mode stage whose ScanProcessor
 * has five buffer modes, one FrameFilter and a compounder of two ChannelProcessors, and stores it
 * in a PipelineBundle as the only entry of channels. buildPipeline reads channels.get(0), so
 * channels must be set first, and each call makes fresh nodes. createSession wires a
 * StateController to a store from a new graph and to a ChannelHandle sink that writes through
 * GainTable.
 */
package app.imaging;

import app.filter.IntHolder;
import app.device.profiles.Codec;
import app.ui.helpers.ViewUtils;

import java.util.ArrayList;

public class WifiModemA extends Probe {

    // ------ public field methods ------- //

    @Override
    public CameraSession createSession(Session session) {
        // create new camera controller
        StateController controller = new StateController(session);
        // create ChannelSet
        ChannelSet graph = buildPipeline();
        // Each session gets its own graph from a new buildPipeline call, not the one built in the
        // constructor.
        RendererRegistry store = RendererRegistry.fromGraph(graph);

        controller.setStore(store);

        PacketSink sink = new ChannelHandle();
        sink.writer = new GainTable();
        controller.sink = sink;
        // Sink and controller point at each other, and the controller also keeps this probe.
        sink.callback = controller;
        controller.channel = this;

        return controller;
    }

    @Override
    public Session getProbeType() {
        // Every call builds a new wrapper and streamer pair.
        ParamsWrapper model = new ParamsWrapper();
        UsbStreamer modelController = new ProbeConfig();
        model.streamer = modelController;
        // The bridge holds both the wrapper and the streamer, and the streamer in turn holds the
        // bridge.
        modelController.callback = new ClientBridge(model, modelController);
        return model;
    }

    // ------ private field methods ------- //

    public static class GainTable implements OffsetCurve {
        @Override
        public float offsetAt(int angleOff, int depthDot) {
            float krad = 0.0f;

            int dst = depthDot;
            if ( dst == 144 ) {
                krad = 7.0f;
            }
            else if ( dst == 160 ) {
                krad = -7.0f;
            }
            else {
                krad = 0;
            }
            return krad;
        }
    }

    public WifiModemA(String probe4) {
        // The id needs at least two characters after its first space, or charAt or substring
        // throws. For "X Y-123", pos is 1, substring(4) is "123" and the serial becomes "WHP123".
        int pos = probe4.indexOf(" ");
        String serialR = "WHP" + probe4.substring(pos + 3);
        serialNumber =  serialR.toUpperCase() ;
        productName = "SL-7C";
        char c = probe4.charAt(pos + 1);
        deviceModel = probe4;

        String trackName = "usb." + productName + ".trans_default";
        String modeName = trackName + ".default";

        // Width 128 and height 512 also size the buffer modes and lens models built below.
        EncoderConfig.ExposureParams param2 = new EncoderConfig.ExposureParams();
        param2.gain = 100000.0F;
        param2.offset = Codec.angleFromRange(25.6f);
        param2.width = 128;
        param2.height = 512;

        // The four frequencies are 2E7 divided by 1, 1.5, 2 and 3, and the lens lines below are
        // derived from them.
        param2.frequencies[0] = 2E07F;
        param2.frequencies[1] = 1.3333333E07F;
        param2.frequencies[2] = 1E07F;
        param2.frequencies[3] = 6.6666665E06F;

        param2.sampleCounts[0] = 502;
        param2.sampleCounts[1] = 502;
        param2.sampleCounts[2] = 502;
        param2.sampleCounts[3] = 502;

        param2.depths[0] = 20;
        param2.depths[1] = 30;
        param2.depths[2] = 40;
        param2.depths[3] = 60;

        param2.sampleRate = 4E07F;

        param2.cycles[0] = 2;
        param2.cycles[1] = 3;
        param2.cycles[2] = 4;
        param2.cycles[3] = 6;

        // The gray map is replaced by the factory's array, not copied into.
        param2.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult result6 = new EncoderConfig.ArrayResult();
        // The low and high tables are identical except for the last row's second value, 30 against
        // 25.
        result6.lowTable[0][0] = 6;
        result6.lowTable[0][1] = 12;

        result6.lowTable[1][0] = 9;
        result6.lowTable[1][1] = 15;

        result6.lowTable[2][0] = 12;
        result6.lowTable[2][1] = 20;

        result6.lowTable[3][0] = 15;
        result6.lowTable[3][1] = 30;

        result6.highTable[0][0] = 6;
        result6.highTable[0][1] = 12;

        result6.highTable[1][0] = 9;
        result6.highTable[1][1] = 15;

        result6.highTable[2][0] = 12;
        result6.highTable[2][1] = 20;

        result6.highTable[3][0] = 15;
        result6.highTable[3][1] = 25;

        result6.centerFreq = 10.0f;
        result6.bandwidth = 13.2f;

        result6.channelMode = 3;
        result6.channelIds[0] = 0;
        result6.channelIds[1] = 7;
        result6.channelIds[2] = -7;

        EncoderConfig.AcousticSpec spec = new EncoderConfig.AcousticSpec();
        spec.focusCount = 4;

        spec.focusDepths[0] = 6;
        spec.focusDepths[1] = 12;
        spec.focusDepths[2] = 20;
        spec.focusDepths[3] = 30;

        spec.step  = 10;
        spec.minValue = 16;
        // Half of the 512-sample height, so 256.
        spec.maxValue = param2.height / 2;
        spec.minLevel = 16;
        spec.maxLevel = 64;
        spec.levelCount = 8;

        spec.frequencies[0] = 1250;
        spec.frequencies[1] = 1600;
        spec.frequencies[2] = 3200;
        spec.frequencies[3] = 4000;
        spec.frequencies[4] = 2500;
        spec.frequencies[5] = 3200;
        spec.frequencies[6] = 4000;
        spec.frequencies[7] = 6400;

        spec.gainScale = 8.0f;
        spec.sampleLimit = 16;
        spec.enabledCount = 5;

        // startIndex and steerValues hold the same five values, one for each of the five enabled
        // channels.
        spec.startIndex[0] = 0;
        spec.startIndex[1] = 7;
        spec.startIndex[2] = 12;
        spec.startIndex[3] = -7;
        spec.startIndex[4] = -12;

        spec.depthCount = 4;
        spec.depths[0] = 6;
        spec.depths[1] = 12;
        spec.depths[2] = 20;
        spec.depths[3] = 30;
        spec.freqCount = 8;
        spec.freqIndex[0] = 1250;
        spec.freqIndex[1] = 2000;
        spec.freqIndex[2] = 3200;
        spec.freqIndex[3] = 4000;
        spec.freqIndex[4] = 2500;
        spec.freqIndex[5] = 4000;
        spec.freqIndex[6] = 6400;
        spec.freqIndex[7] = 8000;

        spec.slots = 8;
        spec.scale = 8.0f;
        spec.channelCount = 5;

        spec.steerValues[0] = 0;
        spec.steerValues[1] = 7;
        spec.steerValues[2] = 12;
        spec.steerValues[3] = -7;
        spec.steerValues[4] = -12;

        spec.zoomCount = 3;
        spec.zoomValues[0] = 255;
        spec.zoomValues[1] = 128;
        spec.zoomValues[2] = 64;

        spec.enabled = true;

        EncoderConfig.LimitConfig limit = new EncoderConfig.LimitConfig();
        // The bm width of 256 also sets the x size of the lens models used for mode_b and mode_bm.
        limit.bmWidth = 256;
        limit.bcWidth = 128;
        limit.bdWidth = 128;

        // create pipeline
        StandardPipeline pipeline = new StandardPipeline();
        pipeline.exposure = param2;
        pipeline.arrays = result6;
        pipeline.recording = true;

        pipeline.acoustic = spec;
        pipeline.harmonic = true;

        pipeline.limits = limit;
        pipeline.dualChannel = true;


        ChannelSet graph3 = pipeline.buildPipeline();
        ModeStage track = new ModeStage(modeName, graph3);
        // The compound node is optional and is enabled only when present and resolve returns
        // non-null.
        ConfigNode compound = graph3.channels.get("compound");
        if ( compound!=null && compound.resolve() !=null) {
            ((CompoundParam) compound.resolve()).setEnabled(true);
        }

        // track pipe
        ScanProcessor proc = new ScanProcessor();

        // buffer2D for b,bc,bd,bp,m
        BufferFactory buffer = new BufferFactory();
        // The B and BM modes use 256 lines and a last argument of 0. The colour, power and doppler
        // modes use width (128) lines and 32.
        buffer.addMode("mode_b", param2.height, 256, 0);
        buffer.addMode("mode_bm", param2.height, 256, 0);
        buffer.addMode("mode_bc", param2.height, param2.width, 32);
        buffer.addMode("mode_bp", param2.height, param2.width, 32);
        buffer.addMode("mode_bd", param2.height, param2.width, 32);

        proc.engine = buffer;

        FrameFilter filter = new FrameFilter();
        filter.offset = 2;
        filter.step = 2;

        // The filter starts inactive, with level -1 and not ready; CompoundChannel.setPreamp and
        // setPreampEnabled change it later through this track's processor.
        filter.setActive(false, -1);
        filter.ready = false;

        // Denoiser and adapter are both built from this one filter object.
        proc.decoderSource = BlockMatchDenoiser.create(filter);
        proc.adapter = FilterProcessor.create(filter);

        proc.frameBuffer = new ChannelFilterA();
        // set encoder
        proc.outputStage = new PacketEncoder2();

        proc.imageEnhancer = new IntHolder(1);

        // compound models
        CompounderRouter compounder = new CompounderRouter();

        // One entry per frequency: 770000 / 2E7 = 0.0385, then 0.05775, 0.077 and 0.1155.
        // ChannelProcessor builds one LensModel per entry, so frame indexes must be 0..3.
        float[] lines = new float[4];
        for (int i = 0; i < 4; ++i)
        {
            lines[i] = (float) (770000.0 / param2.frequencies[i]);
        }

        float height = param2.width;
        float width = param2.height;
        float radius = param2.gain;
        float angle = param2.offset;
        float startAngle = 7.0f;
        float xPercent = 1.0f;


        // The master lens uses width 128 as its x size and height 512 as its y size.
        // gain (100000, the radius) is passed as the chord.
        ChannelProcessor proc1 = new ChannelProcessor(
                (int)height, (int)width, radius, angle, startAngle, lines, xPercent
        );
        // Same as proc1, except the x size comes from limit.bmWidth (256).
        ChannelProcessor proc2 = new ChannelProcessor(
                limit.bmWidth, (int)width, radius, angle, startAngle,lines, xPercent
        );
        // proc2 is one instance shared by mode_b and mode_bm, so both modes feed the same
        // per-index frame history.
        compounder.profiles.put("_master_compounder", proc1);
        compounder.profiles.put("mode_b", proc2);
        compounder.profiles.put("mode_bm", proc2);

        // attach to rect
        proc.compoundCorrector = compounder;

        track.profile = proc;


        // create ChannelSet
        ArrayList<ModeStage> tracks = new ArrayList<>();
        tracks.add(track);
        CompoundChannel flat = new CompoundChannel(false, false, tracks, false);
        // The track's graph is registered under "DEFAULT" with the CompoundChannel, which is
        // neither writable nor useAlt. Because it is not writable, setActive on it changes nothing.
        ViewUtils.deliverMessage(track.graph, "DEFAULT", flat);
        ChannelSet set = ChannelSet.of(flat);
        // create bundle
        PipelineBundle bundle = new PipelineBundle(trackName, set, track);
        // create channels list
        (channels = new ArrayList<>()).add(bundle);


        // built pipeline
        buildPipeline();
    }

    public ChannelSet buildPipeline() {
        // The selector then registers the first bundle's graph under "trans_default" for this zoom
        // state.
        final ConfigNode node = new ZoomState(false, false, channels, 0);
        ServiceRegistry mts = new TransducerSelector();
        node.attach(mts);
        mts.addProfile( channels.get(0).graph, "trans_default" );
        // Writable and useAlt, so its setEnabled notifies the owner; it starts disabled.
        final ActiveGainChannel filter = new ActiveGainChannel(true, true, false);

        // Node order is setting, gain channel, then zoom state; the setting carries
        // "wifi_modual_bm23" and the frequency code from deviceModel.
        ChannelSet graph = ChannelSet.of(
                new ChannelSetting(true, false, "wifi_modual_bm23", getFrequencyCode(deviceModel)),
                filter, node);

        return graph;
    }
}
