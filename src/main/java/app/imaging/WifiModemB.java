/*
 * Describes a second probe model, built in the same order as WifiModemA but with a simpler
 * pipeline: one buffer from BufferFactory.create, no compounder, a ControlFrameEncoder and an
 * IntHolder of 0. The constructor must assign channels before calling buildPipeline, which reads
 * channels.get(0) and registers its graph under "trans_a". createSession builds a fresh graph for
 * each session, and getProbeType returns a new WifiAddress.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;

import java.util.ArrayList;

public class WifiModemB extends Probe{
    // ------ public field methods ------- //

    public WifiModemB(String wifiProBeID) {

        int pos = wifiProBeID.indexOf(" ");
        // The serial is "WAP" plus the id from three characters past its first space, kept in its
        // original case; the id needs at least two characters after that space.
        String serialR = "WAP" + wifiProBeID.substring(pos + 3);
        serialNumber =  serialR;
        productName = "SS-6C";
        char c = wifiProBeID.charAt(pos + 1);
        deviceModel = wifiProBeID;

        String trackName = "wifi." + productName + ".trans_a";
        String modeName = trackName + ".default";

        EncoderConfig.ExposureParams param = new EncoderConfig.ExposureParams();
        param.gain = 60.0F;
        param.offset = 1.0471976f;
        param.width = 128;
        param.height = 512;

        param.frequencies[0] = 4.4444445E06F;
        param.frequencies[1] = 2.5E06F;
        param.frequencies[2] = 1.6666666E06F;
        param.frequencies[3] = 1.3333334E06F;

        param.sampleCounts[0] = 512;
        param.sampleCounts[1] = 512;
        param.sampleCounts[2] = 512;
        param.sampleCounts[3] = 512;

        param.depths[0] = 90;
        param.depths[1] = 160;
        param.depths[2] = 240;
        param.depths[3] = 300;

        param.sampleRate = 4E07F;

        param.cycles[0] = 9;
        param.cycles[1] = 16;
        param.cycles[2] = 24;
        param.cycles[3] = 30;

        // Unlike WifiModemA, the factory's values are copied into the existing steerTable, so both
        // arrays need at least 256 entries.
        System.arraycopy(new ArrayFactory(4).values, 0, param.steerTable, 0, 256);
        EncoderConfig.ArrayResult result = new EncoderConfig.ArrayResult();

        // Only column 0 of each table is set, matching channelMode 1 with the single angle 0.
        result.lowTable[0][0] = 20;
        result.lowTable[1][0] = 60;
        result.lowTable[2][0] = 100;
        result.lowTable[3][0] = 140;

        result.highTable[0][0] = 20;
        result.highTable[1][0] = 60;
        result.highTable[2][0] = 100;
        result.highTable[3][0] = 140;

        result.channelMode = 1;
        result.channelIds[0] = 0;

        result.centerFreq = 3.2f;
        result.bandwidth = 5.0f;

        EncoderConfig.AcousticSpec spec = new EncoderConfig.AcousticSpec();
        spec.focusCount = 4;

        spec.focusDepths[0] = 20;
        spec.focusDepths[1] = 60;
        spec.focusDepths[2] = 100;
        spec.focusDepths[3] = 140;

        spec.step  = 20;
        spec.minValue = 16;
        // Integer arithmetic: 512 * 2 = 1024, then 1024 / 5 = 204.
        spec.maxValue = param.height  * 2 / 5;
        spec.minLevel = 16;
        spec.maxLevel = 64;
        spec.levelCount = 4;

        spec.frequencies[0] = 800;
        spec.frequencies[1] = 1250;
        spec.frequencies[2] = 1600;
        spec.frequencies[3] = 2500;

        spec.gainScale = 2.5f;
        spec.sampleLimit = 16;
        spec.enabledCount = 3;

        // Three channels at 0, 12 and -12, repeated in steerValues with channelCount 3.
        spec.startIndex[0] = 0;
        spec.startIndex[1] = 12;
        spec.startIndex[2] = -12;


        spec.depthCount = 4;
        spec.depths[0] = 20;
        spec.depths[1] = 60;
        spec.depths[2] = 100;
        spec.depths[3] = 140;
        spec.freqCount = 4;
        spec.freqIndex[0] = 1250;
        spec.freqIndex[1] = 1600;
        spec.freqIndex[2] = 2000;
        spec.freqIndex[3] = 2500;

        spec.slots = 8;
        spec.scale = 2.5f;
        spec.channelCount = 3;

        spec.steerValues[0] = 0;
        spec.steerValues[1] = 12;
        spec.steerValues[2] = -12;

        spec.zoomCount = 3;
        spec.zoomValues[0] = 255;
        spec.zoomValues[1] = 128;
        spec.zoomValues[2] = 64;

        spec.enabled = true;


        // create pipeline
        EncoderConfig pipeline = new StandardPipeline();
        pipeline.exposure = param;
        pipeline.arrays = result;
        pipeline.recording = true;
        pipeline.acoustic = spec;
        pipeline.harmonic = true;


        ChannelSet graph = pipeline.buildPipeline();
        ModeStage track = new ModeStage(modeName, graph);

        // track pipe
        ScanProcessor proc = new ScanProcessor();

        // A single buffer of height 512 by width 128 with 32, in place of named modes.
        proc.engine = BufferFactory.create(param.height, param.width, 32);

        FrameFilter filter = new FrameFilter();
        filter.offset = 2;
        filter.step = 2;

        // Same starting filter as WifiModemA: inactive, level -1 and not ready, and given to both
        // denoiser and adapter.
        filter.setActive(false, -1);
        filter.ready = false;

        proc.decoderSource = BlockMatchDenoiser.create(filter);
        proc.adapter = FilterProcessor.create(filter);

        proc.frameBuffer = new ChannelFilterA();
        // set encoder
        proc.outputStage = new ControlFrameEncoder();

        proc.imageEnhancer = new IntHolder(0);

        track.profile = proc;


        // create ChannelSet
        ArrayList<ModeStage> tracks = new ArrayList<>();
        tracks.add(track);
        // Neither writable nor useAlt, so setActive changes nothing and mergeFrom only sets
        // changed.
        CompoundChannel flat = new CompoundChannel(false, false, tracks, false);
        ViewUtils.deliverMessage(track.graph, "DEFAULT", flat);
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

        (controller.sink = new ChannelHandle()).callback = controller;
        // The sink created just above has the controller as its callback and no writer assigned,
        // unlike the GainTable in WifiModemA.
        controller.channel = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        return new WifiAddress();
    }

    public ChannelSet buildPipeline() {
        // Unlike WifiModemA, the node is a Transducer built with (false, true) and the gain
        // channel is a plain EnabledWifiChannel.
        ConfigNode node = new Transducer(false, true, channels, 0);
        ServiceRegistry mts = new TransducerSelector();
        node.attach(mts);
        mts.addProfile( channels.get(0).graph, "trans_a" );
        EnabledWifiChannel filter = new EnabledWifiChannel(true, true, false);

        // Setting, gain channel, then node, with "wifi_modual_3235" as the setting's name.
        return ChannelSet.of(
                new ChannelSetting(true, false, "wifi_modual_3235", getFrequencyCode(deviceModel)),
                filter, node);
    }
}
