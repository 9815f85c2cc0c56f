package app.imaging;

import app.filter.IntHolder;
import app.ui.styleable.common.util.DbConverter;

import java.util.ArrayList;

/**
 * Probe for the SL-7C wifi modem. It builds a single track named "usb.SL-7C.trans_default" with an
 * encoder pipeline, five buffer modes and a compounder for the B modes.
 */
public class WifiModemA extends Probe {

    // ------ public field methods ------- //

    @Override
    public CameraSession createSession(Session session) {
        // create new camera controller
        StateController controller = new StateController(session);
        // create ChannelSet
        ChannelSet graph = buildPipeline();
        // A new graph is built on every call, so each session gets its own ZoomState, selector and
        // gain filter.
        RendererRegistry store = RendererRegistry.fromGraph(graph);

        controller.setStore(store);

        PacketSink sink = ChannelFactory.create();
        // The sink carries the GainTable below, which applies a fixed offset to depth dots 144 and
        // 160.
        sink.gainTable = new GainTable();
        controller.sink = sink;
        // The controller and the sink refer to each other, and the sink reports back through the
        // controller.
        sink.callback = controller;
        controller.probe = this;

        return controller;
    }

    @Override
    public Session getProbeType() {
        ControlledModel model = new ControlledModel();
        ModelController modelController = new WifiModelController();
        model.controller = modelController;
        modelController.binding = new ModelBinding(model, modelController);
        return model;
    }

    // ------ private field methods ------- //

    public static class GainTable implements OffsetCurve {
        /**
         * angleOff is ignored. Depth dot 144 gives +7, 160 gives -7, and every other dot gives 0.
         */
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

