/*
 * Describes an EX-32 wifi probe. The constructor derives a serial number and channel keys from a
 * model string and fills an exposure table with four frequency slots. It then wires a scan
 * processor, mode stage and compound channel into one PipelineBundle held in channels.
 * buildPipeline wraps that list in a Transducer node, beside a wifi channel setting and a live
 * switch. createSession runs buildPipeline again to seed each new StateController, so the
 * constructor fills channels before either one is used.
 */
package app.imaging;

import app.filter.IntHolder;
import app.ui.helpers.ViewUtils;
import java.util.ArrayList;

public class Ex32Device extends Probe
{

    public Ex32Device(String s)
    {
        // Fails when nothing follows the first space
        s.charAt(s.indexOf(" ") + 1);
        // The suffix starts three characters past the first space: for "AB 12345" the space is at
        // 2, so substring(5) gives "345". Fewer than two characters after the space makes
        // substring throw.
        serialNumber = ViewUtils.concatStrings("EXP", s.substring(s.indexOf(" ") + 3));
        productName = "EX-32";
        deviceModel = s;
        // s1 is "wifi.EX-32.trans_default" and names the bundle; s2 is
        // "wifi.EX-32.trans_default.default" and names the mode stage.
        String s1 = (new StringBuilder("wifi")).append(".").append(productName).append(".").append("trans_default").toString();
        String s2 = (new StringBuilder(s1)).append(".").append("default").toString();
        EncoderConfig.ExposureParams exposureparams = new EncoderConfig.ExposureParams();
        exposureparams.gain = 60F;
        exposureparams.offset = 1.0471976F;
        exposureparams.width = 160;
        exposureparams.height = 512;
        // Each frequency is sampleRate divided by the matching cycles: 40e6 / 9 = 4.444e6,
        // then / 14, / 16, / 18. Change these tables together.
        exposureparams.frequencies[0] = 4.4444445E06F;
        exposureparams.frequencies[1] = 2.8571428E06F;
        exposureparams.frequencies[2] = 2.5E06F;
        exposureparams.frequencies[3] = 2.2222222E06F;
        exposureparams.sampleCounts[0] = 512;
        exposureparams.sampleCounts[1] = 512;
        exposureparams.sampleCounts[2] = 512;
        exposureparams.sampleCounts[3] = 512;
        exposureparams.depths[0] = 90;
        exposureparams.depths[1] = 140;
        exposureparams.depths[2] = 160;
        exposureparams.depths[3] = 180;
        exposureparams.sampleRate = 40000000F;
        exposureparams.cycles[0] = 9;
        exposureparams.cycles[1] = 14;
        exposureparams.cycles[2] = 16;
        exposureparams.cycles[3] = 18;
        ArrayFactory arrayfactory = new ArrayFactory(5);
        EncoderConfig.ArrayResult arrayresult = ViewUtils.copyIntArray(arrayfactory.values, 0, exposureparams.steerTable, 0, 256);
        arrayresult.lowTable[0][0] = 20F;
        arrayresult.lowTable[1][0] = 40F;
        arrayresult.lowTable[2][0] = 60F;
        arrayresult.lowTable[3][0] = 80F;
        arrayresult.highTable[0][0] = 20F;
        arrayresult.highTable[1][0] = 40F;
        arrayresult.highTable[2][0] = 60F;
        arrayresult.highTable[3][0] = 80F;
        arrayresult.channelMode = 1;
        arrayresult.channelIds[0] = 0;
        arrayresult.centerFreq = 3.5F;
        arrayresult.bandwidth = 5F;
        // Exposure, arrays and recording are all assigned before buildPipeline is called on this
        // config.
        EncoderConfig encoderconfig = new StandardPipeline();
        encoderconfig.exposure = exposureparams;
        encoderconfig.arrays = arrayresult;
        encoderconfig.recording = true;
        ChannelSet channelset = encoderconfig.buildPipeline();
        ModeStage modestage = new ModeStage(s2, channelset);
        ScanProcessor scanprocessor = new ScanProcessor();
        // The buffer takes the exposure's height and width, 512 by 160, with 32 as its third
        // argument.
        scanprocessor.engine = BufferFactory.create(exposureparams.height, 
                exposureparams.width, 32);
        scanprocessor.outputStage = new PacketEncoder();
        scanprocessor.imageEnhancer = new IntHolder(0);
        modestage.profile = scanprocessor;
        CompoundChannel compoundchannel = new CompoundChannel(false, false,
                ViewUtils.wrapInList(modestage), false);
        // The compound channel is registered on the stage graph under "DEFAULT" before it goes
        // into the bundle's channel set.
        ViewUtils.deliverMessage(modestage.graph, "DEFAULT", compoundchannel);
        ChannelSet bundleset = ChannelSet.of(compoundchannel, null);
        PipelineBundle pipelinebundle = new PipelineBundle(s1, bundleset, modestage);
        // Holds the single bundle; buildPipeline reads index 0 and casts it to PipelineBundle.
        channels = new ArrayList();
        channels.add(pipelinebundle);
        // The result is discarded here; createSession builds a fresh pipeline for each session.
        buildPipeline();
    }

    @Override
    public CameraSession createSession(Session session)
    {
        // Each session gets a new controller. Its store comes from a freshly built pipeline, its
        // sink calls back into the controller, and channel links it to this device.
        StateController statecontroller = new StateController(session);
        statecontroller.setStore(RendererRegistry.fromGraph(buildPipeline()));
        statecontroller.sink = new ChannelHandle();
        statecontroller.sink.callback = statecontroller;
        statecontroller.channel = this;
        return statecontroller;
    }

    @Override
    public Session getProbeType()
    {
        // A new WifiAddress is created on each call.
        return new WifiAddress();
    }

    /**
     * Builds new nodes on each call. A Transducer over channels gets a TransducerSelector
     * attached, and the first bundle's graph is registered as "trans_default". The result holds a
     * wifi ChannelSetting built from the model's frequency code, a live switch and the transducer.
     */
    public ChannelSet buildPipeline()
    {
        ConfigNode confignode = new Transducer(false, false, channels, 0);
        ServiceRegistry serviceregistry = new TransducerSelector();
        confignode.attach(serviceregistry);
        serviceregistry.addProfile(((PipelineBundle)channels.get(0)).graph, "trans_default");
        EnabledWifiChannel enabledwifichannel = new EnabledWifiChannel(true, true, false);
        String s = deviceModel;
        ChannelSet channelset = ChannelSet.of(new ConfigNode[] {
            new ChannelSetting(true, false, "wifi_modual_3235", Probe.getFrequencyCode(s)), enabledwifichannel, confignode
        });
        return channelset;
    }
}
