/*
 * Turns one raw scan frame into a tagged image message and hands it to the session's listener.
 * send casts the session to StateController and stores it in the inherited context field, and
 * every build method reads its settings from that field by key, so they rely on send having set it
 * first. send parses the bytes for the current frame mode, can compound-correct and enhance the B
 * frame, and then calls buildBData. For colour, power or PW modes it also calls buildColorData,
 * buildPowerData or buildPulseWaveData, and it puts the results into the message attributes before
 * dispatch.
 */
package app.imaging;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import app.filter.IntHolder;
import app.filter.EnhanceFilter;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;

/**
 * 扫描处理器任务类对象.
 */
public class FrameProcessor extends ScanProcessor {
    public FrameProcessor() {
    }

    /**
     * Returns without sending in three cases: compounding is on but param has no
     * compound_steer_degree, the engine rejects the frame, or no B frame is left after correction.
     * In every other case a message is dispatched whenever a listener exists, even when the
     * mode-specific data is skipped.
     */
    @Override
    public void send(byte[] dataFrame,
                     Map<String, Object> param, CameraSession cameraSession) {
        CompoundParam compound;
        int frequencyCount = 0;
        boolean compoundMode = false;
        float steerDegree = 0;

        //=== Check the probe state
        context = (StateController) cameraSession;
        // A missing compound node means compounding is off and steerDegree stays 0.
        compound = (CompoundParam)context.find("compound");
        if (compound != null) {
            compoundMode = compound.isEnabled();
            if (compoundMode) {
                if (!param.containsKey("compound_steer_degree")) {
                    return;
                }
                // The value is read through toString, so a String or a Number will parse; text
                // that is not a float throws NumberFormatException and aborts the frame.
                steerDegree = Float.parseFloat(param.get("compound_steer_degree").toString());
            }
        }

        String frameMode;
        StringSetting stringSetting;
        int mode = 0;

        //=== Check the frame mode
        stringSetting = (StringSetting) context.find("mode");
        if (stringSetting != null) {
            frameMode = stringSetting.getValue();
        } else {
            // Without a mode node the frame is treated as plain B mode.
            frameMode = "mode_b";
        }

        ZoomSetting zoomSetting = (ZoomSetting) context.find("zoom");
        if (zoomSetting != null) {
            // The zoom index, not a frame mode, is what compoundCorrector.correct receives as its
            // mode argument; it stays 0 without a zoom node.
            mode = zoomSetting.getIndex();
        }

        //=== IF the data is correct
        if (engine.parse(dataFrame, frameMode)) {
            //=== B frame
            byte[] bFrameData = engine.getBFrame();

            //=== Compounder
            if (compoundMode) {
                // Correction runs only when compounding is enabled and a corrector is set; its
                // result replaces the B frame and may be null.
                if (compoundCorrector != null) {
                    bFrameData = compoundCorrector.correct(bFrameData, steerDegree, mode, frameMode);
                }
            }
            // Nothing to send without a B frame
            if (bFrameData == null) {
                return;
            }

            //=== Image enhancement
            byte[] enhancedData = null;
            ImageEnhanceNode node = (ImageEnhanceNode) context.find("image_enhance");
            if (node != null) {
                // frequencyCount is the enhance level; with no image_enhance node it stays 0 and
                // enhancement is skipped.
                frequencyCount = node.getLevel();
            }
            // enhancedData stays null unless both an enhancer holder and a level above 0 are
            // present. This block reads the base node without a null check, so the base key must
            // exist whenever enhancement runs.
            if (imageEnhancer != null && frequencyCount > 0) {
                BaseChannel baseChannel = (BaseChannel) context.find("base");
                int width = baseChannel.width;
                int height = baseChannel.height;
                IntHolder enhancer = imageEnhancer;
                if (frequencyCount == 0) {
                    enhancedData = bFrameData;
                } else {
                    // The filter is a shared instance whose mode and level are set just before
                    // apply, so each frame reconfigures it; for example, holder value 1 and level
                    // 2 run apply with mode 1 and level 2.
                    EnhanceFilter filter = EnhanceFilter.getInstance();
                    filter.setMode(enhancer.value);
                    filter.setLevel(frequencyCount);
                    enhancedData = filter.apply(bFrameData, width, height);
                }
            }

            //=== 彩色数据
            byte[] colorData = engine.getColorFrame();

            // Header fields come from the probe and the current scan and display states; the data
            // entries are added per mode below.
            RequestContext rawImageMessage = new RequestContext();
            rawImageMessage.timestamp = new Date();
            rawImageMessage.modelName = ((Probe) context.probe).getName();
            rawImageMessage.serialNumber = ((Probe) context.probe).getSerialNumber();
            rawImageMessage.firmware = context.getScanState().name;
            rawImageMessage.region = context.getDisplayState().name;
            // buildBData reads context again for geometry, gain and zoom, so it must run after
            // context is set at the start of send.
            BData bData = buildBData(bFrameData, enhancedData);

            //=== B
            if (frameMode.equals("mode_b")) {
                if (bData.data != null) {
                    bData.data = bData.data;
                    bData.enhancedFrame = bData.enhancedFrame;
                    rawImageMessage.attributes.put("b_data", bData);
                }
            }

            //=== BM
            else if (frameMode.equals("mode_bm")) {
                // BM replaces the attributes map with a fresh one holding only b_data, then wraps
                // the message through SnapshotFrame.createFrame with the bm_line node's line;
                // without a bm_line node this throws NullPointerException.
                bData.data = bData.data;
                bData.enhancedFrame = bData.enhancedFrame;
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("b_data", bData);
                rawImageMessage.attributes = dataMap;
                rawImageMessage = SnapshotFrame.createFrame(rawImageMessage, ((BmLineConfig) context.find("bm_line")).line);
            }

            //=== BC
            else if (frameMode.equals("mode_bc")) {
                // 包含彩色数据时再发送
                if (colorData != null) {
                    // Colour data is added only when the engine produced a colour frame; without
                    // it the message still goes out, lacking the b_data and color_data entries.
                    FrameData2 colorData2 = buildColorData(bData, colorData);
                    bData.data = bData.data;
                    bData.enhancedFrame = bData.enhancedFrame;
                    colorData2.fullPixels = colorData2.fullPixels;
                    rawImageMessage.attributes.put("b_data", bData);
                    rawImageMessage.attributes.put("color_data", colorData2);
                }
            }

            //=== BP
            else if (frameMode.equals("mode_bp")) {
                // 包含彩色数据时再发送
                if (colorData != null) {
                    // Power mode pairs b_data with a power_data entry built from separate copies
                    // of the colour bytes.
                    PowerData colorData2 = buildPowerData(bData, colorData);
                    bData.data = bData.data;
                    bData.enhancedFrame = bData.enhancedFrame;
                    colorData2.bufferA = colorData2.bufferA;
                    rawImageMessage.attributes.put("b_data", bData);
                    rawImageMessage.attributes.put("power_data", colorData2);
                }
            }

            //=== BD
            else if (frameMode.equals("mode_bd")) {
                // 包含彩色数据时再发送
                if (colorData != null) {
                    // PW mode feeds the same colour bytes to buildPulseWaveData and stores the
                    // result as pw_data.
                    ConfigData bData2 = buildPulseWaveData(bData, colorData);
                    bData.data = bData.data;
                    bData.enhancedFrame = bData.enhancedFrame;
                    rawImageMessage.attributes.put("b_data", bData);
                    rawImageMessage.attributes.put("pw_data", bData2);
                }
            }

            // Dispatch needs a listener; the message goes under raw_image in a new map, and with
            // no listener the frame is dropped after all the work above.
            if (context.listener != null) {
                HashMap<String, Object> opBody = new HashMap<>();
                opBody.put("raw_image", rawImageMessage);
                ((WifiController) context.listener).dispatch(opBody);
            }
        }
    }

