package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.DbConverter;
import java.util.ArrayList;

public class WifiModeConfig extends Probe {
    /**
     * The returned session is wired both ways with its sink: the sink's callback points back to
     * the session. The store gets a freshly built chain.
     */
    @Override public Session getProbeType() { return new DefaultModel(); }
    @Override public CameraSession createSession(Session sessionType) {
        StateController session = new StateController(sessionType);
        session.setStore(RendererRegistry.fromGraph(buildChain()));
        Factory dataTask = FactoryProvider.create();
        dataTask.writer = new GainCurve();
        session.sink = dataTask;
        dataTask.callback = session;
        session.probe = this;
        return session;
    }

    /**
     * deviceModelName must hold enough characters past its first space for these offsets. The
     * serial is "WHP" plus the text starting three characters after that space, in upper case. For
     * example, "AB X-123" gives "WHP123". With no space, idx is -1 and the substring starts at
     * index 2.
     */
    public WifiModeConfig(String deviceModelName) {
        int idx = deviceModelName.indexOf(' ');
        this.serialNumber = ("WHP" + deviceModelName.substring(idx + 3)).toUpperCase();
        this.productName = "SH-2C";
        deviceModelName.charAt(idx + 1);
        this.deviceModel = deviceModelName;
        String defaultTransKey = ViewUtils.appendThree(ViewUtils.newBufferWith("wifi", "."), this.productName, ".", "trans_default");
        String defaultModeKey = ViewUtils.concat(defaultTransKey, ".", "default");

        EncoderConfig.ExposureParams exposure = new EncoderConfig.ExposureParams();
        exposure.pulseRate = 100_000;
        exposure.dbGain = DbConverter.fromLevel(19.2f);
        exposure.lineCount = 128;
        exposure.sampleCount = 512;
        exposure.frequencies[0] = 40_000_000;
        exposure.frequencies[1] = 20_000_000;
        exposure.frequencies[2] = 13_333_333;
        exposure.frequencies[3] = 10_000_000;
        exposure.pulseCounts[0] = 502;
        exposure.pulseCounts[1] = 502;
        exposure.pulseCounts[2] = 502;
        exposure.pulseCounts[3] = 502;
        exposure.delays[0] = 10;
        exposure.delays[1] = 20;
        exposure.delays[2] = 30;
        exposure.delays[3] = 40;
        exposure.maxFrequency = 80_000_000;
        exposure.weights[0] = 2;
        exposure.weights[1] = 4;
        exposure.weights[2] = 6;
        exposure.weights[3] = 8;
        exposure.lookupTable = new ArrayFactory(4).table;

        EncoderConfig.ArrayResult arrays = new EncoderConfig.ArrayResult();
        arrays.levelsA[0][0] = 3.0f;
        arrays.levelsA[1][0] = 6.0f;
        arrays.levelsA[2][0] =12.0f;
        arrays.levelsA[3][0] =20.0f;
        arrays.levelsB[0][0] = 3.0f;
        arrays.levelsB[1][0] = 6.0f;
        arrays.levelsB[2][0] =12.0f;
        arrays.levelsB[3][0] =20.0f;
        arrays.scaleHigh = 16.0f;
        arrays.scaleLow = 20.0f;
        arrays.rowCount = 3;
        arrays.offsets[0] = 0;
        arrays.offsets[1] = 7;
        arrays.offsets[2] = -7;

        EncoderConfig.AcousticSpec spec = new EncoderConfig.AcousticSpec();
        spec.channelCount = 4;
        spec.depths[0] =  3.0f;
        spec.depths[1] =  6.0f;
        spec.depths[2] = 12.0f;
        spec.depths[3] = 20.0f;
        spec.sampleSize = 10;
        spec.bitDepth = 16;
        // Derived from the sample count: 512 / 2 = 256.
        spec.halfSamples = exposure.sampleCount / 2;
        spec.blockSize = 16;
        spec.frameLength = 64;
        spec.stages = 4;
        spec.bandFrequencies[0] = 1000;
        spec.bandFrequencies[1] = 1600;
        spec.bandFrequencies[2] = 2500;
        spec.bandFrequencies[3] = 4000;
        spec.gainScale = 10.0f;
        spec.taps = 16;
        spec.window = 5;
        spec.steerOffsets[0] =  0;
        spec.steerOffsets[1] =  7;
        spec.steerOffsets[2] = 12;
        spec.steerOffsets[3] = -7;
        spec.steerOffsets[4] = -12;
        spec.passes = 4;
        spec.thresholds[0] =  3.0f;
        spec.thresholds[1] =  6.0f;
        spec.thresholds[2] = 12.0f;
        spec.thresholds[3] = 20.0f;
        spec.decimation = 8;
        spec.bandEdges[0] = 1250;
        spec.bandEdges[1] = 2000;
        spec.bandEdges[2] = 3200;
        spec.bandEdges[3] = 4000;
        spec.bandEdges[4] = 2500;
        spec.bandEdges[5] = 4000;
        spec.bandEdges[6] = 6400;
        spec.bandEdges[7] = 8000;
        spec.bandCount = 8;
        spec.attenuation = 10.0f;
        spec.order = 5;
        spec.phaseOffsets[0] =  0;
        spec.phaseOffsets[1] =  7;
        spec.phaseOffsets[2] = 12;
        spec.phaseOffsets[3] = -7;
        spec.phaseOffsets[4] = -12;
        spec.levels = 3;
        spec.specWeights[0] = 255;
        spec.specWeights[1] = 128;
        spec.specWeights[2] =  64;
        spec.enabled = true;

        EncoderConfig.LimitConfig limits = new EncoderConfig.LimitConfig();
        limits.maxLines = 256;
        limits.maxSamples = 128;
        limits.maxChannels = 128;

        EncoderConfig config = new EncoderConfig();
        config.exposure = exposure;
        config.arrays = arrays;
        config.arraysEnabled = true;
        config.spec = spec;
        config.specEnabled = true;
        config.limits = limits;
        config.limitsEnabled = true;

        // Compound is switched on only if the built channel set has a "compound" node that
        // resolves to something.
        ChannelSet modeChannels = config.build();
        ModeStage defaultMode = new ModeStage(defaultModeKey, modeChannels);
        ConfigNode compoundNode = modeChannels.channels.get("compound");
        if (compoundNode != null && compoundNode.resolve() != null)
            ((CompoundParam) compoundNode.resolve()).setEnabled(true);

        ScanProcessor mainScan = new ScanProcessor();
        ExtendedProfile frameProcessor = new ExtendedProfile();
        // These mode keys are the same strings ScanProcessor.send branches on. Plain and M modes
        // use 512 by 256. The colour modes use height 512 (sampleCount), 128 samples (lineCount)
        // and width 32.
        frameProcessor.addMode("mode_b", exposure.sampleCount, 256, 0);
        frameProcessor.addMode("mode_bm", exposure.sampleCount, 256, 0);
        int colorWidth = 32;
        int colorHeight = exposure.sampleCount;
        int colorSamples = exposure.lineCount;
        frameProcessor.addMode("mode_bc", colorHeight, colorSamples, colorWidth);
        frameProcessor.addMode("mode_bp", colorHeight, colorSamples, colorWidth);
        frameProcessor.addMode("mode_bd", colorHeight, colorSamples, colorWidth);
        mainScan.engine = frameProcessor;
        // One filter instance is shared by both the denoiser and the adapter. It starts inactive
        // and not ready.
        FrameFilter fragBlocks = new FrameFilter();
        fragBlocks.offset = 2;
        fragBlocks.step = 2;
        fragBlocks.setActive(false, -1);
        fragBlocks.ready = false;
        mainScan.decoderSource = BlockMatchDenoiser.create(fragBlocks);
        mainScan.adapter = FilterProcessor.create(fragBlocks);
        mainScan.frameBuffer = new ChannelFilterA();
        mainScan.outputStage = new ControlFrameEncoder();
        mainScan.imageEnhancer = new IntHolder(1);

        CompounderRouter channelProfiler = new CompounderRouter();
        float[] steerAngles = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each entry is 770000 divided by the matching frequency. The results are 0.01925 at
            // 40 MHz, 0.0385 at 20 MHz, about 0.05775 at 13.33 MHz and 0.077 at 10 MHz.
            steerAngles[i] = (float)(770_000d / exposure.frequencies[i]);
        }
        ChannelProcessor mainProfile = new ChannelProcessor(
                exposure.lineCount, exposure.sampleCount, exposure.pulseRate,
                exposure.dbGain, 7.0f, steerAngles, 1.0f);
        // Uses limits.maxLines (256) rather than lineCount (128). The same instance serves both
        // mode_b and mode_bm.
        ChannelProcessor bmProfile = new ChannelProcessor(
                limits.maxLines, exposure.sampleCount, exposure.pulseRate,
                exposure.dbGain, 7.0f, steerAngles, 1.0f);
        channelProfiler.profiles.put("_master_compounder", mainProfile);
        channelProfiler.profiles.put("mode_b", bmProfile);
        channelProfiler.profiles.put("mode_bm", bmProfile);
        mainScan.compoundCorrector = channelProfiler;
        defaultMode.profile = mainScan;
        ChannelSet modeDef = defaultMode.graph;
        ArrayList<ModeStage> modeList = ViewUtils.wrapInList(defaultMode);
        CompoundChannel ch = new CompoundChannel(false, false, modeList, false);
        ViewUtils.deliverMessage(modeDef, "DEFAULT", ch);
        ChannelSet graph = ChannelSet.of(ch);
        PipelineBundle modeBundle = new PipelineBundle(defaultTransKey, graph, defaultMode);
        // buildChain reads channels.get(0), so the list must already hold modeBundle before it
        // runs.
        this.channels = new ArrayList<>();
        channels.add(modeBundle);
        buildChain();
    }



    /**
     * Offsets depend only on the row: +7 at row 144, -7 at row 160, 0 elsewhere. pixelIndex is
     * ignored.
     */
    public static class GainCurve implements RowOffsetCurve {
        @Override public float offsetAt(int pixelIndex, int row) {
            return row == 144 ? 7.0f : (row == 160 ? -7.0f : 0.0f);
        }
    }

    /**
     * Builds a new tree on each call, with the default bundle bound as "trans_default". channels
     * must be non-empty. The returned set is ordered setting, wifi channel, tree.
     */
    public ChannelSet buildChain() {
        ConfigNode tree = new Transducer(false, false, this.channels, 0);
        ChannelBinder ctx = new TransducerSelector();
        tree.attach(ctx);
        ChannelSet defaultGraph = channels.get(0).graph;
        ctx.bindChannel(defaultGraph, "trans_default");
        EnabledWifiChannel clr = new EnabledWifiChannel(true, true, false);
        int number = Probe.getFrequencyCode(this.deviceModel);
        ChannelSetting sub = new ChannelSetting(true, false, "wifi_modual_bm23", number);
        return ChannelSet.of(sub, clr, tree);
    }
}
