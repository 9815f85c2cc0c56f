package app.device.profiles;

public class WmpProfile4 extends BasicDevice {

    public WmpProfile4(final String model) {
        super(model);
        setTypeCode("WMP");
        // Scan geometry and sampling.
        final Params scp = params;
        scp.radius = 16;
        scp.angle = 1.3962634f;
        scp.mirrored = false;
		scp.lineCount = 128;
		scp.sampleCount = 512;
		// Sample counts grow with depth index. sampleCount 512 equals the largest entry, at index
		// 3.
		scp.sampleCounts[0] = 280;
		scp.sampleCounts[1] = 392;
		scp.sampleCounts[2] = 450;
		scp.sampleCounts[3] = 512;
		scp.depths[0] = 100;
		scp.depths[1] = 140;
		scp.depths[2] = 160;
		scp.depths[3] = 180;
        // This gray map is computed from a curve rather than copied from Tables.curves.
        scp.grayMap = Tables.CurveFactory.create(-0.026, 1.00, 70 / 255d, 1.05);
        scp.sampleRate = 2.222222e6f;
        scp.decimations[0] = 1;
        scp.decimations[1] = 1;
        scp.decimations[2] = 1;
        scp.decimations[3] = 1;
    }

    @Override
    public CameraSessionBase createStream() {
        // Builds its own stream instead of the base one. The frame size is lineCount / 2 = 64.
        FlaggedCommand result = new FlaggedCommand();
        result.headerFlag = true;
        result.meterConfig = new FrameBuffer(params.lineCount, 0);
        result.owner = this;
        result.setFrameSize(params.lineCount / 2);
        return result;
    }

}
