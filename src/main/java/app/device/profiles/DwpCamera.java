package app.device.profiles;

/**
 * Profile for the DWP model. The constructor and setigh(false) must set identical values;
 * setigh(true) switches to a narrow layout.
 */
public class DwpCamera extends BaseProfile {

    public DwpCamera(String deviceName) {
        super(deviceName);
        setModelName("DWP");
        this.imageConfig.radius = 10.0f;
        // Must match the angle that createFrameProcessor passes to Coordinates.configure, where it
        // is repeated as a double literal.
        this.imageConfig.angleSpan = 2.6354473f;
        this.imageConfig.linear = false;
        this.imageConfig.lineCount = 256;
        this.imageConfig.sampleCount = 512;
        // Each depth uses the full sampleCount of 512.
        this.imageConfig.depthSamples[0] = 512;
        this.imageConfig.depthSamples[1] = 512;
        this.imageConfig.depthSamples[2] = 512;
        this.imageConfig.depthSamples[3] = 512;
        this.imageConfig.depths[0] = 30;
        this.imageConfig.depths[1] = 60;
        this.imageConfig.depths[2] = 90;
        this.imageConfig.depths[3] = 120;
        this.imageConfig.grayMap = new int[256];

        for (int i = 0; i < 256; ++i) {
            // Uses Tables.curves entries 1024 to 1279, each scaled by 256, so that table needs at
            // least 1280 entries.
            this.imageConfig.grayMap[i] = 256 * Tables.curves[i + 1024];
        }

        this.imageConfig.sampleRate = 4.0E7f;
        // Each factor is the matching depth divided by 10: 30 gives 3, and 120 gives 12.
        this.imageConfig.depthFactors[0] = 3;
        this.imageConfig.depthFactors[1] = 6;
        this.imageConfig.depthFactors[2] = 9;
        this.imageConfig.depthFactors[3] = 12;
        this.exposureConfig.transmitMode = 1;
        this.exposureConfig.focusCount = 2;
        // One near/far pair per depth index. The harmonic table below keeps the same near values
        // but uses shallower far values from index 1 on.
        this.exposureConfig.focusDepths[0][0] = 10.0f;
        this.exposureConfig.focusDepths[0][1] = 20.0f;
        this.exposureConfig.focusDepths[1][0] = 10.0f;
        this.exposureConfig.focusDepths[1][1] = 30.0f;
        this.exposureConfig.focusDepths[2][0] = 15.0f;
        this.exposureConfig.focusDepths[2][1] = 40.0f;
        this.exposureConfig.focusDepths[3][0] = 15.0f;
        this.exposureConfig.focusDepths[3][1] = 60.0f;
        this.exposureConfig.harmonicFocusDepths[0][0] = 10.0f;
        this.exposureConfig.harmonicFocusDepths[0][1] = 20.0f;
        this.exposureConfig.harmonicFocusDepths[1][0] = 10.0f;
        this.exposureConfig.harmonicFocusDepths[1][1] = 25.0f;
        this.exposureConfig.harmonicFocusDepths[2][0] = 15.0f;
        this.exposureConfig.harmonicFocusDepths[2][1] = 30.0f;
        this.exposureConfig.harmonicFocusDepths[3][0] = 15.0f;
        this.exposureConfig.harmonicFocusDepths[3][1] = 40.0f;
        this.exposureConfig.steerCount = 3;
        this.exposureConfig.steerAngles[0] = 0;
        // Steering angles 0, +7 and -7 match the 7-degree step given to configure.
        this.exposureConfig.steerAngles[1] = 7;
        this.exposureConfig.steerAngles[2] = -7;
        this.exposureConfig.minFrequency = 6.5f;
        this.exposureConfig.maxFrequency = 8.0f;
        this.meterConfig.gateCount = 4;
        this.meterConfig.gateDepths[0] = 10.0f;
        this.meterConfig.gateDepths[1] = 20.0f;
        this.meterConfig.gateDepths[2] = 30.0f;
        this.meterConfig.gateDepths[3] = 40.0f;
        this.meterConfig.gateSize = 10;
        this.meterConfig.ensembleSize = 16;
        // Derived from sampleCount, so it must be set after it: 512 / 3 is 170 with integer
        // division.
        this.meterConfig.sampleLimit = this.imageConfig.sampleCount / 3;
        this.meterConfig.roiHeight = 16;
        this.meterConfig.roiWidth = 64;
        this.meterConfig.prfCount = 4;
        this.meterConfig.prfValues[0] = 1250;
        this.meterConfig.prfValues[1] = 2000;
        this.meterConfig.prfValues[2] = 3200;
        this.meterConfig.prfValues[3] = 4000;
        this.meterConfig.frequency = 6.6666665f;
        this.meterConfig.filterOrder = 16;
        this.meterConfig.steerCount = 3;
        this.meterConfig.steerAngles[0] = 0;
        this.meterConfig.steerAngles[1] = 7;
        this.meterConfig.steerAngles[2] = -7;
        this.meterConfig.inverted = false;
        this.meterConfig.scaleCount = 4;
        this.meterConfig.scaleValues[0] = 10;
        this.meterConfig.scaleValues[1] = 20;
        this.meterConfig.scaleValues[2] = 30;
        this.meterConfig.scaleValues[3] = 40;
        this.meterConfig.pwPrfCount = 4;
        this.meterConfig.pwPrfValues[0] = 1250;
        this.meterConfig.pwPrfValues[1] = 2000;
        this.meterConfig.pwPrfValues[2] = 3200;
        this.meterConfig.pwPrfValues[3] = 4000;
        this.meterConfig.pwEnsembleSize = 8;
        this.meterConfig.pwFrequency = 6.6666665f;
        this.meterConfig.pwSteerCount = 1;
        this.meterConfig.pwSteerAngles[0] = 0;
        this.meterConfig.levelCount = 3;
        this.meterConfig.levelValues[0] = 255;
        this.meterConfig.levelValues[1] = 128;
        this.meterConfig.levelValues[2] = 64;
        this.meterConfig.enabled = false;
        synchronized (this) {
        }
        // Called last because it reads the lineCount and roiWidth set above.
        setupViews();
    }

