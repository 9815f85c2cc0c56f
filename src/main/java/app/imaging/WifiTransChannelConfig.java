/*
 * Configures a probe with two transducer entries, trans_a and trans_b, and builds the channel tree
 * a session works on. The constructor fills exposure, array and acoustic parameters for each
 * imaging mode, turns each into a ChannelSet through a StandardPipeline, pairs it with a
 * ScanProcessor inside a ModeStage, and groups the modes into PipelineBundles: two modes for
 * trans_a, one for trans_b. buildChannelSet joins the bundles under a Transducer node and adds two
 * leaf channels; createSession calls it again and hands the result to a StateController.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.device.profiles.Codec;
import java.util.ArrayList;

public class WifiTransChannelConfig extends Probe {
    public WifiTransChannelConfig(String deviceModel2) {
        // ViewUtils.concatStrings gets "WXP" and the model text from three characters past the
        // first space: for "AB 1C2345" the space is at 2 and substring(5) is "2345". With no space
        // indexOf gives -1 and the text from index 2 is used. The model must be non-null and at
        // least index + 3 characters long, or substring or the charAt below throws.
        int index = deviceModel2.indexOf(" ");
        this.serialNumber = ViewUtils.concatStrings("WXP", deviceModel2.substring(index + 3));
        this.productName = "SX-1CTS";
        deviceModel2.charAt(index + 1);
        this.deviceModel = deviceModel2;
        String str = "wifi";
        // parent3 and parent4 become the keys of the two bundles; childKey4 and childKey5 are
        // built from parent3 with the suffixes "default" and "build_in_pa".
        String parent3 = ViewUtils.appendThree(ViewUtils.newBuilderWith(str, "."), this.productName, ".", "trans_a");
        String parent4 = ViewUtils.appendThree(ViewUtils.newBuilderWith(str, "."), this.productName, ".", "trans_b");
        String childKey4 = ViewUtils.concatThree(parent3, ".", "default");
        String childKey5 = ViewUtils.concatThree(parent3, ".", "build_in_pa");


        EncoderConfig.ExposureParams tp = new EncoderConfig.ExposureParams();
        tp.gain = 60.0f;
        tp.offset = 1.0471976f;
        tp.width = 128;
        tp.height = 512;
        // Each frequency equals sampleRate / cycles at the same index, e.g. 40e6 / 9 = 4.444e6 and
        // 40e6 / 31 = 1.290e6. If a span or the clock changes, recompute the matching frequency.
        tp.frequencies[0] = 4.4444445E06f;
        tp.frequencies[1] = 2.5E06f;
        tp.frequencies[2] = 1.8181819E06f;
        tp.frequencies[3] = 1.2903226E06f;
        tp.sampleCounts[0] = 512;
        tp.sampleCounts[1] = 512;
        tp.sampleCounts[2] = 512;
        tp.sampleCounts[3] = 512;
        tp.depths[0] = 90;
        tp.depths[1] = 160;
        tp.depths[2] = 220;
        tp.depths[3] = 305;
        tp.sampleRate = 40000000.0f;
        tp.cycles[0] = 9;
        tp.cycles[1] = 16;
        tp.cycles[2] = 22;
        tp.cycles[3] = 31;

        // Both trans_a modes take their tables from ArrayFactory(5); the trans_b mode uses
        // ArrayFactory(4).
        EncoderConfig.ArrayResult ap = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0,
                tp.steerTable, 0, 256);
        // These four values repeat in sp.focusDepths and sp.depths, and all three stay identical.
        ap.lowTable[0][0] = 40.0f;
        ap.lowTable[1][0] = 60.0f;
        ap.lowTable[2][0] = 80.0f;
        ap.lowTable[3][0] = 100.0f;
        ap.highTable[0][0] = 40.0f;
        ap.highTable[1][0] = 60.0f;
        ap.highTable[2][0] = 80.0f;
        ap.highTable[3][0] = 100.0f;
        // channelMode 3: the three steer angles below are compounded.
        ap.channelMode = 3;
        ap.channelIds[0] = 0;
        ap.channelIds[1] = -7;
        ap.channelIds[2] = 7;
        ap.centerFreq = 3.2f;
        ap.bandwidth = 5.0f;

        EncoderConfig.AcousticSpec sp = new EncoderConfig.AcousticSpec();
        sp.focusCount = 4;
        sp.focusDepths[0] = 40.0f;
        sp.focusDepths[1] = 60.0f;
        sp.focusDepths[2] = 80.0f;
        sp.focusDepths[3] = 100.0f;
        sp.step = 20;
        sp.minValue = 16;
        // Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204.
        sp.maxValue = tp.height * 2 / 5;
        sp.minLevel = 16;
        sp.maxLevel = 64;
        sp.levelCount = 4;
        sp.frequencies[0] = 1250;
        sp.frequencies[1] = 1600;
        sp.frequencies[2] = 2000;
        sp.frequencies[3] = 2500;
        sp.gainScale = 2.5f;
        sp.sampleLimit = 16;
        // enabledCount and channelCount give how many entries of startIndex and steerValues are
        // filled, here one each.
        sp.enabledCount = 1;
        sp.startIndex[0] = 0;
        sp.depthCount = 4;
        sp.depths[0] = 40.0f;
        sp.depths[1] = 60.0f;
        sp.depths[2] = 80.0f;
        sp.depths[3] = 100.0f;
        sp.freqCount = 4;
        // Here freqIndex repeats frequencies entry for entry.
        sp.freqIndex[0] = 1250;
        sp.freqIndex[1] = 1600;
        sp.freqIndex[2] = 2000;
        sp.freqIndex[3] = 2500;
        sp.slots = 8;
        sp.scale = 2.5f;
        sp.channelCount = 1;
        sp.steerValues[0] = 0;
        sp.zoomCount = 3;
        sp.zoomValues[0] = 255;
        sp.zoomValues[1] = 128;
        sp.zoomValues[2] = 64;
        sp.enabled = false;

        EncoderConfig ec = new StandardPipeline();
        ec.exposure = tp;
        ec.arrays = ap;
        ec.recording = true;
        ec.acoustic = sp;
        ec.harmonic = true;
        ChannelSet channelSet0 = ec.buildPipeline();

        // childKey4 names this default mode; its ScanProcessor is attached through profile below.
        ModeStage ftcSettings0 = new ModeStage(childKey4, channelSet0);
        ScanProcessor irp0 = new ScanProcessor();


        // Arguments go height first, then width: 512, 128.
        irp0.engine = BufferFactory.create(tp.height, tp.width, 32);
        FrameFilter bp0 = new FrameFilter();
        bp0.offset = 2;
        bp0.step = 2;

        // bp0 passes false and -1 to setActive and clears ready, where bp1 passes true and 24 and
        // sets ready. Every field of bp0 is set before BlockMatchDenoiser.create and
        // FilterProcessor.create both receive this same instance.
        bp0.setActive(false, -1);
        bp0.ready = false;
        irp0.decoderSource = BlockMatchDenoiser.create(bp0);
        irp0.adapter = FilterProcessor.create(bp0);
        irp0.frameBuffer = new ChannelFilterA();
        irp0.outputStage = new PacketEncoder();
        irp0.imageEnhancer = new IntHolder(0);
        ftcSettings0.profile = irp0;

        // The build_in_pa mode keeps tp's width, height and sampleRate but changes gain, offset,
        // depths and cycles; its frequencies again follow sampleRate / cycles, e.g. 40e6 / 12 =
        // 3.333e6 and 40e6 / 14 = 2.857e6.
        EncoderConfig.ExposureParams tp1 = new EncoderConfig.ExposureParams();
        tp1.gain = 0.0f;
        tp1.offset = 1.3962634f;
        tp1.width = 128;
        tp1.height = 512;
        tp1.frequencies[0] = 4.4444445E06f;
        tp1.frequencies[1] = 3.3333332E06f;
        tp1.frequencies[2] = 2.8571428E06f;
        tp1.frequencies[3] = 2.5E06f;
        tp1.sampleCounts[0] = 512;
        tp1.sampleCounts[1] = 512;
        tp1.sampleCounts[2] = 512;
        tp1.sampleCounts[3] = 512;
        tp1.depths[0] = 90;
        tp1.depths[1] = 120;
        tp1.depths[2] = 140;
        tp1.depths[3] = 160;
        tp1.sampleRate = 40000000.0f;
        tp1.cycles[0] = 9;
        tp1.cycles[1] = 12;
        tp1.cycles[2] = 14;
        tp1.cycles[3] = 16;

        EncoderConfig.ArrayResult ap1 = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0,
                tp1.steerTable, 0, 256);
        // As with ap, these values (50, 50, 80, 80) repeat in sp1.focusDepths and sp1.depths, and
        // the three stay identical.
        ap1.lowTable[0][0] = 50.0f;
        ap1.lowTable[1][0] = 50.0f;
        ap1.lowTable[2][0] = 80.0f;
        ap1.lowTable[3][0] = 80.0f;
        ap1.highTable[0][0] = 50.0f;
        ap1.highTable[1][0] = 50.0f;
        ap1.highTable[2][0] = 80.0f;
        ap1.highTable[3][0] = 80.0f;
        ap1.channelMode = 3;
        ap1.channelIds[0] = 0;
        ap1.channelIds[1] = -7;
        ap1.channelIds[2] = 7;
        ap1.centerFreq = 3.2f;
        ap1.bandwidth = 5.0f;

        EncoderConfig.AcousticSpec sp1 = new EncoderConfig.AcousticSpec();
        sp1.focusCount = 4;
        sp1.focusDepths[0] = 50.0f;
        sp1.focusDepths[1] = 50.0f;
        sp1.focusDepths[2] = 80.0f;
        sp1.focusDepths[3] = 80.0f;
        sp1.step = 20;
        sp1.minValue = 16;
        // Same result as sp.maxValue, 204, since tp1.height is also 512.
        sp1.maxValue = tp1.height * 2 / 5;
        sp1.minLevel = 16;
        sp1.maxLevel = 64;
        sp1.levelCount = 4;
        sp1.frequencies[0] = 2500;
        sp1.frequencies[1] = 3200;
        sp1.frequencies[2] = 4000;
        sp1.frequencies[3] = 5000;
        sp1.gainScale = 2.5f;
        sp1.sampleLimit = 16;
        sp1.enabledCount = 1;
        sp1.startIndex[0] = 0;
        sp1.depthCount = 4;
        sp1.depths[0] = 50.0f;
        sp1.depths[1] = 50.0f;
        sp1.depths[2] = 80.0f;
        sp1.depths[3] = 80.0f;
        sp1.freqCount = 4;
        // Unlike sp, freqIndex does not repeat frequencies: it runs 2000, 2500, 3200, 4000 against
        // 2500, 3200, 4000, 5000, one entry lower.
        sp1.freqIndex[0] = 2000;
        sp1.freqIndex[1] = 2500;
        sp1.freqIndex[2] = 3200;
        sp1.freqIndex[3] = 4000;
        sp1.slots = 8;
        sp1.scale = 2.5f;
        sp1.channelCount = 1;
        sp1.steerValues[0] = 0;
        sp1.zoomCount = 3;
        sp1.zoomValues[0] = 255;
        sp1.zoomValues[1] = 128;
        sp1.zoomValues[2] = 64;
        sp1.enabled = false;

        EncoderConfig ec1 = new StandardPipeline();
        ec1.exposure = tp1;
        ec1.arrays = ap1;
        ec1.recording = true;
        ec1.acoustic = sp1;
        ec1.harmonic = true;
        ChannelSet pc = ec1.buildPipeline();

        ModeStage ftcSettings1 = new ModeStage(childKey5, pc);
        ScanProcessor irp1 = new ScanProcessor();

        irp1.engine = BufferFactory.create(tp1.height, tp1.width, 32);
        // bp1 uses step 3 and sets frameSize, which bp0 leaves untouched.
        FrameFilter bp1 = new FrameFilter();
        bp1.offset = 2;

        bp1.step = 3;
        bp1.frameSize = 1;

        bp1.setActive(true, 24);
        bp1.ready = true;
        irp1.decoderSource = BlockMatchDenoiser.create(bp1);
        irp1.adapter = FilterProcessor.create(bp1);
        irp1.frameBuffer = new ChannelFilterA();
        irp1.outputStage = new PacketEncoder();
        irp1.imageEnhancer = new IntHolder(0);
        ftcSettings1.profile = irp1;


        ChannelSet ds = ftcSettings0.graph;
        ChannelSet pa = ftcSettings1.graph;


        ArrayList<ModeStage> arrayList0 = new ArrayList<>();
        arrayList0.add(ftcSettings0);
        arrayList0.add(ftcSettings1);
        // Holds both trans_a ModeStages in list order, default first.
        ConfigNode compoundChannel0 = new CompoundChannel(true, false, arrayList0, false);

        // The labels passed here are the names the two trans_a graphs are registered under;
        // collectChannels on a set reaching this registry follows only its default profile.
        ServiceRegistry profileSet0 = new BuildInRegistry();
        profileSet0.addProfile(ds, "DEFAULT");
        profileSet0.addProfile(pa, "BUILD_IN_PA");

        compoundChannel0.attach(profileSet0);

        // ce0 keys the trans_a bundle with parent3 and carries both modes.
        ChannelSet channelSet = ChannelSet.of(compoundChannel0);
        PipelineBundle ce0 = new PipelineBundle(parent3,  channelSet, ftcSettings0, ftcSettings1);

        String childKey6 = ViewUtils.concatThree(parent4, ".", "default");

        // The trans_b mode: 502 samples instead of 512, depths 20 to 80 and cycles 2 to 8, on the
        // same sampleRate of 40000000.
        EncoderConfig.ExposureParams tp2 = new EncoderConfig.ExposureParams();
        tp2.gain = 100000.0f;
        tp2.offset = Codec.angleFromRange(38.4f);
        tp2.width = 128;
        tp2.height = 512;
        // Again sampleRate / cycles: 40e6 / 2 = 2e7 down to 40e6 / 8 = 5e6.
        tp2.frequencies[0] = 2E07f;
        tp2.frequencies[1] = 1E07f;
        tp2.frequencies[2] = 6.6666665E06f;
        tp2.frequencies[3] = 5E06f;
        tp2.sampleCounts[0] = 502;
        tp2.sampleCounts[1] = 502;
        tp2.sampleCounts[2] = 502;
        tp2.sampleCounts[3] = 502;
        tp2.depths[0] = 20;
        tp2.depths[1] = 40;
        tp2.depths[2] = 60;
        tp2.depths[3] = 80;
        tp2.sampleRate = 40000000.0f;
        tp2.cycles[0] = 2;
        tp2.cycles[1] = 4;
        tp2.cycles[2] = 6;
        tp2.cycles[3] = 8;

        // Two columns of each table row are filled here instead of one, and channelMode and
        // channelIds keep whatever copyIntArray returned.
        EncoderConfig.ArrayResult ap2 = ViewUtils.copyIntArray(new ArrayFactory(4).values, 0,
                tp2.steerTable, 0, 256);
        ap2.lowTable[0][0] = 6.0f;
        ap2.lowTable[0][1] = 15.0f;
        ap2.lowTable[1][0] = 9.0f;
        ap2.lowTable[1][1] = 20.0f;
        ap2.lowTable[2][0] = 12.0f;
        ap2.lowTable[2][1] = 25.0f;
        ap2.lowTable[3][0] = 15.0f;
        ap2.lowTable[3][1] = 30.0f;
        ap2.highTable[0][0] = 4.0f;
        ap2.highTable[0][1] = 9.0f;
        ap2.highTable[1][0] = 9.0f;
        ap2.highTable[1][1] = 15.0f;
        ap2.highTable[2][0] = 9.0f;
        ap2.highTable[2][1] = 20.0f;
        ap2.highTable[3][0] = 12.0f;
        ap2.highTable[3][1] = 25.0f;
        ap2.centerFreq = 7.5f;
        ap2.bandwidth = 10.0f;

        EncoderConfig.AcousticSpec sp2 = new EncoderConfig.AcousticSpec();
        sp2.focusCount = 4;
        sp2.focusDepths[0] = 6.0f;
        sp2.focusDepths[1] = 12.0f;
        sp2.focusDepths[2] = 20.0f;
        sp2.focusDepths[3] = 25.0f;
        sp2.step = 10;
        sp2.minValue = 16;
        // Integer arithmetic: 512 * 3 / 7 = 1536 / 7 = 219.
        sp2.maxValue = tp2.height * 3 / 7;
        sp2.minLevel = 16;
        sp2.maxLevel = 64;
        sp2.levelCount = 4;
        sp2.frequencies[0] = 1250;
        sp2.frequencies[1] = 2000;
        sp2.frequencies[2] = 3200;
        sp2.frequencies[3] = 4000;
        sp2.gainScale = 5.0f;
        sp2.sampleLimit = 16;
        // Five steer angles follow, so enabledCount is 5. steerValues repeats the same five values
        // with channelCount 5.
        sp2.enabledCount = 5;
        // Zero first, then matched positive and negative pairs, 7 and 12.
        sp2.startIndex[0] = 0;
        sp2.startIndex[1] = 7;
        sp2.startIndex[2] = 12;
        sp2.startIndex[3] = -7;
        sp2.startIndex[4] = -12;
        sp2.depthCount = 4;
        sp2.depths[0] = 6.0f;
        sp2.depths[1] = 12.0f;
        sp2.depths[2] = 20.0f;
        sp2.depths[3] = 25.0f;
        sp2.freqCount = 8;
        sp2.freqIndex[0] = 1250;
        sp2.freqIndex[1] = 2000;
        sp2.freqIndex[2] = 3200;
        sp2.freqIndex[3] = 4000;
        // Entries 4 to 7 are double entries 0 to 3 (1250 to 2500, up to 4000 to 8000). freqCount
        // 8 covers both halves.
        sp2.freqIndex[4] = 2500;
        sp2.freqIndex[5] = 4000;
        sp2.freqIndex[6] = 6400;
        sp2.freqIndex[7] = 8000;
        sp2.slots = 8;
        sp2.scale = 5.0f;
        sp2.channelCount = 5;
        sp2.steerValues[0] = 0;
        sp2.steerValues[1] = 7;
        sp2.steerValues[2] = 12;
        sp2.steerValues[3] = -7;
        sp2.steerValues[4] = -12;
        sp2.zoomCount = 3;
        sp2.zoomValues[0] = 255;
        sp2.zoomValues[1] = 128;
        sp2.zoomValues[2] = 64;
        // Of the three acoustic specs here, only this one sets enabled to true.
        sp2.enabled = true;

        EncoderConfig ec2 = new StandardPipeline();
        ec2.exposure = tp2;
        ec2.arrays = ap2;
        ec2.recording = true;
        ec2.acoustic = sp2;
        ec2.harmonic = true;

        ChannelSet channelSet2 = ec2.buildPipeline();

        ModeStage ftcSettings2 = new ModeStage(childKey6, channelSet2);


        ScanProcessor irp2 = new ScanProcessor();

        irp2.engine = BufferFactory.create(tp2.height, tp2.width, 32);
        // Only offset is set, so step, frameSize, ready and setActive stay at FrameFilter's
        // defaults.
        FrameFilter bp2 = new FrameFilter();
        bp2.offset = 2;

        irp2.decoderSource = BlockMatchDenoiser.create(bp2);
        irp2.adapter = FilterProcessor.create(bp2);
        irp2.frameBuffer = new ChannelFilterA();
        irp2.outputStage = new PacketEncoder();
        irp2.imageEnhancer = new IntHolder(0);

        float distanceFromFrameCenterToPA = 7.0f;
        float[] a_correctionCurve = new float[4];
        // The sample spacing at each zoom level: 770000 / frequency, e.g. 770000 / 2e7 = 0.0385.
        for (int i = 0; i < 4; ++i) {
            // The four results are 0.0385, 0.077, 0.1155 and 0.154; the bound 4 matches both the
            // array length and the four frequencies set above.
            a_correctionCurve[i] = 770000f / tp2.frequencies[i];
        }

        // tp2's width, height, gain and offset are reused here, so changing those fields also
        // changes this corrector's inputs.
        irp2.compoundCorrector = new ChannelProcessor(tp2.width, tp2.height,
                tp2.gain, tp2.offset, distanceFromFrameCenterToPA, a_correctionCurve,
                1.5f);

        ftcSettings2.profile = irp2;

        ChannelSet pa0 = ftcSettings2.graph;
        ArrayList compoundChannelList0 = ViewUtils.wrapInList(ftcSettings2);

        CompoundChannel compoundChannel1 = new CompoundChannel(false, false, compoundChannelList0, false);
        // Unlike trans_a, no registry is built here by hand; the "DEFAULT" label goes with pa0 and
        // compoundChannel1 to ViewUtils.deliverMessage.
        ViewUtils.deliverMessage(pa0, "DEFAULT", compoundChannel1);
        ChannelSet channelSet1 = ChannelSet.of(compoundChannel1);
        PipelineBundle ce1 = new PipelineBundle(parent4, channelSet1, ftcSettings2);

        // channels is replaced, not appended to, and its order matters: buildChannelSet reads
        // index 0 as the trans_a graph and index 1 as the trans_b graph, so ce0 must stay first.
        channels = new ArrayList<>();
        channels.add(ce0);
        channels.add(ce1);

        // Runs last because buildChannelSet reads channels and deviceModel, both set above; with
        // fewer than two bundles channels.get(1) would throw.
        buildChannelSet();
    }

    @Override
    public CameraSession createSession(Session cameraSession1) {
        StateController cameraSession0 = new StateController(cameraSession1);
        ChannelSet channelSet = buildChannelSet();
        RendererRegistry profileSet = RendererRegistry.fromGraph(channelSet);
        cameraSession0.setStore(profileSet);
        ChannelHandle channelHandle = new ChannelHandle();
        channelHandle.enabled = true;
        cameraSession0.sink = channelHandle;
        channelHandle.callback = cameraSession0;
        cameraSession0.channel = this;
        return cameraSession0;
    }

    @Override
    public Session getProbeType() {
        Session r = new WifiAddress("203.0.113.1");
        return r;
    }

    /**
     * Joins both bundles under one Transducer node: the TransducerSelector attached to it offers
     * channels.get(0).graph as "trans_a" and channels.get(1).graph as "trans_b". The three nodes
     * enter a new ChannelSet through of, which drops nulls and repeats and keys each node by its
     * key.
     */
    public ChannelSet buildChannelSet() {

        ConfigNode transChannel = new Transducer(true, true, channels, 0);
        ServiceRegistry transSettings = new TransducerSelector();
        transChannel.attach(transSettings);
        ChannelSet ine_0_settings_0 = channels.get(0).graph;
        ChannelSet ine_0_settings_1 = channels.get(1).graph;
        transSettings.addProfile(ine_0_settings_0, "trans_a");
        transSettings.addProfile(ine_0_settings_1, "trans_b");

        // Reads deviceModel, so the constructor must have set it before any call.
        ConfigNode ct6 = new ChannelSetting(true, false, "wifi_modual_3235",
                Probe.getFrequencyCode(this.deviceModel));

        boolean active = true;
        boolean writable6 = false;

        // The arguments give writable true, useAlt true and defaultEnabled false, so isReady
        // returns false whatever setEnabled stores, and setEnabled updates the flag without
        // notifying the owner; the constructor also marks the channel changed.
        EnabledWifiChannel boolCC6 = new EnabledWifiChannel(active, true, writable6);
        ChannelSet channelSet = ChannelSet.of(ct6, boolCC6, transChannel);

        return channelSet;
    }
}
