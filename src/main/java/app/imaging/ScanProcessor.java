/*
 * Turns one raw frame into an image message. send reads the mode, compound, zoom and enhancement
 * settings from the session's StateController, passes the bytes through the FrameChannel engine
 * and the optional compound corrector, and then builds a RequestContext with device metadata. The
 * build methods read more settings from the same controller and fill mode-specific payloads,
 * handing colour, power and pulse-wave data to the denoiser, the filter processor or the channel
 * filter. send must store the session in context first, since every build method looks settings up
 * through it.
 */
package app.imaging;

import app.filter.EnhanceFilter;
import app.filter.IntHolder;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScanProcessor extends FrameSender {
    public StateController context;
    public FrameChannel engine;
    public BlockMatchDenoiser decoderSource;
    public ByteUtils outputStage;
    public FilterProcessor adapter;
    public ChannelFilterA frameBuffer;
    public FrameFormatter compoundCorrector;

    /**
     * Its value is passed to the enhance filter as its mode.
     */
    public IntHolder imageEnhancer;

    /**
     * Stops early when the context map is null, when engine.write rejects the frame, or when the
     * engine or corrector yields null data. Otherwise it dispatches exactly one "raw_image"
     * message, and only if a controller is set.
     */
    @Override
    public void send(byte[] data, Map<String, Object> context, CameraSession session) {
        StringSetting modeParam;
        // Set before anything else, because the build methods called below read settings through
        // this field.
        this.context = (StateController)session;
        // Falls back to mode_b when the session has no "mode" node.
        String mode = "mode_b";
        if ((modeParam = (StringSetting)this.context.lookup("mode")) != null)
            mode = modeParam.getValue();
        if (context == null) return;
        CompoundParam com = (CompoundParam)this.context.lookup("compound");
        // Unboxing means the "compound" key must be present in the map whenever the map is
        // non-null.
        boolean compoundRequested = (Boolean) context.get("compound");
        boolean isCompound = false;
        float srcAngle = 0.0f;
        if (com != null && compoundRequested)
            if ((isCompound=com.isEnabled()))
                srcAngle = (Float) context.get("compound_steer_degree");

        ZoomSetting zoom = (ZoomSetting)this.context.lookup("zoom");
        int level = zoom.getValue();

        // A false return drops the frame, and nothing is dispatched.
        if (this.engine.write(data, mode) == false)
            return;


        data = this.engine.readBytes();
        // Correction runs only when compound was both requested and enabled, using the steer
        // degree from the map and the zoom level.
        if (isCompound && compoundCorrector != null) {
            data = compoundCorrector.encodeFrame(data, srcAngle, level, mode);
        }

        if (data == null)
            return;

        byte[] enhanced = null;
        int imgihmg = 0;
        ImageEnhanceNode enhanceNode = (ImageEnhanceNode) this.context.lookup("image_enhance");
        if (enhanceNode != null)
            imgihmg = enhanceNode.getValue();
        // Enhancement needs both an enhancer and a positive "image_enhance" level; otherwise
        // enhanced stays null and buildBData leaves enhance unset.
        if (this.imageEnhancer != null && imgihmg > 0) {
            BaseChannel base = (BaseChannel)this.context.lookup("base");
            int width = base.width;
            int height = base.height;
            IntHolder holder = this.imageEnhancer;
            if (imgihmg == 0) {
                enhanced = data;
            } else {
                EnhanceFilter filter = EnhanceFilter.getInstance();
                filter.setMode(holder.value);
                filter.setLevel(imgihmg);
                enhanced = filter.process(data, width, height);
            }
        }

        // Read after readBytes; the colour, power and pulse-wave builders take this buffer as
        // their pixel source.
        byte[] buffer = engine.getBuffer();
        RequestContext workFrame = new RequestContext();
        workFrame.timestamp = new Date();
        workFrame.modelName = ((Probe) this.context.channel).getName();
        workFrame.serialNumber = ((Probe) this.context.channel).getSerialNumber();
        workFrame.firmware = this.context.getCurrentChannel().modeName;
        workFrame.region = this.context.findDefaultSource().name;

        BData bdata = buildBData(data, enhanced);

        // Each recognised mode puts b_data into the attributes, and some add a second entry; any
        // other mode string leaves attributes unset but still dispatches the frame.
        if (mode.equals("mode_b")) {
            bdata.data = bdata.data;
            bdata.enhancedFrame = bdata.enhancedFrame;
            HashMap<String, Object> tmp;
            (tmp = new HashMap<>()).put("b_data", bdata);
            workFrame.attributes = tmp;
        }
        else if (mode.equals("mode_bm")) {
            bdata.data = bdata.data;
            bdata.enhancedFrame = bdata.enhancedFrame;
            HashMap<String, Object> tmp;
            (tmp = new HashMap<>()).put("b_data", bdata);
            workFrame.attributes = tmp;
            BmLineConfig node;
            int col = (node = (BmLineConfig)this.context.lookup("bm_line")).lineIndex;
            // The frame is replaced by one built from the current bm_line column index.
            workFrame = SnapshotFrame.createFrame(workFrame, col);
        }
        else if (mode.equals("mode_bc")) {
            FrameData2 color = buildColorData(bdata, buffer);
            bdata.data = bdata.data;
            bdata.enhancedFrame = bdata.enhancedFrame;
            color.fullPixels = color.fullPixels;
            HashMap<String, Object> tmp;
            (tmp = new HashMap<>()).put("b_data", bdata);
            tmp.put("color_data", color);
            workFrame.attributes = tmp;
        }
        else if (mode.equals("mode_bp")) {
            PowerData power = buildPowerData(bdata, buffer);
            bdata.data = bdata.data;
            bdata.enhancedFrame = bdata.enhancedFrame;
            power.bufferA = power.bufferA;
            HashMap<String, Object> tmp;
            (tmp = new HashMap<>()).put("b_data", bdata);
            tmp.put("power_data", power);
            workFrame.attributes = tmp;
        }
        else if (mode.equals("mode_bd")) {
            ConfigData pw = buildPulseWaveData(bdata, buffer);
            bdata.data = bdata.data;
            bdata.enhancedFrame = bdata.enhancedFrame;
            HashMap<String, Object> tmp;
            (tmp = new HashMap<>()).put("b_data", bdata);
            tmp.put("pw_data", pw);
            workFrame.attributes = tmp;
        }

        if (this.context.controller != null) {
            HashMap<String, Object> message;
            (message = new HashMap<>()).put("raw_image", workFrame);
            ((WifiController)this.context.controller).dispatch(message);
        }
    }

    /**
     * The zoom bounds are read only for an index in 0..count-1; outside that range they are 0. The
     * dynamic, harmonic and focus fields are filled only when a "dynamic_range" node exists.
     * enhance is filled only when an enhanced frame was produced.
     */
    public BData buildBData(byte[] data, byte[] enhanced) {
        // The radius and angle fields take the base channel's gain and offset as they stand.
        BData b = new BData();
        b.data = data;
        b.enhancedFrame = enhanced;
        BaseChannel base = (BaseChannel)this.context.lookup("base");
        b.width = base.width;
        b.height = base.height;
        b.radius = base.gain;
        b.angle = base.offset;
        b.grayMap = ((GrayMapNode)this.context.lookup("gray_map")).levels;
        b.gain = ((GainControl)this.context.lookup("gain")).getGain();

        ZoomSetting zoom = (ZoomSetting)this.context.lookup("zoom");
        int v = 0;
        int d = zoom.getValue();
        // For example, with count 3 and zoom value 1, size is upperBounds[1]; a value of 3 leaves
        // size at 0.
        if (d >= 0 && d < zoom.count)
            v = zoom.upperBounds[d];
        b.size = v;
        int v2 = 0;
        int d2 = zoom.getValue();
        if (d2 >= 0 && d2 < zoom.count)
            v2 = zoom.lowerBounds[d2];
        b.depth = v2;
        // rate comes from getLevel without the range check used for size and depth.
        b.rate = zoom.getLevel(zoom.getValue());

        DynamicRangeParam2 dyn = (DynamicRangeParam2)this.context.lookup("dynamic_range");
        if (dyn != null) {
            b.enabled = true;
            b.dynamicRange = dyn.getActiveValue();
            if (enhanced != null)
                b.enhance = ((ImageEnhanceNode)this.context.lookup("image_enhance")).getValue();
            b.harmonic = ((HarmonicParameter)this.context.lookup("harmonic")).isEnabled();
            FocusParam2 focus = (FocusParam2)this.context.lookup("focus");
            b.enabled = true;
            // heights is the focus table row at the focus node's active index, or null when that
            // index is outside the table.
            b.heights = focus.getRowAt(focus.getActiveValue());
            ((CompoundParam)this.context.lookup("compound")).isEnabled();
        }
        return b;
    }
    /**
     * Fills colour settings from the "color_*" nodes, then lets the denoiser work on the result
     * together with the B-mode data. thumbPixels and fullPixels refer to the same buffer array.
     */
    public FrameData2 buildColorData(BData b, byte[] buffer) {
        FrameData2 color = new FrameData2();
        color.frequency = ((ColorFrequencyParam)this.context.lookup("color_f0")).frequency;
        color.gain = ((ColorGainParam)this.context.lookup("color_power_gain")).getValue();
        color.wallFilter = ((RangeParameter)this.context.lookup("color_power_wf")).getValue();
        ColorPrfParam prf2 = (ColorPrfParam)this.context.lookup("color_power_prf");
        // The prf stored is the table entry at the current index, not the index itself.
        color.prf = prf2.getValueAt(prf2.getValue());
        ColorFocusParam focus = (ColorFocusParam)this.context.lookup("color_power_focus");
        color.focusDepths = focus.getRowAt(focus.getValue());
        ColorQuadrangleParam quad = (ColorQuadrangleParam)this.context.lookup("color_power_quadrangle");
        color.firstLine = quad.getLeft();
        color.lastLine = quad.getRight();
        color.firstSample = quad.getStart();
        color.lastSample = quad.getEnd();
        // steerAngle is the zoom entry at the quadrangle's top value.
        color.steerAngle = quad.getZoomAt(quad.getTop());
        color.thumbPixels = buffer;
        color.fullPixels = buffer;
        this.decoderSource.denoise(color, b);
        return color;
    }
    /**
     * Fills pulse-wave settings from the "pw_*" nodes and takes both payloads from the channel
     * filter.
     */
    public ConfigData buildPulseWaveData(BData b, byte[] buffer) {
        ConfigData pw = new ConfigData();
        pw.threshold = ((PwScaleParam)this.context.lookup("pw_f0")).scale;
        int m = 0;
        PwPrfParam prf = (PwPrfParam)this.context.lookup("pw_prf");
        int v2 = prf.getValue();
        // mode stays 0 unless the current prf index lies in minIndex..maxIndex.
        if (v2 >= prf.minIndex && v2 <= prf.maxIndex)
            m = prf.rawTable[v2];
        pw.mode = m;
        prf.getHighLimit(prf.getValue());
        prf.getLowLimit(prf.getValue());

        FocusParam focus = (FocusParam)this.context.lookup("pw_focus");
        pw.coefficients = focus.getFocusRow(focus.getFocus());
        SteerParam steer = (SteerParam)this.context.lookup("pw_steer");
        // gain is the steer table entry at the active index, which is 0 outside
        // minIndex..maxIndex.
        pw.gain = steer.getValueAt(steer.getActiveValue());
        pw.frameCount = ((PwGainParam)this.context.lookup("pw_gain")).getValue();
        ((DynamicRangeParam)this.context.lookup("pw_dynamic_range")).effectiveValue();
        VolumeParameter vol = (VolumeParameter)this.context.lookup("pw_volume");
        pw.channels = vol.getOffset();
        pw.bitDepth = (int)vol.getGain();
        pw.offset = vol.getGain(vol.getIndex());
        pw.sampleRate = vol.getSteer();
        pw.length = (int)((AngleParam)this.context.lookup("pw_angle")).angle;
        // fill must run before primary and secondary are read, because both payloads come from it.
        this.frameBuffer.fill(buffer);
        pw.payloadA = this.frameBuffer.primary;
        pw.payloadB = this.frameBuffer.secondary;
        return pw;
    }
    /**
     * Like buildColorData but for power data; the filter processor then works on both copies
     * together with the B-mode data.
     */
    public PowerData buildPowerData(BData b, byte[] buffer) {
        PowerData power = new PowerData();
        power.gain = ((ColorGainParam)this.context.lookup("color_power_gain")).getValue();
        power.wallFilter = ((RangeParameter)this.context.lookup("color_power_wf")).getValue();
        ColorPrfParam prf = (ColorPrfParam)this.context.lookup("color_power_prf");
        power.prf = prf.getValueAt(prf.getValue());
        ColorFocusParam focus = (ColorFocusParam)this.context.lookup("color_power_focus");
        power.coefficients = focus.getRowAt(focus.getValue());
        ColorQuadrangleParam quad = (ColorQuadrangleParam)this.context.lookup("color_power_quadrangle");
        power.firstLine = quad.getLeft();
        power.lastLine = quad.getRight();
        power.firstSample = quad.getStart();
        power.lastSample = quad.getEnd();
        power.steerAngle = quad.getZoomAt(quad.getTop());
        // Each array is a separate copy of buffer, so a change to one reaches neither buffer nor
        // the other copy.
        power.bufferB = new byte[buffer.length];
        power.bufferA = new byte[buffer.length];
        System.arraycopy(buffer, 0, power.bufferB, 0, power.bufferB.length);
        System.arraycopy(buffer, 0, power.bufferA, 0, power.bufferA.length);
        this.adapter.filterFrame(power, b);
        return power;
    }
}
