/*
 * Builds a wifi probe profile with two transducers from a model string. The constructor derives
 * the serial number from the string and fills exposure, array and acoustic sections for transducer
 * A and then B. It turns each into a ChannelSet through buildPipeline, attaches a ScanProcessor
 * via a ModeStage, wraps that in a CompoundChannel and a PipelineBundle, and stores both bundles
 * in channels. buildGraph joins the two bundles under a Transducer with a TransducerSelector.
 * createSession wires a StateController to a fresh graph and to a ChannelHandle whose writer is a
 * ChannelGain, which maps channel and gain codes to offsets.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;
import java.util.ArrayList;

public class WifiModuleProfile extends Probe {

    public WifiModuleProfile(String source) {
        // source needs a space with at least two characters after it. For "model X1234" the space
        // is at 5, substring(8) gives "234" and the serial is "WXP234". With no space, indexOf
        // gives -1 and the tail starts at index 2. If spaceIndex + 3 exceeds the length, substring
        // throws StringIndexOutOfBoundsException.
        int spaceIndex = source.indexOf(" ");
        this.serialNumber = ("WXP" + source.substring(spaceIndex + 3)).toUpperCase();
        this.productName = "SX-6C";
        source.charAt(spaceIndex + 1);
        this.deviceModel = source;
        String transAName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), productName, ".", "trans_a");
        String transBName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), productName, ".", "trans_b");
        String transADefaultName = ViewUtils.concatThree(transAName, ".", "default");

        // Transducer A
        EncoderConfig.ExposureParams exposureA = new EncoderConfig.ExposureParams();
        exposureA.gain = 60.0F;
        exposureA.offset = 1.0471976F;
        exposureA.width = 128;
        exposureA.height = 512;
        float[] exposureTimesA = exposureA.frequencies;
        exposureTimesA[0] = 4.4444445E06F;
        exposureTimesA[1] = 2.5E06F;
        exposureTimesA[2] = 1.6666666E06F;
        exposureTimesA[3] = 1.3333334E06F;
        int[] chunkSizesA = exposureA.sampleCounts;
        chunkSizesA[0] = 512;
        chunkSizesA[1] = 512;
        chunkSizesA[2] = 512;
        chunkSizesA[3] = 512;
        int[] delaysA = exposureA.depths;
        delaysA[0] = 90;
        delaysA[1] = 160;
        delaysA[2] = 240;
        delaysA[3] = 300;
        exposureA.sampleRate = 4E07F;
        // Each cycles entry equals sampleRate divided by the frequencies entry at the same index:
        // 4e7 / 4.4444445e6 = 9, 4e7 / 2.5e6 = 16, then 24 and 30. The depths above are these
        // values times ten.
        int[] divisorsA = exposureA.cycles;
        divisorsA[0] = 9;
        divisorsA[1] = 16;
        divisorsA[2] = 24;
        divisorsA[3] = 30;
        exposureA.steerTable = new ArrayFactory(4).values;
        // channelMode 1: one steer angle here; channelMode 3 and three angles for transducer B.
        EncoderConfig.ArrayResult arraysA = new EncoderConfig.ArrayResult();
        float[][] primaryA = arraysA.lowTable;
        // Each of the four rows gets only column 0, with the same 20, 60, 100 and 140 used for
        // focusDepths and depths below.
        primaryA[0][0] = 20.0F;
        primaryA[1][0] = 60.0F;
        primaryA[2][0] = 100.0F;
        primaryA[3][0] = 140.0F;
        float[][] secondaryA = arraysA.highTable;
        secondaryA[0][0] = 20.0F;
        secondaryA[1][0] = 60.0F;
        secondaryA[2][0] = 100.0F;
        secondaryA[3][0] = 140.0F;
        arraysA.channelMode = 1;
        arraysA.channelIds[0] = 0;
        arraysA.centerFreq = 3.2F;
        arraysA.bandwidth = 5.0F;
        EncoderConfig.AcousticSpec acousticA = new EncoderConfig.AcousticSpec();
        acousticA.focusCount = 4;
        float[] levelsA = acousticA.focusDepths;
        levelsA[0] = 20.0F;
        levelsA[1] = 60.0F;
        levelsA[2] = 100.0F;
        levelsA[3] = 140.0F;
        acousticA.step = 20;
        acousticA.minValue = 16;
        // Integer arithmetic: 512 * 2 = 1024, and 1024 / 5 truncates to 204.
        acousticA.maxValue = exposureA.height * 2 / 5;
        acousticA.minLevel = 16;
        acousticA.maxLevel = 64;
        acousticA.levelCount = 4;
        int[] frequenciesA = acousticA.frequencies;
        frequenciesA[0] = 800;
        frequenciesA[1] = 1250;
        frequenciesA[2] = 1600;
        frequenciesA[3] = 2500;
        acousticA.gainScale = 2.5F;
        acousticA.sampleLimit = 16;
        // enabledCount, channelCount and zoomCount each equal the number of startIndex, steerValues
        // and zoomValues filled: 3 here, and 5, 5 and 3 for B.
        acousticA.enabledCount = 3;
        int[] offsetsA = acousticA.startIndex;
        offsetsA[0] = 0;
        offsetsA[1] = 12;
        offsetsA[2] = -12;
        acousticA.depthCount = 4;
        float[] powersA = acousticA.depths;
        powersA[0] = 20.0F;
        powersA[1] = 60.0F;
        powersA[2] = 100.0F;
        powersA[3] = 140.0F;
        acousticA.freqCount = 4;
        int[] binsA = acousticA.freqIndex;
        binsA[0] = 1250;
        binsA[1] = 1600;
        binsA[2] = 2000;
        binsA[3] = 2500;
        acousticA.slots = 8;
        acousticA.scale = 2.5F;
        acousticA.channelCount = 3;
        int[] shiftsA = acousticA.steerValues;
        shiftsA[0] = 0;
        shiftsA[1] = 12;
        shiftsA[2] = -12;
        acousticA.zoomCount = 3;
        int[] gainsA = acousticA.zoomValues;
        gainsA[0] = 255;
        gainsA[1] = 128;
        gainsA[2] = 64;
        acousticA.enabled = true;
        // Every section is assigned and enabled before buildPipeline(), which is the only place the config
        // becomes a ChannelSet.
        EncoderConfig configA = new StandardPipeline();
        configA.exposure = exposureA;
        configA.arrays = arraysA;
        configA.recording = true;
        configA.acoustic = acousticA;
        configA.harmonic = true;
        ChannelSet encoderGraphA = configA.buildPipeline();
        ModeStage stageA = new ModeStage(transADefaultName, encoderGraphA);
        ScanProcessor processorA = new ScanProcessor();
        // A gets a single BufferFactory from create(512, 128, 32). B instead fills a BufferFactory
        // with one addMode entry per mode name.
        processorA.engine = BufferFactory.create(exposureA.height, exposureA.width, 32);
        FrameFilter filterA = new FrameFilter();
        filterA.offset = 2;
        filterA.step = 2;
        // ready is assigned after setActive, so it ends false whatever setActive does to it. B
        // repeats the same four steps.
        filterA.setActive(false, -1);
        filterA.ready = false;
        processorA.decoderSource = BlockMatchDenoiser.create(filterA);
        processorA.adapter = FilterProcessor.create(filterA);
        processorA.frameBuffer = new ChannelFilterA();
        processorA.outputStage = new ControlFrameEncoder();
        // A's imageEnhancer holds 0 and B's holds 1.
        processorA.imageEnhancer = new IntHolder(0);
        stageA.profile = processorA;
        ChannelSet stageGraphA = stageA.graph;
        ArrayList stagesA = ViewUtils.wrapInList(stageA);
        // The first argument is true for A and false for B. The other three arguments are false in
        // both.
        CompoundChannel compoundA = new CompoundChannel(true, false, stagesA, false);
        // The compound channel is delivered to the stage's own graph under "DEFAULT" and is then
        // the single argument to ChannelSet.of for the bundle's graph.
        ViewUtils.deliverMessage(stageGraphA, "DEFAULT", compoundA);
        ChannelSet bundleGraphA = ChannelSet.of(compoundA);
        PipelineBundle bundleA = new PipelineBundle(transAName, bundleGraphA, stageA);

        // Transducer B
        String transBDefaultName = ViewUtils.newBuilderWith(transBName, ".").append(ModeStage.Mode.DEFAULT).toString();
        EncoderConfig.ExposureParams exposureB = new EncoderConfig.ExposureParams();
        exposureB.gain = 100000.0F;
        exposureB.offset = Codec.angleFromRange(38.4F);
        exposureB.width = 128;
        exposureB.height = 512;
        float[] exposureTimesB = exposureB.frequencies;
        exposureTimesB[0] = 2E07F;
        exposureTimesB[1] = 1E07F;
        exposureTimesB[2] = 6.6666665E06F;
        exposureTimesB[3] = 4E06F;
        int[] chunkSizesB = exposureB.sampleCounts;
        chunkSizesB[0] = 502;
        chunkSizesB[1] = 502;
        chunkSizesB[2] = 502;
        chunkSizesB[3] = 502;
        int[] delaysB = exposureB.depths;
        // As in A, each depths entry is sampleRate divided by the frequencies entry at that index,
        // times ten: 4e7 / 2e7 * 10 = 20, then 40, 60, and 4e7 / 4e6 * 10 = 100.
        delaysB[0] = 20;
        delaysB[1] = 40;
        delaysB[2] = 60;
        delaysB[3] = 100;
        exposureB.sampleRate = 4E07F;
        int[] divisorsB = exposureB.cycles;
        divisorsB[0] = 2;
        divisorsB[1] = 4;
        divisorsB[2] = 6;
        divisorsB[3] = 8;
        exposureB.steerTable = new ArrayFactory(4).values;
        EncoderConfig.ArrayResult arraysB = new EncoderConfig.ArrayResult();
        // Both tables fill two columns per row here, against one column for A.
        float[][] primaryB = arraysB.lowTable;
        primaryB[0][0] = 6.0F;
        primaryB[0][1] = 15.0F;
        primaryB[1][0] = 9.0F;
        primaryB[1][1] = 20.0F;
        primaryB[2][0] = 12.0F;
        primaryB[2][1] = 25.0F;
        primaryB[3][0] = 15.0F;
        primaryB[3][1] = 30.0F;
        float[][] secondaryB = arraysB.highTable;
        secondaryB[0][0] = 4.0F;
        secondaryB[0][1] = 9.0F;
        secondaryB[1][0] = 9.0F;
        secondaryB[1][1] = 15.0F;
        secondaryB[2][0] = 9.0F;
        secondaryB[2][1] = 20.0F;
        secondaryB[3][0] = 12.0F;
        secondaryB[3][1] = 25.0F;
        arraysB.centerFreq = 7.5F;
        arraysB.bandwidth = 10.0F;
        arraysB.channelMode = 3;
        int[] arrayShiftsB = arraysB.channelIds;
        arrayShiftsB[0] = 0;
        arrayShiftsB[1] = 7;
        arrayShiftsB[2] = -7;
        EncoderConfig.AcousticSpec acousticB = new EncoderConfig.AcousticSpec();
        acousticB.focusCount = 4;
        float[] levelsB = acousticB.focusDepths;
        levelsB[0] = 6.0F;
        levelsB[1] = 12.0F;
        levelsB[2] = 20.0F;
        levelsB[3] = 25.0F;
        acousticB.step = 10;
        acousticB.minValue = 16;
        // 512 / 2 = 256, which is the same value as limitsB.bmWidth.
        acousticB.maxValue = exposureB.height / 2;
        acousticB.minLevel = 16;
        acousticB.maxLevel = 64;
        acousticB.levelCount = 4;
        int[] frequenciesB = acousticB.frequencies;
        frequenciesB[0] = 1250;
        frequenciesB[1] = 2000;
        frequenciesB[2] = 3200;
        frequenciesB[3] = 4000;
        acousticB.gainScale = 6.6666665F;
        acousticB.sampleLimit = 16;
        acousticB.enabledCount = 5;
        int[] offsetsB = acousticB.startIndex;
        offsetsB[0] = 0;
        offsetsB[1] = 7;
        offsetsB[2] = 12;
        offsetsB[3] = -7;
        offsetsB[4] = -12;
        acousticB.depthCount = 4;
        float[] powersB = acousticB.depths;
        powersB[0] = 6.0F;
        powersB[1] = 12.0F;
        powersB[2] = 20.0F;
        powersB[3] = 25.0F;
        acousticB.freqCount = 8;
        int[] binsB = acousticB.freqIndex;
        // The upper four entries are the lower four doubled: 1250 to 2500, 2000 to 4000, 3200 to
        // 6400 and 4000 to 8000.
        binsB[0] = 1250;
        binsB[1] = 2000;
        binsB[2] = 3200;
        binsB[3] = 4000;
        // freqIndex holds eight entries here, against four for A, and slots below is also 8.
        binsB[4] = 2500;
        binsB[5] = 4000;
        binsB[6] = 6400;
        binsB[7] = 8000;
        acousticB.slots = 8;
        // scale repeats gainScale in both transducers: 6.6666665 here and 2.5 for A.
        acousticB.scale = 6.6666665F;
        acousticB.channelCount = 5;
        int[] shiftsB = acousticB.steerValues;
        shiftsB[0] = 0;
        shiftsB[1] = 7;
        shiftsB[2] = 12;
        shiftsB[3] = -7;
        shiftsB[4] = -12;
        acousticB.zoomCount = 3;
        int[] gainsB = acousticB.zoomValues;
        gainsB[0] = 255;
        gainsB[1] = 128;
        gainsB[2] = 64;
        acousticB.enabled = true;
        // Limits are set only for B, so only configB has dualChannel set.
        EncoderConfig.LimitConfig limitsB = new EncoderConfig.LimitConfig();
        // bcWidth and bdWidth equal exposureB.width (128), and bmWidth is twice that.
        limitsB.bmWidth = 256;
        limitsB.bcWidth = 128;
        limitsB.bdWidth = 128;
        EncoderConfig configB = new StandardPipeline();
        configB.exposure = exposureB;
        configB.arrays = arraysB;
        configB.recording = true;
        configB.acoustic = acousticB;
        configB.harmonic = true;
        configB.limits = limitsB;
        configB.dualChannel = true;
        ChannelSet encoderGraphB = configB.buildPipeline();
        ModeStage stageB = new ModeStage(transBDefaultName, encoderGraphB);
        // setEnabled(true) runs only if the graph has a "compound" entry whose resolve() is
        // non-null. With ConfigNode's own resolve, that needs both enabled and writable. The
        // resolved node must be a CompoundParam for the cast to pass.
        ConfigNode compoundNode = encoderGraphB.channels.get("compound");
        if (compoundNode != null && compoundNode.resolve() != null) {
            ((CompoundParam) compoundNode.resolve()).setEnabled(true);
        }
        ScanProcessor processorB = new ScanProcessor();
        BufferFactory tableB = new BufferFactory();
        // mode_b and mode_bm use a width of 256 and 0 as the last value. The other three modes use
        // width and 32.
        tableB.addMode("mode_b", exposureB.height, 256, 0);
        tableB.addMode("mode_bm", exposureB.height, 256, 0);
        tableB.addMode("mode_bc", exposureB.height, exposureB.width, 32);
        tableB.addMode("mode_bp", exposureB.height, exposureB.width, 32);
        tableB.addMode("mode_bd", exposureB.height, exposureB.width, 32);
        processorB.engine = tableB;
        FrameFilter filterB = new FrameFilter();
        filterB.offset = 2;
        filterB.step = 2;
        filterB.setActive(false, -1);
        filterB.ready = false;
        processorB.decoderSource = BlockMatchDenoiser.create(filterB);
        processorB.adapter = FilterProcessor.create(filterB);
        processorB.frameBuffer = new ChannelFilterA();
        processorB.outputStage = new ControlFrameEncoder();
        processorB.imageEnhancer = new IntHolder(1);
        CompounderRouter router = new CompounderRouter();
        // per-band scale derived from the frequencies
        float[] bandScales = new float[4];
        for (int band = 0; band < 4; band++) {
            double exposureTime = exposureB.frequencies[band];
            // Only B's frequencies are used: 770000 / 2e7 = 0.0385, / 1e7 = 0.077, / 6.6666665e6 ≈
            // 0.1155, and / 4e6 = 0.1925. A zero frequency gives Infinity through the double
            // division and the float cast.
            bandScales[band] = (float) (770000.0 / exposureTime);
        }
        // The master and limit processors get the same gain, offset, 7.0, bandScales array and
        // 1.0. They differ only in width: 128 here against 256.
        ChannelProcessor masterProcessor = new ChannelProcessor(exposureB.width, exposureB.height, exposureB.gain, exposureB.offset, 7.0F, bandScales, 1.0F);
        // Uses limitsB.bmWidth (256) instead of width, matching the 256-wide table entries for
        // mode_b and mode_bm.
        ChannelProcessor limitProcessor = new ChannelProcessor(limitsB.bmWidth, exposureB.height, exposureB.gain, exposureB.offset, 7.0F, bandScales, 1.0F);
        // mode_b and mode_bm map to one shared limitProcessor instance. No entry is put for
        // mode_bc, mode_bp or mode_bd.
        router.profiles.put("_master_compounder", masterProcessor);
        router.profiles.put("mode_b", limitProcessor);
        router.profiles.put("mode_bm", limitProcessor);
        processorB.compoundCorrector = router;
        stageB.profile = processorB;
        ChannelSet stageGraphB = stageB.graph;
        ArrayList stagesB = ViewUtils.wrapInList(stageB);
        CompoundChannel compoundB = new CompoundChannel(false, false, stagesB, false);
        ViewUtils.deliverMessage(stageGraphB, "DEFAULT", compoundB);
        ChannelSet bundleGraphB = ChannelSet.of(compoundB);
        PipelineBundle bundleB = new PipelineBundle(transBName, bundleGraphB, stageB);
        // channels is replaced by a new list with A at index 0 and B at index 1. buildGraph reads
        // those two indexes, so this order decides which bundle is registered as trans_a and which
        // as trans_b.
        this.channels = new ArrayList<>();
        this.channels.add(bundleA);
        this.channels.add(bundleB);
        this.buildGraph();
    }

    /**
     * Each call builds a new graph through buildGraph and gives it to the controller via
     * RendererRegistry.fromGraph. The controller and the ChannelHandle point at each other: the
     * handle's callback is the controller, and the controller's sink is the handle, whose writer
     * is a new ChannelGain. The controller's channel is this profile, and the controller itself is
     * returned as the session.
     */
    @Override
    public CameraSession createSession(Session model) {
        StateController controller = new StateController(model);
        controller.setStore(RendererRegistry.fromGraph(this.buildGraph()));
        PacketSink config = new ChannelHandle();
        config.writer = new ChannelGain();
        controller.sink = config;
        config.callback = controller;
        controller.channel = this;
        return controller;
    }

    /**
     * Returns a new WifiAddress on every call.
     */
    @Override
    public Session getProbeType() {
        return new WifiAddress();
    }

    /**
     * Requires at least two channels. Each call creates a new Transducer and TransducerSelector.
     */
    public ChannelSet buildGraph() {
        ConfigNode transducer = new Transducer(false, true, this.channels, 0);
        ServiceRegistry registry = new TransducerSelector();
        // attach adds the selector to the transducer's children and puts the transducer into the
        // selector's services map under the transducer's key. A later notifyChildren on the
        // transducer therefore calls reset on this selector.
        transducer.attach(registry);
        ChannelSet graphA = this.channels.get(0).graph;
        ChannelSet graphB = this.channels.get(1).graph;
        // Index 0 (bundle A) is registered under "trans_a" and index 1 (bundle B) under "trans_b",
        // the same suffixes used to build their names in the constructor.
        registry.addProfile(graphA, "trans_a");
        registry.addProfile(graphB, "trans_b");
        EnabledWifiChannel antenna = new EnabledWifiChannel(true, true, false);
        // The returned set holds, in order, a ChannelSetting built with the frequency code for
        // deviceModel, the antenna channel and the transducer.
        return ChannelSet.of(new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(this.deviceModel)), antenna, transducer);
    }

    /**
     * Gain offset per channel and gain code: +7.0 or -7.0 for the matching
     * codes, 0.0 otherwise.
     */
    public static class ChannelGain implements OffsetCurve {
        @Override
        public float offsetAt(int channel, int gainLevel) {
            float result;
            switch (channel) {
                case 0:
                    // Channel 0 looks only at bits 4 to 6, where nibble = (gainLevel & 0x70) >> 4.
                    // So 0x15 gives 1 and breaks to +7, and 0x2F gives 2 and returns -7. 0x90 also
                    // gives 1, because bit 7 is masked off. Any other nibble returns 0.
                    byte nibble = (byte) ((gainLevel & 0x70) >> 4);
                    if (nibble != 1) {
                        if (nibble != 2) {
                            return 0.0F;
                        }
                        result = -7.0F;
                        return result;
                    }
                    break;
                case 1:
                    // Channel 1 compares the whole code: 129 breaks to +7, 131 returns -7, and
                    // every other value returns 0.
                    if (gainLevel != 129) {
                        if (gainLevel != 131) {
                            return 0.0F;
                        }
                        result = -7.0F;
                        return result;
                    }
                    break;
                default:
                    return 0.0F;
            }
            // Reached only through the two break statements: nibble 1 on channel 0, or code 129 on
            // channel 1.
            result = 7.0F;
            return result;
        }
    }
}
