package app.device.profiles;

/**
 * Applied to every id, since there is no prefix check.
 */
public class WlpProfile
  extends ChannelBase
{
  
    public WlpProfile(String id)
    {
	super(id);
    
    setCode("WLP");
    this.channel.frequency = 100000.0f;
    Codec.Params ch = this.channel;
    ch.angle = Codec.toRadians(38.4f);
    ch.linear = true;
    ch.lineCount = 128;
    ch.sampleCount = 512;
    ch.gridSizes[0] = 502;
    ch.gridSizes[1] = 502;
    ch.gridSizes[2] = 502;
    ch.gridSizes[3] = 502;
    ch.thresholds[0] = 20;
    ch.thresholds[1] = 30;
    ch.thresholds[2] = 40;
    ch.thresholds[3] = 55;
    
    int[] table = new int[256];
    // Row 5 of Tables.gamma (offsets 1280 to 1535), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.gamma[256*5+i];
    ch.lookupTable = table;
    this.channel.clockRate = 5.0E7f;
    ch.steps[0] = 3;
    ch.steps[1] = 4;
    ch.steps[2] = 5;
    ch.steps[3] = 7;
    
    ChannelBase.FilterParams filt = this.filter;
    filt.channels = 2;
    filt.startTable[0][0]=8.0f;
    filt.startTable[0][1]=15.0f;
    filt.startTable[1][0]=10.0f;
    filt.startTable[1][1]=20.0f;
    filt.startTable[2][0]=10.0f;
    filt.startTable[2][1]=25.0f;
    filt.startTable[3][0]=10.0f;
    filt.startTable[3][1]=30.0f;

    filt.endTable[0][0]=4.0f;
    filt.endTable[0][1]=10.0f;
    filt.endTable[1][0]=8.0f;
    filt.endTable[1][1]=15.0f;
    filt.endTable[2][0]=10.0f;
    filt.endTable[2][1]=20.0f;
    filt.endTable[3][0]=10.0f;
    filt.endTable[3][1]=25.0f;
    
    filt.startLevel = 7.5f;
    filt.endLevel = 10.0f;

    setAutoStart(true);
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
  public CameraSessionBase createCache()
  {
    BaseDevice view = (BaseDevice) super.createCache();
    Coordinates dm = new Coordinates();
    dm.setOwner(this);
    view.coordinates = dm;
    // Zero is passed as the second argument here, where the other profiles pass 32.
    view.scanBuffer = new ScanBuffer(channel.lineCount, 0);
    view.profile = this;
    // The center line is lineCount / 2, which is 64 for 128 lines.
    view.setCenterLine(channel.lineCount/2);
    return view;
  }
  
  @Override
  public float getLevel(int index)
  {
    // Eight levels. An index outside 0 to 7 returns 0.0f instead of throwing. The array is rebuilt
    // on every call.
    int[] levels = new int[] { 0, 8, 16, 20, 24, 28, 32, 36 };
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
