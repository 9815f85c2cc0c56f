/*
 * Configures a wireless probe. The constructor derives a serial number, fills base, compound,
 * colour/PW and line-limit parameter sets, and turns them into a channel set through
 * StandardPipeline. It then wraps that set in a ModeStage whose ScanProcessor gets a buffer
 * engine, decoders, an enhancer holder and compounders. That stage is the single entry of
 * channels, which buildPipeline reads to assemble the transducer, selector and channel settings,
 * and createSession builds a fresh pipeline for every session.
 */
package app.imaging;

import java.util.ArrayList;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;
import app.filter.IntHolder;

/**
 * WIFI trans 资源对接模块.
 */
public class WifiModuleDevice extends Probe {
    /**
     * Fixed offsets for lines 144 and 160.
     */
    public static class FrequencyGainCurve implements OffsetCurve {
        /**
         * beamId is ignored; only the line id picks the offset.
         */
        @Override
        public float offsetAt(int beamId, int lineId) {
            if (lineId == 144) {
                return 7.f;
            }
            if (lineId == 160) {
                return -7.f;
            }
            return 0.f;
        }
    }

    /**
     * Reads channels.get(0), so channels must already hold an entry; each call creates new nodes
     * instead of reusing earlier ones.
     */
    public ChannelSet buildPipeline() {
        //=== Create the transducer node over the channel list
        ConfigNode transducer = new Transducer(false, false, channels, 0);

        //=== Create service registry
        ServiceRegistry ss = new TransducerSelector();
        // Only trans_default is registered here, and TransducerSelector falls back to it for level
        // 0 when no trans_a profile exists.
        transducer.attach(ss);

        //=== Assign resource and service
        ss.addProfile(channels.get(0).graph, "trans_default");

        EnabledWifiChannel enabledWifiChannel = new EnabledWifiChannel(true, true, false);

        //=== Assemble a channel set
        ChannelSet channelSet = ChannelSet.of(
                new ChannelSetting(true, false, "wifi_modual_bm23", getFrequencyCode(deviceModel)),
                enabledWifiChannel, transducer);

        return channelSet;
    }

    public WifiModuleDevice(String traib) {
        // The serial is WLP plus the text from three characters past the first space, upper-cased:
        // for "ab 1x2yz", end is 2 and the serial is "WLP2YZ". With no space, end is -1 and the
        // text from index 2 is used.
        int end = traib.indexOf(" ");
        serialNumber = ("WLP" + traib.substring(end + 3)).toUpperCase();
        productName = "SL-6C";
        traib.charAt(end + 1);

        deviceModel = traib;

        // Both keys are built from productName, so they change with it; key names the bundle and
        // pipelineKey names the ModeStage.
        String key = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."),
                productName, ".", "trans_default");
        String pipelineKey = ViewUtils.concatThree(key, ".", "default");

        //=== Base scan parameters
        EncoderConfig.ExposureParams baseParams = new EncoderConfig.ExposureParams();
        // frequencies, sampleCounts, depths and cycles are filled slot by slot in parallel, each
        // using slots 0 to 3.
        baseParams.gain = 100000.0F;
        baseParams.offset = Codec.angleFromRange(38.4F);
        baseParams.width = 128;
        baseParams.height = 512;
        // For example, slot 3 pairs 4E06 with 502 samples, depth 100 and 8 cycles.
        baseParams.frequencies[0] = 2E07F;
        baseParams.frequencies[1] = 1E07F;
        baseParams.frequencies[2] = 6.6666665E06F;
        baseParams.frequencies[3] = 4E06F;
        baseParams.sampleCounts[0] = 502;
        baseParams.sampleCounts[1] = 502;
        baseParams.sampleCounts[2] = 502;
        baseParams.sampleCounts[3] = 502;
        baseParams.depths[0] = 20;
        baseParams.depths[1] = 40;
        baseParams.depths[2] = 60;
        baseParams.depths[3] = 100;
        baseParams.sampleRate = 4E07F;
        baseParams.cycles[0] = 2;
        baseParams.cycles[1] = 4;
        baseParams.cycles[2] = 6;
        baseParams.cycles[3] = 8;
        // ArrayFactory is given 4, the same count as the slots above.
        baseParams.steerTable = new ArrayFactory(4).values;

