/*
 * Configures a profile for ids beginning "SX-1CSSB " or "SX-1CTSB ", using the "WLP" prefix, a 128
 * by 512 geometry and two-column gain bands. For any other id the whole constructor body is
 * skipped, including the preference reads. Fixed values are written first. Then applyDefaults,
 * setDelay and setFlag run under the instance lock. Finally, lowLimit, highLimit and centerValue
 * are taken from the shared SettingsStore. isActive is overridden to return true, and the scan
 * buffer is a FrameBuffer.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SsbProfile extends ProfileBase {
    public SsbProfile(String id)
    {
	super(id);
	
	// Both prefixes include the trailing space, so ids without it fall through with the base
	// values.
	if(id.startsWith("SX-1CSSB ") || id.startsWith("SX-1CTSB ")) {
    
    setPrefix("WLP");
    settings.exposure = 100000.0f;
    settings.apertureAngle = Codec.angleFromRange(38.4f);
    settings.getClass();
    settings.flag = true;
    settings.width = 128;
    settings.height = 512;
    // Each curve entry is 502, where the 160-width profiles use 512.
    settings.curve[0] = 502;
    settings.curve[1] = 502;
    settings.curve[2] = 502;
    settings.curve[3] = 502;
    settings.thresholds[0] = 20;
    settings.thresholds[1] = 40;
    settings.thresholds[2] = 60;
    settings.thresholds[3] = 80;

    int[] table = new int[256];
    // Row 4 of Tables.curves (offsets 1024 to 1279), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.curves[1024+i];
    settings.table = table;
    settings.scale = 4.0E7f;
    settings.divisors[0] = 2;
    settings.divisors[1] = 4;
    settings.divisors[2] = 6;
    settings.divisors[3] = 8;

    gains.mode = 0;
    // Two columns per row, matching gains.order = 2.
    gains.order = 2;
    gains.bands[0][0]=6.0f;
    gains.bands[0][1]=15.0f;
    gains.bands[1][0]=9.0f;
    gains.bands[1][1]=20.0f;
    gains.bands[2][0]=12.0f;
    gains.bands[2][1]=25.0f;
    gains.bands[3][0]=15.0f;
    gains.bands[3][1]=30.0f;

    gains.getClass();
    gains.rangesB[0][0]=4.0f;
    gains.rangesB[0][1]=9.0f;
    gains.rangesB[1][0]=9.0f;
    gains.rangesB[1][1]=15.0f;
    gains.rangesB[2][0]=9.0f;
    gains.rangesB[2][1]=20.0f;
    gains.rangesB[3][0]=12.0f;
    gains.rangesB[3][1]=25.0f;
    
    gains.attack = 7.5f;
    gains.release = 10.0f;
    
    ranges.getClass();
    ranges.stageCount = 4;
    ranges.levels[0] = 6.0f;
    ranges.levels[1] = 12.0f;
    ranges.levels[2] = 20.0f;
    ranges.levels[3] = 25.0f;
    ranges.attack = 10;
    ranges.blockSize = 16;
    // Integer division gives 512 * 3 / 7 = 1536 / 7 = 219.
    ranges.span = settings.height * 3 / 7;
    ranges.alignment = 16;
    ranges.maxDepth = 64;
    ranges.depth = 4;
    ranges.frequencies[0] = 1250;
    ranges.frequencies[1] = 2000;
    ranges.frequencies[2] = 3200;
    ranges.frequencies[3] = 4000;
    ranges.ratio = 5.0f;
    ranges.taps = 16;
    // Five offsets follow for order = 5, and mode = 5 below has the five offsetsB entries.
    ranges.order = 5;
    ranges.offsets[0] = 0;
    ranges.offsets[1] = 7;
    ranges.offsets[2] = 12;
    ranges.offsets[3] = -7;
    ranges.offsets[4] = -12;
    ranges.enabled = true;
    ranges.passes = 4;
    // Integer copy of ranges.levels, so change both together.
    ranges.thresholds[0] = 6;
    ranges.thresholds[1] = 12;
    ranges.thresholds[2] = 20;
    ranges.thresholds[3] = 25;
    ranges.pwPrfCount = 4;
    ranges.bands[0] = 1250;
    ranges.bands[1] = 2000;
    ranges.bands[2] = 3200;
    ranges.bands[3] = 4000;
    ranges.spacing = 8;
    ranges.scale = 5.0f;
    ranges.mode = 5;
    ranges.offsetsB[0] = 0;
    ranges.offsetsB[1] = 7;
    ranges.offsetsB[2] = 12;
    ranges.offsetsB[3] = -7;
    ranges.offsetsB[4] = -12;
    ranges.levelCount = 3;
    ranges.weights[0] = 255;
    ranges.weights[1] = 128;
    ranges.weights[2] = 64;
    ranges.active = true;
    
    synchronized(this)
    {
      super.applyDefaults();
      setDelay(40);
      setFlag(true);
    }
    
    // The local store shadows the field, so width is read through this.settings. The centerValue
    // argument is 128 / 2 = 64.
    SettingsStore settings = SettingsStore.getInstance(null);
    String prefKey0 = getLowKey();
    lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, prefKey0);
    String prefKey1 = getHighKey();
    highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, prefKey1);
    String prefKey2 = getCountKey();
    centerValue = settings.getInt(prefKey2, this.settings.width/2);
  }
  }
  
  @Override
  public CodecState createCodecState()
  {
    CodecState settings = new CodecState();
    settings.mode = 2;
    return settings;
  }

  @Override
  public Coordinates createCoordinates()
  {
    float[] angles = new float[4];
    for(int i=0;i<4;i++) angles[i] = getDistance(i);
    float scaleX = 0.3f;
    float scaleY = 0.122173056f;
    // 128 lines by 512 samples. The two scale literals equal the values WlpProfile returns from
    // getScale and getAngle.
    int lines = settings.width;
    int samples = settings.height;
    return ViewUtils.createCoordinates(lines, samples, scaleX, scaleY, angles);
  }
  
  @Override
  public ScanBuffer createScanBuffer()
  {
	// A FrameBuffer with width 128 and 32 is returned through the ScanBuffer return type.
	return new FrameBuffer(settings.width, 32);
  }

  @Override
  public boolean isEnabled() { return true; }
  @Override
  public boolean isActive() { return true; }
}
