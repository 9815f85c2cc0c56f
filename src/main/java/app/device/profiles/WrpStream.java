package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * The "WRP" profile.
 */
public class WrpStream extends ProfileBase {
    @Override
    public CameraSessionBase createSession() {
        CodecPipeline session = (CodecPipeline)super.createSession();

        // Each session gets a new CodecState rather than one shared with other sessions.
        session.codecState = new CodecState();

        float[] gains = new float[4];

        // There is one gain per band (indices 0 to 3), matching the four-entry band arrays set in
        // the constructor.
        for (int i = 0; i < 4; i++) {
            gains[i] = gainFor(i);
        }

        Codec.Params params = this.params;

        int sampleCount = params.sampleCount;
        int sampleLength = params.blockSize;

        final float license = 0.4f;
        // The coordinates are sized from this profile's sampleCount (128) and blockSize (512).
        session.coordinates = ViewUtils.createCoordinates(sampleCount, sampleLength, license,
            0.122173056f, gains);

        return session;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public WrpStream(String name) {
        super(name);

        if (true) {
            setName("WRP");
            params.rate = 100000f;
            params.angle = Codec.toRate(51.2f);
            params.enabled = true;
            params.sampleCount = 128;
            params.blockSize = 512;
            params.blockSizes[0] = 502;
            params.blockSizes[1] = 502;
            params.blockSizes[2] = 502;
            params.blockSizes[3] = 502;
            params.thresholds[0] = 40;
            params.thresholds[1] = 60;
            params.thresholds[2] = 80;
            params.thresholds[3] = 100;
            int[] _levelTable = new int[256];
            for (int i = 0; i < 256; i++) {
                // This uses the fifth 256-entry block of the shared table, each value scaled by
                // 256; it is the same block UlcStream uses.
                _levelTable[i] = Tables.table[256 * 4 + i] * 256;
            }
            params.levelTable = _levelTable;
            params.limit = 40e6f;
            params.steps[0] = 4;
            params.steps[1] = 6;
            params.steps[2] = 8;
            params.steps[3] = 10;

            // With order 2, each band sets two upper and two lower columns.
            filter.order = 2;

            filter.upper[0][0] = 10.0f;
            filter.upper[0][1] = 20.0f;
            filter.upper[1][0] = 10.0f;
            filter.upper[1][1] = 30.0f;
            filter.upper[2][0] = 15.0f;
            filter.upper[2][1] = 40.0f;
            filter.upper[3][0] = 15.0f;
            filter.upper[3][1] = 70.0f;

            filter.lower[0][0] = 10.0f;
            filter.lower[0][1] = 20.0f;
            filter.lower[1][0] = 10.0f;
            filter.lower[1][1] = 25.0f;
            filter.lower[2][0] = 15.0f;
            filter.lower[2][1] = 30.0f;
            filter.lower[3][0] = 15.0f;
            filter.lower[3][1] = 40.0f;

            filter.attack = 6.5f;
            filter.release = 8.0f;

            config.count = 4;
            config.bandLevels[0] = 10.0f;
            config.bandLevels[1] = 20.0f;
            config.bandLevels[2] = 30.0f;
            config.bandLevels[3] = 50.0f;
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
            // Mode 3 here comes with three offsets (0, 7, -7) in both offsets and offsetsB, and
            // with stages = 3.
            config.mode = 3;
            config.offsets[0] = 0;
            config.offsets[1] = 7;
            config.offsets[2] = -7;
            config.enabled = true;
            config.passes = 4;

            config.limits[0] = 10;
            config.limits[1] = 20;
            config.limits[2] = 30;
            config.limits[3] = 50;

            config.steps = 4;

            // The ranges repeat the delays values, 1250 to 4000.
            config.ranges[0] = 1250;
            config.ranges[1] = 2000;
            config.ranges[2] = 3200;
            config.ranges[3] = 4000;

            config.holdTime = 8;
            config.ratio = 1000.0f / 150.0f;
            config.stages = 3;

            config.offsetsB[0] = 0;
            config.offsetsB[1] = 7;
            config.offsetsB[2] = -7;
            config.tail = 3;

            config.masks[0] = 255;
            config.masks[1] = 128;
            config.masks[2] = 64;

            config.active = true;
        }

        synchronized (this) {}
        // This runs after every preset field is assigned; keep it below that block so it sees
        // these values.
        super.initialize();
        setInterval(40);
        setReady(false);

        SettingsStore settings = SettingsStore.getInstance(null);
        String settingName = getPrimaryKey();
        primaryPref = ViewUtils.readIntPref(params.sampleCount, 2, -30, settings, settingName);
        settingName = getSecondaryKey();
        secondaryPref = ViewUtils.readIntPref(params.sampleCount, 2, 30, settings, settingName);
        settingName = getFactoryKey();
        // The factory default is half the sample count, 128 / 2 = 64. The two preferences differ
        // only in their -30 and 30 arguments.
        defaultValue = settings.getInt(settingName, params.sampleCount / 2);
    }
}
