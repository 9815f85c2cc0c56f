/*
 * Builds the node sets for an imaging configuration from the inherited exposure, arrays, acoustic
 * and limits settings. buildPipeline picks one of three builders from the recording and harmonic
 * flags. The preview set holds only the base stages from createStages. The recording set adds
 * every node from createHarmonicStages. The full set adds color, pulsed and zoom parameters as
 * well, and attaches several ServiceRegistry objects to nodes with named profiles, so that
 * choosing a mode or harmonic state swaps in a prepared ChannelSet. Each builder call constructs
 * new nodes.
 */
package app.imaging;

public class StandardPipeline extends EncoderConfig {
    @Override
    public ConfigNode[] createStages() {
        // Full-frame base channel. It is left out of the returned array when dualChannel is set;
        // in that case the full pipeline puts width-specific base channels into the mode profiles
        // instead.
        BaseChannel stage0 = new BaseChannel(exposure.width,
                exposure.height, exposure.gain, exposure.offset);
        GrayMapNode grayMapNode = new GrayMapNode(exposure.steerTable);
        GainControl gainControlNode = new GainControl(30,105, true, false, 80);
        // Only the first four entries are used unless a sixth frequency is set
        float[] focusDepths = new float[4];
        System.arraycopy(exposure.frequencies, 0, focusDepths, 0, 4);
        int[] gains = new int[4];
        System.arraycopy(exposure.sampleCounts, 0, gains, 0, 4);
        int[] tgc = new int[4];
        System.arraycopy(exposure.depths, 0, tgc, 0, 4);
        // frequencies must have at least six entries, or this index throws. In the WifiProfile
        // stages, frequencies[5] is positive, so the exposure's own whole arrays replace the
        // four-entry copies.
        if(exposure.frequencies[5] > 0f) {
            focusDepths = exposure.frequencies;
            gains = exposure.sampleCounts;
            tgc = exposure.depths;
        }
        // The first argument follows the chosen arrays: 4 for the copies, or the full array length
        // otherwise.
        PrimaryWifiChannel focusGainNode = new PrimaryWifiChannel(focusDepths.length, focusDepths,gains, tgc, true, false, 2);
        // The line index defaults to half the exposure width (128 / 2 = 64 in WifiProfile) and is
        // overridden from limits.bmWidth when limits is present.
        BmLineConfig bmLineConfigNode = new BmLineConfig(exposure.width/2);
        if (limits != null) {
            bmLineConfigNode.lineIndex = limits.bmWidth / 2;
        }
        // The nodes are added to every pipeline set in this order.
        return dualChannel ?  new ConfigNode[] {
                grayMapNode, gainControlNode, focusGainNode, bmLineConfigNode,
        } : new ConfigNode[] {
                stage0, grayMapNode, gainControlNode, focusGainNode, bmLineConfigNode,
        };
    }

