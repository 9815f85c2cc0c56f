/*
 * Fills one parameter set for names starting with "ST-1C "; any other name returns before
 * setPrefix and leaves only what the base constructor set. Unlike MtcProfile, it writes two
 * columns per gain row for gains.order 2, five offsets for ranges.order 5 and five offsetsB
 * entries for ranges.mode 5, and it leaves ranges enabled and active. createCoordinates returns a
 * DualChannelEncoder that holds two Coordinates sharing the height and the four angles.
 */
package app.device.profiles;

public class St1cProfile extends ProfileBase {
    public St1cProfile(String name) {
        super(name);
        if (!name.startsWith("ST-1C ")) {
            return;
        }
        setPrefix("WTP");
        this.settings.exposure = 100000.0f;
        // apertureAngle comes from Codec.angleFromRange instead of a literal, so it follows
        // whatever that method returns for 38.4.
        this.settings.apertureAngle = Codec.angleFromRange(38.4f);
        this.settings.flag = true;
        this.settings.width = 128;
        this.settings.height = 512;
        int[] lengths = this.settings.curve;
        lengths[0] = 502;
        lengths[1] = 502;
        lengths[2] = 502;
        lengths[3] = 502;
        int[] thresh = this.settings.thresholds;
        thresh[0] = 20;
        thresh[1] = 40;
        thresh[2] = 60;
        thresh[3] = 100;
        this.settings.scale = 4.0E7f;
        int[] delays = this.settings.divisors;
        delays[0] = 2;
        delays[1] = 4;
        delays[2] = 6;
        delays[3] = 10;
        int[] lut = new int[256];
        // This is the same 256-entry slice from offset 1024 that MtcProfile uses, with each entry
        // shifted left 8.
        for (int i = 0; i < 256; i++) {
            lut[i] = Tables.curves[1024 + i] << 8;
        }
        this.settings.table = lut;
        this.gains.mode = 0;
        this.gains.order = 2;
        float[][] expHigh = this.gains.bands;
        expHigh[0][0] = 6.0f;
        expHigh[0][1] = 15.0f;
        expHigh[1][0] = 9.0f;
        expHigh[1][1] = 20.0f;
        expHigh[2][0] = 12.0f;
        expHigh[2][1] = 25.0f;
        expHigh[3][0] = 15.0f;
        expHigh[3][1] = 30.0f;
        float[][] expLow = this.gains.rangesB;
        expLow[0][0] = 4.0f;
        expLow[0][1] = 9.0f;
        expLow[1][0] = 9.0f;
        expLow[1][1] = 15.0f;
        expLow[2][0] = 9.0f;
        expLow[2][1] = 20.0f;
        expLow[3][0] = 12.0f;
        expLow[3][1] = 25.0f;
        this.gains.attack = 7.5f;
        this.gains.release = 10.0f;
        this.ranges.stageCount = 4;
        float[] levels = this.ranges.levels;
        levels[0] = 6.0f;
        levels[1] = 12.0f;
        levels[2] = 20.0f;
        levels[3] = 25.0f;
        this.ranges.attack = 10;
        this.ranges.blockSize = 16;
        ProfileBase.Config config = this.ranges;
        // 512 / 2 gives a span of 256.
        config.span = this.settings.height / 2;
        this.ranges.depth = 4;
        int[] freqs = this.ranges.frequencies;
        freqs[0] = 1250;
        freqs[1] = 2000;
        freqs[2] = 3200;
        freqs[3] = 4000;
        this.ranges.ratio = 6.6666665f;
        this.ranges.taps = 16;
        this.ranges.order = 5;
        // Five entries are written to match ranges.order = 5, and the shifts below repeat the same
        // five values for ranges.mode = 5.
        int[] offsets = this.ranges.offsets;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = 12;
        offsets[3] = -7;
        offsets[4] = -12;
        this.ranges.passes = 4;
        int[] boundsLow = this.ranges.thresholds;
        boundsLow[0] = 6;
        boundsLow[1] = 12;
        boundsLow[2] = 20;
        boundsLow[3] = 25;
        this.ranges.pwPrfCount = 4;
        int[] boundsHigh = this.ranges.bands;
        boundsHigh[0] = 1250;
        boundsHigh[1] = 2000;
        boundsHigh[2] = 3200;
        boundsHigh[3] = 4000;
        this.ranges.spacing = 8;
        this.ranges.scale = 6.6666665f;
        this.ranges.mode = 5;
        int[] shifts = this.ranges.offsetsB;
        shifts[0] = 0;
        shifts[1] = 7;
        shifts[2] = 12;
        shifts[3] = -7;
        shifts[4] = -12;
        this.ranges.levelCount = 3;
        int[] weights = this.ranges.weights;
        weights[0] = 255;
        weights[1] = 128;
        weights[2] = 64;
        // Both flags are set to true here, while MtcProfile and Sx1ctsaProfile leave them false.
        this.ranges.enabled = true;
        this.ranges.active = true;
        // setDelay and setFlag come after super.applyDefaults, so theirs are the last values
        // written; setFlag(true) agrees with settings.flag set above.
        super.applyDefaults();
        setDelay(40);
        setFlag(true);
    }

    @Override
    public CodecState createCodecState() {
        CodecState state = new CodecState();
        // Only mode is set; the other CodecState fields keep whatever its constructor gives them.
        state.mode = 2;
        return state;
    }

    @Override
    public Coordinates createCoordinates() {
        // The four angles come from getDistance(0) to getDistance(3), and both codecs share them.
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = getDistance(i);
        }
        int width = this.settings.width;
        int height = this.settings.height;
        DualChannelEncoder encoder = new DualChannelEncoder();
        // columns is set to the height, 512, not to the width.
        encoder.columns = height;
        // Both codecs get the same height and the same four angles from getDistance and differ only in
        // their row counts, 48 and 80.
        encoder.firstRows = 48;
        encoder.secondRows = 80;
        encoder.firstCodec = new Coordinates();
        encoder.firstCodec.configure(encoder.firstRows, height, 0.3f, 0.12217305f, angles);
        encoder.secondCodec = new Coordinates();
        encoder.secondCodec.configure(encoder.secondRows, height, 0.3f, 0.12217305f, angles);
        // The DualChannelEncoder is returned as a Coordinates, so callers get one object that
        // holds both codecs.
        return encoder;
    }

    @Override
    public boolean supportsDuplex() {
        return true;
    }
}
