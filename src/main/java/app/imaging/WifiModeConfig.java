/*
 * Builds the probe for one device model. The constructor fills the exposure, array, acoustic and
 * limit tables, builds the mode pipeline from them, and wires a ScanProcessor with a per-mode
 * buffer factory, denoiser, filters and compound profiles into the default mode. It stores the
 * result as the single bundle in channels. buildChain wraps channels in a transducer tree, and
 * createSession builds a fresh chain for each session and joins the session to a data sink.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;
import java.util.ArrayList;

public class WifiModeConfig extends Probe {
    @Override public Session getProbeType() { return new WifiAddress(); }
    /**
     * Each session gets its own store built from a new buildChain result.
     */
    @Override public CameraSession createSession(Session sessionType) {
        StateController session = new StateController(sessionType);
        session.setStore(RendererRegistry.fromGraph(buildChain()));
        PacketSink dataTask = new ChannelHandle();
        dataTask.writer = new GainCurve();
        session.sink = dataTask;
        // The sink and session refer to each other: the session as the sink's callback, the sink
        // as the session's sink.
        dataTask.callback = session;
        session.channel = this;
        return session;
    }

    public WifiModeConfig(String deviceModelName) {
        int idx = deviceModelName.indexOf(' ');
        // The serial takes the text starting three characters after the first space; for "ab cd12"
        // the space is at 2, substring(5) is "12", and the serial is "WHP12".
        this.serialNumber = ("WHP" + deviceModelName.substring(idx + 3)).toUpperCase();
        this.productName = "SH-2C";
        deviceModelName.charAt(idx + 1);
        this.deviceModel = deviceModelName;
        String defaultTransKey = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."), this.productName, ".", "trans_default");
        String defaultModeKey = ViewUtils.concatThree(defaultTransKey, ".", "default");

        EncoderConfig.ExposureParams exposure = new EncoderConfig.ExposureParams();
        exposure.gain = 100_000;
        exposure.offset = Codec.angleFromRange(19.2f);
        exposure.width = 128;
        exposure.height = 512;
        // Each frequency is sampleRate divided by the matching cycles entry: 80,000,000 / 2 =
        // 40,000,000, and so on down to 80,000,000 / 8 = 10,000,000.
        exposure.frequencies[0] = 40_000_000;
        exposure.frequencies[1] = 20_000_000;
        exposure.frequencies[2] = 13_333_333;
        exposure.frequencies[3] = 10_000_000;
        exposure.sampleCounts[0] = 502;
        exposure.sampleCounts[1] = 502;
        exposure.sampleCounts[2] = 502;
        exposure.sampleCounts[3] = 502;
        exposure.depths[0] = 10;
        exposure.depths[1] = 20;
        exposure.depths[2] = 30;
        exposure.depths[3] = 40;
        exposure.sampleRate = 80_000_000;
        exposure.cycles[0] = 2;
        exposure.cycles[1] = 4;
        exposure.cycles[2] = 6;
        exposure.cycles[3] = 8;
        exposure.steerTable = new ArrayFactory(4).values;

        EncoderConfig.ArrayResult arrays = new EncoderConfig.ArrayResult();
        arrays.lowTable[0][0] = 3.0f;
        arrays.lowTable[1][0] = 6.0f;
        arrays.lowTable[2][0] =12.0f;
        arrays.lowTable[3][0] =20.0f;
        arrays.highTable[0][0] = 3.0f;
        arrays.highTable[1][0] = 6.0f;
        arrays.highTable[2][0] =12.0f;
        arrays.highTable[3][0] =20.0f;
        arrays.centerFreq = 16.0f;
        arrays.bandwidth = 20.0f;
        arrays.channelMode = 3;
        arrays.channelIds[0] = 0;
        arrays.channelIds[1] = 7;
        arrays.channelIds[2] = -7;

        EncoderConfig.AcousticSpec spec = new EncoderConfig.AcousticSpec();
        spec.focusCount = 4;
        spec.focusDepths[0] =  3.0f;
        spec.focusDepths[1] =  6.0f;
        spec.focusDepths[2] = 12.0f;
        spec.focusDepths[3] = 20.0f;
        spec.step = 10;
        spec.minValue = 16;
        // With height 512 this gives 256.
        spec.maxValue = exposure.height / 2;
        spec.minLevel = 16;
        spec.maxLevel = 64;
        spec.levelCount = 4;
        spec.frequencies[0] = 1000;
        spec.frequencies[1] = 1600;
        spec.frequencies[2] = 2500;
        spec.frequencies[3] = 4000;
        spec.gainScale = 10.0f;
        spec.sampleLimit = 16;
        spec.enabledCount = 5;
        spec.startIndex[0] =  0;
        spec.startIndex[1] =  7;
        spec.startIndex[2] = 12;
        spec.startIndex[3] = -7;
        spec.startIndex[4] = -12;
        spec.depthCount = 4;
        spec.depths[0] =  3.0f;
        spec.depths[1] =  6.0f;
        spec.depths[2] = 12.0f;
        spec.depths[3] = 20.0f;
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
        spec.scale = 10.0f;
        spec.channelCount = 5;
        spec.steerValues[0] =  0;
        spec.steerValues[1] =  7;
        spec.steerValues[2] = 12;
        spec.steerValues[3] = -7;
        spec.steerValues[4] = -12;
        spec.zoomCount = 3;
        spec.zoomValues[0] = 255;
        spec.zoomValues[1] = 128;
        spec.zoomValues[2] =  64;
        spec.enabled = true;

        EncoderConfig.LimitConfig limits = new EncoderConfig.LimitConfig();
        limits.bmWidth = 256;
        limits.bcWidth = 128;
        limits.bdWidth = 128;

        EncoderConfig config = new StandardPipeline();
        config.exposure = exposure;
        config.arrays = arrays;
        config.recording = true;
        config.acoustic = spec;
        config.harmonic = true;
        config.limits = limits;
        config.dualChannel = true;

        ChannelSet modeChannels = config.buildPipeline();
        ModeStage defaultMode = new ModeStage(defaultModeKey, modeChannels);
        // Compound is switched on only when the pipeline defines a "compound" node that resolves.
        ConfigNode compoundNode = modeChannels.channels.get("compound");
        if (compoundNode != null && compoundNode.resolve() != null)
            ((CompoundParam) compoundNode.resolve()).setEnabled(true);

        ScanProcessor mainScan = new ScanProcessor();
        BufferFactory frameProcessor = new BufferFactory();
        // These mode keys are the same strings ScanProcessor.send branches on. Plain and M modes
        // use 512 by 256. The colour modes use 512 samples (height), 128 lines (width) and 32
        // tail blocks.
        frameProcessor.addMode("mode_b", exposure.height, 256, 0);
        frameProcessor.addMode("mode_bm", exposure.height, 256, 0);
        // The colour modes pass 32 as the last addMode argument, while the plain and M modes pass
        // 0.
        int colorWidth = 32;
        int colorHeight = exposure.height;
        int colorSamples = exposure.width;
        frameProcessor.addMode("mode_bc", colorHeight, colorSamples, colorWidth);
        frameProcessor.addMode("mode_bp", colorHeight, colorSamples, colorWidth);
        frameProcessor.addMode("mode_bd", colorHeight, colorSamples, colorWidth);
        mainScan.engine = frameProcessor;
        // This one filter instance is shared by the denoiser and the filter processor, so its
        // settings apply to both.
        FrameFilter fragBlocks = new FrameFilter();
        fragBlocks.offset = 2;
        fragBlocks.step = 2;
        fragBlocks.setActive(false, -1);
        fragBlocks.ready = false;
        mainScan.decoderSource = BlockMatchDenoiser.create(fragBlocks);
        mainScan.adapter = FilterProcessor.create(fragBlocks);
        mainScan.frameBuffer = new ChannelFilterA();
        mainScan.outputStage = new ControlFrameEncoder();
        // ScanProcessor.send passes this value 1 to the enhance filter as its mode.
        mainScan.imageEnhancer = new IntHolder(1);

        CompounderRouter channelProfiler = new CompounderRouter();
        float[] steerAngles = new float[4];
        for (int i = 0; i < 4; i++) {
            // 770,000 divided by each frequency: 0.01925 at 40 MHz, 0.0385 at 20 MHz, about
            // 0.05775 at 13.33 MHz and 0.077 at 10 MHz.
            steerAngles[i] = (float)(770_000d / exposure.frequencies[i]);
        }
        ChannelProcessor mainProfile = new ChannelProcessor(
                exposure.width, exposure.height, exposure.gain,
                exposure.offset, 7.0f, steerAngles, 1.0f);
        // Uses limits.bmWidth (256) rather than width (128). The same instance serves both
        // mode_b and mode_bm.
        ChannelProcessor bmProfile = new ChannelProcessor(
                limits.bmWidth, exposure.height, exposure.gain,
                exposure.offset, 7.0f, steerAngles, 1.0f);
        // The main profile, with 128-line width, is stored under "_master_compounder", apart from
        // the mode-keyed entries.
        channelProfiler.profiles.put("_master_compounder", mainProfile);
        channelProfiler.profiles.put("mode_b", bmProfile);
        channelProfiler.profiles.put("mode_bm", bmProfile);
        mainScan.compoundCorrector = channelProfiler;
        // mainScan becomes the frame sender for the default mode, which is how send receives its
        // frames.
        defaultMode.profile = mainScan;
        ChannelSet modeDef = defaultMode.graph;
        ArrayList<ModeStage> modeList = ViewUtils.wrapInList(defaultMode);
        CompoundChannel ch = new CompoundChannel(false, false, modeList, false);
        ViewUtils.deliverMessage(modeDef, "DEFAULT", ch);
        ChannelSet graph = ChannelSet.of(ch);
        PipelineBundle modeBundle = new PipelineBundle(defaultTransKey, graph, defaultMode);
        // channels must hold the bundle before buildChain runs, because buildChain reads
        // channels.get(0).
        this.channels = new ArrayList<>();
        channels.add(modeBundle);
        buildChain();
    }



    /**
     * Returns 7 for row 144, -7 for row 160 and 0 for every other row, whatever the pixel index.
     */
    public static class GainCurve implements OffsetCurve {
        @Override public float offsetAt(int pixelIndex, int row) {
            return row == 144 ? 7.0f : (row == 160 ? -7.0f : 0.0f);
        }
    }

    /**
     * The transducer tree is attached to a new selector, which registers the first bundle's graph
     * as "trans_default". The returned set holds the model-specific channel setting, the enabled
     * wifi channel and the tree.
     */
    public ChannelSet buildChain() {
        ConfigNode tree = new Transducer(false, false, this.channels, 0);
        ServiceRegistry ctx = new TransducerSelector();
        tree.attach(ctx);
        ChannelSet defaultGraph = channels.get(0).graph;
        ctx.addProfile(defaultGraph, "trans_default");
        EnabledWifiChannel clr = new EnabledWifiChannel(true, true, false);
        // The frequency code comes from the full device model string and goes into the
        // "wifi_modual_bm23" setting.
        int number = Probe.getFrequencyCode(this.deviceModel);
        ChannelSetting sub = new ChannelSetting(true, false, "wifi_modual_bm23", number);
        return ChannelSet.of(sub, clr, tree);
    }
}
