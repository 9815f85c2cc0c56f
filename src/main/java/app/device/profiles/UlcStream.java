package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * The "ULC" profile.
 */
public class UlcStream extends BaseProfile2 {
    @Override
    public CodecState createFrameState() {
        CodecState result = new CodecState();
        // Frames from this profile start inactive, in mode 2.
        result.active = false;
        result.mode = 2;

        return result;
    }

    @Override
    public CameraSessionBase createSession() {
        DeviceController controller = (DeviceController)super.createSession();
        // There is one sector per sample (160 here), plus a fixed 32 extra.
        controller.sectorCount = params.sampleCount;
        controller.extraSectorCount = 32;

        return controller;
    }

    @Override
    public int extractFrameType(byte value) {
        // This keeps bits 4 to 6, giving 0 to 7; for example, 0x35 gives 0x30 / 16 = 3. The mask
        // drops the sign bit, so negative bytes still land in that range.
        return (value & 0x70) / 16;
    }

    @Override
    public int maxLevel(int index, boolean weak) {
        // default shares case 2, so every index other than 0, 1 and 7 gets 161. weak matters only
        // for indices 0 and 1.
        switch (index) {
        default:
        case 2:
            return 161;
        case 7:
            return 111;
        case 0:
        case 1:
            if (weak) {
                return 100;
            }
            return 80;
        }
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public UlcStream(String name) {
        super(name);

        if (true) {
            setName("ULC");
            params.rate = 100000f;
            params.angle = Codec.toRate(33.6f);
            params.enabled = true;
            params.sampleCount = 160;
            params.blockSize = 512;
            // The per-band block sizes are 502 while blockSize stays 512. halfFrame below is
            // derived from blockSize: 512 / 2 = 256.
            params.blockSizes[0] = 502;
            params.blockSizes[1] = 502;
            params.blockSizes[2] = 502;
            params.blockSizes[3] = 502;
            params.thresholds[0] = 20;
            params.thresholds[1] = 40;
            params.thresholds[2] = 60;
            params.thresholds[3] = 80;
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                // This uses the fifth 256-entry block of the shared table, with each value scaled
                // by 256.
                _levelTable[i] = Tables.table[256 * 4 + i] * 256;
            }
            params.levelTable = _levelTable;
            params.limit = 40e6f;
            params.steps[0] = 2;
            params.steps[1] = 4;
            params.steps[2] = 6;
            params.steps[3] = 8;

            filter.mode = 0;
            filter.order = 2;

            filter.upper[0][0] = 6.0f;
            filter.upper[0][1] = 15.0f;
            filter.upper[1][0] = 9.0f;
            filter.upper[1][1] = 20.0f;
            filter.upper[2][0] = 9.0f;
            filter.upper[2][1] = 25.0f;
            filter.upper[3][0] = 9.0f;
            filter.upper[3][1] = 30.0f;

            filter.lower[0][0] = 6.0f;
            filter.lower[0][1] = 15.0f;
            filter.lower[1][0] = 9.0f;
            filter.lower[1][1] = 20.0f;
            filter.lower[2][0] = 9.0f;
            filter.lower[2][1] = 25.0f;
            filter.lower[3][0] = 9.0f;
            filter.lower[3][1] = 30.0f;

            filter.attack = 7.5f;
            filter.release = 10.0f;

            config.count = 4;
            config.bandLevels[0] = 9.0f;
            config.bandLevels[1] = 15.0f;
            config.bandLevels[2] = 20.0f;
            config.bandLevels[3] = 30.0f;
            config.window = 10;
            config.size = 16;
            config.halfFrame = params.blockSize / 2;
            config.depth = 4;
            config.delays[0] = 1250;
            config.delays[1] = 2000;
            config.delays[2] = 3200;
            config.delays[3] = 4000;
            config.rate = 1000.0f / 150.0f;
            config.span = 16;
            // This profile sets a single entry in offsets and in offsetsB, together with stages =
            // 1.
            config.mode = 1;
            config.offsets[0] = 0;
            config.enabled = true;
            config.passes = 4;

            config.limits[0] = 9;
            config.limits[1] = 15;
            config.limits[2] = 20;
            config.limits[3] = 30;

            config.steps = 4;

            config.ranges[0] = 1600;
            config.ranges[1] = 2500;
            config.ranges[2] = 4000;
            config.ranges[3] = 6400;

            config.holdTime = 8;
            config.ratio = 1000.0f / 150.0f;
            config.stages = 1;

            config.offsetsB[0] = 0;
            config.tail = 3;

            config.masks[0] = 255;
            config.masks[1] = 128;
            config.masks[2] = 64;

            config.active = true;
        }

        synchronized (this) {}
        // This runs after every preset field above is assigned; keep it below that block so it
        // sees these values.
        super.initialize();
        setInterval(40);
        setReady(false);

        SettingsStore settings = SettingsStore.getInstance(null);
        String settingName = getPrimaryKey();
        primaryPref = ViewUtils.readIntPref(params.sampleCount, 2, -30, settings, settingName);
        settingName = getSecondaryKey();
        secondaryPref = ViewUtils.readIntPref(params.sampleCount, 2, 30, settings, settingName);
        settingName = getFactoryKey();
        // The factory default is half the sample count, 160 / 2 = 80. The two preferences differ
        // only in their -30 and 30 arguments.
        defaultValue = settings.getInt(settingName, params.sampleCount / 2);
    }
}
