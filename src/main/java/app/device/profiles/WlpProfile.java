/*
 * Configures a "WLP" channel profile for every id. The constructor fills only settings and gains,
 * then sets the flag. Its session gets a new Coordinates attached to this profile, a ScanBuffer of
 * width 128 and a frame size of half the width. getLevel, getScale and getAngle return fixed
 * values.
 */
package app.device.profiles;

public class WlpProfile
  extends ChannelBase
{
  
    public WlpProfile(String id)
    {
	super(id);
    
    setPrefix("WLP");
    this.settings.exposure = 100000.0f;
    Codec.Params ch = this.settings;
    ch.apertureAngle = Codec.angleFromRange(38.4f);
    ch.flag = true;
    ch.width = 128;
    ch.height = 512;
    ch.curve[0] = 502;
    ch.curve[1] = 502;
    ch.curve[2] = 502;
    ch.curve[3] = 502;
    ch.thresholds[0] = 20;
    ch.thresholds[1] = 30;
    ch.thresholds[2] = 40;
    ch.thresholds[3] = 55;
    
    int[] table = new int[256];
    // Row 5 of Tables.curves (offsets 1280 to 1535), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.curves[256*5+i];
    ch.table = table;
    this.settings.scale = 5.0E7f;
    ch.divisors[0] = 3;
    ch.divisors[1] = 4;
    ch.divisors[2] = 5;
    ch.divisors[3] = 7;
    
    ProfileBase.FilterParams filt = this.gains;
    filt.order = 2;
    filt.bands[0][0]=8.0f;
    filt.bands[0][1]=15.0f;
    filt.bands[1][0]=10.0f;
    filt.bands[1][1]=20.0f;
    filt.bands[2][0]=10.0f;
    filt.bands[2][1]=25.0f;
    filt.bands[3][0]=10.0f;
    filt.bands[3][1]=30.0f;

    filt.rangesB[0][0]=4.0f;
    filt.rangesB[0][1]=10.0f;
    filt.rangesB[1][0]=8.0f;
    filt.rangesB[1][1]=15.0f;
    filt.rangesB[2][0]=10.0f;
    filt.rangesB[2][1]=20.0f;
    filt.rangesB[3][0]=10.0f;
    filt.rangesB[3][1]=25.0f;
    
    filt.attack = 7.5f;
    filt.release = 10.0f;

    // setFlag runs outside the lock, and this constructor makes no applyDefaults call.
    setFlag(true);
    synchronized(this)
    {
    }
  }
  
  @Override
  public float getScale()
  {
    return 0.3f;
  }
  
  @Override
  public boolean isReady()
  {
    return true;
  }

  @Override
  public boolean isEnabled() { return true; }
  
  
  @Override
  public CameraSessionBase createSession()
  {
    BaseDevice view = (BaseDevice) super.createSession();
    Coordinates dm = new Coordinates();
    // attach(this) passes the profile to the coordinate model before the model is stored on the
    // session.
    dm.attach(this);
    view.coordinates = dm;
    view.meterConfig = new ScanBuffer(settings.width, 0);
    view.owner = this;
    // 128 / 2 = 64.
    view.setFrameSize(settings.width/2);
    return view;
  }
  
  @Override
  public float getLevel(int index)
  {
    int[] levels = new int[] { 0, 8, 16, 20, 24, 28, 32, 36 };
    // An index outside 0 to 7 returns 0, the same as index 0, so callers cannot tell the two
    // apart. Index 3 gives 20.0f.
    if((index < 0) || (index >= 8))
    {
      return 0.0f;
    }
    return levels[index] * 1.0f;
  }
  
  @Override
  public float getAngle()
  {
    return 0.122173056f;
  }
}
