/*
 * Builds a new Session2 on each call, with a FrameBuffer sized from settings.width, correction and
 * blending on, and this factory as owner.
 */
package app.device.profiles;

public class SessionFactory extends ChannelBase {

	@Override
	public CameraSessionBase createSession() {
		CameraSessionBase p = new Session2();
		FrameBuffer frameBuffer = new FrameBuffer( settings.width, 0 );
		frameBuffer.correctEnabled = true;
		frameBuffer.blendEnabled = true;
		p.meterConfig = frameBuffer;
		p.owner = this;
		// Frame size is half of settings.width, so 128 gives 64.
		p.setFrameSize( settings.width / 2 );
		return p;
	}
	
	public SessionFactory( String label ) {
		super( label );
	}
}
