/*
 * Configures a Wi-Fi probe with two scan modes, a default one and a built-in PA one. The
 * constructor fills exposure, array and acoustic blocks for each mode and runs them through a
 * StandardPipeline into a ChannelSet, wrapped in a ModeStage with its own ScanProcessor. Both
 * modes go into a CompoundChannel attached to a registry keyed DEFAULT and BUILD_IN_PA, and a
 * PipelineBundle holding them becomes the only entry of channels. buildGraph wraps that list in a
 * Transducer node placed beside a channel setting and a power node. createSession builds that
 * graph again for each StateController, whose sink writes through GainCurve; ZoomEncoder shapes
 * the outgoing mode frames.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import java.util.ArrayList;

public class WifiModuleConfig extends Probe
{
    public WifiModuleConfig(String type) {

        int spaceIndex = type.indexOf(" ");
        // With no space, indexOf gives -1 and the serial starts at index 2. If fewer than two
        // characters follow the space, substring throws. For example, "ab cdXY12" gives "WAPXY12".
        serialNumber = ("WAP" + type.substring(spaceIndex + 3)).toUpperCase();
        productName = "SS-6H";
        type.charAt(spaceIndex + 1);
        deviceModel = type;

        // baseName is reused as the bundle name and as the stem of both mode names built below.
        String baseName = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), productName, ".", "trans_default");

        String defaultModeName = ViewUtils.concatThree(baseName, ".", "default");
        String paModeName = ViewUtils.concatThree(baseName, ".", "build_in_pa");

        EncoderConfig.ExposureParams params = new EncoderConfig.ExposureParams();
        // The default mode uses gain 60 with a 128 by 512 sample grid; the PA mode below uses gain
        // 0 with the same grid.
        params.gain = 60.0f;
        params.offset = 1.0471976f;
        params.width = 128;
        params.height = 512;
        // Each frequency is sampleRate / cycles[i]: 4.0E7 / 9 ≈ 4.4444445E6 and 4.0E7 / 31 ≈
        // 1290322.6. Keep the two arrays in step.
        params.frequencies[0] = 4.4444445E6f;
        params.frequencies[1] = 3.3333332E6f;
        params.frequencies[2] = 2.8571428E6f;
        params.frequencies[3] = 2500000.0f;
        params.frequencies[4] = 2000000.0f;
        params.frequencies[5] = 1666666.6f;
        params.frequencies[6] = 1428571.4f;
        params.frequencies[7] = 1290322.6f;
        // Each of the eight sample counts equals params.height, 512.
        params.sampleCounts[0] = 512;
        params.sampleCounts[1] = 512;
        params.sampleCounts[2] = 512;
        params.sampleCounts[3] = 512;
        params.sampleCounts[4] = 512;
        params.sampleCounts[5] = 512;
        params.sampleCounts[6] = 512;
        params.sampleCounts[7] = 512;
        // Each depth is ten times the cycles at the same index: 9 gives 90, and 31 gives
        // 310.
        params.depths[0] = 90;
        params.depths[1] = 120;
        params.depths[2] = 140;
        params.depths[3] = 160;
        params.depths[4] = 200;
        params.depths[5] = 240;
        params.depths[6] = 280;
        params.depths[7] = 310;
        // sampleRate is the numerator behind every frequencies entry, so changing it means
        // recomputing all eight. For example, cycles 12 gives 4.0E7 / 12 ≈ 3.3333332E6.
        params.sampleRate = 4.0E7f;
        params.cycles[0] = 9;
        params.cycles[1] = 12;
        params.cycles[2] = 14;
        params.cycles[3] = 16;
        params.cycles[4] = 20;
        params.cycles[5] = 24;
        params.cycles[6] = 28;
        params.cycles[7] = 31;
        params.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult arrayResult = new EncoderConfig.ArrayResult();
        // These four row values match the focusDepths and depths below, one per focus (focusCount = 4).
        arrayResult.lowTable[0][0] = 40.0f;
        arrayResult.lowTable[1][0] = 60.0f;
        arrayResult.lowTable[2][0] = 80.0f;
        arrayResult.lowTable[3][0] = 100.0f;
        arrayResult.highTable[0][0] = 40.0f;
        arrayResult.highTable[1][0] = 60.0f;
        arrayResult.highTable[2][0] = 80.0f;
        arrayResult.highTable[3][0] = 100.0f;
        arrayResult.centerFreq = 3.2f;
        arrayResult.bandwidth = 5.0f;
        arrayResult.channelMode = 3;
        // Three steer angles, matching channelMode 3. The ±7 magnitude is the same as the GainCurve
        // returns.
        arrayResult.channelIds[0] = 0;
        arrayResult.channelIds[1] = -7;
        arrayResult.channelIds[2] = 7;

        EncoderConfig.AcousticSpec acousticSpec = new EncoderConfig.AcousticSpec();
        acousticSpec.focusCount = 4;
        acousticSpec.focusDepths[0] = 40.0f;
        acousticSpec.focusDepths[1] = 60.0f;
        acousticSpec.focusDepths[2] = 80.0f;
        acousticSpec.focusDepths[3] = 100.0f;
        acousticSpec.step = 20;
        acousticSpec.minValue = 16;
        // This is integer division: 512 * 2 / 5 = 1024 / 5 = 204, with the fraction dropped.
        acousticSpec.maxValue = (params.height * 2) / 5;
        acousticSpec.minLevel = 16;
        acousticSpec.maxLevel = 64;
        // levelCount, depthCount and freqCount are each 4, one for each filled slot of
        // frequencies, depths and freqIndex.
        acousticSpec.levelCount = 4;
        acousticSpec.frequencies[0] = 1250;
        acousticSpec.frequencies[1] = 1600;
        acousticSpec.frequencies[2] = 2000;
        acousticSpec.frequencies[3] = 2500;
        acousticSpec.gainScale = 2.5f;
        acousticSpec.sampleLimit = 16;
        // Each count agrees with its array: one startIndex, one steerValues entry and three
        // zoomValues for zoomCount 3.
        acousticSpec.enabledCount = 1;
        acousticSpec.startIndex[0] = 0;
        acousticSpec.depthCount = 4;
        acousticSpec.depths[0] = 40.0f;
        acousticSpec.depths[1] = 60.0f;
        acousticSpec.depths[2] = 80.0f;
        acousticSpec.depths[3] = 100.0f;
        acousticSpec.freqCount = 4;
        acousticSpec.freqIndex[0] = 1250;
        acousticSpec.freqIndex[1] = 1600;
        acousticSpec.freqIndex[2] = 2000;
        acousticSpec.freqIndex[3] = 2500;
        acousticSpec.slots = 8;
        acousticSpec.scale = 2.5f;
        acousticSpec.channelCount = 1;
        acousticSpec.steerValues[0] = 0;
        acousticSpec.zoomCount = 3;
        acousticSpec.zoomValues[0] = 255;
        acousticSpec.zoomValues[1] = 128;
        acousticSpec.zoomValues[2] = 64;
        acousticSpec.enabled = false;

        // All four blocks are assigned before buildPipeline turns this config into the default
        // mode's ChannelSet.
        EncoderConfig encoderConfig = new StandardPipeline();
        encoderConfig.exposure = params;
        encoderConfig.arrays = arrayResult;
        encoderConfig.recording = true;
        encoderConfig.acoustic = acousticSpec;
        encoderConfig.harmonic = true;

        ChannelSet channelSet = encoderConfig.buildPipeline();

        ModeStage defaultMode = new ModeStage(defaultModeName, channelSet);

        // Only the default mode enables compound, and only when the set has a "compound" entry
        // whose resolve() is non-null. That result must be a CompoundParam, or the cast throws.
        ConfigNode childNode = channelSet.channels.get("compound");
        if (childNode != null && childNode.resolve() != null) {
            ((CompoundParam) childNode.resolve()).setEnabled(true);
        }

        ScanProcessor profile = new ScanProcessor();
        // The arguments are height, width, then 32: here 512, 128, 32.
        profile.engine = BufferFactory.create(params.height, params.width, 32);
        FrameFilter frameFilter = new FrameFilter();
        frameFilter.offset = 2;
        frameFilter.step = 2;
        // The default filter is inactive (false, -1), not ready, with step 2. The PA filter below
        // is active with 24, ready, with step 3 and frameSize 1.
        frameFilter.setActive(false, -1);
        frameFilter.ready = false;
        // The denoiser and the adapter are both created from the same FrameFilter.
        profile.decoderSource = BlockMatchDenoiser.create(frameFilter);
        profile.adapter = FilterProcessor.create(frameFilter);
        profile.frameBuffer = new ChannelFilterA();
        profile.outputStage = new ZoomEncoder();
        // The default mode passes 1 here and the PA mode passes 0.
        profile.imageEnhancer = new IntHolder(1);
        defaultMode.profile = profile;

        EncoderConfig.ExposureParams params2 = new EncoderConfig.ExposureParams();
        params2.gain = 0.0f;
        // This is the only exposure field besides gain that differs from the default mode without
        // a table entry.
        params2.offset = 1.3962634f;
        params2.width = 128;
        params2.height = 512;
        // As above, frequency = 4.0E7 / cycles[i]: 11 gives 3.6363638E6, and step 19 gives
        // 2105263.2.
        params2.frequencies[0] = 4.4444445E6f;
        params2.frequencies[1] = 4.0E6f;
        params2.frequencies[2] = 3.6363638E6f;
        params2.frequencies[3] = 3.3333332E6f;
        params2.frequencies[4] = 2.8571428E6f;
        params2.frequencies[5] = 2500000.0f;
        params2.frequencies[6] = 2105263.2f;
        params2.frequencies[7] = 2000000.0f;
        params2.sampleCounts[0] = 512;
        params2.sampleCounts[1] = 512;
        params2.sampleCounts[2] = 512;
        params2.sampleCounts[3] = 512;
        params2.sampleCounts[4] = 512;
        params2.sampleCounts[5] = 512;
        params2.sampleCounts[6] = 512;
        params2.sampleCounts[7] = 512;
        // Again ten times each cycles value, from 90 for step 9 to 200 for step 20.
        params2.depths[0] = 90;
        params2.depths[1] = 100;
        params2.depths[2] = 110;
        params2.depths[3] = 120;
        params2.depths[4] = 140;
        params2.depths[5] = 160;
        params2.depths[6] = 190;
        params2.depths[7] = 200;
        params2.sampleRate = 4.0E7f;
        params2.cycles[0] = 9;
        params2.cycles[1] = 10;
        params2.cycles[2] = 11;
        params2.cycles[3] = 12;
        params2.cycles[4] = 14;
        params2.cycles[5] = 16;
        params2.cycles[6] = 19;
        params2.cycles[7] = 20;
        params2.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult arrayResult2 = new EncoderConfig.ArrayResult();
        // The focus rows pair up as 50, 50, 80, 80, matching focusDepths and depths in
        // acousticSpec2.
        arrayResult2.lowTable[0][0] = 50.0f;
        arrayResult2.lowTable[1][0] = 50.0f;
        arrayResult2.lowTable[2][0] = 80.0f;
        arrayResult2.lowTable[3][0] = 80.0f;
        arrayResult2.highTable[0][0] = 50.0f;
        arrayResult2.highTable[1][0] = 50.0f;
        arrayResult2.highTable[2][0] = 80.0f;
        arrayResult2.highTable[3][0] = 80.0f;
        arrayResult2.centerFreq = 3.2f;
        arrayResult2.bandwidth = 5.0f;
        arrayResult2.channelMode = 3;
        arrayResult2.channelIds[0] = 0;
        arrayResult2.channelIds[1] = -7;
        arrayResult2.channelIds[2] = 7;

        EncoderConfig.AcousticSpec acousticSpec2 = new EncoderConfig.AcousticSpec();
        acousticSpec2.focusCount = 4;
        acousticSpec2.focusDepths[0] = 50.0f;
        acousticSpec2.focusDepths[1] = 50.0f;
        acousticSpec2.focusDepths[2] = 80.0f;
        acousticSpec2.focusDepths[3] = 80.0f;
        acousticSpec2.step = 20;
        acousticSpec2.minValue = 16;
        // This gives the same integer result as the default mode: 204.
        acousticSpec2.maxValue = (params2.height * 2) / 5;
        acousticSpec2.minLevel = 16;
        acousticSpec2.maxLevel = 64;
        acousticSpec2.levelCount = 4;
        acousticSpec2.frequencies[0] = 2250;
        acousticSpec2.frequencies[1] = 3200;
        acousticSpec2.frequencies[2] = 4000;
        acousticSpec2.frequencies[3] = 5000;
        acousticSpec2.gainScale = 2.5f;
        acousticSpec2.sampleLimit = 16;
        acousticSpec2.enabledCount = 1;
        acousticSpec2.startIndex[0] = 0;
        acousticSpec2.depthCount = 4;
        acousticSpec2.depths[0] = 50.0f;
        acousticSpec2.depths[1] = 50.0f;
        acousticSpec2.depths[2] = 80.0f;
        acousticSpec2.depths[3] = 80.0f;
        acousticSpec2.freqCount = 4;
        acousticSpec2.freqIndex[0] = 2000;
        acousticSpec2.freqIndex[1] = 2500;
        acousticSpec2.freqIndex[2] = 3200;
        acousticSpec2.freqIndex[3] = 4000;
        acousticSpec2.slots = 8;
        acousticSpec2.scale = 2.5f;
        acousticSpec2.channelCount = 1;
        acousticSpec2.steerValues[0] = 0;
        acousticSpec2.zoomCount = 3;
        acousticSpec2.zoomValues[0] = 255;
        acousticSpec2.zoomValues[1] = 128;
        acousticSpec2.zoomValues[2] = 64;
        acousticSpec2.enabled = false;

        EncoderConfig encoderConfig2 = new StandardPipeline();
        encoderConfig2.exposure = params2;
        encoderConfig2.arrays = arrayResult2;
        encoderConfig2.recording = true;
        encoderConfig2.acoustic = acousticSpec2;
        encoderConfig2.harmonic = true;

        ChannelSet channelSet2 = encoderConfig2.buildPipeline();

        // The PA mode gets no compound lookup; its ChannelSet is used as built.
        ModeStage paMode = new ModeStage(paModeName, channelSet2);

        ScanProcessor profile2 = new ScanProcessor();
        profile2.engine = BufferFactory.create(params2.height, params2.width, 32);
        FrameFilter frameFilter2 = new FrameFilter();
        frameFilter2.offset = 2;
        frameFilter2.step = 3;
        frameFilter2.frameSize = 1;
        frameFilter2.setActive(true, 24);
        frameFilter2.ready = true;
        profile2.decoderSource = BlockMatchDenoiser.create(frameFilter2);
        profile2.adapter = FilterProcessor.create(frameFilter2);
        profile2.frameBuffer = new ChannelFilterA();
        profile2.outputStage = new ZoomEncoder();
        profile2.imageEnhancer = new IntHolder(0);
        paMode.profile = profile2;

        // Each mode's graph is registered below under its profile key.
        ChannelSet defaultChannelSet = defaultMode.graph;
        ChannelSet paChannelSet = paMode.graph;

        ArrayList<ModeStage> modes = new ArrayList<>();
        modes.add(defaultMode);
        modes.add(paMode);

        // The list order is default mode first, then PA mode.
        ConfigNode compoundParam = new CompoundChannel(true, false, modes, false);
        ServiceRegistry serviceRegistry = new BuildInRegistry();
        // The keys DEFAULT and BUILD_IN_PA name the two graphs; compoundParam receives the
        // registry only at attach, after both are added.
        serviceRegistry.addProfile(defaultChannelSet, "DEFAULT");
        serviceRegistry.addProfile(paChannelSet, "BUILD_IN_PA");

        compoundParam.attach(serviceRegistry);

        ChannelSet mainChannelSet = ChannelSet.of(compoundParam);

        PipelineBundle bundle = new PipelineBundle(baseName, mainChannelSet, defaultMode, paMode);
        // channels holds exactly one bundle. buildGraph reads channels.get(0), so the list must be
        // filled before the call below.
        channels = new ArrayList<>();
        channels.add(bundle);

        // The returned graph is not kept here; createSession calls buildGraph again for each
        // session.
        buildGraph();
    }

    @Override
    public CameraSession createSession(Session parent) {
        // The controller and sink are linked both ways: the controller holds the sink and the sink
        // calls back into the controller. The sink writes through a new GainCurve.
        StateController config = new StateController(parent);
        config.setStore(RendererRegistry.fromGraph(buildGraph()));

        PacketSink sink = new ChannelHandle();
        sink.writer = new GainCurve();
        config.sink = sink;
        sink.callback = config;
        config.channel = this;
        return config;
    }

    @Override
    public Session getProbeType() {
        return new WifiAddress();
    }

    public ChannelSet buildGraph() {
        // Each call makes a fresh Transducer and TransducerSelector over the current channels
        // list. An empty list makes get(0) throw.
        ConfigNode transducerParam = new Transducer(false, false, channels, 0);
        ServiceRegistry selector = new TransducerSelector();
        transducerParam.attach(selector);

        selector.addProfile(channels.get(0).graph, "trans_default");

        EnabledWifiChannel powerParam = new EnabledWifiChannel(true, true, false);
        // The three nodes go in this order: channel setting, power node, transducer. The setting's
        // code comes from deviceModel, which holds the full type string given to the constructor.
        return ChannelSet.of(new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(deviceModel)), powerParam, transducerParam);
    }

    /** Extends the mode frame to eight bytes and puts the zoom value into byte 4. */
    public static class ZoomEncoder extends ControlFrameEncoder
    {
        /**
         * Only the first four bytes of the parent frame are kept, so it must be at least four
         * bytes long. Byte 4 starts at zero, so the OR leaves just the low eight bits of the zoom
         * value: 300 & 255 = 44. Bytes 5 to 7 stay zero, and a null parent frame is passed
         * through.
         */
        @Override
        public byte[] buildModeFrame(StateController controller, boolean flag) {
            byte[] frame = super.buildModeFrame(controller, flag);
            if (frame == null) {
                return null;
            }
            byte[] newFrame = new byte[8];
            System.arraycopy(frame, 0, newFrame, 0, 4);
            // lookup("zoom") must return a ZoomSetting, or the cast throws.
            newFrame[4] = (byte) (newFrame[4] | (((ZoomSetting) controller.lookup("zoom")).value & 255));
            return newFrame;
        }
    }

    /**
     * Maps a code to a steer offset and ignores index.
     */
    public static class GainCurve implements OffsetCurve
    {
        @Override
        public float offsetAt(int index, int code) {
            // Only codes 129 and 131 give a nonzero offset; for example, 130 returns 0.0.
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