    /**
     * Each section is optional: a missing node leaves the matching BData fields at their defaults.
     */
    @Override
    public BData buildBData(byte[] bFrameData, byte[] enhancedData) {
        BData bData = new BData();
        bData.data = bFrameData;
        bData.enhancedFrame = enhancedData;

        BaseChannel baseChannel = (BaseChannel) context.find("base");
        if (baseChannel != null) {
            bData.width = baseChannel.width;
            bData.height = baseChannel.height;
            // radius takes scanWidth and angle takes scanDepth, as assigned here.
            bData.radius = baseChannel.scanWidth;
            bData.angle = baseChannel.scanDepth;
        }
        GrayMapNode grayMapNode = (GrayMapNode) context.find("gray_map");
        if (grayMapNode != null) {
            bData.grayMap = grayMapNode.grayMap;
        }
        GainControl gainNode = (GainControl) context.find("gain");
        if (gainNode != null) {
            bData.gain = gainNode.getGain();
        }
        ZoomSetting zoomSetting = (ZoomSetting) context.find("zoom");
        if (zoomSetting != null) {
            int pars_index = zoomSetting.getIndex();
            // The index is checked against count before depths and rates are read; with count 4,
            // index 4 or -1 gives depth 0 and rate 0. scaleAt gets the same index with no such
            // check.
            if (pars_index >= 0 && pars_index < zoomSetting.count) {
                bData.depth = zoomSetting.depths[pars_index];
            } else {
                bData.depth = 0;
            }

            pars_index = zoomSetting.getIndex();
            if (pars_index >= 0 && pars_index < zoomSetting.count) {
                bData.rate = zoomSetting.rates[pars_index];
            } else {
                bData.rate = 0;
            }

            bData.scale = zoomSetting.scaleAt(zoomSetting.getIndex());
        }
        DynamicRangeParam2 dynamicRange2Param = (DynamicRangeParam2) context.find("dynamic_range");
        // enabled, enhance, harmonic and heights are filled only when a dynamic range node exists.
        if (dynamicRange2Param != null) {
            bData.enabled = true;
            bData.dynamicRange = dynamicRange2Param.getValue();
            Visitor visitor = context.find("image_enhance");
            // instanceof covers both a missing node and one of another type, and leaves enhance
            // unset.
            if (visitor instanceof ImageEnhanceNode) {
                ImageEnhanceNode infoImageEnhance = (ImageEnhanceNode) visitor;
                bData.enhance = infoImageEnhance.getLevel();
            }
            HarmonicParameter harmonicParameter = (HarmonicParameter) context.find("harmonic");
            if (harmonicParameter != null) {
                bData.harmonic = harmonicParameter.isEnabled();
            }
            FocusParam2 focusParam = (FocusParam2) context.find("focus");
            bData.enabled = true;
            if (focusParam != null) {
                // heights is the focus position at the focus node's current index.
                bData.heights = focusParam.positionAt(focusParam.getIndex());
            }
            CompoundParam compoundParam = (CompoundParam) context.find("compound");
        }

        return bData;
    }
    /**
     * Fills colour settings from the color_* nodes, each optional, and then hands the result and
     * the B data to decoderSource.decode, which runs last so it sees every field set above.
     */
    @Override
    public FrameData2 buildColorData(BData bData, byte[] colorData) {
        FrameData2 data = new FrameData2();
        ColorFrequencyParam colorFrequencyParam = (ColorFrequencyParam) context.find("color_f0");
        if (colorFrequencyParam != null) {
            data.frequency = colorFrequencyParam.frequency;
        }
        ColorPowerGainParam colorPowerGainParam = (ColorPowerGainParam) context.find("color_power_gain");
        if (colorPowerGainParam != null) {
            data.gain = colorPowerGainParam.getGain();
        }
        RangeParameter rangeParam = (RangeParameter) context.find("color_power_wf");
        if (rangeParam != null) {
            data.wallFilter = rangeParam.getValue();
        }
        ColorPrfParam colorPrfParam = (ColorPrfParam) context.find("color_power_prf");
        if (colorPrfParam != null) {
            // prf and focusDepths are looked up at each node's current index.
            data.prf = colorPrfParam.prfAt(colorPrfParam.getIndex());
        }
        ColorFocusParam colorFocusParam = (ColorFocusParam) context.find("color_power_focus");
        if (colorFocusParam != null) {
            data.focusDepths = colorFocusParam.depthAt(colorFocusParam.getIndex());
        }
        ColorQuadrangleParam pa = (ColorQuadrangleParam) context.find("color_power_quadrangle");
        if (pa != null) {
            // The quadrangle maps left, top, right and bottom to first line, first sample, last
            // line and last sample, and adds the steer angle at its steer index.
            data.firstLine = pa.getLeft();
            data.firstSample = pa.getTop();
            data.lastLine = pa.getRight();
            data.lastSample = pa.getBottom();
            data.steerAngle = pa.steerAt(pa.getSteerIndex());
        }
        // thumbPixels and fullPixels are the same array, so anything decode writes into fullPixels also appears
        // in thumbPixels and in the caller's colorData.
        data.thumbPixels = colorData;
        data.fullPixels = colorData;
        decoderSource.decode(data, bData);
        return data;
    }
    /**
     * Builds the PW payload with every setting optional; values land in ConfigData fields as
     * assigned here, for example the steer angle in gain and the PW gain in frameCount.
     */
    @Override
    public ConfigData buildPulseWaveData(BData bData, byte[] colorData) {
        ConfigData data = new ConfigData();

        PwScaleParam pwScaleParam = (PwScaleParam) context.find("pw_f0");
        if (pwScaleParam != null) {
            data.threshold = pwScaleParam.frequency;
        }
        PwPrfParam pwPrfParam = (PwPrfParam) context.find("pw_prf");
        if (pwPrfParam != null) {
            int index = pwPrfParam.getIndex();
            // The PRF index is accepted from minIndex to maxIndex inclusive; outside that range,
            // mode is 0.
            if (index >= pwPrfParam.minIndex && index <= pwPrfParam.maxIndex) {
                data.mode = pwPrfParam.prfs[index];
            } else {
                data.mode = 0;
            }
            pwPrfParam.scaleAt(pwPrfParam.getIndex());
            pwPrfParam.rangeAt(pwPrfParam.getIndex());
        }
        FocusParam pwFocusParam = (FocusParam) context.find("pw_focus");
        if (pwFocusParam != null) {
            data.coefficients = pwFocusParam.depthAt(pwFocusParam.getIndex());
        }
        SteerParam pwSteerParam = (SteerParam) context.find("pw_steer");
        if (pwSteerParam != null) {
            data.gain = pwSteerParam.angleAt(pwSteerParam.getIndex());
        }
        PwGainParam pwGainParam = (PwGainParam) context.find("pw_gain");
        if (pwGainParam != null) {
            data.frameCount = pwGainParam.getGain();
        }
        DynamicRangeParam dynamicRangeParam = (DynamicRangeParam) context.find("pw_dynamic_range");
        VolumeParameter volumeParam = (VolumeParameter) context.find("pw_volume");
        if (volumeParam != null) {
            data.channels = volumeParam.getOffset();
            // bitDepth takes the combined gain (table value divided by gainScale, plus the offset)
            // cut toward zero, so 7.9 becomes 7; offset takes the raw table value.
            data.bitDepth = (int) volumeParam.getGain();
            data.offset = volumeParam.getGain(volumeParam.getIndex());
            data.sampleRate = volumeParam.getSteer();
        }
        AngleParam pwAngleParam = (AngleParam) context.find("pw_angle");
        if (pwAngleParam != null) {
            data.length = (int) pwAngleParam.angle;
        }
        // update must run before spectrum and audio are read, since both payloads are taken from
        // frameBuffer right after it.
        frameBuffer.update(colorData);
        data.payloadB = frameBuffer.spectrum;
        data.payloadA = frameBuffer.audio;
        return data;
    }
    /**
     * Unlike buildColorData, this reads every color_power node without a null check, so all five
     * keys must be present; colorData must be non-null, as send ensures.
     */
    @Override
    public PowerData buildPowerData(BData bData, byte[] colorData) {
        PowerData cData = new PowerData();

        ColorPowerGainParam colorPowerGainParam = (ColorPowerGainParam) context.find("color_power_gain");
        cData.gain = colorPowerGainParam.getGain();
        RangeParameter rangeParam = (RangeParameter) context.find("color_power_wf");
        cData.wallFilter = rangeParam.getValue();
        ColorPrfParam colorPrfParam = (ColorPrfParam) context.find("color_power_prf");
        cData.prf = colorPrfParam.prfAt(colorPrfParam.getIndex());
        ColorFocusParam colorFocusParam = (ColorFocusParam) context.find("color_power_focus");
        cData.coefficients = colorFocusParam.depthAt(colorFocusParam.getIndex());

        ColorQuadrangleParam pa = (ColorQuadrangleParam) context.find("color_power_quadrangle");
        cData.firstLine = pa.getLeft();
        cData.firstSample = pa.getTop();
        cData.lastLine = pa.getRight();
        cData.lastSample = pa.getBottom();
        cData.steerAngle = pa.steerAt(pa.getSteerIndex());

        // Both arrays are separate copies, so decode cannot change the caller's colorData, and
        // bufferB does not follow changes to bufferA.
        cData.bufferB = new byte[colorData.length];
        cData.bufferA = new byte[colorData.length];
        // The copy length is the new array's length, which equals colorData.length, so the whole
        // frame is copied into each buffer.
        System.arraycopy(colorData, 0, cData.bufferB, 0, cData.bufferB.length);
        System.arraycopy(colorData, 0, cData.bufferA, 0, cData.bufferA.length);
        // adapter.decode runs only after every field and both buffers are filled.
        adapter.decode(cData, bData);

        return cData;
    }
}
