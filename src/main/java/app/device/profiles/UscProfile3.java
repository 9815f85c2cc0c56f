/*
 * Configures a "USC" profile for every id, with no prefix check, using a 160 by 512 geometry and
 * single-column gain bands. The constructor writes settings, gains and ranges. It then calls
 * applyDefaults, setDelay(40) and setFlag(false) under the instance lock. Finally it loads
 * lowLimit, highLimit and centerValue from the shared SettingsStore. createSession and
 * createScanBuffer both size their objects from settings.width with an extra count of 32, and
 * maxLevel uses the inverted flag only for channels 0 and 1.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscProfile3 extends BaseProfile2 {
    public UscProfile3(String id)
    {
	super(id);

    setPrefix("USC");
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
    settings.thresholds[2] = 200;
    settings.thresholds[3] = 240;

    int[] table = new int[256];
    // Row 4 of Tables.curves (offsets 1024 to 1279), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.curves[256*4+i];
    settings.table = table;
    settings.scale = 4.0E7f;
    settings.divisors[0] = 9;
    settings.divisors[1] = 16;
    settings.divisors[2] = 20;
    settings.divisors[3] = 24;

    gains.mode = 1;
    
    // With order = 1, only column 0 of each bands and rangesB row is set.
    gains.order = 1;
    gains.bands[0][0]=40.0f;
    gains.bands[1][0]=60.0f;
    gains.bands[2][0]=80.0f;
    gains.bands[3][0]=100.0f;

    gains.getClass();
    gains.rangesB[0][0]=40.0f;
    gains.rangesB[1][0]=60.0f;
    gains.rangesB[2][0]=80.0f;
    gains.rangesB[3][0]=100.0f;
    
    gains.attack = 3.2f;
    gains.release = 4.0f;
    // One tap, matching the single offsets entry.
    gains.count = 1;
    gains.offsets[0] = 0;
    
    ranges.getClass();
    ranges.stageCount = 4;
    ranges.levels[0] = 40.0f;
    ranges.levels[1] = 60.0f;
    ranges.levels[2] = 80.0f;
    ranges.levels[3] = 100.0f;
    ranges.attack = 10;
    ranges.blockSize = 16;
    // Integer division gives 512 / 3 = 170.
    ranges.span = settings.height / 3;
    ranges.alignment = 16;
    ranges.maxDepth = 48;
    ranges.depth = 4;
    ranges.frequencies[0] = 800;
    ranges.frequencies[1] = 1250;
    ranges.frequencies[2] = 1600;
    ranges.frequencies[3] = 2000;
    ranges.ratio = 2.5f;
    ranges.taps = 16;
    // order = 1 pairs with the single offsets entry, and mode = 1 below pairs with offsetsB[0].
    ranges.order = 1;
    ranges.offsets[0] = 0;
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
    ranges.weights[0] = 255;
    ranges.weights[1] = 128;
    ranges.weights[2] = 64;
    ranges.active = false;
    
    synchronized(this)
    {
      super.applyDefaults();
      setDelay(40);
      // Passes false here, where the other profiles pass true.
      setFlag(false);
    }
    
    // Reads settings.width, so it must stay after lineCount is set. With no stored value, the
    // count defaults to 160 / 2 = 80.
    SettingsStore settings = SettingsStore.getInstance(null);
    String prefKey0 = getLowKey();
    lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, prefKey0);
    String prefKey1 = getHighKey();
    highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, prefKey1);
    String prefKey2 = getCountKey();
    centerValue = settings.getInt(prefKey2, this.settings.width/2);
  }

  @Override
  public CodecState createCodecState()
  {
    int bits = 2;
    CodecState settings = new CodecState();
    settings.mode = bits;
    // Besides mode 2, this sets active to false. The other profiles do not set active.
    settings.active = false;
    return settings;
  }

  @Override
  public CameraSessionBase createSession()
  {
    // The cast throws ClassCastException if the base session is not a DeviceInfo.
    DeviceInfo view = (DeviceInfo) super.createSession();
    view.sectorCount = this.settings.width;
    // The same 32 is passed as the second ScanBuffer argument in createScanBuffer.
    view.extraSectorCount = 32;
	return view;
  }
  
  @Override
  public ScanBuffer createScanBuffer()
  {
	return new ScanBuffer(settings.width, 32);
  }
  
  @Override
  public boolean isEnabled() { return true; }

  @Override
  public int getSessionMode() {return 0;}

    @Override
    public int maxLevel(int ch, boolean inverted) {
        // Channels 0 and 1 give 159 when inverted and 90 otherwise. Every other channel gives 159
        // whatever inverted is.
        return ch == 0 || ch == 1 ? (inverted ? 159 : 90) : 159;
    }

    @Override
    public int decodeByte(byte b) {
        // Bits 4 to 6 shifted down, giving 0 to 7 for any byte. For example, 0x3F gives 0x30 >> 4
        // = 3.
        return (b & 0x70) >> 4;
    }
}
