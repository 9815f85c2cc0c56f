/*
 * Configures a "WAP" profile for every id, without the prefix check that SaProfile applies, using
 * the same 160 by 512 geometry and most of the same fixed values. It differs in the three-tap gain
 * offsets, ordered 0, 7, -7, and in ranges.order = 3 with three offsets. After defaults are
 * applied under the instance lock, lowLimit, highLimit and centerValue are read from the shared
 * SettingsStore. The factory methods build the scanline transform, codec state, coordinate model
 * and scan buffer fresh on each call from settings.width and settings.height.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WapProfile3 extends ProfileBase {
    public WapProfile3(String id)
    {
	super(id);

    setPrefix("WAP");
    settings.exposure = 60.0f;
    settings.apertureAngle = 1.0471976f;
    settings.flag = false;
    settings.width = 160;
    settings.height = 512;
    settings.curve[0] = 512;
    settings.curve[1] = 512;
    settings.curve[2] = 512;
    settings.curve[3] = 512;
    settings.thresholds[0] = 90;
    settings.thresholds[1] = 160;
    settings.thresholds[2] = 220;
    settings.thresholds[3] = 305;

    int[] table = new int[256];
    // Row 4 of Tables.curves (offsets 1024 to 1279), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.curves[256*4+i];
    settings.table = table;
    settings.scale = 4.0E7f;
    settings.divisors[0] = 9;
    settings.divisors[1] = 16;
    settings.divisors[2] = 22;
    settings.divisors[3] = 31;

    gains.mode = 1;
    // With order = 1, only column 0 of each bands and rangesB row is set.
    gains.order = 1;
    gains.bands[0][0]=40.0f;
	gains.bands[1][0]=60.0f;
	gains.bands[2][0]=80.0f;
	gains.bands[3][0]=100.0f;
    
    gains.rangesB[0][0]=40.0f;
	gains.rangesB[1][0]=60.0f;
	gains.rangesB[2][0]=80.0f;
	gains.rangesB[3][0]=100.0f;
    
    gains.count = 3;
    // Three taps, matching gains.count = 3.
    gains.offsets[0] = 0;
    gains.offsets[1] = 7;
    gains.offsets[2] = -7;
    
    gains.attack = 3.2f;
    gains.release = 5.0f;
    
    ranges.getClass();
    ranges.stageCount = 4;
    ranges.levels[0] = 40.0f;
	ranges.levels[1] = 60.0f;
    ranges.levels[2] = 80.0f;
    ranges.levels[3] = 100.0f;
    ranges.attack = 20;
    ranges.blockSize = 16;
    // Integer division gives 512 * 2 / 5 = 204.
    ranges.span = settings.height * 2 / 5;
    ranges.alignment = 16;
    ranges.maxDepth = 64;
    ranges.depth = 4;
    ranges.frequencies[0] = 1000;
    ranges.frequencies[1] = 1250;
    ranges.frequencies[2] = 1600;
    ranges.frequencies[3] = 2000;
    ranges.ratio = 2.5f;
    ranges.taps = 16;
    // order = 3 pairs with the three offsets below (0, 7 and -7), while mode = 1 keeps a single
    // offsetsB entry.
    ranges.order = 3;
    ranges.offsets[0] = 0;
    ranges.offsets[1] = 7;
    ranges.offsets[2] = -7;
    ranges.enabled = false;
    ranges.passes = 4;
    // Integer copy of ranges.levels, so change both together.
    ranges.thresholds[0] = 40;
    ranges.thresholds[1] = 60;
    ranges.thresholds[2] = 80;
    ranges.thresholds[3] = 100;
    
    ranges.pwPrfCount = 4;
    ranges.bands[0] = 1250;
    ranges.bands[1] = 1600;
    ranges.bands[2] = 2000;
    ranges.bands[3] = 2500;
    ranges.spacing = 8;
    ranges.scale = 2.5f;
    ranges.mode = 1;
    ranges.offsetsB[0] = 0;
    ranges.levelCount = 3;
    // Three weights for levelCount = 3.
    ranges.weights[0] = 255;
    ranges.weights[1] = 128;
    ranges.weights[2] = 64;
    ranges.active = false;
    
    synchronized(this)
    {
      super.applyDefaults();
      setDelay(40);
      setFlag(true);
    }
    
    // Reads settings.width, so it must stay after lineCount is set. With no stored value, the
    // count defaults to 160 / 2 = 80.
    SettingsStore settings = SettingsStore.getInstance(null);
    String prefKey0 = getLowKey();
    // The local store named settings shadows the field, which is why each read uses
    // this.settings.width.
    lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, prefKey0);
    String prefKey1 = getHighKey();
    highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, prefKey1);
    String prefKey2 = getCountKey();
    centerValue = settings.getInt(prefKey2, this.settings.width/2);
  }

    @Override
    public ScanlineTransform createTransform()
    {
      ScanlineTransform settings = new ScanlineTransform();
      // The local shadows the field. rowLength = 512 / 2 = 256, and blockSize = 512.
      settings.rowLength = this.settings.height/2;
	  settings.blockSize = this.settings.height;
      settings.flipEnabled = true;
      settings.cropEnabled = true;
      settings.halfResolution = false;
      return settings;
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
    // Holds 60.0 as a double. It is the third configure argument, as in SaProfile.
    double scaleX = 60.0f;
    // 1.0471975511965976 equals π/3, the same value as settings.apertureAngle, and the next literal equals
    // 7π/180. These literals do not follow settings.apertureAngle if it changes.
    double angleX = 1.0471975511965976d;
    double angleY = 0.12217304763960307d;
    int lines = settings.width;
    int samples = settings.height;
    Coordinates model = new Coordinates();
    model.configure(lines, samples, scaleX, angleX, angleY, angles);
    return model;
  }
  
  @Override
  public ScanBuffer createScanBuffer()
  {
	// Width 160, with 32 as the second argument.
	return new ScanBuffer(settings.width, 32);
  }

  @Override
  public boolean isEnabled() { return true; }
  
  @Override
  public int getSessionMode() { return 2; }
}
