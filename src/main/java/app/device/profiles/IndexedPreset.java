/*
 * ChannelBase variant that carries an integer index: describe() joins spec and index with an
 * underscore (spec "cam" with index 3 gives "cam_3"), and createSession opens StatusDevice
 * sessions.
 */
package app.device.profiles;

public class IndexedPreset extends ChannelBase
{
	public int index = 0;

	@Override
	public String describe()
	{
		return (spec + "_" + index);
	}

	public IndexedPreset(String c)
	{
		super(c);
	}

	public IndexedPreset()
	{
		super();
	}

	public void setIndex(int i)
	{
		index = i;
	}

	@Override
	public CameraSessionBase createSession()
	{
		CameraSessionBase session = new StatusDevice();
		session.meterConfig = new FrameBuffer(settings.width, 0);
		session.owner = this;
		// Integer halving: a width of 129 gives 64.
		session.setFrameSize(settings.width / 2);
		return session;
	}
}
