package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.StringConcat;
import java.util.ArrayList;

public class WifiModuleConfig extends Probe
{
    public WifiModuleConfig(String type) {

        int spaceIndex = type.indexOf(" ");
        // Skips the space and the next two characters: "AB CDEF" gives "WAPEF". With no space,
        // indexOf is -1 and the suffix starts at index 2.
        serialNumber = ("WAP" + type.substring(spaceIndex + 3)).toUpperCase();
        productNumber = "SS-6H";
        type.charAt(spaceIndex + 1);
        deviceType = type;

        // Both mode names and the bundle name derive from this base, so changing it renames all
        // three.
        String baseName = StringConcat.finish(StringConcat.start("wifi", "."), productNumber, ".", "trans_default");

        String defaultModeName = StringConcat.concat(baseName, ".", "default");
        String paModeName = StringConcat.concat(baseName, ".", "build_in_pa");

        EncoderConfig.ExposureParams params = new EncoderConfig.ExposureParams();
        params.scale = 60.0f;
        // 60 degrees in radians (π/3).
        params.angleRad = 1.0471976f;
        params.lineCount = 128;
        params.sampleCount = 512;
        // Each frequency is sampleRate / steps[i]: 4.0E7 / 9 ≈ 4.4444445E6 and 4.0E7 / 31 ≈
        // 1290322.6. Keep the two arrays in step.
        params.frequencies[0] = 4.4444445E6f;
        params.frequencies[1] = 3.3333332E6f;
        params.frequencies[2] = 2.8571428E6f;
        params.frequencies[3] = 2500000.0f;
        params.frequencies[4] = 2000000.0f;
        params.frequencies[5] = 1666666.6f;
        params.frequencies[6] = 1428571.4f;
        params.frequencies[7] = 1290322.6f;
        params.lengths[0] = 512;
        params.lengths[1] = 512;
        params.lengths[2] = 512;
        params.lengths[3] = 512;
        params.lengths[4] = 512;
        params.lengths[5] = 512;
        params.lengths[6] = 512;
        params.lengths[7] = 512;
        // Each depth is ten times the step at the same index: step 9 gives 90, and step 31 gives
        // 310.
        params.depths[0] = 90;
        params.depths[1] = 120;
        params.depths[2] = 140;
        params.depths[3] = 160;
        params.depths[4] = 200;
        params.depths[5] = 240;
        params.depths[6] = 280;
        params.depths[7] = 310;
        params.sampleRate = 4.0E7f;
        params.steps[0] = 9;
        params.steps[1] = 12;
        params.steps[2] = 14;
        params.steps[3] = 16;
        params.steps[4] = 20;
        params.steps[5] = 24;
        params.steps[6] = 28;
        params.steps[7] = 31;
        params.table = new ArrayFactory(4).array;

        EncoderConfig.ArrayResult arrayResult = new EncoderConfig.ArrayResult();
        // These four row values match the gains and thresholds below, one per band (bands = 4).
        arrayResult.rowsA[0][0] = 40.0f;
        arrayResult.rowsA[1][0] = 60.0f;
        arrayResult.rowsA[2][0] = 80.0f;
        arrayResult.rowsA[3][0] = 100.0f;
        arrayResult.rowsB[0][0] = 40.0f;
        arrayResult.rowsB[1][0] = 60.0f;
        arrayResult.rowsB[2][0] = 80.0f;
        arrayResult.rowsB[3][0] = 100.0f;
        arrayResult.ratio = 3.2f;
        arrayResult.limit = 5.0f;
        arrayResult.count = 3;
        // Three offsets, matching count = 3. The ±7 magnitude is the same as the GainCurve
        // returns.
        arrayResult.offsets[0] = 0;
        arrayResult.offsets[1] = -7;
        arrayResult.offsets[2] = 7;

        EncoderConfig.AcousticSpec acousticSpec = new EncoderConfig.AcousticSpec();
        acousticSpec.bands = 4;
        acousticSpec.gains[0] = 40.0f;
        acousticSpec.gains[1] = 60.0f;
        acousticSpec.gains[2] = 80.0f;
        acousticSpec.gains[3] = 100.0f;
        acousticSpec.sizeA = 20;
        acousticSpec.sizeB = 16;
        // Integer division: 512 * 2 / 5 = 1024 / 5 = 204.
        acousticSpec.span = (params.sampleCount * 2) / 5;
        acousticSpec.blockSize = 16;
        acousticSpec.maxSize = 64;
        acousticSpec.channels = 4;
        acousticSpec.freqs[0] = 1250;
        acousticSpec.freqs[1] = 1600;
        acousticSpec.freqs[2] = 2000;
        acousticSpec.freqs[3] = 2500;
        acousticSpec.ratio = 2.5f;
        acousticSpec.windowSize = 16;
        acousticSpec.mode = 1;
        acousticSpec.zeros[0] = 0;
        acousticSpec.bandCount = 4;
        acousticSpec.thresholds[0] = 40.0f;
        acousticSpec.thresholds[1] = 60.0f;
        acousticSpec.thresholds[2] = 80.0f;
        acousticSpec.thresholds[3] = 100.0f;
        acousticSpec.levels = 4;
        acousticSpec.freqsB[0] = 1250;
        acousticSpec.freqsB[1] = 1600;
        acousticSpec.freqsB[2] = 2000;
        acousticSpec.freqsB[3] = 2500;
        acousticSpec.depth = 8;
        acousticSpec.factor = 2.5f;
        acousticSpec.stage = 1;
        acousticSpec.flags[0] = 0;
        acousticSpec.count = 3;
        acousticSpec.weights[0] = 255;
        acousticSpec.weights[1] = 128;
        acousticSpec.weights[2] = 64;
        acousticSpec.enabled = false;

        EncoderConfig encoderConfig = new EncoderConfig();
        encoderConfig.exposure = params;
        encoderConfig.arrays = arrayResult;
        encoderConfig.enabledA = true;
        encoderConfig.acoustic = acousticSpec;
        encoderConfig.enabledB = true;

        ChannelSet channelSet = encoderConfig.build();

        ModeStage defaultMode = new ModeStage(defaultModeName, channelSet);

        // Only the default mode's compound node is enabled. A missing or unresolved node is
        // skipped without error.
        ConfigNode childNode = channelSet.nodes.get("compound");
        if (childNode != null && childNode.resolve() != null) {
            ((CompoundParam) childNode.resolve()).setEnabled(true);
        }

        ScanProcessor profile = new ScanProcessor();
        profile.engine = BufferFactory.allocate(params.sampleCount, params.lineCount, 32);
        FrameFilter frameFilter = new FrameFilter();
        frameFilter.offset = 2;
        frameFilter.step = 2;
        // The filter stays inactive in the default mode. The PA mode below turns it on with 24.
        frameFilter.setActive(false, -1);
        frameFilter.ready = false;
        profile.decoderSource = BlockMatchDenoiser.create(frameFilter);
        profile.adapter = FilterProcessor.create(frameFilter);
        profile.frameBuffer = new ChannelFilterA();
        profile.outputStage = new ZoomEncoder();
        // The default mode uses 1 here, and the PA mode uses 0.
        profile.imageEnhancer = new IntHolder(1);
        defaultMode.profile = profile;

        EncoderConfig.ExposureParams params2 = new EncoderConfig.ExposureParams();
        params2.scale = 0.0f;
        // 80 degrees in radians, wider than the 60 degrees of the default mode.
        params2.angleRad = 1.3962634f;
        params2.lineCount = 128;
        params2.sampleCount = 512;
        // As above, frequency = 4.0E7 / steps[i]: step 11 gives 3.6363638E6, and step 19 gives
        // 2105263.2.
        params2.frequencies[0] = 4.4444445E6f;
        params2.frequencies[1] = 4.0E6f;
        params2.frequencies[2] = 3.6363638E6f;
        params2.frequencies[3] = 3.3333332E6f;
        params2.frequencies[4] = 2.8571428E6f;
        params2.frequencies[5] = 2500000.0f;
        params2.frequencies[6] = 2105263.2f;
        params2.frequencies[7] = 2000000.0f;
        params2.lengths[0] = 512;
        params2.lengths[1] = 512;
        params2.lengths[2] = 512;
        params2.lengths[3] = 512;
        params2.lengths[4] = 512;
        params2.lengths[5] = 512;
        params2.lengths[6] = 512;
        params2.lengths[7] = 512;
        // Again ten times each step, from 90 for step 9 to 200 for step 20.
        params2.depths[0] = 90;
        params2.depths[1] = 100;
        params2.depths[2] = 110;
        params2.depths[3] = 120;
        params2.depths[4] = 140;
        params2.depths[5] = 160;
        params2.depths[6] = 190;
        params2.depths[7] = 200;
        params2.sampleRate = 4.0E7f;
        params2.steps[0] = 9;
        params2.steps[1] = 10;
        params2.steps[2] = 11;
        params2.steps[3] = 12;
        params2.steps[4] = 14;
        params2.steps[5] = 16;
        params2.steps[6] = 19;
        params2.steps[7] = 20;
        params2.table = new ArrayFactory(4).array;

        EncoderConfig.ArrayResult arrayResult2 = new EncoderConfig.ArrayResult();
        arrayResult2.rowsA[0][0] = 50.0f;
        arrayResult2.rowsA[1][0] = 50.0f;
        arrayResult2.rowsA[2][0] = 80.0f;
        arrayResult2.rowsA[3][0] = 80.0f;
        arrayResult2.rowsB[0][0] = 50.0f;
        arrayResult2.rowsB[1][0] = 50.0f;
        arrayResult2.rowsB[2][0] = 80.0f;
        arrayResult2.rowsB[3][0] = 80.0f;
        arrayResult2.ratio = 3.2f;
        arrayResult2.limit = 5.0f;
        arrayResult2.count = 3;
        arrayResult2.offsets[0] = 0;
        arrayResult2.offsets[1] = -7;
        arrayResult2.offsets[2] = 7;

        EncoderConfig.AcousticSpec acousticSpec2 = new EncoderConfig.AcousticSpec();
        acousticSpec2.bands = 4;
        acousticSpec2.gains[0] = 50.0f;
        acousticSpec2.gains[1] = 50.0f;
        acousticSpec2.gains[2] = 80.0f;
        acousticSpec2.gains[3] = 80.0f;
        acousticSpec2.sizeA = 20;
        acousticSpec2.sizeB = 16;
        // Same integer result as the default mode: 204.
        acousticSpec2.span = (params2.sampleCount * 2) / 5;
        acousticSpec2.blockSize = 16;
        acousticSpec2.maxSize = 64;
        acousticSpec2.channels = 4;
        acousticSpec2.freqs[0] = 2250;
        acousticSpec2.freqs[1] = 3200;
        acousticSpec2.freqs[2] = 4000;
        acousticSpec2.freqs[3] = 5000;
        acousticSpec2.ratio = 2.5f;
        acousticSpec2.windowSize = 16;
        acousticSpec2.mode = 1;
        acousticSpec2.zeros[0] = 0;
        acousticSpec2.bandCount = 4;
        acousticSpec2.thresholds[0] = 50.0f;
        acousticSpec2.thresholds[1] = 50.0f;
        acousticSpec2.thresholds[2] = 80.0f;
        acousticSpec2.thresholds[3] = 80.0f;
        acousticSpec2.levels = 4;
        acousticSpec2.freqsB[0] = 2000;
        acousticSpec2.freqsB[1] = 2500;
        acousticSpec2.freqsB[2] = 3200;
        acousticSpec2.freqsB[3] = 4000;
        acousticSpec2.depth = 8;
        acousticSpec2.factor = 2.5f;
        acousticSpec2.stage = 1;
        acousticSpec2.flags[0] = 0;
        acousticSpec2.count = 3;
        acousticSpec2.weights[0] = 255;
        acousticSpec2.weights[1] = 128;
        acousticSpec2.weights[2] = 64;
        acousticSpec2.enabled = false;

        EncoderConfig encoderConfig2 = new EncoderConfig();
        encoderConfig2.exposure = params2;
        encoderConfig2.arrays = arrayResult2;
        encoderConfig2.enabledA = true;
        encoderConfig2.acoustic = acousticSpec2;
        encoderConfig2.enabledB = true;

        ChannelSet channelSet2 = encoderConfig2.build();

        ModeStage paMode = new ModeStage(paModeName, channelSet2);

        ScanProcessor profile2 = new ScanProcessor();
        profile2.engine = BufferFactory.allocate(params2.sampleCount, params2.lineCount, 32);
        FrameFilter frameFilter2 = new FrameFilter();
        frameFilter2.offset = 2;
        frameFilter2.step = 3;
        frameFilter2.bypass = 1;
        frameFilter2.setActive(true, 24);
        frameFilter2.ready = true;
        profile2.decoderSource = BlockMatchDenoiser.create(frameFilter2);
        profile2.adapter = FilterProcessor.create(frameFilter2);
        profile2.frameBuffer = new ChannelFilterA();
        profile2.outputStage = new ZoomEncoder();
        profile2.imageEnhancer = new IntHolder(0);
        paMode.profile = profile2;

        ChannelSet defaultChannelSet = defaultMode.graph;
        ChannelSet paChannelSet = paMode.graph;

        // The default mode goes first, then the PA mode.
        ArrayList<ModeStage> modes = new ArrayList<>();
        modes.add(defaultMode);
        modes.add(paMode);

        ConfigNode compoundParam = new CompoundChannel(true, false, modes, false);
        GraphRegistry serviceRegistry = new BuildInRegistry();
        // Each mode graph is registered under its own key, "DEFAULT" or "BUILD_IN_PA".
        serviceRegistry.addProfile(defaultChannelSet, "DEFAULT");
        serviceRegistry.addProfile(paChannelSet, "BUILD_IN_PA");

        compoundParam.attach(serviceRegistry);

        ChannelSet mainChannelSet = ChannelSet.of(compoundParam);

        PipelineBundle bundle = new PipelineBundle(baseName, mainChannelSet, defaultMode, paMode);
        channels = new ArrayList<>();
        channels.add(bundle);

        // buildGraph reads channels.get(0), so this call must stay after the bundle is added
        // above.
        buildGraph();
    }

