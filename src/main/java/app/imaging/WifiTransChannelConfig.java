package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import app.ui.styleable.AngleConvertor;
import java.util.ArrayList;

/**
 * Profile with two entries in channels: trans_a carries the default and build_in_pa modes, and
 * trans_b carries a single default mode. The constructor fills channels, and buildChannelSet wraps
 * them into the selectable tree.
 */
public class WifiTransChannelConfig extends BaseProfile {
    public WifiTransChannelConfig(String deviceModel2) {
        // The serial part starts three characters past the first space, so at least two characters
        // must follow the space or substring throws StringIndexOutOfBoundsException. For example,
        // "AB C123" yields "23". With no space, index is -1 and the cut starts at position 2.
        int index = deviceModel2.indexOf(" ");
        this.serialNumber = ViewUtils.concatStrings("WXP", deviceModel2.substring(index + 3));
        this.productName = "SX-1CTS";
        deviceModel2.charAt(index + 1);
        this.deviceModel = deviceModel2;
        String str = "wifi";
        // The two parent keys differ only in their last segment, trans_a and trans_b. These are
        // the same names buildChannelSet registers the bundles under.
        String parent3 = ViewUtils.appendThree(ViewUtils.newBuilderWith(str, "."), this.productName, ".", "trans_a");
        String parent4 = ViewUtils.appendThree(ViewUtils.newBuilderWith(str, "."), this.productName, ".", "trans_b");
        String childKey4 = ViewUtils.concatThree(parent3, ".", "default");
        String childKey5 = ViewUtils.concatThree(parent3, ".", "build_in_pa");


        EncoderConfig.ExposureParams tp = new EncoderConfig.ExposureParams();
        tp.angle = 60.0f;
        // 1.0471976 rad is 60 degrees.
        tp.angleRadians = 1.0471976f;
        tp.width = 128;
        tp.height = 512;
        // Each frequency equals clockRate / spans at the same index, e.g. 40e6 / 9 = 4.444e6 and
        // 40e6 / 31 = 1.290e6. If a span or the clock changes, recompute the matching frequency.
        tp.frequencies[0] = 4.4444445E06f;
        tp.frequencies[1] = 2.5E06f;
        tp.frequencies[2] = 1.8181819E06f;
        tp.frequencies[3] = 1.2903226E06f;
        tp.blockSizes[0] = 512;
        tp.blockSizes[1] = 512;
        tp.blockSizes[2] = 512;
        tp.blockSizes[3] = 512;
        tp.sampleCounts[0] = 90;
        tp.sampleCounts[1] = 160;
        tp.sampleCounts[2] = 220;
        tp.sampleCounts[3] = 305;
        tp.clockRate = 40000000.0f;
        tp.spans[0] = 9;
        tp.spans[1] = 16;
        tp.spans[2] = 22;
        tp.spans[3] = 31;

        EncoderConfig.ArrayResult ap = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0,
                tp.table, 0, 256);
        // These four values repeat in sp.thresholds and sp.levels, and all three stay identical.
        ap.thresholdsLow[0][0] = 40.0f;
        ap.thresholdsLow[1][0] = 60.0f;
        ap.thresholdsLow[2][0] = 80.0f;
        ap.thresholdsLow[3][0] = 100.0f;
        ap.thresholdsHigh[0][0] = 40.0f;
        ap.thresholdsHigh[1][0] = 60.0f;
        ap.thresholdsHigh[2][0] = 80.0f;
        ap.thresholdsHigh[3][0] = 100.0f;
        // count matches the number of offsets filled in below.
        ap.count = 3;
        ap.offsets[0] = 0;
        ap.offsets[1] = -7;
        ap.offsets[2] = 7;
        ap.scaleX = 3.2f;
        ap.scaleY = 5.0f;