    /**
     * probe4 is split at its first space. Example "P AB123": pos 1, substring(4) is "123", so the
     * serial is "WHP123". With no space, pos is -1 and the serial takes the text from index 2. The
     * input must be long enough for charAt(pos + 1) and substring(pos + 3), or these throw.
     */
    public WifiModemA(String probe4) {
        int pos = probe4.indexOf(" ");
        String serialR = "WHP" + probe4.substring(pos + 3);
        serialNumber =  serialR.toUpperCase() ;
        productName = "SL-7C";
        char c = probe4.charAt(pos + 1);
        deviceModel = probe4;

        // Gives "usb.SL-7C.trans_default", and the mode name is "usb.SL-7C.trans_default.default".
        // The profile "trans_default" in buildPipeline matches this suffix.
        String trackName = "usb." + productName + ".trans_default";
        String modeName = trackName + ".default";

        EncoderConfig.ExposureParams param2 = new EncoderConfig.ExposureParams();
        param2.frequency = 100000.0F;
        param2.angle = DbConverter.convert(25.6f);
        param2.lineCount = 128;
        param2.lineLength = 512;

        param2.speeds[0] = 2E07F;
        param2.speeds[1] = 1.3333333E07F;
        param2.speeds[2] = 1E07F;
        param2.speeds[3] = 6.6666665E06F;

        param2.counts[0] = 502;
        param2.counts[1] = 502;
        param2.counts[2] = 502;
        param2.counts[3] = 502;

        param2.sampleCounts[0] = 20;
        param2.sampleCounts[1] = 30;
        param2.sampleCounts[2] = 40;
        param2.sampleCounts[3] = 60;

        param2.maxRate = 4E07F;

        param2.stepTable[0] = 2;
        param2.stepTable[1] = 3;
        param2.stepTable[2] = 4;
        param2.stepTable[3] = 6;

        // The lookup array is replaced by the factory's array, not copied into.
        param2.lookup = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult result6 = new EncoderConfig.ArrayResult();
        result6.primaryTable[0][0] = 6;
        result6.primaryTable[0][1] = 12;

        result6.primaryTable[1][0] = 9;
        result6.primaryTable[1][1] = 15;

        result6.primaryTable[2][0] = 12;
        result6.primaryTable[2][1] = 20;

        result6.primaryTable[3][0] = 15;
        result6.primaryTable[3][1] = 30;

        result6.secondaryTable[0][0] = 6;
        result6.secondaryTable[0][1] = 12;

        result6.secondaryTable[1][0] = 9;
        result6.secondaryTable[1][1] = 15;

        result6.secondaryTable[2][0] = 12;
        result6.secondaryTable[2][1] = 20;

        result6.secondaryTable[3][0] = 15;
        result6.secondaryTable[3][1] = 25;

        result6.minAngle = 10.0f;
        result6.maxAngle = 13.2f;

        result6.order = 3;
        result6.offsets[0] = 0;
        result6.offsets[1] = 7;
        result6.offsets[2] = -7;

        EncoderConfig.AcousticSpec spec = new EncoderConfig.AcousticSpec();
        spec.bandCount = 4;

        spec.thresholds[0] = 6;
        spec.thresholds[1] = 12;
        spec.thresholds[2] = 20;
        spec.thresholds[3] = 30;

        spec.attack  = 10;
        spec.release = 16;
        // 512 / 2 = 256.
        spec.blockSize = param2.lineLength / 2;
        spec.overlap = 16;
        spec.bins = 64;
        spec.depth = 8;

        spec.freqs[0] = 1250;
        spec.freqs[1] = 1600;
        spec.freqs[2] = 3200;
        spec.freqs[3] = 4000;
        spec.freqs[4] = 2500;
        spec.freqs[5] = 3200;
        spec.freqs[6] = 4000;
        spec.freqs[7] = 6400;

        spec.ratio = 8.0f;
        spec.maxLevel = 16;
        spec.holdCount = 5;

        spec.offsets[0] = 0;
        spec.offsets[1] = 7;
        spec.offsets[2] = 12;
        spec.offsets[3] = -7;
        spec.offsets[4] = -12;

        spec.levelCount = 4;
        spec.levels[0] = 6;
        spec.levels[1] = 12;
        spec.levels[2] = 20;
        spec.levels[3] = 30;
        spec.levelDepth = 8;
        spec.freqs2[0] = 1250;
        spec.freqs2[1] = 2000;
        spec.freqs2[2] = 3200;
        spec.freqs2[3] = 4000;
        spec.freqs2[4] = 2500;
        spec.freqs2[5] = 4000;
        spec.freqs2[6] = 6400;
        spec.freqs2[7] = 8000;

        spec.depth2 = 8;
        spec.ratio2 = 8.0f;
        spec.holdCount2 = 5;

        spec.offsets2[0] = 0;
        spec.offsets2[1] = 7;
        spec.offsets2[2] = 12;
        spec.offsets2[3] = -7;
        spec.offsets2[4] = -12;

        spec.weightCount = 3;
        spec.weights[0] = 255;
        spec.weights[1] = 128;
        spec.weights[2] = 64;

        spec.enabled = true;

        EncoderConfig.LimitConfig limit = new EncoderConfig.LimitConfig();
        limit.width = 256;
        limit.height = 128;
        limit.depth = 128;

        // create pipeline
        StandardPipeline pipeline = new StandardPipeline();
        pipeline.exposure = param2;
        pipeline.arrays = result6;
        pipeline.arraysEnabled = true;

        pipeline.acoustic = spec;
        pipeline.acousticEnabled = true;

        pipeline.limits = limit;
        pipeline.limitsEnabled = true;


        ChannelSet graph3 = pipeline.buildPipeline();
        ModeStage track = new ModeStage(modeName, graph3);
        ConfigNode compound = graph3.nodes.get("compound");
        // The compound node is only enabled when it exists and resolves. resolve() is called
        // twice, so both calls must return the same CompoundParam.
        if ( compound!=null && compound.resolve() !=null) {
            ((CompoundParam) compound.resolve()).setEnabled(true);
        }

        // track pipe
        ScanProcessor proc = new FrameProcessor();

        // buffer2D for b,bc,bd,bp,m
        BufferFactory buffer = new BufferFactory();
        // The B and BM modes use 256 rows and a last argument of 0. The colour, power and doppler
        // modes use lineCount (128) rows and 32.
        buffer.addMode("mode_b", param2.lineLength, 256, 0);
        buffer.addMode("mode_bm", param2.lineLength, 256, 0);
        buffer.addMode("mode_bc", param2.lineLength, param2.lineCount, 32);
        buffer.addMode("mode_bp", param2.lineLength, param2.lineCount, 32);
        buffer.addMode("mode_bd", param2.lineLength, param2.lineCount, 32);

        proc.bufferModel = buffer;

        FrameFilter filter = new FrameFilter();
        filter.offset = 2;
        filter.step = 2;

        // The filter starts inactive and not ready. CompoundChannel.setPreamp and setPreampEnabled
        // change it later through the decoder and denoiser settings.
        filter.setActive(false, -1);
        filter.ready = false;

        proc.decoderModel = BlockMatchDenoiser.create(filter);
        proc.denoiserModel = FilterProcessor.create(filter);

        proc.frameConfigModel = new ChannelFilterA();
        // set encoder
        proc.encoderModel = new PacketEncoder2();

        proc.imageConfigModel = new IntHolder(1);

        // compound models
        CompounderRouter compounder = new CompounderRouter();

        // One entry per speed: 770000 / 2E7 = 0.0385, then 0.05775, 0.077 and 0.1155.
        // ChannelProcessor builds one LensModel per entry, so frame indexes must be 0..3.
        float[] lines = new float[4];
        for (int i = 0; i < 4; ++i)
        {
            lines[i] = (float) (770000.0 / param2.speeds[i]);
        }

        float height = param2.lineCount;
        float width = param2.lineLength;
        float radius = param2.frequency;
        float angle = param2.angle;
        float startAngle = 7.0f;
        float xPercent = 1.0f;


        // The master lens uses lineCount 128 as its x size and lineLength 512 as its y size.
        // frequency (100000) is passed as the chord.
        ChannelProcessor proc1 = new ChannelProcessor(
                (int)height, (int)width, radius, angle, startAngle, lines, xPercent
        );
        // Same as proc1, except the x size comes from limit.width (256).
        ChannelProcessor proc2 = new ChannelProcessor(
                limit.width, (int)width, radius, angle, startAngle,lines, xPercent
        );
        compounder.lenses.put("_master_compounder", proc1);
        // mode_b and mode_bm share one ChannelProcessor, so they also share its three-frame
        // history.
        compounder.lenses.put("mode_b", proc2);
        compounder.lenses.put("mode_bm", proc2);

        // attach to rect
        proc.rectModel = compounder;

        track.processor = proc;


        // create ChannelSet
        ArrayList<ModeStage> tracks = new ArrayList<>();
        tracks.add(track);
        CompoundChannel flat = new CompoundChannel(false, false, tracks, false);
        // The track's DEFAULT node is a CompoundChannel that is neither writable nor useAlt.
        // Because it is not writable, setActive on it changes nothing.
        track.graph.nodes.put("DEFAULT", flat);
        ChannelSet set = ChannelSet.of(flat);
        // create bundle
        PipelineBundle bundle = new PipelineBundle(trackName, set, track);
        // create channels list
        (channels = new ArrayList<>()).add(bundle);


        // built pipeline
        buildPipeline();
    }

    /**
     * Reads channels.get(0), so channels must hold at least one bundle first; the constructor
     * fills it just before calling this. Each call creates new nodes.
     */
    public ChannelSet buildPipeline() {
        final ConfigNode node = new ZoomState(false, false, channels, 0);
        ServiceRegistry mts = new TransducerSelector();
        node.attach(mts);
        mts.addProfile( channels.get(0).track, "trans_default" );
        final ActiveGainChannel filter = new ActiveGainChannel(true, true, false);

        ChannelSet graph = ChannelSet.of(
                new ChannelSetting(true, false, "wifi_modual_bm23", getFrequencyCode(deviceModel)),
                filter, node);

        return graph;
    }
}