    @Override
    public CodecState createSensorProfile() {
        // Narrow mode uses codec mode 2 with 3 channels; wide mode keeps the defaults of a new
        // CodecState.
        if (narrowMode) {
            CodecState state = new CodecState();
            state.mode = 2;
            state.channelCount = 3;
            return state;
        } else {
            return new CodecState();
        }
    }

    @Override
    public Coordinates createFrameProcessor() {
        if (narrowMode) {
            // There is no coordinate mapping in narrow mode; callers receive null.
            return null;
        } else {
            float[] scales = new float[4];

            for (int i = 0; i < 4; ++i) {
                scales[i] = getDepthScale(i);
            }

            int width = this.imageConfig.lineCount;
            int height = this.imageConfig.sampleCount;
            Coordinates coordinates = new Coordinates();
            // 0.12217... is 7 degrees in radians
            coordinates.configure(width, height, 10.0D, 2.6354471705114375D, 0.12217304763960307D, scales);
            return coordinates;
        }
    }


    @Override
    public ScanBuffer createOverlay() {
        // The overlay width follows lineCount, so it halves in narrow mode.
        return new ScanBuffer(this.imageConfig.lineCount, 32, 1);
    }

    @Override
    public boolean supportsZoom() {
        return true;
    }

    @Override
    public boolean supportsFocus() {
        return true;
    }

    @Override
    public int getPacketMode(byte header) {
        // Bits 4 to 6 of the header, giving 0 to 7: 0x35 gives 3.
        return (header & 112) >> 4;
    }