    @Override
    public CameraSession createSession(Session parent) {
        StateController config = new StateController(parent);
        // Each session gets a freshly built graph rather than a shared one.
        config.setStore(RendererRegistry.fromGraph(buildGraph()));

        PacketSink sink = Factory.createSink();
        sink.writer = new GainCurve();
        config.sink = sink;
        // Sink and controller reference each other: the controller holds the sink, and the sink
        // calls back into it.
        sink.callback = config;
        config.probe = this;
        return config;
    }

    @Override
    public ProbeType getProbeType() {
        return new WifiModuleType();
    }

    public ChannelSet buildGraph() {
        ConfigNode transducerParam = new Transducer(false, false, channels, 0);
        GraphRegistry selector = new TransducerSelector();
        transducerParam.attach(selector);

        // Only the first bundle is registered, under "trans_default". An empty channels list
        // throws here.
        selector.addProfile(channels.get(0).graph, "trans_default");

        EnabledWifiChannel powerParam = new EnabledWifiChannel(true, true, false);
        // The frequency code is derived from the full type string passed to the constructor.
        return ChannelSet.of(new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(deviceType)), powerParam, transducerParam);
    }

    /** Extends the mode frame to eight bytes and puts the zoom value into byte 4. */
    public static class ZoomEncoder extends ControlFrameEncoder
    {
        @Override
        public byte[] buildModeFrame(StateController controller, boolean flag) {
            byte[] frame = super.buildModeFrame(controller, flag);
            // A null base frame is passed on unchanged.
            if (frame == null) {
                return null;
            }
            // Bytes 4–7 start as zero, so the OR below leaves byte 4 equal to the zoom byte. A
            // base frame shorter than 4 bytes makes the copy throw.
            byte[] newFrame = new byte[8];
            System.arraycopy(frame, 0, newFrame, 0, 4);
            // Only the low 8 bits of the zoom value are kept: 300 becomes 44. A "zoom" entry that
            // is not a ZoomSetting throws on the cast.
            newFrame[4] = (byte) (newFrame[4] | (((ZoomSetting) controller.lookup("zoom")).value & 255));
            return newFrame;
        }
    }

    public static class GainCurve implements OffsetCurve
    {
        @Override
        public float offsetAt(int index, int code) {
            // The index is ignored. Code 129 gives +7, code 131 gives -7, and every other code
            // gives 0.
            if (code == 129) {
                return 7.0f;
            }
            if (code == 131) {
                return -7.0f;
            }
            return 0.0f;
        }
    }
}
