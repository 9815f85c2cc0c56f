/*
 * Parameters for one probe family, applied only when the model name has the expected prefix. In
 * that case the channel, gain and envelope fields are filled, applyDefaults runs on them, and
 * delay 40 and flag true follow. The factory methods build coordinates, codec state and a scan
 * buffer from width and height, and decodeByte takes a 3-bit field from a status byte. For a name
 * without the prefix the base values stay, but the overridden methods still run on those values.
 */
package app.device.profiles;

public class Sa1cProbeConfig extends ModelBase {

    public Sa1cProbeConfig(String m) {
        super(m);

        // Only names starting with "SA-1C " (trailing space included) get this setup. Any other
        // name keeps the base values and never reaches applyDefaults.
        if (m.startsWith("SA-1C ")) {
            setPrefix("WAP");

            // ==================================== Channel Config ====================/
            settings.exposure = -360.0f;
            // createCoordinates does not read exposure or apertureAngle and passes its own -360
            // and angle literal, so a change here has to be repeated there.
            settings.apertureAngle = 0.20018926f;
            settings.flag = false;
            settings.width = 256;
            settings.height = 512;
            settings.curve[0] = 512 ;
            settings.curve[1] = 512;
            settings.curve[2] = 512;
            settings.curve[3] = 512;
            settings.thresholds[0] = 20;
            settings.thresholds[1] = 40;
            settings.thresholds[2] = 60;
            settings.thresholds[3] = 100;
            int[] newPalette = new int[256];
            for (int i = 0; i < 256; i++) {
                // 256 * 4 = 1024, so entries 1024..1279 of Tables.curves are used, each multiplied
                // by 256; the table needs at least 1280 entries.
                newPalette[i] = Tables.curves[256 * 4 + i] * 256;
            }
            settings.table = newPalette;
            settings.scale = 40000000.0f;
            settings.divisors[0] = 2;
            settings.divisors[1] = 4;
            settings.divisors[2] = 6;
            settings.divisors[3] = 10;

            gains.mode = 1;
            // With order 2, each of the four rows of bands and rangesB is filled in columns 0 and
            // 1, while ExpProbeConfig fills only column 0 and uses order 1.
            gains.order = 2;
            gains.bands[0][0] = 10;
            gains.bands[0][1] = 20;
            gains.bands[1][0] = 10;
            gains.bands[1][1] = 25;
            gains.bands[2][0] = 15;
            gains.bands[2][1] = 30;
            gains.bands[3][0] = 15;
            gains.bands[3][1] = 40;
            gains.rangesB[0][0] = 10;
            gains.rangesB[0][1] = 20;
            gains.rangesB[1][0] = 10;
            gains.rangesB[1][1] = 25;
            gains.rangesB[2][0] = 15;
            gains.rangesB[2][1] = 30;
            gains.rangesB[3][0] = 15;
            gains.rangesB[3][1] = 35;
            // Count is 3 and three offsets follow: 0, 7 and -7.
            gains.count = 3;
            gains.offsets[0] = 0;
            gains.offsets[1] = 7;
            gains.offsets[2] = - 7;
            gains.attack = 7.5f;
            gains.release = 10.0f;

            // ==================================== Envelope Config ====================/
            ranges.stageCount = 4;
            ranges.levels[0] = 10;
            ranges.levels[1] = 20;
            ranges.levels[2] = 30;
            ranges.levels[3] = 40;
            ranges.attack = 20;
            ranges.blockSize = 16;
            // Evaluated left to right with integers: 512 * 2 = 1024, and 1024 / 5 = 204. Height
            // has to be set first.
            ranges.span = settings.height * 2 / 5;
            ranges.alignment = 16;
            ranges.maxDepth = 64;
            ranges.depth = 4;
            ranges.frequencies[0] = 1250;
            ranges.frequencies[1] = 2000;
            ranges.frequencies[2] = 3200;
            ranges.frequencies[3] = 4000;
            ranges.ratio = 6.666667f;
            ranges.taps = 16;
            // Order and mode are 3 here, and offsets and offsetsB each get the same three entries,
            // 0, 7 and -7.
            ranges.order = 3;
            ranges.offsets[0] = 0;
            ranges.offsets[1] = 7;
            ranges.offsets[2] = -7;
            ranges.enabled = false;
            ranges.passes = 4;
            ranges.thresholds[0] = 10;
            ranges.thresholds[1] = 20;
            ranges.thresholds[2] = 30;
            ranges.thresholds[3] = 40;
            ranges.pwPrfCount = 4;
            ranges.bands[0] = 1250;
            ranges.bands[1] = 2000;
            ranges.bands[2] = 3200;
            ranges.bands[3] = 4000;
            ranges.spacing = 8;
            ranges.scale = 6.666667f;
            ranges.mode = 3;
            ranges.offsetsB[0] = 0;
            ranges.offsetsB[1] = 7;
            ranges.offsetsB[2] = -7;
            ranges.levelCount = 3;
            ranges.weights[0] = 255;
            ranges.weights[1] = 128;
            ranges.weights[2] = 64;
            ranges.active = false;

            synchronized (this) {
            }

            super.applyDefaults();
            setDelay(40);
            // The flag is true for this probe, whereas ExpProbeConfig and Sx8ctaProbeConfig set it
            // to false.
            setFlag(true);
        }
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public Coordinates createCoordinates() {

        // Same pattern as in the other profiles: four getDistance values and the current width and
        // height, with this probe's fixed -360 and angle.
        float[] angleArr = new float[4];
        for (int i = 0; i < 4; i++) {
            angleArr[i] = getDistance(i);
        }

        Coordinates ana = new Coordinates();
        ana.configure(settings.width, settings.height,
                (double) -360, (double) (0.20018928f), 0.12217304763960307, angleArr);

        return ana;
    }


    @Override
    public CodecState createCodecState() {
        CodecState bp = new CodecState();
        // Only mode is set, and active keeps whatever CodecState starts with; ExpProbeConfig sets
        // active to false explicitly.
        bp.mode = 2;
        return bp;
    }

    @Override
    public int getSessionMode() {
        return 2;
    }


    @Override
    public FrameBuffer createScanBuffer() {
        FrameBuffer ensemble = new FrameBuffer(settings.width, 32, 1);
        return ensemble;
    }

    @Override
    public int decodeByte(byte bi) {
        // Keeps bits 4 to 6 and shifts them down, giving 0..7, and the mask also drops the sign
        // bit. Example: 0xD5 (-43) & 0x70 = 0x50, which shifts to 5.
        return (bi & 0x70) >> 4;
    }

}
