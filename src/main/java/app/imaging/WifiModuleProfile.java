package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.DbConverter;
import java.util.ArrayList;

public class WifiModuleProfile extends BaseProfile {

    public WifiModuleProfile(String source) {
        // With no space indexOf gives -1, so the name starts at index 2; a source shorter than
        // spaceIndex + 3 makes substring throw.
        int spaceIndex = source.indexOf(" ");
        // For "ab cdef" the space is at 2, so the name is "WXP" + "ef", uppercased to "WXPEF".
        this.profileName = ("WXP" + source.substring(spaceIndex + 3)).toUpperCase();
        this.modelCode = "SX-6C";
        source.charAt(spaceIndex + 1);
        this.sourceName = source;
        String transAName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), modelCode, ".", "trans_a");
        String transBName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), modelCode, ".", "trans_b");
        String transADefaultName = ViewUtils.concatThree(transAName, ".", "default");

        // Transducer A
        EncoderConfig.ExposureParams exposureA = new EncoderConfig.ExposureParams();
        exposureA.frameRate = 60.0F;
        exposureA.beamAngle = 1.0471976F;
        exposureA.lineCount = 128;
        exposureA.sampleCount = 512;
        float[] exposureTimesA = exposureA.exposureTimes;
        exposureTimesA[0] = 4.4444445E06F;
        exposureTimesA[1] = 2.5E06F;
        exposureTimesA[2] = 1.6666666E06F;
        exposureTimesA[3] = 1.3333334E06F;
        int[] chunkSizesA = exposureA.chunkSizes;
        chunkSizesA[0] = 512;
        chunkSizesA[1] = 512;
        chunkSizesA[2] = 512;
        chunkSizesA[3] = 512;
        int[] delaysA = exposureA.delays;
        delaysA[0] = 90;
        delaysA[1] = 160;
        delaysA[2] = 240;
        delaysA[3] = 300;
        exposureA.maxFrequency = 4E07F;
        int[] divisorsA = exposureA.divisors;
        divisorsA[0] = 9;
        divisorsA[1] = 16;
        divisorsA[2] = 24;
        divisorsA[3] = 30;
        exposureA.arrayFactory = new ArrayFactory(4).values;
        // count must match the shift entries filled below: one entry here, three for transducer B.
        EncoderConfig.ArrayResult arraysA = new EncoderConfig.ArrayResult();
        float[][] primaryA = arraysA.primary;
        primaryA[0][0] = 20.0F;
        primaryA[1][0] = 60.0F;
        primaryA[2][0] = 100.0F;
        primaryA[3][0] = 140.0F;
        float[][] secondaryA = arraysA.secondary;
        secondaryA[0][0] = 20.0F;
        secondaryA[1][0] = 60.0F;
        secondaryA[2][0] = 100.0F;
        secondaryA[3][0] = 140.0F;
        arraysA.count = 1;
        arraysA.shifts[0] = 0;
        arraysA.scaleA = 3.2F;
        arraysA.scaleB = 5.0F;
        EncoderConfig.AcousticSpec acousticA = new EncoderConfig.AcousticSpec();
        acousticA.bands = 4;
        float[] levelsA = acousticA.levels;
        levelsA[0] = 20.0F;
        levelsA[1] = 60.0F;
        levelsA[2] = 100.0F;
        levelsA[3] = 140.0F;
        acousticA.threshold = 20;
        acousticA.window = 16;
        // The multiply runs before the integer divide: 512 * 2 / 5 = 1024 / 5 = 204, with the
        // fraction dropped.
        acousticA.stride = exposureA.sampleCount * 2 / 5;
        acousticA.overlap = 16;
        acousticA.tileSize = 64;
        acousticA.passes = 4;
        int[] frequenciesA = acousticA.frequencies;
        frequenciesA[0] = 800;
        frequenciesA[1] = 1250;
        frequenciesA[2] = 1600;
        frequenciesA[3] = 2500;
        acousticA.gainScale = 2.5F;
        acousticA.sizeLimit = 16;
        // order, taps and rank each equal the number of offsets, shifts and gains filled: 3 here,
        // and 5, 5 and 3 for B.
        acousticA.order = 3;
        int[] offsetsA = acousticA.offsets;
        offsetsA[0] = 0;
        offsetsA[1] = 12;
        offsetsA[2] = -12;
        acousticA.steps = 4;
        float[] powersA = acousticA.powers;
        powersA[0] = 20.0F;
        powersA[1] = 60.0F;
        powersA[2] = 100.0F;
        powersA[3] = 140.0F;
        acousticA.minLevel = 4;
        int[] binsA = acousticA.bins;
        binsA[0] = 1250;
        binsA[1] = 1600;
        binsA[2] = 2000;
        binsA[3] = 2500;
        acousticA.maxLevel = 8;
        acousticA.smoothing = 2.5F;
        acousticA.taps = 3;
        int[] shiftsA = acousticA.shifts;
        shiftsA[0] = 0;
        shiftsA[1] = 12;
        shiftsA[2] = -12;
        acousticA.rank = 3;
        int[] gainsA = acousticA.gains;
        gainsA[0] = 255;
        gainsA[1] = 128;
        gainsA[2] = 64;
        acousticA.enabled = true;
        // Every section is assigned and enabled before build(), which is the only place the config
        // becomes a ChannelSet.
        EncoderConfig configA = new EncoderConfig();
        configA.exposure = exposureA;
        configA.arrays = arraysA;
        configA.enableArrays = true;
        configA.acoustic = acousticA;
        configA.enableAcoustic = true;
        ChannelSet encoderGraphA = configA.build();
        ModeStage stageA = new ModeStage(transADefaultName, encoderGraphA);
        ScanProcessor processorA = new ScanProcessor();
        processorA.engine = ExtendedProfile.createTable(exposureA.sampleCount, exposureA.lineCount, 32);
        FrameFilter filterA = new FrameFilter();
        filterA.offset = 2;
        filterA.step = 2;
        // Both filters start inactive and not ready. A and B use identical filter settings and
        // differ only in the IntHolder value.
        filterA.setActive(false, -1);
        filterA.ready = false;
        processorA.decoderSource = BlockMatchDenoiser.create(filterA);
        processorA.adapter = FilterProcessor.create(filterA);
        processorA.frameBuffer = new FrameBuffer();
        processorA.outputStage = new ControlFrameEncoder();
        processorA.imageEnhancer = new IntHolder(0);
        stageA.profile = processorA;
        ChannelSet stageGraphA = stageA.graph;
        ArrayList stagesA = ViewUtils.wrapInList(stageA);
        // The first flag is true for A and false for B.
        CompoundChannel compoundA = new CompoundChannel(true, false, stagesA, false);
        ViewUtils.deliverMessage(stageGraphA, "DEFAULT", compoundA);
        ChannelSet bundleGraphA = ChannelSet.of(compoundA);
        PipelineBundle bundleA = new PipelineBundle(transAName, bundleGraphA, stageA);

        // Transducer B
        String transBDefaultName = ViewUtils.newBuilderWith(transBName, ".").append(ModeStage.Kind.DEFAULT).toString();
        EncoderConfig.ExposureParams exposureB = new EncoderConfig.ExposureParams();
        exposureB.frameRate = 100000.0F;
        exposureB.beamAngle = DbConverter.convert(38.4F);
        exposureB.lineCount = 128;
        exposureB.sampleCount = 512;
        float[] exposureTimesB = exposureB.exposureTimes;
        exposureTimesB[0] = 2E07F;
        exposureTimesB[1] = 1E07F;
        exposureTimesB[2] = 6.6666665E06F;
        exposureTimesB[3] = 4E06F;
        int[] chunkSizesB = exposureB.chunkSizes;
        chunkSizesB[0] = 502;
        chunkSizesB[1] = 502;
        chunkSizesB[2] = 502;
        chunkSizesB[3] = 502;
        int[] delaysB = exposureB.delays;
        delaysB[0] = 20;
        delaysB[1] = 40;
        delaysB[2] = 60;
        delaysB[3] = 100;
        exposureB.maxFrequency = 4E07F;
        int[] divisorsB = exposureB.divisors;
        divisorsB[0] = 2;
        divisorsB[1] = 4;
        divisorsB[2] = 6;
        divisorsB[3] = 8;
        exposureB.arrayFactory = new ArrayFactory(4).values;
        EncoderConfig.ArrayResult arraysB = new EncoderConfig.ArrayResult();
        float[][] primaryB = arraysB.primary;
        primaryB[0][0] = 6.0F;
        primaryB[0][1] = 15.0F;
        primaryB[1][0] = 9.0F;
        primaryB[1][1] = 20.0F;
        primaryB[2][0] = 12.0F;
        primaryB[2][1] = 25.0F;
        primaryB[3][0] = 15.0F;
        primaryB[3][1] = 30.0F;
        float[][] secondaryB = arraysB.secondary;
        secondaryB[0][0] = 4.0F;
        secondaryB[0][1] = 9.0F;
        secondaryB[1][0] = 9.0F;
        secondaryB[1][1] = 15.0F;
        secondaryB[2][0] = 9.0F;
        secondaryB[2][1] = 20.0F;
        secondaryB[3][0] = 12.0F;
        secondaryB[3][1] = 25.0F;
        // Each of B's four rows sets two primary and two secondary entries. A sets only the first
        // entry of each row.
        arraysB.scaleA = 7.5F;
        arraysB.scaleB = 10.0F;
        arraysB.count = 3;
        int[] arrayShiftsB = arraysB.shifts;
        arrayShiftsB[0] = 0;
        arrayShiftsB[1] = 7;
        arrayShiftsB[2] = -7;
        EncoderConfig.AcousticSpec acousticB = new EncoderConfig.AcousticSpec();
        acousticB.bands = 4;
        float[] levelsB = acousticB.levels;
        levelsB[0] = 6.0F;
        levelsB[1] = 12.0F;
        levelsB[2] = 20.0F;
        levelsB[3] = 25.0F;
        acousticB.threshold = 10;
        acousticB.window = 16;
        // 512 / 2 = 256, which is the same value as limitsB.width.
        acousticB.stride = exposureB.sampleCount / 2;
        acousticB.overlap = 16;
        acousticB.tileSize = 64;
        acousticB.passes = 4;
        int[] frequenciesB = acousticB.frequencies;
        frequenciesB[0] = 1250;
        frequenciesB[1] = 2000;
        frequenciesB[2] = 3200;
        frequenciesB[3] = 4000;
        acousticB.gainScale = 6.6666665F;
        acousticB.sizeLimit = 16;
        acousticB.order = 5;
        int[] offsetsB = acousticB.offsets;
        offsetsB[0] = 0;
        offsetsB[1] = 7;
        offsetsB[2] = 12;
        offsetsB[3] = -7;
        offsetsB[4] = -12;
        acousticB.steps = 4;
        float[] powersB = acousticB.powers;
        powersB[0] = 6.0F;
        powersB[1] = 12.0F;
        powersB[2] = 20.0F;
        powersB[3] = 25.0F;
        acousticB.minLevel = 8;
        int[] binsB = acousticB.bins;
        binsB[0] = 1250;
        binsB[1] = 2000;
        binsB[2] = 3200;
        binsB[3] = 4000;
        // bins holds eight entries here, against four for A, and maxLevel below is also 8.
        binsB[4] = 2500;
        binsB[5] = 4000;
        binsB[6] = 6400;
        binsB[7] = 8000;
        acousticB.maxLevel = 8;
        acousticB.smoothing = 6.6666665F;
        acousticB.taps = 5;
        int[] shiftsB = acousticB.shifts;
        shiftsB[0] = 0;
        shiftsB[1] = 7;
        shiftsB[2] = 12;
        shiftsB[3] = -7;
        shiftsB[4] = -12;
        acousticB.rank = 3;
        int[] gainsB = acousticB.gains;
        gainsB[0] = 255;
        gainsB[1] = 128;
        gainsB[2] = 64;
        acousticB.enabled = true;
        // Limits are set only for B, so only configB has enableLimits set.
        EncoderConfig.LimitConfig limitsB = new EncoderConfig.LimitConfig();
        limitsB.width = 256;
        limitsB.height = 128;
        limitsB.depth = 128;
        EncoderConfig configB = new EncoderConfig();
        configB.exposure = exposureB;
        configB.arrays = arraysB;
        configB.enableArrays = true;
        configB.acoustic = acousticB;
        configB.enableAcoustic = true;
        configB.limits = limitsB;
        configB.enableLimits = true;
        ChannelSet encoderGraphB = configB.build();
        ModeStage stageB = new ModeStage(transBDefaultName, encoderGraphB);
        // The node may be missing. resolve() is non-null only when the node is both enabled and
        // writable, and it returns the node itself, so the node must be a CompoundParam.
        ConfigNode compoundNode = encoderGraphB.channels.get("compound");
        if (compoundNode != null && compoundNode.resolve() != null) {
            ((CompoundParam) compoundNode.resolve()).setEnabled(true);
        }
        ScanProcessor processorB = new ScanProcessor();
        ExtendedProfile tableB = new ExtendedProfile();
        // mode_b and mode_bm use a width of 256 and 0 as the last value. The other three modes use
        // lineCount and 32.
        tableB.add("mode_b", exposureB.sampleCount, 256, 0);
        tableB.add("mode_bm", exposureB.sampleCount, 256, 0);
        tableB.add("mode_bc", exposureB.sampleCount, exposureB.lineCount, 32);
        tableB.add("mode_bp", exposureB.sampleCount, exposureB.lineCount, 32);
        tableB.add("mode_bd", exposureB.sampleCount, exposureB.lineCount, 32);
        processorB.engine = tableB;
        FrameFilter filterB = new FrameFilter();
        filterB.offset = 2;
        filterB.step = 2;
        filterB.setActive(false, -1);
        filterB.ready = false;
        processorB.decoderSource = BlockMatchDenoiser.create(filterB);
        processorB.adapter = FilterProcessor.create(filterB);
        processorB.frameBuffer = new FrameBuffer();
        processorB.outputStage = new ControlFrameEncoder();
        processorB.imageEnhancer = new IntHolder(1);
        CompounderRouter router = new CompounderRouter();
        // per-band scale derived from the exposure times
        float[] bandScales = new float[4];
        // The scale is computed in double and cast to float. For band 0 it is 770000 / 2E7 =
        // 0.0385, and for band 3 it is 770000 / 4E6 = 0.1925.
        for (int band = 0; band < 4; band++) {
            double exposureTime = exposureB.exposureTimes[band];
            bandScales[band] = (float) (770000.0 / exposureTime);
        }
        ChannelProcessor masterProcessor = new ChannelProcessor(exposureB.lineCount, exposureB.sampleCount, exposureB.frameRate, exposureB.beamAngle, 7.0F, bandScales, 1.0F);
        // Uses limitsB.width (256) instead of lineCount, matching the 256-wide table entries for
        // mode_b and mode_bm.
        ChannelProcessor limitProcessor = new ChannelProcessor(limitsB.width, exposureB.sampleCount, exposureB.frameRate, exposureB.beamAngle, 7.0F, bandScales, 1.0F);
        router.profiles.put("_master_compounder", masterProcessor);
        // mode_b and mode_bm share one processor instance, so state held by it is shared between
        // both modes.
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
        // Order matters: buildGraph reads index 0 as trans_a and index 1 as trans_b.
        this.nodes = new ArrayList<>();
        this.nodes.add(bundleA);
        this.nodes.add(bundleB);
        this.buildGraph();
    }

    @Override
    public Session createSession(ProbeModel model) {
        StateController controller = new StateController(model);
        controller.setStore(RendererRegistry.fromGraph(this.buildGraph()));
        ChannelConfig config = ChannelConfigFactory.create();
        config.gainCurve = new ChannelGain();
        // Controller and config are linked in both directions, and the controller's owner is this
        // profile.
        controller.sink = config;
        config.controller = controller;
        controller.owner = this;
        return controller;
    }

    @Override
    public ProbeModel getProbeType() {
        return new DefaultModel();
    }

    /**
     * Requires at least two nodes. Each call creates a new Transducer and TransducerRegistry.
     */
    public ChannelSet buildGraph() {
        ConfigNode transducer = new Transducer(false, true, this.nodes, 0);
        ServiceRegistry registry = new TransducerRegistry();
        // Registers the transducer in the registry's services under the transducer's key.
        transducer.attach(registry);
        ChannelSet graphA = this.nodes.get(0).graph;
        ChannelSet graphB = this.nodes.get(1).graph;
        registry.addProfile(graphA, "trans_a");
        registry.addProfile(graphB, "trans_b");
        WifiAntennaConfig antenna = new WifiAntennaConfig(true, true, false);
        // The returned set holds the channel setting, the antenna and the transducer, in that
        // order.
        return ChannelSet.of(new ChannelSetting(true, false, "wifi_modual_3235", BaseProfile.getFrequencyCode(this.sourceName)), antenna, transducer);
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
            result = 7.0F;
            return result;
        }
    }
}
