package app.imaging;

import java.util.ArrayList;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.units.DbConverter;
import app.filter.IntHolder;

/**
 * WIFI trans 资源对接模块.
 */
public class WifiModuleDevice extends Probe {
    /**
     * Fixed offsets for lines 144 and 160.
     */
    public static class FrequencyGainCurve implements OffsetCurve {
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
     * This reads channels.get(0), so channels must already hold at least one bundle; an empty list
     * throws IndexOutOfBoundsException. Every call builds a new transducer, registry and channel
     * set.
     */
    public ChannelSet buildPipeline() {
        //=== Create the transducer node over the channel list
        ConfigNode transducer = new Transducer(false, false, channels, 0);

        //=== Create service registry
        ServiceRegistry ss = new TransducerSelector();
        // The registry is attached before the first bundle's channel set is registered as
        // "trans_default". That is the profile TransducerSelector falls back to at level 0 when
        // "trans_a" is absent.
        transducer.attach(ss);

        //=== Assign resource and service
        ss.register(channels.get(0).channelSet, "trans_default");

        EnabledWifiChannel enabledWifiChannel = new EnabledWifiChannel(true, true, false);

        //=== Assemble a channel set
        ChannelSet channelSet = ChannelSet.of(
                new ChannelSetting(true, false, "wifi_modual_bm23", getFrequencyCode(deviceModel)),
                enabledWifiChannel, transducer);

        return channelSet;
    }