        //=== Compound parameters
        EncoderConfig.ArrayResult compoundParams = new EncoderConfig.ArrayResult();
        // Each of the four rows in lowTable and highTable holds two values; row 0 is 6 and 15 low,
        // 4 and 9 high.
        compoundParams.lowTable[0][0] = 6.0F;
        compoundParams.lowTable[0][1] = 15.0F;
        compoundParams.lowTable[1][0] = 9.0F;
        compoundParams.lowTable[1][1] = 20.0F;
        compoundParams.lowTable[2][0] = 12.0F;
        compoundParams.lowTable[2][1] = 25.0F;
        compoundParams.lowTable[3][0] = 15.0F;
        compoundParams.lowTable[3][1] = 30.0F;
        compoundParams.highTable[0][0] = 4.0F;
        compoundParams.highTable[0][1] = 9.0F;
        compoundParams.highTable[1][0] = 9.0F;
        compoundParams.highTable[1][1] = 15.0F;
        compoundParams.highTable[2][0] = 9.0F;
        compoundParams.highTable[2][1] = 20.0F;
        compoundParams.highTable[3][0] = 12.0F;
        compoundParams.highTable[3][1] = 25.0F;
        compoundParams.centerFreq = 7.5F;
        compoundParams.bandwidth = 10.0F;
        compoundParams.channelMode = 3;
        compoundParams.channelIds[0] = 0;
        compoundParams.channelIds[1] = 7;
        compoundParams.channelIds[2] = -7;

        //=== Color and PW parameters
        EncoderConfig.AcousticSpec dopplerParams = new EncoderConfig.AcousticSpec();
        // Each count equals the number of entries filled after it: focusCount 4, enabledCount 5,
        // depthCount 4, freqCount 8, channelCount 5, zoomCount 3.
        dopplerParams.focusCount = 4;
        dopplerParams.focusDepths[0] = 6.0F;
        dopplerParams.focusDepths[1] = 12.0F;
        dopplerParams.focusDepths[2] = 20.0F;
        dopplerParams.focusDepths[3] = 25.0F;
        dopplerParams.step = 10;
        dopplerParams.minValue = 16;
        // 512 / 2 = 256, so changing height also changes the colour box limit.
        dopplerParams.maxValue = baseParams.height / 2;
        dopplerParams.minLevel = 16;
        dopplerParams.maxLevel = 64;
        dopplerParams.levelCount = 4;
        dopplerParams.frequencies[0] = 1250;
        dopplerParams.frequencies[1] = 2000;
        dopplerParams.frequencies[2] = 3200;
        dopplerParams.frequencies[3] = 4000;
        dopplerParams.gainScale = 6.6666665F;
        dopplerParams.sampleLimit = 16;
        dopplerParams.enabledCount = 5;
        dopplerParams.startIndex[0] = 0;
        dopplerParams.startIndex[1] = 7;
        dopplerParams.startIndex[2] = 12;
        dopplerParams.startIndex[3] = -7;
        dopplerParams.startIndex[4] = -12;
        dopplerParams.depthCount = 4;
        dopplerParams.depths[0] = 6.0F;
        dopplerParams.depths[1] = 12.0F;
        dopplerParams.depths[2] = 20.0F;
        dopplerParams.depths[3] = 25.0F;
        dopplerParams.freqCount = 8;
        // The last four freqIndex entries are the first four doubled: 1250, 2000, 3200 and 4000
        // become 2500, 4000, 6400 and 8000.
        dopplerParams.freqIndex[0] = 1250;
        dopplerParams.freqIndex[1] = 2000;
        dopplerParams.freqIndex[2] = 3200;
        dopplerParams.freqIndex[3] = 4000;
        dopplerParams.freqIndex[4] = 2500;
        dopplerParams.freqIndex[5] = 4000;
        dopplerParams.freqIndex[6] = 6400;
        dopplerParams.freqIndex[7] = 8000;
        dopplerParams.slots = 8;
        dopplerParams.scale = 6.6666665F;
        dopplerParams.channelCount = 5;
        dopplerParams.steerValues[0] = 0;
        dopplerParams.steerValues[1] = 7;
        dopplerParams.steerValues[2] = 12;
        dopplerParams.steerValues[3] = -7;
        dopplerParams.steerValues[4] = -12;
        dopplerParams.zoomCount = 3;
        dopplerParams.zoomValues[0] = 255;
        dopplerParams.zoomValues[1] = 128;
        dopplerParams.zoomValues[2] = 64;
        dopplerParams.enabled = true;

        EncoderConfig.LimitConfig lineParams = new EncoderConfig.LimitConfig();
        lineParams.bmWidth = 256;
        lineParams.bcWidth = 128;
        lineParams.bdWidth = 128;

        EncoderConfig encoder = new StandardPipeline();
        encoder.exposure = baseParams;
        encoder.arrays = compoundParams;
        encoder.recording = true;
        encoder.acoustic = dopplerParams;
        encoder.harmonic = true;
        encoder.limits = lineParams;
        encoder.dualChannel = true;
        ChannelSet channelSet = encoder.buildPipeline();

