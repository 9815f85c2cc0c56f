package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for names starting with "SL-5V " or "DM-1L "; each prefix gets its own code.
 */
public class SlDmProfile extends ModelBase {
    public SlDmProfile(String s) {
        super(s);
        // Any other name returns with the base-class defaults only.
        if(!s.startsWith("SL-5V ") && !s.startsWith("DM-1L ")) {
            return;
        }

        String code;
        // Past the check above, the name starts with one of the two prefixes, so exactly one
        // branch sets the code.
        if(s.startsWith("SL-5V ")) {
            code = "WLP";
            this.setCode(code);
        } else if(s.startsWith("DM-1L")) {
            code = "DMA";
            this.setCode(code);
        }

        this.params.offset = 100000f;
        this.params.fovRad = ((float)ChannelConfig.toRate(30.72f));
        this.params.flip = true;
        this.params.sampleCount = 128;
        this.params.fftSize = 512;
        this.params.gains[0] = 502;
        this.params.gains[1] = 502;
        this.params.gains[2] = 502;
        this.params.gains[3] = 502;
        this.params.thresholds[0] = 20;
        this.params.thresholds[1] = 40;
        this.params.thresholds[2] = 60;
        this.params.thresholds[3] = 100;
        // Unlike the other profiles, this table comes from GammaTables.Curve.build instead of a
        // LOOKUP block.
        this.params.table = GammaTables.Curve.build(-0.1, 1.0, 0.8, 1.0);
        this.params.maxValue = 40e6f;
        this.params.steps[0] = 2;
        this.params.steps[1] = 4;
        this.params.steps[2] = 6;
        this.params.steps[3] = 10;
        this.channelConfig.modeA = 0;
        this.channelConfig.modeB = 2;
        this.channelConfig.levelsA[0][0] = 6f;
        this.channelConfig.levelsA[0][1] = 15f;
        this.channelConfig.levelsA[1][0] = 9f;
        this.channelConfig.levelsA[1][1] = 20f;
        this.channelConfig.levelsA[2][0] = 12f;
        this.channelConfig.levelsA[2][1] = 25f;
        this.channelConfig.levelsA[3][0] = 15f;
        this.channelConfig.levelsA[3][1] = 30f;
        this.channelConfig.levelsB[0][0] = 4f;
        this.channelConfig.levelsB[0][1] = 12f;
        this.channelConfig.levelsB[1][0] = 9f;
        this.channelConfig.levelsB[1][1] = 15f;
        this.channelConfig.levelsB[2][0] = 9f;
        this.channelConfig.levelsB[2][1] = 20f;
        this.channelConfig.levelsB[3][0] = 12f;
        this.channelConfig.levelsB[3][1] = 25f;
        this.channelConfig.scaleA = 8f;
        this.channelConfig.scaleB = 12f;
        this.envelope.stages = 4;
        this.envelope.levels[0] = 6f;
        this.envelope.levels[1] = 12f;
        this.envelope.levels[2] = 20f;
        this.envelope.levels[3] = 25f;
        this.envelope.holdTime = 10;
        this.envelope.decayRate = 16;
        // 512 / 2 = 256.
        this.envelope.blockSize = this.params.fftSize / 2;
        this.envelope.bandCount = 4;
        this.envelope.bandEdges[0] = 1250;
        this.envelope.bandEdges[1] = 2000;
        this.envelope.bandEdges[2] = 3200;
        this.envelope.bandEdges[3] = 4000;
        this.envelope.ratio = 6.6666665f;
        this.envelope.knee = 16;
        // The mode count matches the three modeOffsets written below (0, 7, -7). phase 3 likewise
        // has three phaseOffsets.
        this.envelope.mode = 3;
        this.envelope.modeOffsets[0] = 0;
        this.envelope.modeOffsets[1] = 7;
        this.envelope.modeOffsets[2] = -7;
        this.envelope.enabled = true;
        this.envelope.orderCount = 4;
        this.envelope.orderValues[0] = 6;
        this.envelope.orderValues[1] = 12;
        this.envelope.orderValues[2] = 20;
        this.envelope.orderValues[3] = 25;
        this.envelope.rowCount = 4;
        this.envelope.rowEdges[0] = 1250;
        this.envelope.rowEdges[1] = 2000;
        this.envelope.rowEdges[2] = 3200;
        this.envelope.rowEdges[3] = 4000;
        this.envelope.tapCount = 8;
        this.envelope.slope = 6.6666665f;
        this.envelope.phase = 3;
        this.envelope.phaseOffsets[0] = 0;
        this.envelope.phaseOffsets[1] = 12;
        this.envelope.phaseOffsets[2] = -12;
        this.envelope.spacing = 3;
        this.envelope.weights[0] = 255;
        this.envelope.weights[1] = 128;
        this.envelope.weights[2] = 64;
        this.envelope.invert = true;
        synchronized (this) {}
        // The base layout runs only after all parameters are set.
        super.layoutWidgets();
        this.setTextSize(40);
        this.setVisible(true);
        SettingsStore store = SettingsStore.getInstance(null);
        this.labelA = ViewUtils.readIntPref(this.params.sampleCount, 2, -30, store, this.getLabelA());
        this.labelB = ViewUtils.readIntPref(this.params.sampleCount, 2, 30, store, this.getLabelB());
        // The default is 128 / 2 = 64.
        this.labelC = store.getInt(this.getLabelC(), this.params.sampleCount / 2);
    }

    /**
     * The graph uses gainAt(0..3) and the sample and FFT sizes. Channels 0 and 1 get a factor of
     * about 0.12; the rest get 0.24.
     */
    public Analyzer createGraph(int channel) {
        float values[] = new float[4];
        for(int v = 0; v < 4; ++v) {
            values[v] = this.gainAt(v);
        }

        int width = this.params.sampleCount;
        int height = this.params.fftSize;
        float f;
        // channels below 2 use half the width factor
        if(channel < 2) {
            f = (float) (0.24f / 2.0);
        }
        else {
            f = 0.24f;
        }

        return ViewUtils.createCoordinates(width, height, f, 0.122173056f, values);
    }

    @Override
    public CodecState createConfig() {
        CodecState cfg = new CodecState();
        cfg.mode = 2;
        return cfg;
    }

    @Override
    public CameraSessionBase createState() {
        // The primary graph uses channel 2 (factor 0.24) and the secondary uses channel 0 (factor
        // 0.12). streamMode is always 0.
        FramePacket state = new FramePacket();
        state.primaryState = this.createGraph(2);
        state.secondaryState = this.createGraph(0);
        state.meterConfig = this.createMeterConfig();
        state.codecState = this.createConfig();
        state.source = new DynamicSource();
        state.owner = this;
        state.streamMode = 0;
        return state;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