        EncoderConfig.AcousticSpec sp = new EncoderConfig.AcousticSpec();
        sp.bandCount = 4;
        sp.thresholds[0] = 40.0f;
        sp.thresholds[1] = 60.0f;
        sp.thresholds[2] = 80.0f;
        sp.thresholds[3] = 100.0f;
        sp.windowSize = 20;
        sp.hopSize = 16;
        // Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204, with the fraction dropped.
        sp.fftSize = tp.height * 2 / 5;
        sp.kernelSize = 16;
        sp.tileSize = 64;
        sp.depth = 4;
        sp.frequencies[0] = 1250;
        sp.frequencies[1] = 1600;
        sp.frequencies[2] = 2000;
        sp.frequencies[3] = 2500;
        sp.ratio = 2.5f;
        sp.minRun = 16;
        // channelCount and rowCount give how many entries of offsets and rowOffsets are filled,
        // here one each.
        sp.channelCount = 1;
        sp.offsets[0] = 0;
        sp.gradeCount = 4;
        sp.levels[0] = 40.0f;
        sp.levels[1] = 60.0f;
        sp.levels[2] = 80.0f;
        sp.levels[3] = 100.0f;
        sp.rangeCount = 4;
        sp.ranges[0] = 1250;
        sp.ranges[1] = 1600;
        sp.ranges[2] = 2000;
        sp.ranges[3] = 2500;
        sp.stepCount = 8;
        sp.scale = 2.5f;
        sp.rowCount = 1;
        sp.rowOffsets[0] = 0;
        sp.passes = 3;
        sp.palette[0] = 255;
        sp.palette[1] = 128;
        sp.palette[2] = 64;
        sp.enabled = false;

        EncoderConfig ec = new EncoderConfig();
        ec.exposure = tp;
        ec.arrays = ap;
        ec.enabled = true;
        ec.acoustic = sp;
        ec.active = true;
        ChannelSet channelSet0 = ec.build();

        ModeStage ftcSettings0 = new ModeStage(childKey4, channelSet0);
        ScanProcessor irp0 = new ScanProcessor();


        // Height comes first, then width: 512, 128.
        irp0.engine = BufferFactory.create(tp.height, tp.width, 32);
        FrameFilter bp0 = new FrameFilter();
        bp0.offset = 2;
        bp0.step = 2;

        bp0.setActive(false, -1);
        bp0.ready = false;
        // bp0 is fully set up before both factories receive it, and both get the same instance.
        irp0.decoderSource = BlockMatchDenoiser.create(bp0);
        irp0.adapter = FilterProcessor.create(bp0);
        irp0.frameBuffer = new ChannelFilterA();
        irp0.outputStage = new PacketEncoder();
        irp0.imageEnhancer = new IntHolder(0);
        ftcSettings0.profile = irp0;

        EncoderConfig.ExposureParams tp1 = new EncoderConfig.ExposureParams();
        tp1.angle = 0.0f;
        // 1.3962634 rad is 80 degrees.
        tp1.angleRadians = 1.3962634f;
        tp1.width = 128;
        tp1.height = 512;
        // Same rule as above: 40e6 / 12 = 3.333e6 and 40e6 / 14 = 2.857e6.
        tp1.frequencies[0] = 4.4444445E06f;
        tp1.frequencies[1] = 3.3333332E06f;
        tp1.frequencies[2] = 2.8571428E06f;
        tp1.frequencies[3] = 2.5E06f;
        tp1.blockSizes[0] = 512;
        tp1.blockSizes[1] = 512;
        tp1.blockSizes[2] = 512;
        tp1.blockSizes[3] = 512;
        tp1.sampleCounts[0] = 90;
        tp1.sampleCounts[1] = 120;
        tp1.sampleCounts[2] = 140;
        tp1.sampleCounts[3] = 160;
        tp1.clockRate = 40000000.0f;
        tp1.spans[0] = 9;
        tp1.spans[1] = 12;
        tp1.spans[2] = 14;
        tp1.spans[3] = 16;

        EncoderConfig.ArrayResult ap1 = ViewUtils.copyIntArray(new ArrayFactory(5).values, 0,
                tp1.table, 0, 256);
        ap1.thresholdsLow[0][0] = 50.0f;
        ap1.thresholdsLow[1][0] = 50.0f;
        ap1.thresholdsLow[2][0] = 80.0f;
        ap1.thresholdsLow[3][0] = 80.0f;
        ap1.thresholdsHigh[0][0] = 50.0f;
        ap1.thresholdsHigh[1][0] = 50.0f;
        ap1.thresholdsHigh[2][0] = 80.0f;
        ap1.thresholdsHigh[3][0] = 80.0f;
        ap1.count = 3;
        ap1.offsets[0] = 0;
        ap1.offsets[1] = -7;
        ap1.offsets[2] = 7;
        ap1.scaleX = 3.2f;
        ap1.scaleY = 5.0f;