    @Override
    public ChannelSet createFullPipeline() {
        ChannelSet configNodeList  = new ChannelSet();
        ConfigNode[] parts = createStages();
        for(ConfigNode node : parts) {
            configNodeList.add(node);
        }
        // The node keyed "harmonic" is held back from the main list and used in the mode_b profile
        // instead. If no such node is returned, UL stays null.
        HarmonicParameter UL = null;
        ConfigNode[] aParts = createHarmonicStages();
        for(ConfigNode node : aParts) {
            if(!node.key.equals("harmonic"))
                configNodeList.add(node);
            else
                UL = (HarmonicParameter)node;
        }

        // Mode selector defaulting to mode_b. Every value except mode_bm gets a profile in
        // modeRegistry below.
        String[] attributeValues = new String[]{"mode_b", "mode_bm", "mode_bc", "mode_bp", "mode_bd"};
        StringSetting trafficControlListener = new StringSetting(attributeValues,
                true, false, "mode_b");

        configNodeList.add(trafficControlListener);
        ServiceRegistry modeRegistry  = new ModeRegistry();
        trafficControlListener.attach(modeRegistry);

        // With dualChannel, each mode profile pairs a base channel sized from limits with its
        // harmonic node, so limits must be set. Otherwise the profile holds only the harmonic
        // node.
        modeRegistry.addProfile(dualChannel ?
                ChannelSet.of(new BaseChannel(limits.bmWidth, exposure.height,
                        exposure.gain, exposure.offset), UL) :
                ChannelSet.of(UL), "mode_b");

        configNodeList.add(new ColorFrequencyParam(acoustic.gainScale));
        // The range is 0 to sampleLimit - 1; with sampleLimit 16 that is 0..15.
        configNodeList.add(new RangeParameter(0, acoustic.sampleLimit - 1, true, false, 0));
        configNodeList.add(new ColorPrfParam(acoustic.frequencies, 0, acoustic.levelCount - 1, true, false, 0));
        configNodeList.add(new ColorGainParam(0, 100, true, false, 40));

        // Copies the first enabledCount start indices as floats; an enabledCount of 1 gives a
        // one-entry array.
        float[] startIndices = new float[acoustic.enabledCount];
        for(int i = 0; i < acoustic.enabledCount; i++) {
            startIndices[i] = acoustic.startIndex[i];
        }
        // With a 128 x 512 exposure the bounds are a vertical limit of 502, horizontal 0..127, and
        // a default box of 48..80 horizontally by 232..280 vertically.
        ConfigNode zoomGainNode = new ColorQuadrangleParam(startIndices,
                0,acoustic.enabledCount - 1,acoustic.step,exposure.height-10,
                    0, exposure.width-1, acoustic.minValue, acoustic.maxValue,
                    acoustic.minLevel, acoustic.maxLevel, true, false, 0,
                    exposure.width /2 - 16, exposure.width /2 + 16,
                    exposure.height /2 - 24, exposure.height /2+ 24);
        configNodeList.add(zoomGainNode);

        ServiceRegistry focusRegistry = new FocusRegistry();
        // Reads a node already added under the "zoom" key, so this must follow the additions
        // above.
        ConfigNode zoomNode = (ZoomSetting) configNodeList.channels.get("zoom");
        zoomGainNode.attach(focusRegistry);
        zoomNode.attach(focusRegistry);

        // Each row is replaced by a one-element array holding the focus depth truncated to an int,
        // so 40.0F gives {40.0F}. The declared row length is not kept.
        float[][] focusTable = new float[acoustic.focusCount][acoustic.focusDepths.length];
        for(int j = 0; j < acoustic.focusCount; j++) {
            focusTable[j] = new float[]{(int)acoustic.focusDepths[j]};
        }
        ConfigNode focusTableNode = new ColorFocusParam(focusTable ,0, acoustic.focusCount - 1, true, false, 0);

        focusTableNode.enabled = true;

        focusRegistry.addProfile(ChannelSet.of(focusTableNode), FocusPreset.FOCUS_DEFAULT.toString());

        // Separate harmonic node for the bc and bp modes. It is not in the main list and is
        // reached only through the mode profiles and the zoom-harmonic registry.
        HarmonicParameter bcHarmonic = new HarmonicParameter(arrays.centerFreq, arrays.bandwidth, true, false, false);
        // WifiProfile sets acoustic.enabled to false, so both of its stages take this branch. The
        // field is written before setEnabled is called.
        if(!acoustic.enabled) {
            bcHarmonic.enabled = true;
            bcHarmonic.setEnabled(false);
        }
        // mode_bc and mode_bp get distinct ChannelSet objects that hold the same node instances,
        // so a change to bcHarmonic or bcChannel shows in both.
        ChannelSet bpProfile;
        if(dualChannel) {
            BaseChannel bcChannel = new BaseChannel(limits.bcWidth , exposure.height,
                    exposure.gain, exposure.offset);
            modeRegistry.addProfile(ChannelSet.of(bcChannel, bcHarmonic), "mode_bc");
            bpProfile = ChannelSet.of(bcChannel, bcHarmonic);
        } else {
            modeRegistry.addProfile(ChannelSet.of(bcHarmonic), "mode_bc");
            bpProfile = ChannelSet.of(bcHarmonic);
        }
        modeRegistry.addProfile(bpProfile, "mode_bp");

        ServiceRegistry zoomHarmonicRegistry = new ZoomHarmonicRegistry();
        bcHarmonic.attach(zoomHarmonicRegistry);
        zoomNode.attach(zoomHarmonicRegistry);
        zoomGainNode.attach(zoomHarmonicRegistry);

        float[][] lowTable = arrays.lowTable;
        float[][] highTable = arrays.highTable;
        // Called before each FocusParam2 pair built in this method. createHarmonicStages, invoked
        // above, builds its own pair without such a call.
        FocusParam2.advanceGeneration();
        // Both pairs here receive the same lowTable and highTable array objects. The range 0..3
        // spans the four rows that WifiProfile fills.
        ConfigNode pn           = new FocusParam2(lowTable,0, 3, true, false, 0);
        pn.enabled = true;
        ConfigNode pa           = new FocusParam2(highTable,0, 3, true, false, 0);
        pa.enabled = true;

        zoomHarmonicRegistry.addProfile(ChannelSet.of(pn), "harmonic_off");
        zoomHarmonicRegistry.addProfile(ChannelSet.of(pa), "harmonic_on");

        configNodeList.add(new PwScaleParam(acoustic.scale));

        // _aa and _bb hold the same frequency indices. _cc divides each by slots with integer
        // division, so 1250, 1600, 2000 and 2500 with 8 slots give 156, 200, 250 and 312.
        int[] _aa = new int[acoustic.freqCount];
        int[] _bb = new int[acoustic.freqCount];
        int[] _cc = new int[acoustic.freqCount];

        for(int i = 0; i < acoustic.freqCount; i++) {
            _aa[i] = acoustic.freqIndex[i];
            _bb[i] = acoustic.freqIndex[i];
            _cc[i] = acoustic.freqIndex[i] / acoustic.slots;
        }
        configNodeList.add(new PwPrfParam(_aa,0, acoustic.freqCount - 1, _bb, _cc, true, false, 0));

        configNodeList.add(new SteerParam(acoustic.steerValues, 0,
                acoustic.channelCount - 1, true, false, 0));

        configNodeList.add(new PwGainParam(0, 100, true, false, 40));

        configNodeList.add(new AngleParam(0.0F));

        configNodeList.add(new DynamicRangeParam(40, 110, true, false, 40));

        // A third harmonic node for mode_bd, attached to powerRegistry later.
        ConfigNode bdHarmonic = new HarmonicParameter(arrays.centerFreq,
                arrays.bandwidth, true, false, false);

        modeRegistry.addProfile(dualChannel ?
                ChannelSet.of(new BaseChannel(limits.bdWidth , exposure.height,
                        exposure.gain, exposure.offset), bdHarmonic) :
                ChannelSet.of(bdHarmonic), "mode_bd");

        // The zoom node is attached to three registries in this method: focus, zoom-harmonic and
        // this one.
        ServiceRegistry zoomRegistry = new ZoomRegistry();
        zoomNode.attach(zoomRegistry);

        // One slow-filter node is shared by the zoom_default profile, the zoom-power registry and
        // the power registry.
        ConfigNode slowFilter = createSlowFilter();
        zoomRegistry.addProfile(ChannelSet.of(slowFilter), "zoom_default");
        ServiceRegistry zoomPowerRegistry = new ZoomPowerRegistry();
        slowFilter.attach(zoomPowerRegistry);

        // depthCount rows of one value each; depths 40, 60, 80 and 100 give
        // {{40},{60},{80},{100}}.
        float[][] pwDepths = new float[acoustic.depthCount][1];
        for(int i = 0; i < acoustic.depthCount; i++)
            pwDepths[i][0] = acoustic.depths[i];
        zoomPowerRegistry.addProfile(ChannelSet.of(new FocusParam(pwDepths,0, acoustic.depthCount - 1, true, false, 0)), "pw_focus_default");

        ServiceRegistry powerRegistry  = new PowerRegistry();
        slowFilter.attach(powerRegistry);
        bdHarmonic.attach(powerRegistry);

        FocusParam2.advanceGeneration();
        ConfigNode wpa           = new FocusParam2(lowTable,0, 3, true, false, 0);
        wpa.enabled = true;
        ConfigNode wa           = new FocusParam2(highTable,0, 3, true, false, 0);
        wa.enabled = true;

        powerRegistry.addProfile(ChannelSet.of(wpa), "harmonic_off");
        powerRegistry.addProfile(ChannelSet.of(wa), "harmonic_on");

        return configNodeList;
    }

