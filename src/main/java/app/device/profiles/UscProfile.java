/*
 * Configures a profile for a 160-by-512 device with no check on the device id, so every id gets
 * these values. The constructor fills settings, gains and ranges and then reads limits from the
 * settings store. createSession and createScanBuffer both size their work from the width plus 32
 * extra sectors. lookupCode and maxLevel are fixed maps from an index, and createCodecState
 * returns a new inactive state in mode 2.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscProfile
  extends BaseProfile2
{
  @Override
  public byte lookupCode(int index)
  {
    // Indices 0 to 2 map to themselves; lookupCode(5) and lookupCode(-1) both return 0, the same
    // as lookupCode(0), so a caller cannot tell an out-of-range index from index 0.
    byte[] arr = { 0, 1, 2 };
    if ((index < 0) || (index > 2)) {
      return 0;
    }
    return arr[index];
  }
  
  @Override
  public CameraSessionBase createSession()
  {
    DeviceInfo controller = (DeviceInfo)super.createSession();
    // Uses the same width and the same 32 as createScanBuffer. Keep the two in step.
    controller.sectorCount = this.settings.width;
    controller.extraSectorCount = 32;
    return controller;
  }
  
  @Override
  public ScanBuffer createScanBuffer()
  {
    return new ScanBuffer(this.settings.width, 32);
  }
  
  @Override
  public int maxLevel(int index, boolean flag)
  {
    // The flag is not read; indices 0 and 1 give 111, and every other value, negatives included,
    // gives 188.
    if ((index == 0) || (index == 1)) {
      return 111;
    }
    return 188;
  }
  
  @Override
  public CodecState createCodecState()
  {
    CodecState codecState = new CodecState();
    codecState.active = false;
    codecState.mode = 2;
    return codecState;
  }
  
  public UscProfile(String deviceId)
  {
    super(deviceId);
    setPrefix("USC");
    this.settings.exposure = 60.0F;
    this.settings.apertureAngle = 1.0471976F;
    this.settings.flag = false;
    this.settings.width = 160;
    this.settings.height = 512;
    this.settings.curve[0] = 512;
    this.settings.curve[1] = 512;
    this.settings.curve[2] = 512;
    this.settings.curve[3] = 512;
    this.settings.thresholds[0] = 90;
    this.settings.thresholds[1] = 160;
    this.settings.thresholds[2] = 220;
    this.settings.thresholds[3] = 305;
    int[] lookupTable = new int[256];
    int i = 0;
    while (i < 256)
    {
      // Entry i is Tables.curves[1024 + i] times 256, so indices up to 1279 must exist in the
      // shared table.
      lookupTable[i] = (0x100 * Tables.curves[(i + 1024)]);
      i += 1;
    }
    this.settings.table = lookupTable;
    this.settings.scale = 40000000.0F;
    this.settings.divisors[0] = 9;
    this.settings.divisors[1] = 16;
    this.settings.divisors[2] = 22;
    this.settings.divisors[3] = 31;
    this.gains.mode = 1;
    this.gains.order = 1;
    this.gains.bands[0][0] = 40.0F;
    this.gains.bands[1][0] = 60.0F;
    this.gains.bands[2][0] = 80.0F;
    this.gains.bands[3][0] = 100.0F;
    this.gains.rangesB[0][0] = 40.0F;
    this.gains.rangesB[1][0] = 60.0F;
    this.gains.rangesB[2][0] = 80.0F;
    this.gains.rangesB[3][0] = 100.0F;
    // The count of 3 matches the three offsets set next.
    this.gains.count = 3;
    this.gains.offsets[0] = 0;
    this.gains.offsets[1] = 7;
    this.gains.offsets[2] = -7;
    this.gains.attack = 3.2F;
    this.gains.release = 5.0F;
    this.ranges.stageCount = 4;
    this.ranges.levels[0] = 40.0F;
    this.ranges.levels[1] = 60.0F;
    this.ranges.levels[2] = 80.0F;
    this.ranges.levels[3] = 100.0F;
    this.ranges.attack = 10;
    this.ranges.blockSize = 16;
    // Integer division: 512 / 3 gives 170.
    this.ranges.span = (this.settings.height / 3);
    this.ranges.alignment = 16;
    this.ranges.maxDepth = 64;
    this.ranges.depth = 4;
    this.ranges.frequencies[0] = 1000;
    this.ranges.frequencies[1] = 1250;
    this.ranges.frequencies[2] = 1600;
    this.ranges.frequencies[3] = 2000;
    this.ranges.ratio = 2.5F;
    this.ranges.taps = 16;
    this.ranges.order = 1;
    this.ranges.offsets[0] = 0;
    this.ranges.enabled = false;
    this.ranges.passes = 4;
    this.ranges.thresholds[0] = 40;
    this.ranges.thresholds[1] = 60;
    this.ranges.thresholds[2] = 80;
    this.ranges.thresholds[3] = 100;
    this.ranges.pwPrfCount = 4;
    this.ranges.bands[0] = 1250;
    this.ranges.bands[1] = 1600;
    this.ranges.bands[2] = 2000;
    this.ranges.bands[3] = 2500;
    this.ranges.spacing = 8;
    this.ranges.scale = 2.5F;
    this.ranges.mode = 1;
    this.ranges.offsetsB[0] = 0;
    // Matches the three weights assigned next.
    this.ranges.levelCount = 3;
    this.ranges.weights[0] = 255;
    this.ranges.weights[1] = 128;
    this.ranges.weights[2] = 64;
    this.ranges.active = false;
    synchronized (this)
    {
    }
    super.applyDefaults();
    setDelay(40);
    setFlag(false);
    // Shadows the settings field; this.settings below is the profile, and the bare name is the
    // store.
    SettingsStore settings = SettingsStore.getInstance(null);
    this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, getLowKey());
    this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, getHighKey());
    // The second argument is half the width, 80 for a width of 160.
    this.centerValue = settings.getInt(getCountKey(), this.settings.width / 2);
  }
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
  
  @Override
  public int getSessionMode()
  {
    // This returns 2, while ranges.mode is set to 1 above. The two are separate values.
    return 2;
  }
}