        EncoderConfig.AcousticSpec sp1 = new EncoderConfig.AcousticSpec();
        sp1.bandCount = 4;
        sp1.thresholds[0] = 50.0f;
        sp1.thresholds[1] = 50.0f;
        sp1.thresholds[2] = 80.0f;
        sp1.thresholds[3] = 80.0f;
        sp1.windowSize = 20;
        sp1.hopSize = 16;
        // 512 * 2 / 5 truncates to 204, as in the first mode.
        sp1.fftSize = tp1.height * 2 / 5;
        sp1.kernelSize = 16;
        sp1.tileSize = 64;
        sp1.depth = 4;
        sp1.frequencies[0] = 2500;
        sp1.frequencies[1] = 3200;
        sp1.frequencies[2] = 4000;
        sp1.frequencies[3] = 5000;
        sp1.ratio = 2.5f;
        sp1.minRun = 16;
        sp1.channelCount = 1;
        sp1.offsets[0] = 0;
        sp1.gradeCount = 4;
        sp1.levels[0] = 50.0f;
        sp1.levels[1] = 50.0f;
        sp1.levels[2] = 80.0f;
        sp1.levels[3] = 80.0f;
        sp1.rangeCount = 4;
        sp1.ranges[0] = 2000;
        sp1.ranges[1] = 2500;
        sp1.ranges[2] = 3200;
        sp1.ranges[3] = 4000;
        sp1.stepCount = 8;
        sp1.scale = 2.5f;
        sp1.rowCount = 1;
        sp1.rowOffsets[0] = 0;
        sp1.passes = 3;
        sp1.palette[0] = 255;
        sp1.palette[1] = 128;
        sp1.palette[2] = 64;
        sp1.enabled = false;

        EncoderConfig ec1 = new EncoderConfig();
        ec1.exposure = tp1;
        ec1.arrays = ap1;
        ec1.enabled = true;
        ec1.acoustic = sp1;
        ec1.active = true;
        ChannelSet pc = ec1.build();

        ModeStage ftcSettings1 = new ModeStage(childKey5, pc);
        ScanProcessor irp1 = new ScanProcessor();

        irp1.engine = BufferFactory.create(tp1.height, tp1.width, 32);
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
        ConfigNode compoundChannel0 = new CompoundChannel(true, false, arrayList0, false);

        // Profile names are the upper-case forms of the last key segments default and build_in_pa.
        ServiceRegistry profileSet0 = new BuildInRegistry();
        profileSet0.addProfile(ds, "DEFAULT");
        profileSet0.addProfile(pa, "BUILD_IN_PA");

        compoundChannel0.attach(profileSet0);

        ChannelSet channelSet = ChannelSet.of(compoundChannel0);
        PipelineBundle ce0 = new PipelineBundle(parent3,  channelSet, ftcSettings0, ftcSettings1);

        // trans_b has a single mode, so only a default key is built under parent4.
        String childKey6 = ViewUtils.concatThree(parent4, ".", "default");

        EncoderConfig.ExposureParams tp2 = new EncoderConfig.ExposureParams();
        tp2.angle = 100000.0f;
        tp2.angleRadians = AngleConvertor.toRadians(38.4f);
        tp2.width = 128;
        tp2.height = 512;
        // Again clockRate / spans: 40e6 / 2 = 2e7 down to 40e6 / 8 = 5e6.
        tp2.frequencies[0] = 2E07f;
        tp2.frequencies[1] = 1E07f;
        tp2.frequencies[2] = 6.6666665E06f;
        tp2.frequencies[3] = 5E06f;
        tp2.blockSizes[0] = 502;
        tp2.blockSizes[1] = 502;
        tp2.blockSizes[2] = 502;
        tp2.blockSizes[3] = 502;
        tp2.sampleCounts[0] = 20;
        tp2.sampleCounts[1] = 40;
        tp2.sampleCounts[2] = 60;
        tp2.sampleCounts[3] = 80;
        tp2.clockRate = 40000000.0f;
        tp2.spans[0] = 2;
        tp2.spans[1] = 4;
        tp2.spans[2] = 6;
        tp2.spans[3] = 8;