    @Override
    public ChannelSet createRecordingPipeline() {
        // Unlike the full set, this keeps the harmonic node in the list and adds no registries.
        ChannelSet configNodeList = new ChannelSet();
        ConfigNode[] parts = createStages();
        for(ConfigNode node : parts) {
            configNodeList.add(node);
        }

        ConfigNode[] bParts =  createHarmonicStages();
        for(ConfigNode node : bParts) {
            configNodeList.add(node);
        }

        return configNodeList;
    }
    @Override
    public ChannelSet createPreviewPipeline() {
        // Base stages only, with no harmonic, color or pulsed nodes.
        ChannelSet configNodeList = new ChannelSet();
        ConfigNode[] parts = createStages();
        for(ConfigNode node : parts) {
            configNodeList.add(node);
        }

        return configNodeList;
    }

    @Override
    public ConfigNode[] createHarmonicStages() {
        ImageEnhanceNode imageEnhanceNode = new ImageEnhanceNode(0, 4, true, false, 0);
        DynamicRangeParam2 dynamicRangeParam2 = new DynamicRangeParam2(40, 110, true, false, 80);
        // Defaults to a single zero entry. channelMode 3 replaces it with channelIds, and more
        // than one entry selects the all-true flag form of CompoundParam. WifiProfile uses mode 3
        // with at least three ids.
        int [] arr = new int[1];
        if(arrays.channelMode == 3)
            arr = arrays.channelIds;
        ConfigNode compoundParam = arr.length > 1 ?
                new CompoundParam(arr, true, false, true) :
                new CompoundParam(arr, false, false, false);
        // Range 0..255 over eight indices 0..7, each starting at 128.
        ConfigNode gainChannel = new GainChannel(0,255,0,7, true, false, new int[]{128, 128, 128, 128, 128, 128, 128, 128});
        ConfigNode harmonicParameter = new HarmonicParameter(arrays.centerFreq, arrays.bandwidth, true, false, false);
        // This registry and its two FocusParam2 profiles are not returned; they are reachable only
        // through harmonicParameter's attachment.
        ServiceRegistry range  = new HarmonicRegistry();
        harmonicParameter.attach(range);
        FocusParam2 rangeState1 = new FocusParam2(arrays.lowTable,0, 3, true, false, 0);
        FocusParam2 rangeState2 = new FocusParam2(arrays.highTable, 0,3, true, false, 0);

        range.addProfile(ChannelSet.of(rangeState1), "harmonic_off");
        range.addProfile(ChannelSet.of(rangeState2), "harmonic_on");

        return new ConfigNode[] {imageEnhanceNode, dynamicRangeParam2,
                compoundParam, gainChannel, harmonicParameter
        };
    }
    @Override
    public ChannelSet buildPipeline() {
        // harmonic alone selects the full set, whatever recording is. Without harmonic, recording
        // selects the recording set and neither flag selects the preview set. Both WifiProfile
        // stages set both flags, so they get the full set.
        if(!recording && !harmonic) {
            return createPreviewPipeline();
        } else if(recording  && !harmonic) {
            return createRecordingPipeline();
        } else if(harmonic) {
            return createFullPipeline();
        } else
            return createPreviewPipeline();
    }