    /**
     * traib must contain text at least two characters past its first space, or substring throws.
     * Example: "AB CDEF" has its space at index 2, so the serial is "WLP" + "EF" = "WLPEF". With
     * no space, indexOf returns -1 and the serial takes everything from index 2.
     */
    public WifiModuleDevice(String traib) {
        int end = traib.indexOf(" ");
        serialNumber = ("WLP" + traib.substring(end + 3)).toUpperCase();
        productName = "SL-6C";
        traib.charAt(end + 1);

        deviceModel = traib;

        // productName is assigned above because it is part of this key.
        String key = ViewUtils.appendThree(ViewUtils.newBuilderWith("wifi", "."),
                productName, ".", "trans_default");
        String pipelineKey = ViewUtils.concatThree(key, ".", "default");

        //=== Base scan parameters
        EncoderConfig.BaseParams baseParams = new EncoderConfig.BaseParams();
        // sampleRates, sampleOffsets, depths and decimations are filled slot by slot in parallel,
        // each using slots 0 to 3, matching the four entries of ZoomTable(4).
        baseParams.maxAmplitude = 100000.0F;
        baseParams.gainFactor = DbConverter.convert(38.4F);
        baseParams.lineCount = 128;
        baseParams.sampleCount = 512;
        baseParams.sampleRates[0] = 2E07F;
        baseParams.sampleRates[1] = 1E07F;
        baseParams.sampleRates[2] = 6.6666665E06F;
        baseParams.sampleRates[3] = 4E06F;
        baseParams.sampleOffsets[0] = 502;
        baseParams.sampleOffsets[1] = 502;
        baseParams.sampleOffsets[2] = 502;
        baseParams.sampleOffsets[3] = 502;
        baseParams.depths[0] = 20;
        baseParams.depths[1] = 40;
        baseParams.depths[2] = 60;
        baseParams.depths[3] = 100;
        baseParams.clockRate = 4E07F;
        baseParams.decimations[0] = 2;
        baseParams.decimations[1] = 4;
        baseParams.decimations[2] = 6;
        baseParams.decimations[3] = 8;
        baseParams.zoomTable = new ZoomTable(4).entries;

        //=== Compound parameters
        EncoderConfig.CompoundParams compoundParams = new EncoderConfig.CompoundParams();
        compoundParams.rangesA[0][0] = 6.0F;
        compoundParams.rangesA[0][1] = 15.0F;
        compoundParams.rangesA[1][0] = 9.0F;
        compoundParams.rangesA[1][1] = 20.0F;
        compoundParams.rangesA[2][0] = 12.0F;
        compoundParams.rangesA[2][1] = 25.0F;
        compoundParams.rangesA[3][0] = 15.0F;
        compoundParams.rangesA[3][1] = 30.0F;
        compoundParams.rangesB[0][0] = 4.0F;
        compoundParams.rangesB[0][1] = 9.0F;
        compoundParams.rangesB[1][0] = 9.0F;
        compoundParams.rangesB[1][1] = 15.0F;
        compoundParams.rangesB[2][0] = 9.0F;
        compoundParams.rangesB[2][1] = 20.0F;
        compoundParams.rangesB[3][0] = 12.0F;
        compoundParams.rangesB[3][1] = 25.0F;
        compoundParams.lowLimit = 7.5F;
        compoundParams.highLimit = 10.0F;
        // angleCount matches the three angles filled in. Each count below likewise matches the
        // number of entries filled for it.
        compoundParams.angleCount = 3;
        compoundParams.angles[0] = 0;
        compoundParams.angles[1] = 7;
        compoundParams.angles[2] = -7;

        //=== Color and PW parameters
        EncoderConfig.DopplerParams dopplerParams = new EncoderConfig.DopplerParams();
        dopplerParams.colorFocusCount = 4;
        dopplerParams.colorFocusDepths[0] = 6.0F;
        dopplerParams.colorFocusDepths[1] = 12.0F;
        dopplerParams.colorFocusDepths[2] = 20.0F;
        dopplerParams.colorFocusDepths[3] = 25.0F;
        dopplerParams.colorLineStep = 10;
        dopplerParams.colorPacketSize = 16;
        // 512 / 2 = 256, so changing sampleCount also changes the color sample count.
        dopplerParams.colorSampleCount = baseParams.sampleCount / 2;
        dopplerParams.colorGateSize = 16;
        dopplerParams.colorLineCount = 64;
        dopplerParams.colorPrfCount = 4;
        dopplerParams.colorPrfs[0] = 1250;
        dopplerParams.colorPrfs[1] = 2000;
        dopplerParams.colorPrfs[2] = 3200;
        dopplerParams.colorPrfs[3] = 4000;
        dopplerParams.colorPrfScale = 6.6666665F;
        dopplerParams.colorFilterSize = 16;
        dopplerParams.colorSteerCount = 5;
        dopplerParams.colorSteerAngles[0] = 0;
        dopplerParams.colorSteerAngles[1] = 7;
        dopplerParams.colorSteerAngles[2] = 12;
        dopplerParams.colorSteerAngles[3] = -7;
        dopplerParams.colorSteerAngles[4] = -12;
        dopplerParams.pwFocusCount = 4;
        dopplerParams.pwFocusDepths[0] = 6.0F;
        dopplerParams.pwFocusDepths[1] = 12.0F;
        dopplerParams.pwFocusDepths[2] = 20.0F;
        dopplerParams.pwFocusDepths[3] = 25.0F;
        dopplerParams.pwPrfCount = 8;
        dopplerParams.pwPrfs[0] = 1250;
        dopplerParams.pwPrfs[1] = 2000;
        dopplerParams.pwPrfs[2] = 3200;
        dopplerParams.pwPrfs[3] = 4000;
        dopplerParams.pwPrfs[4] = 2500;
        dopplerParams.pwPrfs[5] = 4000;
        dopplerParams.pwPrfs[6] = 6400;
        dopplerParams.pwPrfs[7] = 8000;
        dopplerParams.pwGateSize = 8;
        dopplerParams.pwPrfScale = 6.6666665F;
        dopplerParams.pwSteerCount = 5;
        dopplerParams.pwSteerAngles[0] = 0;
        dopplerParams.pwSteerAngles[1] = 7;
        dopplerParams.pwSteerAngles[2] = 12;
        dopplerParams.pwSteerAngles[3] = -7;
        dopplerParams.pwSteerAngles[4] = -12;
        dopplerParams.volumeCount = 3;
        dopplerParams.volumeLevels[0] = 255;
        dopplerParams.volumeLevels[1] = 128;
        dopplerParams.volumeLevels[2] = 64;
        dopplerParams.enabled = true;

        EncoderConfig.LineParams lineParams = new EncoderConfig.LineParams();
        lineParams.lineCount = 256;
        lineParams.lineWidth = 128;
        lineParams.lineHeight = 128;

        EncoderConfig encoder = new EncoderConfig();
        encoder.base = baseParams;
        encoder.compound = compoundParams;
        encoder.compoundEnabled = true;
        encoder.doppler = dopplerParams;
        encoder.dopplerEnabled = true;
        encoder.lines = lineParams;
        encoder.linesEnabled = true;
        ChannelSet channelSet = encoder.createChannelSet();

        //=== Array channel
        ModeStage channel = new ModeStage(pipelineKey, channelSet);

        // Enable compounding
        ConfigNode compound = channelSet.nodes.get("compound");
        // The compound node or its parameter may be absent; compounding is then left as built.
        if (compound != null && compound.getParam() != null) {
            ((CompoundParam) compound.getParam()).setEnabled(true);
        }

        //=== Channel frame processor
        ScanProcessor processor = new ScanProcessor();
        FrameEngine engine = new FrameEngine();
        // These mode names must match the strings FrameProcessor compares frameMode against. B and
        // BM use 256 lines with 0 as the last argument. The color, power and PW modes use
        // baseParams.lineCount (128) with 32.
        engine.addMode("mode_b", baseParams.sampleCount, 256, 0);
        engine.addMode("mode_bm", baseParams.sampleCount, 256, 0);
        engine.addMode("mode_bc", baseParams.sampleCount, baseParams.lineCount, 32);
        engine.addMode("mode_bp", baseParams.sampleCount, baseParams.lineCount, 32);
        engine.addMode("mode_bd", baseParams.sampleCount, baseParams.lineCount, 32);
        processor.engine = engine;
        DecoderOptions options = new DecoderOptions();
        options.channelCount = 2;
        options.bytesPerSample = 2;
        options.configure(false, -1);
        options.swapped = false;
        processor.decoderSource = ColorDecoder.create(options);
        processor.adapter = PowerDecoder.create(options);
        processor.frameBuffer = new PwFrameBuffer();
        processor.postProcessor = new PostProcessor();
        processor.imageEnhancer = new IntHolder(1);

        //=== Compounders, with the sample spacing for each sample rate
        SteerCompounder compounder = new SteerCompounder();
        float[] spacings = new float[4];
        for (int i = 0; i < 4; i++) {
            double rate = baseParams.sampleRates[i];
            // Spacing is 770000 divided by the sample rate: 2E07 gives 0.0385, 1E07 gives 0.077,
            // 6.6666665E06 gives about 0.1155, and 4E06 gives 0.1925.
            spacings[i] = (float) (770000.0 / rate);
        }
        Compounder masterCompounder = new Compounder(baseParams.lineCount, baseParams.sampleCount,
                baseParams.maxAmplitude, baseParams.gainFactor, 7.0F, spacings, 1.0F);
        // This is built with lineParams.lineCount (256) instead of 128. The one instance serves
        // both mode_b and mode_bm.
        Compounder bCompounder = new Compounder(lineParams.lineCount, baseParams.sampleCount,
                baseParams.maxAmplitude, baseParams.gainFactor, 7.0F, spacings, 1.0F);
        compounder.compounders.put("_master_compounder", masterCompounder);
        compounder.compounders.put("mode_b", bCompounder);
        compounder.compounders.put("mode_bm", bCompounder);
        processor.compoundCorrector = compounder;
        channel.processor = processor;

        ChannelSet stageSet = channel.channelSet;
        ArrayList stages = ViewUtils.listOf(channel);
        StageSelector selector = new StageSelector(false, false, stages, false);
        ViewUtils.putNode(stageSet, "DEFAULT", selector);
        ChannelSet selectorSet = ChannelSet.of(selector);

        //=== Probe pipeline
        channels = new ArrayList<>();
        channels.add(new PipelineBundle(key, selectorSet, channel));

        // This must follow the add above, since buildPipeline reads channels.get(0).
        buildPipeline();
    }

    @Override
    public CameraSession createSession(Session context) {
        StateController controller = new StateController(context);
        // Each session gets a channel set from a fresh buildPipeline call rather than a shared
        // one.
        controller.setStore(RendererRegistry.fromGraph(buildPipeline()));
        PacketSink backFlow = Factory.create();
        // The sink receives the fixed per-line offsets defined above.
        backFlow.writer = new FrequencyGainCurve();
        controller.packetSink = backFlow;
        backFlow.controller = controller;
        controller.probe = this;
        return controller;
    }

    @Override
    public Session getProbeType() {
        return new DefaultModel();
    }
}