        EncoderConfig.ArrayResult ap2 = ViewUtils.copyIntArray(new ArrayFactory(4).values, 0,
                tp2.table, 0, 256);
        ap2.thresholdsLow[0][0] = 6.0f;
        ap2.thresholdsLow[0][1] = 15.0f;
        ap2.thresholdsLow[1][0] = 9.0f;
        ap2.thresholdsLow[1][1] = 20.0f;
        ap2.thresholdsLow[2][0] = 12.0f;
        ap2.thresholdsLow[2][1] = 25.0f;
        ap2.thresholdsLow[3][0] = 15.0f;
        ap2.thresholdsLow[3][1] = 30.0f;
        ap2.thresholdsHigh[0][0] = 4.0f;
        ap2.thresholdsHigh[0][1] = 9.0f;
        ap2.thresholdsHigh[1][0] = 9.0f;
        ap2.thresholdsHigh[1][1] = 15.0f;
        ap2.thresholdsHigh[2][0] = 9.0f;
        ap2.thresholdsHigh[2][1] = 20.0f;
        ap2.thresholdsHigh[3][0] = 12.0f;
        ap2.thresholdsHigh[3][1] = 25.0f;
        ap2.scaleX = 7.5f;
        ap2.scaleY = 10.0f;

        EncoderConfig.AcousticSpec sp2 = new EncoderConfig.AcousticSpec();
        sp2.bandCount = 4;
        sp2.thresholds[0] = 6.0f;
        sp2.thresholds[1] = 12.0f;
        sp2.thresholds[2] = 20.0f;
        sp2.thresholds[3] = 25.0f;
        sp2.windowSize = 10;
        sp2.hopSize = 16;
        // 512 * 3 / 7 = 1536 / 7 = 219 after truncation.
        sp2.fftSize = tp2.height * 3 / 7;
        sp2.kernelSize = 16;
        sp2.tileSize = 64;
        sp2.depth = 4;
        sp2.frequencies[0] = 1250;
        sp2.frequencies[1] = 2000;
        sp2.frequencies[2] = 3200;
        sp2.frequencies[3] = 4000;
        sp2.ratio = 5.0f;
        sp2.minRun = 16;
        // Five offsets follow, so channelCount is 5. rowOffsets repeats the same five values with
        // rowCount 5.
        sp2.channelCount = 5;
        sp2.offsets[0] = 0;
        sp2.offsets[1] = 7;
        sp2.offsets[2] = 12;
        sp2.offsets[3] = -7;
        sp2.offsets[4] = -12;
        sp2.gradeCount = 4;
        sp2.levels[0] = 6.0f;
        sp2.levels[1] = 12.0f;
        sp2.levels[2] = 20.0f;
        sp2.levels[3] = 25.0f;
        sp2.rangeCount = 8;
        sp2.ranges[0] = 1250;
        sp2.ranges[1] = 2000;
        sp2.ranges[2] = 3200;
        sp2.ranges[3] = 4000;
        // Entries 4 to 7 are double entries 0 to 3 (1250 to 2500, up to 4000 to 8000). rangeCount
        // 8 covers both halves.
        sp2.ranges[4] = 2500;
        sp2.ranges[5] = 4000;
        sp2.ranges[6] = 6400;
        sp2.ranges[7] = 8000;
        sp2.stepCount = 8;
        sp2.scale = 5.0f;
        sp2.rowCount = 5;
        sp2.rowOffsets[0] = 0;
        sp2.rowOffsets[1] = 7;
        sp2.rowOffsets[2] = 12;
        sp2.rowOffsets[3] = -7;
        sp2.rowOffsets[4] = -12;
        sp2.passes = 3;
        sp2.palette[0] = 255;
        sp2.palette[1] = 128;
        sp2.palette[2] = 64;
        sp2.enabled = true;

        EncoderConfig ec2 = new EncoderConfig();
        ec2.exposure = tp2;
        ec2.arrays = ap2;
        ec2.enabled = true;
        ec2.acoustic = sp2;
        ec2.active = true;

        ChannelSet channelSet2 = ec2.build();

        ModeStage ftcSettings2 = new ModeStage(childKey6, channelSet2);


        ScanProcessor irp2 = new ScanProcessor();

