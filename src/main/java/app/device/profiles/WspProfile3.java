package app.device.profiles;

public class WspProfile3 extends ChannelBase {

    public WspProfile3(final String model) {
        super(model);
        setTypeCode("WSP");
        // Scan geometry and sampling.
        final Params scp = params;
        scp.radius = 60;
        // The cast applies to Math.PI before the division, so this is float division, giving about
        // 1.0471976.
        scp.angle = (float) Math.PI / 3.0f;
        scp.mirrored = false;
        scp.lineCount = 160;
        scp.sampleCount = 512;
        scp.sampleCounts[0] = 512;
        scp.sampleCounts[1] = 512;
        scp.sampleCounts[2] = 512;
        scp.sampleCounts[3] = 512;
        scp.depths[0] = 90;
        scp.depths[1] = 130;
        scp.depths[2] = 160;
        scp.depths[3] = 200;
        int[] tbl = new int[256];
        for (int i = 0; i < 256; i++) {
            // Reads curve entries 1280 to 1535, each scaled by 256.
            tbl[i] = 256 * Tables.curves[1280 + i];
        }
        scp.grayMap = tbl;
        scp.sampleRate = 50e6f;
        scp.decimations[0] = 11;
        scp.decimations[1] = 16;
        scp.decimations[2] = 20;
        scp.decimations[3] = 25;
        // Filter parameters.
        final FilterParams sfp = filterParams;
        // Three bands fill columns 0 to 2 of each band row. The alt rows fill only columns 0 and
        // 1.
        sfp.bandCount = 3;
        sfp.bands[0][0] = 20;
        sfp.bands[0][1] = 40;
        sfp.bands[0][2] = 60;
        sfp.bands[1][0] = 30;
        sfp.bands[1][1] = 50;
        sfp.bands[1][2] = 70;
        sfp.bands[2][0] = 30;
        sfp.bands[2][1] = 50;
        sfp.bands[2][2] = 80;
        sfp.bands[3][0] = 30;
        sfp.bands[3][1] = 60;
        sfp.bands[3][2] = 100;
        sfp.altBands[0][0] = 30;
        sfp.altBands[0][1] = 50;
        sfp.altBands[1][0] = 30;
        sfp.altBands[1][1] = 70;
        sfp.altBands[2][0] = 40;
        sfp.altBands[2][1] = 80;
        sfp.altBands[3][0] = 50;
        sfp.altBands[3][1] = 100;
        sfp.bandWidth = 3.2f;
        sfp.altBandWidth = 5;
    }

    @Override
    public CameraSessionBase createStream() {
        // Keeps the base stream as built and only turns smoothing on in its meter config.
        final CameraSessionBase result = super.createStream();
        result.meterConfig.smoothing = true;
        return result;
    }

}