    /**
     * Rebuilds the whole configuration for the chosen mode, then reapplies the views.
     * meterConfig.enabled ends false in both modes.
     */
    @Override
    public void setigh(boolean enable) {
        narrowMode = enable;
        if (!narrowMode) {
            this.imageConfig.radius = 10.0f;
            this.imageConfig.angleSpan = 2.6354473f;
            this.imageConfig.linear = false;
            this.imageConfig.lineCount = 256;
            this.imageConfig.sampleCount = 512;
            this.imageConfig.depthSamples[0] = 512;
            this.imageConfig.depthSamples[1] = 512;
            this.imageConfig.depthSamples[2] = 512;
            this.imageConfig.depthSamples[3] = 512;
            this.imageConfig.depths[0] = 30;
            this.imageConfig.depths[1] = 60;
            this.imageConfig.depths[2] = 90;
            this.imageConfig.depths[3] = 120;
            this.imageConfig.grayMap = new int[256];

            for (int i = 0; i < 256; ++i) {
                this.imageConfig.grayMap[i] = 256 * Tables.curves[i + 1024];
            }

            this.imageConfig.sampleRate = 4.0E7f;
            this.imageConfig.depthFactors[0] = 3;
            this.imageConfig.depthFactors[1] = 6;
            this.imageConfig.depthFactors[2] = 9;
            this.imageConfig.depthFactors[3] = 12;
            this.exposureConfig.transmitMode = 1;
            this.exposureConfig.focusCount = 2;
            this.exposureConfig.focusDepths[0][0] = 10.0f;
            this.exposureConfig.focusDepths[0][1] = 20.0f;
            this.exposureConfig.focusDepths[1][0] = 10.0f;
            this.exposureConfig.focusDepths[1][1] = 30.0f;
            this.exposureConfig.focusDepths[2][0] = 15.0f;
            this.exposureConfig.focusDepths[2][1] = 40.0f;
            this.exposureConfig.focusDepths[3][0] = 15.0f;
            this.exposureConfig.focusDepths[3][1] = 60.0f;
            this.exposureConfig.harmonicFocusDepths[0][0] = 10.0f;
            this.exposureConfig.harmonicFocusDepths[0][1] = 20.0f;
            this.exposureConfig.harmonicFocusDepths[1][0] = 10.0f;
            this.exposureConfig.harmonicFocusDepths[1][1] = 25.0f;
            this.exposureConfig.harmonicFocusDepths[2][0] = 15.0f;
            this.exposureConfig.harmonicFocusDepths[2][1] = 30.0f;
            this.exposureConfig.harmonicFocusDepths[3][0] = 15.0f;
            this.exposureConfig.harmonicFocusDepths[3][1] = 40.0f;
            this.exposureConfig.steerCount = 3;
            this.exposureConfig.steerAngles[0] = 0;
            this.exposureConfig.steerAngles[1] = 7;
            this.exposureConfig.steerAngles[2] = -7;
            this.exposureConfig.minFrequency = 6.5f;
            this.exposureConfig.maxFrequency = 8.0f;
            this.meterConfig.gateCount = 4;
            this.meterConfig.gateDepths[0] = 10.0f;
            this.meterConfig.gateDepths[1] = 20.0f;
            this.meterConfig.gateDepths[2] = 30.0f;
            this.meterConfig.gateDepths[3] = 40.0f;
            this.meterConfig.gateSize = 10;
            this.meterConfig.ensembleSize = 16;
            this.meterConfig.sampleLimit = this.imageConfig.sampleCount / 3;
            this.meterConfig.roiHeight = 16;
            this.meterConfig.roiWidth = 64;
            this.meterConfig.prfCount = 4;
            this.meterConfig.prfValues[0] = 1250;
            this.meterConfig.prfValues[1] = 2000;
            this.meterConfig.prfValues[2] = 3200;
            this.meterConfig.prfValues[3] = 4000;
            this.meterConfig.frequency = 6.6666665f;
            this.meterConfig.filterOrder = 16;
            this.meterConfig.steerCount = 3;
            this.meterConfig.steerAngles[0] = 0;
            this.meterConfig.steerAngles[1] = 7;
            this.meterConfig.steerAngles[2] = -7;
            this.meterConfig.inverted = false;
            this.meterConfig.scaleCount = 4;
            this.meterConfig.scaleValues[0] = 10;
            this.meterConfig.scaleValues[1] = 20;
            this.meterConfig.scaleValues[2] = 30;
            this.meterConfig.scaleValues[3] = 40;
            this.meterConfig.pwPrfCount = 4;
            this.meterConfig.pwPrfValues[0] = 1250;
            this.meterConfig.pwPrfValues[1] = 2000;
            this.meterConfig.pwPrfValues[2] = 3200;
            this.meterConfig.pwPrfValues[3] = 4000;
            this.meterConfig.pwEnsembleSize = 8;
            this.meterConfig.pwFrequency = 6.6666665f;
            this.meterConfig.pwSteerCount = 1;
            this.meterConfig.pwSteerAngles[0] = 0;
            this.meterConfig.levelCount = 3;
            this.meterConfig.levelValues[0] = 255;
            this.meterConfig.levelValues[1] = 128;
            this.meterConfig.levelValues[2] = 64;
        } else {
            // narrow mode: half the lines and half the angle span, single steering angle
            this.imageConfig.radius = 10.0f;
            // Exactly half of the wide span, 2.6354473.
            this.imageConfig.angleSpan = 1.3177236f;
            this.imageConfig.linear = false;
            // Half the wide lineCount; the centered defaults in setupViews shrink with it.
            this.imageConfig.lineCount = 128;
            this.imageConfig.sampleCount = 512;
            this.imageConfig.depthSamples[0] = 512;
            this.imageConfig.depthSamples[1] = 512;
            this.imageConfig.depthSamples[2] = 512;
            this.imageConfig.depthSamples[3] = 512;
            this.imageConfig.depths[0] = 30;
            this.imageConfig.depths[1] = 60;
            this.imageConfig.depths[2] = 90;
            this.imageConfig.depths[3] = 120;
            this.imageConfig.grayMap = new int[256];

            for (int i = 0; i < 256; ++i) {
                this.imageConfig.grayMap[i] = 256 * Tables.curves[i + 1024];
            }

            this.imageConfig.sampleRate = 4.0E7f;
            this.imageConfig.depthFactors[0] = 3;
            this.imageConfig.depthFactors[1] = 6;
            this.imageConfig.depthFactors[2] = 9;
            this.imageConfig.depthFactors[3] = 12;
            this.exposureConfig.transmitMode = 1;
            this.exposureConfig.focusCount = 2;
            this.exposureConfig.focusDepths[0][0] = 10.0f;
            this.exposureConfig.focusDepths[0][1] = 20.0f;
            this.exposureConfig.focusDepths[1][0] = 10.0f;
            this.exposureConfig.focusDepths[1][1] = 30.0f;
            this.exposureConfig.focusDepths[2][0] = 15.0f;
            this.exposureConfig.focusDepths[2][1] = 40.0f;
            this.exposureConfig.focusDepths[3][0] = 15.0f;
            this.exposureConfig.focusDepths[3][1] = 60.0f;
            this.exposureConfig.harmonicFocusDepths[0][0] = 10.0f;
            this.exposureConfig.harmonicFocusDepths[0][1] = 20.0f;
            this.exposureConfig.harmonicFocusDepths[1][0] = 10.0f;
            this.exposureConfig.harmonicFocusDepths[1][1] = 25.0f;
            this.exposureConfig.harmonicFocusDepths[2][0] = 15.0f;
            this.exposureConfig.harmonicFocusDepths[2][1] = 30.0f;
            this.exposureConfig.harmonicFocusDepths[3][0] = 15.0f;
            this.exposureConfig.harmonicFocusDepths[3][1] = 40.0f;
            // Only the exposure steering drops to one angle; the meter steering below keeps three.
            this.exposureConfig.steerCount = 1;
            this.exposureConfig.steerAngles[0] = 0;
            this.exposureConfig.minFrequency = 6.5f;
            this.exposureConfig.maxFrequency = 8.0f;
            this.meterConfig.gateCount = 4;
            this.meterConfig.gateDepths[0] = 10.0f;
            this.meterConfig.gateDepths[1] = 20.0f;
            this.meterConfig.gateDepths[2] = 30.0f;
            this.meterConfig.gateDepths[3] = 40.0f;
            this.meterConfig.gateSize = 10;
            this.meterConfig.ensembleSize = 16;
            // roiHeight and roiWidth are not set here, so they keep whatever the constructor or
            // the previous mode left.
            this.meterConfig.sampleLimit = this.imageConfig.sampleCount / 3;
            this.meterConfig.prfCount = 4;
            this.meterConfig.prfValues[0] = 1250;
            this.meterConfig.prfValues[1] = 2000;
            this.meterConfig.prfValues[2] = 3200;
            this.meterConfig.prfValues[3] = 4000;
            this.meterConfig.frequency = 6.6666665f;
            this.meterConfig.filterOrder = 16;
            this.meterConfig.steerCount = 3;
            this.meterConfig.steerAngles[0] = 0;
            this.meterConfig.steerAngles[1] = 7;
            this.meterConfig.steerAngles[2] = -7;
            this.meterConfig.inverted = false;
            this.meterConfig.scaleCount = 4;
            this.meterConfig.scaleValues[0] = 10;
            this.meterConfig.scaleValues[1] = 20;
            this.meterConfig.scaleValues[2] = 30;
            this.meterConfig.scaleValues[3] = 40;
            this.meterConfig.pwPrfCount = 4;
            this.meterConfig.pwPrfValues[0] = 1250;
            this.meterConfig.pwPrfValues[1] = 2000;
            this.meterConfig.pwPrfValues[2] = 3200;
            this.meterConfig.pwPrfValues[3] = 4000;
            this.meterConfig.pwEnsembleSize = 8;
            this.meterConfig.pwFrequency = 6.6666665f;
            this.meterConfig.pwSteerCount = 1;
            this.meterConfig.pwSteerAngles[0] = 0;
            this.meterConfig.levelCount = 3;
            this.meterConfig.levelValues[0] = 255;
            this.meterConfig.levelValues[1] = 128;
            this.meterConfig.levelValues[2] = 64;
        }
        this.meterConfig.enabled = false;

        setupViews();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setFrameInterval(40);
        setMirrored(false);
        SettingsStore store = SettingsStore.getInstance(null);
        // The default passed centers the region: 256 / 2 - 64 / 2 = 96 in wide mode, and 128 / 2 -
        // 64 / 2 = 32 in narrow mode.
        this.roiPosition = store.getInt(this.getRoiKey(), this.imageConfig.lineCount / 2 - this.meterConfig.roiWidth / 2);
        String gateKey = this.getGateKey();
        int center = this.imageConfig.lineCount / 2;
        // The gate uses the same centered default as the region.
        this.gatePosition = store.getInt(gateKey, center - this.meterConfig.roiWidth / 2);
        // The cursor default is the middle line: 128 in wide mode, 64 in narrow mode.
        this.cursorPosition = store.getInt(this.getCursorKey(), this.imageConfig.lineCount / 2);
    }

    @Override
    public DwpCamera duplicate() {
        // Only the name and mode are copied; setupViews reloads the positions from SettingsStore.
        DwpCamera camera = new DwpCamera(this.deviceName);
        camera.setigh(this.narrowMode);
        return camera;
    }
}