        //=== Array channel
        ModeStage channel = new ModeStage(pipelineKey, channelSet);

        // Enable compounding
        ConfigNode compound = channelSet.channels.get("compound");
        // Compounding is switched on through the resolved node; a missing node or a null resolve
        // leaves it as the pipeline built it.
        if (compound != null && compound.resolve() != null) {
            ((CompoundParam) compound.resolve()).setEnabled(true);
        }

        //=== Channel frame processor
        ScanProcessor processor = new ScanProcessor();
        BufferFactory engine = new BufferFactory();
        // These mode names must match the strings ScanProcessor compares the mode against. B and
        // BM use 256 lines with 0 as the last argument. The color, power and PW modes use
        // baseParams.width (128) with 32.
        engine.addMode("mode_b", baseParams.height, 256, 0);
        engine.addMode("mode_bm", baseParams.height, 256, 0);
        engine.addMode("mode_bc", baseParams.height, baseParams.width, 32);
        engine.addMode("mode_bp", baseParams.height, baseParams.width, 32);
        engine.addMode("mode_bd", baseParams.height, baseParams.width, 32);
        processor.engine = engine;
        // The same options object goes to both create calls below, so both decoders start from
        // offset 2, step 2, inactive and not ready.
        FrameFilter options = new FrameFilter();
        options.offset = 2;
        options.step = 2;
        options.setActive(false, -1);
        options.ready = false;
        processor.decoderSource = BlockMatchDenoiser.create(options);
        processor.adapter = FilterProcessor.create(options);
        processor.frameBuffer = new ChannelFilterA();
        processor.outputStage = new ControlFrameEncoder();
        // FrameProcessor.send passes imageEnhancer.value to EnhanceFilter.setMode, so this 1 is
        // the filter mode wherever the holder is read that way.
        processor.imageEnhancer = new IntHolder(1);

        //=== Compounders, with the sample spacing for each sample rate
        CompounderRouter compounder = new CompounderRouter();
        float[] spacings = new float[4];
        for (int i = 0; i < 4; i++) {
            double rate = baseParams.frequencies[i];
            // For slot 0, 770000 / 2E07 = 0.0385; for slot 3, 770000 / 4E06 = 0.1925.
            spacings[i] = (float) (770000.0 / rate);
        }
        // The master compounder uses the base width 128 and height 512; both compounders share
        // gain, offset, spacings and the constants 7.0 and 1.0.
        ChannelProcessor masterCompounder = new ChannelProcessor(baseParams.width, baseParams.height,
                baseParams.gain, baseParams.offset, 7.0F, spacings, 1.0F);
        // This is built with lineParams.bmWidth (256) instead of 128. The one instance serves
        // both mode_b and mode_bm.
        ChannelProcessor bCompounder = new ChannelProcessor(lineParams.bmWidth, baseParams.height,
                baseParams.gain, baseParams.offset, 7.0F, spacings, 1.0F);
        // mode_bc, mode_bp and mode_bd get no entry of their own here.
        compounder.profiles.put("_master_compounder", masterCompounder);
        compounder.profiles.put("mode_b", bCompounder);
        compounder.profiles.put("mode_bm", bCompounder);
        processor.compoundCorrector = compounder;
        channel.profile = processor;

        ChannelSet stageSet = channel.graph;
        ArrayList stages = ViewUtils.wrapInList(channel);
        // The stage goes into a one-element list for a CompoundChannel selector, which is passed
        // with DEFAULT to deliverMessage for the stage's graph before the selector gets its own
        // channel set.
        CompoundChannel selector = new CompoundChannel(false, false, stages, false);
        ViewUtils.deliverMessage(stageSet, "DEFAULT", selector);
        ChannelSet selectorSet = ChannelSet.of(selector);

        //=== Probe pipeline
        channels = new ArrayList<>();
        channels.add(new PipelineBundle(key, selectorSet, channel));

        buildPipeline();
    }

    @Override
    public CameraSession createSession(Session context) {
        // Each session gets a renderer store from a newly built pipeline, not a shared one.
        StateController controller = new StateController(context);
        controller.setStore(RendererRegistry.fromGraph(buildPipeline()));
        PacketSink backFlow = new ChannelHandle();
        backFlow.writer = new FrequencyGainCurve();
        // The controller holds backFlow as its sink and backFlow holds the controller as its
        // callback, so each refers to the other.
        controller.sink = backFlow;
        backFlow.callback = controller;
        controller.channel = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        // A new WifiAddress is returned on each call.
        return new WifiAddress();
    }
}
