package app.device.profiles;

/**
 * Profile with two parameter sets chosen by setHighMode. The constructor configures anything only
 * for names with the prefix it tests.
 */
public class WapScanner extends BaseProfile {
    @Override
    public void startScan() {
        // Capacity and polling are applied after the base start on every restart, including the
        // restarts from setHighMode and the constructor.
        super.startScan();
        setCapacity(40);
        setPolling(false);
    }

    @Override
    public CodecState createProfile() {
        if (this.highMode) {
            CodecState pr = new CodecState();
            pr.mode = 2;
            pr.channelCount = 3;
            pr.frameLength = 1;
            pr.setEnabled(true, 48);
            return pr;
        }
        CodecState pr2 = new CodecState();
        pr2.mode = 2;
        pr2.channelCount = 2;
        return pr2;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setHighMode(boolean highMode) {
        this.highMode = highMode;
        // Low mode uses limits 90 to 240, deltas 9 to 24 and envelope frequencies 1000 to 2000.
        // Here rangesA[1][0] is 50, against 60 in the other sets.
        if (!highMode) {
            this.params.gainBase = 0;
            this.params.angle = 1.3962634f;
            this.params.inverted = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.sizes[0] = 512;
            this.params.sizes[1] = 512;
            this.params.sizes[2] = 512;
            this.params.sizes[3] = 512;
            this.params.limits[0] = 90;
            this.params.limits[1] = 160;
            this.params.limits[2] = 200;
            this.params.limits[3] = 240;

            int[] outTable = new int[256];
            for (int i = 0; i<256; i++) { outTable[i] = 256*Tables.values[4*256+i]; }
            this.params.table = outTable;

            this.params.maxRate = 4e7f;
            this.params.deltas[0] = 9;
            this.params.deltas[1] = 16;
            this.params.deltas[2] = 20;
            this.params.deltas[3] = 24;

            this.filter.typeA = 1;
            this.filter.typeB = 1;
            this.filter.rangesA[0][0] = 40;
            this.filter.rangesA[1][0] = 50;
            this.filter.rangesA[2][0] = 80;
            this.filter.rangesA[3][0] = 100;
            this.filter.rangesB[0][0] = 40;
            this.filter.rangesB[1][0] = 60;
            this.filter.rangesB[2][0] = 80;
            this.filter.rangesB[3][0] = 100;
            this.filter.modeCode = 0;
            this.filter.offsets[0] = 0;
            this.filter.lowGain = 2.2f;
            this.filter.highGain = 3.6f;

            this.envelope.order = 4;
            this.envelope.levels[0] = 40;
            this.envelope.levels[1] = 60;
            this.envelope.levels[2] = 80;
            this.envelope.levels[3] = 100;
            this.envelope.windowA = 20;
            this.envelope.windowB = 16;
            // Evaluated left to right: 512 * 2 = 1024, then / 5 = 204. Writing height * (2 / 5)
            // would give 0.
            this.envelope.blockCount = this.params.height * 2 / 5;
            this.envelope.taps = 16;
            this.envelope.history = 48;
            this.envelope.channels = 4;
            this.envelope.frequencies[0] = 1000;
            this.envelope.frequencies[1] = 1250;
            this.envelope.frequencies[2] = 1600;
            this.envelope.frequencies[3] = 2000;

            this.envelope.ratio = 2.5f;
            this.envelope.shiftCount = 16;
            this.envelope.stride = 1;
            this.envelope.offsets[0] = 0;
            this.envelope.enabled = true;

            this.envelope.depth = 4;
            this.envelope.thresholdsA[0] = 40;
            this.envelope.thresholdsA[1] = 60;
            this.envelope.thresholdsA[2] = 80;
            this.envelope.thresholdsA[3] = 100;
            this.envelope.countB = 4;
            this.envelope.thresholdsB[0] = 2000;
            this.envelope.thresholdsB[1] = 2500;
            this.envelope.thresholdsB[2] = 3200;
            this.envelope.thresholdsB[3] = 4000;
            this.envelope.spanB = 8;
            this.envelope.ratioB = 2.5f;
            this.envelope.strideB = 1;
            this.envelope.offsetsB[0] = 0;
            this.envelope.passes = 3;
            this.envelope.levelsB[0] = 255;
            this.envelope.levelsB[1] = 128;
            this.envelope.levelsB[2] = 64;
        } else {
            // High mode uses limits 90 to 200, deltas 9 to 20 and envelope frequencies 2000 to
            // 4000.
            this.params.gainBase = 0;
            this.params.angle = 1.3962634f;
            this.params.inverted = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.sizes[0] = 512;
            this.params.sizes[1] = 512;
            this.params.sizes[2] = 512;
            this.params.sizes[3] = 512;
            this.params.limits[0] = 90;
            this.params.limits[1] = 130;
            this.params.limits[2] = 160;
            this.params.limits[3] = 200;

            int[] outTable = new int[256];
            for (int i = 0; i<256; i++) { outTable[i] = 256*Tables.values[4*256+i]; }
            this.params.table = outTable;

            this.params.maxRate = 4e7f;
            this.params.deltas[0] = 9;
            this.params.deltas[1] = 13;
            this.params.deltas[2] = 16;
            this.params.deltas[3] = 20;

            this.filter.typeA = 1;
            this.filter.typeB = 1;
            this.filter.rangesA[0][0] = 40;
            this.filter.rangesA[1][0] = 60;
            this.filter.rangesA[2][0] = 80;
            this.filter.rangesA[3][0] = 100;
            this.filter.rangesB[0][0] = 40;
            this.filter.rangesB[1][0] = 60;
            this.filter.rangesB[2][0] = 80;
            this.filter.rangesB[3][0] = 100;
            this.filter.modeCode = 0;
            this.filter.offsets[0] = 0;
            this.filter.lowGain = 2.2f;
            this.filter.highGain = 3.6f;

            this.envelope.order = 4;
            this.envelope.levels[0] = 40;
            this.envelope.levels[1] = 60;
            this.envelope.levels[2] = 80;
            this.envelope.levels[3] = 100;
            this.envelope.windowA = 20;
            this.envelope.windowB = 16;
            this.envelope.blockCount = this.params.height * 2 / 5;
            this.envelope.taps = 16;
            this.envelope.history = 48;
            this.envelope.channels = 4;
            this.envelope.frequencies[0] = 2000;
            this.envelope.frequencies[1] = 2500;
            this.envelope.frequencies[2] = 3200;
            this.envelope.frequencies[3] = 4000;

            this.envelope.ratio = 2.5f;
            this.envelope.shiftCount = 16;
            this.envelope.stride = 1;
            this.envelope.offsets[0] = 0;
            this.envelope.enabled = true;

            this.envelope.depth = 4;
            this.envelope.thresholdsA[0] = 40;
            this.envelope.thresholdsA[1] = 60;
            this.envelope.thresholdsA[2] = 80;
            this.envelope.thresholdsA[3] = 100;
            this.envelope.countB = 4;
            this.envelope.thresholdsB[0] = 2000;
            this.envelope.thresholdsB[1] = 2500;
            this.envelope.thresholdsB[2] = 3200;
            this.envelope.thresholdsB[3] = 4000;
            this.envelope.spanB = 8;
            this.envelope.ratioB = 2.5f;
            this.envelope.strideB = 1;
            this.envelope.offsetsB[0] = 0;
            this.envelope.passes = 3;
            this.envelope.levelsB[0] = 255;
            this.envelope.levelsB[1] = 128;
            this.envelope.levelsB[2] = 64;
        }
        // Set for both branches, before the restart below, so startScan sees it.
        this.envelope.active = true;
        startScan();
    }

    public WapScanner(String name) {
        super(name);
        // The prefix test includes the trailing space. For names without it, every field stays at
        // the base state, setName is not called and scanning never starts.
        if (name.startsWith("UX-8PA ")) {
            setName("WAP");
            // These values differ from the low-mode set in setHighMode (deltas[3] 25, modeCode 1,
            // highGain 5, history 64). A later setHighMode(false) replaces them.
            this.params.gainBase = 0;
            this.params.angle = 1.3962634f;
            this.params.inverted = false;
            this.params.width = 128;
            this.params.height = 512;
            this.params.sizes[0] = 512;
            this.params.sizes[1] = 512;
            this.params.sizes[2] = 512;
            this.params.sizes[3] = 512;
            this.params.limits[0] = 90;
            this.params.limits[1] = 160;
            this.params.limits[2] = 200;
            this.params.limits[3] = 240;

            int[] outTable = new int[256];
            for (int i=0; i<256; i++) { outTable[i] = 256*Tables.values[4*256+i]; }
            this.params.table = outTable;

            this.params.maxRate = 4e7f;
            this.params.deltas[0] = 9;
            this.params.deltas[1] = 16;
            this.params.deltas[2] = 20;
            this.params.deltas[3] = 25;

            this.filter.typeA = 1;
            this.filter.typeB = 1;
            this.filter.rangesA[0][0] = 40;
            this.filter.rangesA[1][0] = 60;
            this.filter.rangesA[2][0] = 80;
            this.filter.rangesA[3][0] = 100;
            this.filter.rangesB[0][0] = 40;
            this.filter.rangesB[1][0] = 60;
            this.filter.rangesB[2][0] = 80;
            this.filter.rangesB[3][0] = 100;
            this.filter.modeCode = 1;
            this.filter.offsets[0] = 0;
            this.filter.lowGain = 2.2f;
            this.filter.highGain = 5;

            this.envelope.order = 4;
            this.envelope.levels[0] = 40;
            this.envelope.levels[1] = 60;
            this.envelope.levels[2] = 80;
            this.envelope.levels[3] = 100;
            this.envelope.windowA = 20;
            this.envelope.windowB = 16;
            this.envelope.blockCount = this.params.height * 2 / 5;
            this.envelope.taps = 16;
            this.envelope.history = 64;
            this.envelope.channels = 4;
            this.envelope.frequencies[0] = 1000;
            this.envelope.frequencies[1] = 1250;
            this.envelope.frequencies[2] = 1600;
            this.envelope.frequencies[3] = 2000;

            this.envelope.ratio = 2.5f;
            this.envelope.shiftCount = 16;
            this.envelope.stride = 1;
            this.envelope.offsets[0] = 0;
            this.envelope.enabled = true;

            this.envelope.depth = 4;
            this.envelope.thresholdsA[0] = 40;
            this.envelope.thresholdsA[1] = 60;
            this.envelope.thresholdsA[2] = 80;
            this.envelope.thresholdsA[3] = 100;
            this.envelope.countB = 4;
            this.envelope.thresholdsB[0] = 2000;
            this.envelope.thresholdsB[1] = 2500;
            this.envelope.thresholdsB[2] = 3200;
            this.envelope.thresholdsB[3] = 4000;
            this.envelope.spanB = 8;
            this.envelope.ratioB = 2.5f;
            this.envelope.strideB = 1;
            this.envelope.offsetsB[0] = 0;
            this.envelope.passes = 3;
            this.envelope.levelsB[0] = 255;
            this.envelope.levelsB[1] = 128;
            this.envelope.levelsB[2] = 64;
            this.envelope.active = true;

            synchronized (this) {}
            startScan();
        }
    }

    /**
     * Does no configuration, sets no name and does not start scanning.
     */
    public WapScanner() {}

    @Override
    public boolean isHighMode() { if (this.highMode) { return true; } else { return false; } }

    @Override
    public boolean isActive() { return true; }

    @Override
    public int getModeIndex() {
        if (this.highMode) {
            return 0;
        }
        return 1;
    }

    @Override
    public ProfileBase copy() {
        // The copy ends up with setHighMode's values for the current mode, not the constructor's.
        // With a matching name it starts scanning twice.
        WapScanner other = new WapScanner(this.name);
        other.setHighMode(this.highMode);
        return other;
    }
    
    @Override
    public ScanlineTransform createSettings() {
        return null;
    }
    
    @Override
    public Coordinates createFilter() {
        return null;
    }    
}
