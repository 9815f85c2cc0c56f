/*
 * Configures a device profile for four model-id prefixes by filling the inherited settings, gains
 * and ranges objects with fixed values, then reading user limits from the settings store. Ids that
 * match none of the prefixes return early and keep whatever the base constructor set, yet
 * isSupported still reports true. createCoordinates samples four distances and builds coordinates
 * from the width and height set here. createCodecState returns a new inactive state in mode 2 on
 * each call.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxFourProfile
  extends ProfileBase
{
  @Override
  public CodecState createCodecState()
  {
    CodecState codecState = new CodecState();
    codecState.active = false;
    codecState.mode = 2;
    return codecState;
  }
  
  @Override
  public Coordinates createCoordinates()
  {
    // Four levels, one for each index 0 to 3 from getDistance; with a matched id the width and
    // height passed on are 128 and 512.
    float[] levels = new float[4];
    for (int i = 0; i < levels.length; i++) {
      levels[i] = getDistance(i);
    }
    return ViewUtils.createCoordinates(settings.width, settings.height, 0.2F, 0.122173056F, levels);
  }
  
  public SxFourProfile(String deviceId)
  {
    super(deviceId);
    // Only the supported model prefixes are configured
    if ((!deviceId.startsWith("SX-4CB "))
      && (!deviceId.startsWith("SX-4CSB "))
      && (!deviceId.startsWith("SX-5HB "))
      && (!deviceId.startsWith("SX-7LB "))) {
      // Returning here also skips applyDefaults, the delay and flag setters and the limit reads
      // below, not just the field values.
      return;
    }
    setPrefix("WHP");
    this.settings.exposure = 100000.0F;
    this.settings.apertureAngle = Codec.angleFromRange(25.6F);
    this.settings.flag = true;
    
    this.settings.width = 128;
    this.settings.height = 512;
    this.settings.curve[0] = 502;
    this.settings.curve[1] = 502;
    this.settings.curve[2] = 502;
    this.settings.curve[3] = 502;
    this.settings.thresholds[0] = 20;
    this.settings.thresholds[1] = 40;
    this.settings.thresholds[2] = 60;
    this.settings.thresholds[3] = 80;
    // Entry i is Tables.curves[1024 + i] times 256, so the shared table must hold at least 1280
    // values or indexing throws.
    int[] lookupTable = new int[256];
    for (int i = 0; i < 256; i++) {
      lookupTable[i] = (0x100 * Tables.curves[(i + 1024)]);
    }
    this.settings.table = lookupTable;
    this.settings.scale = 40000000.0F;
    this.settings.divisors[0] = 2;
    this.settings.divisors[1] = 4;
    this.settings.divisors[2] = 6;
    this.settings.divisors[3] = 8;
    this.gains.order = 2;
    this.gains.bands[0][0] = 6.0F;
    this.gains.bands[0][1] = 15.0F;
    this.gains.bands[1][0] = 9.0F;
    this.gains.bands[1][1] = 20.0F;
    this.gains.bands[2][0] = 12.0F;
    this.gains.bands[2][1] = 25.0F;
    this.gains.bands[3][0] = 15.0F;
    this.gains.bands[3][1] = 30.0F;
    this.gains.rangesB[0][0] = 4.0F;
    this.gains.rangesB[0][1] = 9.0F;
    this.gains.rangesB[1][0] = 9.0F;
    this.gains.rangesB[1][1] = 15.0F;
    this.gains.rangesB[2][0] = 9.0F;
    this.gains.rangesB[2][1] = 20.0F;
    this.gains.rangesB[3][0] = 12.0F;
    this.gains.rangesB[3][1] = 25.0F;
    this.gains.attack = 10.0F;
    this.gains.release = 12.0F;
    
    this.ranges.stageCount = 4;
    this.ranges.levels[0] = 6.0F;
    this.ranges.levels[1] = 12.0F;
    this.ranges.levels[2] = 20.0F;
    this.ranges.levels[3] = 25.0F;
    this.ranges.attack = 10;
    this.ranges.blockSize = 16;
    // Integer half of the height set above, 256 for a height of 512, so this line must stay after
    // the height assignment.
    this.ranges.span = (this.settings.height / 2);
    this.ranges.depth = 4;
    this.ranges.frequencies[0] = 1250;
    this.ranges.frequencies[1] = 2000;
    this.ranges.frequencies[2] = 3200;
    this.ranges.frequencies[3] = 4000;
    this.ranges.ratio = 8.0F;
    this.ranges.taps = 16;
    this.ranges.order = 5;
    this.ranges.offsets[0] = 0;
    this.ranges.offsets[1] = 7;
    this.ranges.offsets[2] = 12;
    this.ranges.offsets[3] = -7;
    this.ranges.offsets[4] = -12;
    this.ranges.enabled = true;
    this.ranges.passes = 4;
    this.ranges.thresholds[0] = 6;
    this.ranges.thresholds[1] = 12;
    this.ranges.thresholds[2] = 20;
    this.ranges.thresholds[3] = 25;
    this.ranges.pwPrfCount = 4;
    this.ranges.bands[0] = 1250;
    this.ranges.bands[1] = 2000;
    this.ranges.bands[2] = 3200;
    this.ranges.bands[3] = 4000;
    this.ranges.spacing = 8;
    this.ranges.scale = 8.0F;
    this.ranges.mode = 5;
    this.ranges.offsetsB[0] = 0;
    this.ranges.offsetsB[1] = 7;
    this.ranges.offsetsB[2] = 12;
    this.ranges.offsetsB[3] = -7;
    this.ranges.offsetsB[4] = -12;
    // Three weights follow, matching this count.
    this.ranges.levelCount = 3;
    this.ranges.weights[0] = 255;
    this.ranges.weights[1] = 128;
    this.ranges.weights[2] = 64;
    this.ranges.active = true;
    synchronized (this)
    {
    }
    super.applyDefaults();
    setDelay(40);
    setFlag(true);
    // This local shadows the settings field, so the lines below write this.settings for the
    // profile values and the bare name for the store.
    SettingsStore settings = SettingsStore.getInstance(null);
    this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, getLowKey());
    this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, getHighKey());
    // The second argument is half the width, 64 for a width of 128.
    this.centerValue = settings.getInt(getCountKey(), this.settings.width / 2);
  }
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
}
