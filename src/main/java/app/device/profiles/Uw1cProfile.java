package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for names starting with "UW-1C ". Other names keep the base-class defaults.
 */
public class Uw1cProfile extends ModeVariant {
    public Uw1cProfile(String s) {
        super(s);
        if(!s.startsWith("UW-1C ")) {
            return;
        }

        this.setCode("UWP");
        this.params.offset = 100000f;
        this.params.fovRad = ((float)ChannelConfig.toRate(76.8f));
        this.params.flip = true;
        // 256 samples, which createState and createMeterConfig reuse as the sector count.
        this.params.sampleCount = 256;
        this.params.fftSize = 512;
        this.params.gains[0] = 512;
        this.params.gains[1] = 512;
        this.params.gains[2] = 512;
        this.params.gains[3] = 512;
        this.params.thresholds[0] = 20;
        this.params.thresholds[1] = 40;
        this.params.thresholds[2] = 60;
        this.params.thresholds[3] = 100;
        this.params.table = new int[256];
        for(int v = 0; v < 0x100; ++v) {
            // Same block as PA-3C: LOOKUP entries 1024..1279, each multiplied by 256.
            this.params.table[v] = GammaTables.LOOKUP[v + 0x400] * 256;
        }

        this.params.maxValue = 40e6f;
        this.params.steps[0] = 2;
        this.params.steps[1] = 4;
        this.params.steps[2] = 6;
        this.params.steps[3] = 10;
        this.channelConfig.modeA = 1;
        this.channelConfig.modeB = 2;
        this.channelConfig.levelsA[0][0] = 10f;
        this.channelConfig.levelsA[0][1] = 20f;
        this.channelConfig.levelsA[1][0] = 10f;
        this.channelConfig.levelsA[1][1] = 25f;
        this.channelConfig.levelsA[2][0] = 15f;
        this.channelConfig.levelsA[2][1] = 30f;
        this.channelConfig.levelsA[3][0] = 15f;
        this.channelConfig.levelsA[3][1] = 40f;
        this.channelConfig.levelsB[0][0] = 10f;
        this.channelConfig.levelsB[0][1] = 20f;
        this.channelConfig.levelsB[1][0] = 10f;
        this.channelConfig.levelsB[1][1] = 25f;
        this.channelConfig.levelsB[2][0] = 15f;
        this.channelConfig.levelsB[2][1] = 30f;
        this.channelConfig.levelsB[3][0] = 15f;
        this.channelConfig.levelsB[3][1] = 35f;
        // The count matches the three order entries (0, 7, -7).
        this.channelConfig.count = 3;
        this.channelConfig.order[0] = 0;
        this.channelConfig.order[1] = 7;
        this.channelConfig.order[2] = -7;
        this.channelConfig.scaleA = 7.5f;
        this.channelConfig.scaleB = 10f;
        this.envelope.stages = 4;
        this.envelope.levels[0] = 10f;
        this.envelope.levels[1] = 20f;
        this.envelope.levels[2] = 30f;
        this.envelope.levels[3] = 40f;
        this.envelope.holdTime = 20;
        this.envelope.decayRate = 16;
        // 512 * 2 / 5 = 204.
        this.envelope.blockSize = this.params.fftSize * 2 / 5;
        this.envelope.lookahead = 16;
        this.envelope.maxGain = 64;
        this.envelope.bandCount = 4;
        this.envelope.bandEdges[0] = 1250;
        this.envelope.bandEdges[1] = 2000;
        this.envelope.bandEdges[2] = 3200;
        this.envelope.bandEdges[3] = 4000;
        this.envelope.ratio = 6.666667f;
        this.envelope.knee = 16;
        // Five modes, matching the five modeOffsets. phase 5 likewise has five phaseOffsets.
        this.envelope.mode = 5;
        this.envelope.modeOffsets[0] = 0;
        this.envelope.modeOffsets[1] = 7;
        this.envelope.modeOffsets[2] = 12;
        this.envelope.modeOffsets[3] = -7;
        this.envelope.modeOffsets[4] = -12;
        // Unlike the PA-3C and SL-5V/DM-1L profiles, the envelope is disabled here and invert is
        // false.
        this.envelope.enabled = false;
        this.envelope.orderCount = 4;
        this.envelope.orderValues[0] = 10;
        this.envelope.orderValues[1] = 20;
        this.envelope.orderValues[2] = 30;
        this.envelope.orderValues[3] = 40;
        this.envelope.rowCount = 4;
        this.envelope.rowEdges[0] = 1250;
        this.envelope.rowEdges[1] = 2000;
        this.envelope.rowEdges[2] = 3200;
        this.envelope.rowEdges[3] = 4000;
        this.envelope.tapCount = 8;
        this.envelope.slope = 6.666667f;
        this.envelope.phase = 5;
        this.envelope.phaseOffsets[0] = 0;
        this.envelope.phaseOffsets[1] = 7;
        this.envelope.phaseOffsets[2] = 12;
        this.envelope.phaseOffsets[3] = -7;
        this.envelope.phaseOffsets[4] = -12;
        this.envelope.spacing = 3;
        this.envelope.weights[0] = 255;
        this.envelope.weights[1] = 128;
        this.envelope.weights[2] = 64;
        this.envelope.invert = false;
        synchronized (this) {}
        super.layoutWidgets();
        this.setTextSize(40);
        this.setVisible(true);
    }

    @Override
    public Analyzer createCodec() {
        float gains[] = new float[4];
        for(int v = 0; v < 4; ++v) {
            gains[v] = this.gainAt(v);
        }

        // A fixed factor of 0.3 for every channel.
        return ViewUtils.createCoordinates(this.params.sampleCount, this.params.fftSize, 0.3f, 0.122173056f, gains);
    }

    @Override
    public CodecState createConfig() {
        CodecState cfg = new CodecState();
        cfg.mode = 2;
        return cfg;
    }


    @Override
    public CameraSessionBase createState() {
        // The base state must be a DeviceInfo or the cast throws ClassCastException. The sector
        // counts 256 and 32 match createMeterConfig.
        DeviceInfo state = (DeviceInfo) super.createState();
        state.sectorCount = this.params.sampleCount;
        state.extraSectorCount = 32;
        return state;
    }

    @Override
    public FrameBuffer createMeterConfig() {
        return new FrameBuffer(this.params.sampleCount, 32, 1);
    }

    /**
     * The mask clears any sign extension, so the result is always 0..7. For example, 0x5A gives
     * 0x50 >> 4 = 5.
     */
    @Override
    public int extractField(byte value) {
        // bits 4..6 of the byte
        return (value & 0x70) >> 4;
    }

    @Override
    public int getMode() {
        // Always mode 2.
        return 2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public int maxLevel(int index, boolean flag) {
        // The flag is ignored. Indices 0 and 1 cap at 83 and every other index caps at 111.
        if(index == 0 || index == 1) {
            return 83;
        }
        return 111;
    }
}
