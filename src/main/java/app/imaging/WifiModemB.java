package app.imaging;

import app.filter.IntHolder;

import java.util.ArrayList;

/**
 * Probe for the SS-6C wifi modem, with a single track named "wifi.SS-6C.trans_a".
 */
public class WifiModemB extends Probe{
    // ------ public field methods ------- //

    public WifiModemB(String wifiProBeID) {

        // Same split as WifiModemA, with prefix "WAP" and no uppercasing. Example "P AB123" gives
        // "WAP123".
        int pos = wifiProBeID.indexOf(" ");
        String serialR = "WAP" + wifiProBeID.substring(pos + 3);
        serialNumber =  serialR;
        productName = "SS-6C";
        char c = wifiProBeID.charAt(pos + 1);
        deviceModel = wifiProBeID;

        String trackName = "wifi." + productName + ".trans_a";
        String modeName = trackName + ".default";

        EncoderConfig.ExposureParams param = new EncoderConfig.ExposureParams();
        param.frequency = 60.0F;
        // 1.0471976 is π/3 radians, that is 60 degrees.
        param.angle = 1.0471976f;
        param.lineCount = 128;
        param.lineLength = 512;

        param.speeds[0] = 4.4444445E06F;
        param.speeds[1] = 2.5E06F;
        param.speeds[2] = 1.6666666E06F;
        param.speeds[3] = 1.3333334E06F;

        param.counts[0] = 512;
        param.counts[1] = 512;
        param.counts[2] = 512;
        param.counts[3] = 512;

        param.sampleCounts[0] = 90;
        param.sampleCounts[1] = 160;
        param.sampleCounts[2] = 240;
        param.sampleCounts[3] = 300;

        param.maxRate = 4E07F;

        param.stepTable[0] = 9;
        param.stepTable[1] = 16;
        param.stepTable[2] = 24;
        param.stepTable[3] = 30;

        // Copies 256 values into the existing lookup array. Both arrays need at least 256 entries
        // or arraycopy throws.
        System.arraycopy(new ArrayFactory(4).values, 0, param.lookup, 0, 256);
        EncoderConfig.ArrayResult result = new EncoderConfig.ArrayResult();

        // Only column 0 of each table is set, matching order 1 with the single offset 0.
        result.primaryTable[0][0] = 20;
        result.primaryTable[1][0] = 60;
        result.primaryTable[2][0] = 100;
        result.primaryTable[3][0] = 140;

        result.secondaryTable[0][0] = 20;
        result.secondaryTable[1][0] = 60;
        result.secondaryTable[2][0] = 100;
        result.secondaryTable[3][0] = 140;

        result.order = 1;
        result.offsets[0] = 0;

        result.minAngle = 3.2f;
        result.maxAngle = 5.0f;

        EncoderConfig.AcousticSpec spec = new EncoderConfig.AcousticSpec();
        spec.bandCount = 4;

        spec.thresholds[0] = 20;
        spec.thresholds[1] = 60;
        spec.thresholds[2] = 100;
        spec.thresholds[3] = 140;

        spec.attack  = 20;
        spec.release = 16;
        // Integer division: 512 * 2 / 5 = 204.
        spec.blockSize = param.lineLength  * 2 / 5;
        spec.overlap = 16;
        spec.bins = 64;
        spec.depth = 4;

        spec.freqs[0] = 800;
        spec.freqs[1] = 1250;
        spec.freqs[2] = 1600;
        spec.freqs[3] = 2500;

        spec.ratio = 2.5f;
        spec.maxLevel = 16;
        spec.holdCount = 3;

        spec.offsets[0] = 0;
        spec.offsets[1] = 12;
        spec.offsets[2] = -12;


        spec.levelCount = 4;
        spec.levels[0] = 20;
        spec.levels[1] = 60;
        spec.levels[2] = 100;
        spec.levels[3] = 140;
        spec.levelDepth = 4;
        spec.freqs2[0] = 1250;
        spec.freqs2[1] = 1600;
        spec.freqs2[2] = 2000;
        spec.freqs2[3] = 2500;

        spec.depth2 = 8;
        spec.ratio2 = 2.5f;
        spec.holdCount2 = 3;

        spec.offsets2[0] = 0;
        spec.offsets2[1] = 12;
        spec.offsets2[2] = -12;

        spec.weightCount = 3;
        spec.weights[0] = 255;
        spec.weights[1] = 128;
        spec.weights[2] = 64;

        spec.enabled = true;


        // create pipeline
        EncoderConfig pipeline = new EncoderConfig();
        pipeline.exposure = param;
        pipeline.arrays = result;
        pipeline.arraysEnabled = true;
        pipeline.acoustic = spec;
        pipeline.acousticEnabled = true;


        ChannelSet graph = pipeline.buildPipeline();
        ModeStage track = new ModeStage(modeName, graph);

        // track pipe
        ScanProcessor proc = new ScanProcessor();

        // One buffer of 512 x 128 with 32, unlike the per-mode buffers of WifiModemA.
        proc.bufferModel = BufferFactory.createBuffer(param.lineLength, param.lineCount, 32);

        FrameFilter filter = new FrameFilter();
        filter.offset = 2;
        filter.step = 2;

        // Starts inactive and not ready, the same as in WifiModemA.
        filter.setActive(false, -1);
        filter.ready = false;

        proc.decoderModel = BlockMatchDenoiser.create(filter);
        proc.denoiserModel = FilterProcessor.create(filter);

        proc.frameConfigModel = new ChannelFilterA();
        // set encoder
        proc.encoderModel = new ControlFrameEncoder();

        proc.imageConfigModel = new IntHolder(0);

        track.processor = proc;


        // create ChannelSet
        ArrayList<ModeStage> tracks = new ArrayList<>();
        tracks.add(track);
        CompoundChannel flat = new CompoundChannel(false, false, tracks, false);
        track.graph.nodes.put("DEFAULT", flat);
        ChannelSet set = ChannelSet.of(flat);
        // create bundle
        PipelineBundle bundle = new PipelineBundle(trackName, set, track);
        // create channels list
        (channels = new ArrayList<>()).add(bundle);


        // built pipeline
        buildPipeline();
    }

    @Override
    public CameraSession createSession(Session session) {
        // create new camera controller
        StateController controller = new StateController(session);
        // create ChannelSet
        ChannelSet graph = buildPipeline();
        RendererRegistry store = RendererRegistry.fromGraph(graph);

        controller.setStore(store);

        (controller.sink = BasicChannelFactory.create()).callback = controller;
        controller.probe = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        return new DefaultModel();
    }

    /**
     * Needs channels to be filled first. The profile "trans_a" matches the suffix of the track
     * name.
     */
    public ChannelSet buildPipeline() {
        ConfigNode node = new RangeState(false, true, channels, 0);
        ServiceRegistry mts = new TransducerSelector();
        node.attach(mts);
        mts.addProfile( channels.get(0).track, "trans_a" );
        EnabledWifiChannel filter = new EnabledWifiChannel(true, true, false);

        return ChannelSet.of(
                new ChannelSetting(true, false, "wifi_modual_3235", getFrequencyCode(deviceModel)),
                filter, node);
    }
}