        irp2.engine = BufferFactory.create(tp2.height, tp2.width, 32);
        FrameFilter bp2 = new FrameFilter();
        // Only offset is set and setActive is not called, so every other FrameFilter field keeps
        // its initial value.
        bp2.offset = 2;

        irp2.decoderSource = BlockMatchDenoiser.create(bp2);
        irp2.adapter = FilterProcessor.create(bp2);
        irp2.frameBuffer = new ChannelFilterA();
        irp2.outputStage = new PacketEncoder();
        irp2.imageEnhancer = new IntHolder(0);

        float distanceFromFrameCenterToPA = 7.0f;
        float[] a_correctionCurve = new float[4];
        // Every entry divides by frequencies[1], so all four equal 770000 / 1e7 = 0.077.
        for (int i = 0; i < 4; ++i) {
            a_correctionCurve[i] = 770000f / tp2.frequencies[1];
        }

        irp2.compoundCorrector = new ChannelProcessor(tp2.width, tp2.height,
                tp2.angle, tp2.angleRadians, distanceFromFrameCenterToPA, a_correctionCurve,
                1.5f);

        ftcSettings2.profile = irp2;

        ChannelSet pa0 = ftcSettings2.graph;
        ArrayList compoundChannelList0 = ViewUtils.wrapInList(ftcSettings2);

        CompoundChannel compoundChannel1 = new CompoundChannel(false, false, compoundChannelList0, false);
        ViewUtils.deliverMessage(pa0, "DEFAULT", compoundChannel1);
        ChannelSet channelSet1 = ChannelSet.of(compoundChannel1);
        PipelineBundle ce1 = new PipelineBundle(parent4, channelSet1, ftcSettings2);

        // Order matters: buildChannelSet reads index 0 as trans_a and index 1 as trans_b, matching
        // parent3 and parent4.
        channels = new ArrayList<>();
        channels.add(ce0);
        channels.add(ce1);

        // This has to run after channels is filled, since buildChannelSet reads both entries.
        buildChannelSet();
    }

    /**
     * The top-level nodes are rebuilt for each session, while the bundles in channels are shared
     * by every session.
     */
    @Override
    public CameraSession createSession(Session cameraSession1) {
        StateController cameraSession0 = new StateController(cameraSession1);
        ChannelSet channelSet = buildChannelSet();
        ServiceRegistry profileSet = FramePipeline.fromGraph(channelSet);
        cameraSession0.setStore(profileSet);
        ChannelHandle channelHandle = new ChannelHandle();
        channelHandle.enabled = true;
        // Handle and controller point at each other, and both links are set before returning.
        cameraSession0.sink = channelHandle;
        channelHandle.controller = cameraSession0;
        cameraSession0.owner = this;
        return cameraSession0;
    }

    @Override
    public Session getProbeType() {
        // A new WifiAddress with a fixed address is created on every call.
        Session r = new WifiAddress("203.0.113.1");
        return r;
    }

    /**
     * Each call creates a new Transducer, selector, ChannelSetting and live flag around the same
     * bundles. Fewer than two bundles makes channels.get(1) throw IndexOutOfBoundsException.
     */
    public ChannelSet buildChannelSet() {

        ConfigNode transChannel = new Transducer(true, true, channels, 0);
        ServiceRegistry transSettings = new TransducerSelector();
        transChannel.attach(transSettings);
        ChannelSet ine_0_settings_0 = channels.get(0).graph;
        ChannelSet ine_0_settings_1 = channels.get(1).graph;
        transSettings.addProfile(ine_0_settings_0, "trans_a");
        transSettings.addProfile(ine_0_settings_1, "trans_b");

        ConfigNode ct6 = new ChannelSetting(true, false, "wifi_modual_3235",
                BaseProfile.getFrequencyCode(this.deviceModel));

        boolean active = true;
        boolean writable6 = false;

        // The third argument becomes defaultEnabled, so this writable flag uses the alternate
        // path. isReady returns defaultEnabled, false here, and setEnabled never notifies the
        // owner.
        EnabledWifiChannel boolCC6 = new EnabledWifiChannel(active, true, writable6);
        // Nodes are stored by key, so a later node with an equal key would replace an earlier one.
        ChannelSet channelSet = ChannelSet.of(ct6, boolCC6, transChannel);

        return channelSet;
    }
}
