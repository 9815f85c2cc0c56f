package app.device.profiles;

public class SessionFactory extends ChannelBase {

	@Override
	public CameraSessionBase createPlayer() {
		CameraSessionBase p = new Session();
		FrameBuffer frameBuffer = new FrameBuffer( params.width, 0 );
		frameBuffer.ready = true;
		frameBuffer.locked = true;
		p.meterConfig = frameBuffer;
		p.owner = this;
		// Frame size is half of params.width, so 128 gives 64.
		p.setFrameSize( params.width / 2 );
		return p;
	}
	
	public SessionFactory( String label ) {
		super( label );
	}
}