    @Override
    public VolumeParameter createSlowFilter() {
        // For the default stage, 770000 / 4e7 = 0.01925 per cycle, and lineDepth = 16 * 0.01925 =
        // 0.308.
        double depthPerCycle = 770000.0 / exposure.sampleRate;
        double lineDepth = exposure.cycles[3] * depthPerCycle;
        int []           zoomValues  = new int[acoustic.zoomCount];
        float[]          zoomScales  = new float[acoustic.zoomCount];
        float            maxSpan     = 0f;
        // Zoom values 255, 128 and 64 scale to about 4.909, 2.464 and 1.232, so maxSpan ends at
        // 4.909. With zoomCount 0 it stays 0.
        for(int i = 0; i < acoustic.zoomCount; i++) {
            zoomValues[i] = acoustic.zoomValues[i];
            zoomScales[i] = (float) (acoustic.zoomValues[i] * depthPerCycle);
            if(zoomScales[i] > maxSpan) maxSpan = zoomScales[i];
        }

        // Rounds maxSpan / lineDepth to the nearest integer: 4.909 / 0.308 = 15.94, plus 0.5 gives
        // 16, so min = 512 - 16 - 1 = 495 and max = 495 / 3 = 165. The built-in stage, with
        // cycles[3] of 12, gives 21, 490 and 163.
        int min =  exposure.height - (int) (maxSpan / lineDepth + 0.5) - 1;
        int max =  min / 3;
        // Also passes 0.01925 * 9 = 0.17325 from cycles[0], and a center of (128 - 1) / 2 = 63.
        return  new RangeValue(
                zoomValues,
                zoomScales,
                0, acoustic.zoomCount-1,
                0, min, 0, exposure.width - 1,
                        true, false, (float) (depthPerCycle * exposure.cycles[0]),
                0, max, (exposure.width - 1) / 2);
    }
}
