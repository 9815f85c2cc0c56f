package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SxFourProfile
  extends ProfileBase
{
  @Override
  public CodecState createConfig()
  {
    CodecState codecState = new CodecState();
    codecState.active = false;
    codecState.mode = 2;
    return codecState;
  }
  
  @Override
  public Coordinates createLayout()
  {
    float[] levels = new float[4];
    // One level per index from 0 to 3, matching the four-entry array.
    for (int i = 0; i < levels.length; i++) {
      levels[i] = levelAt(i);
    }
    return ViewUtils.createCoordinates(params.width, params.height, 0.2F, 0.122173056F, levels);
  }
  
  public SxFourProfile(String deviceId)
  {
    super(deviceId);
    // Only the supported model prefixes are configured
    if ((!deviceId.startsWith("SX-4CB "))
      && (!deviceId.startsWith("SX-4CSB "))
      && (!deviceId.startsWith("SX-5HB "))
      && (!deviceId.startsWith("SX-7LB "))) {
      return;
    }
    setCode("WHP");
    this.params.range = 100000.0F;
    this.params.angle = Codec.convert(25.6F);
    this.params.flipped = true;
    
    this.params.width = 128;
    this.params.height = 512;
    this.params.scales[0] = 502;
    this.params.scales[1] = 502;
    this.params.scales[2] = 502;
    this.params.scales[3] = 502;
    this.params.thresholds[0] = 20;
    this.params.thresholds[1] = 40;
    this.params.thresholds[2] = 60;
    this.params.thresholds[3] = 80;
    int[] lookupTable = new int[256];
    for (int i = 0; i < 256; i++) {
      lookupTable[i] = (0x100 * Tables.table[(i + 1024)]);
    }
    this.params.lookupTable = lookupTable;
    this.params.frequency = 40000000.0F;
    this.params.delays[0] = 2;
    this.params.delays[1] = 4;
    this.params.delays[2] = 6;
    this.params.delays[3] = 8;
    // Two columns, so every limit row fills both [n][0] and [n][1]. A profile with one column sets
    // only [n][0].
    this.filterParams.columns = 2;
    this.filterParams.lowLimits[0][0] = 6.0F;
    this.filterParams.lowLimits[0][1] = 15.0F;
    this.filterParams.lowLimits[1][0] = 9.0F;
    this.filterParams.lowLimits[1][1] = 20.0F;
    this.filterParams.lowLimits[2][0] = 12.0F;
    this.filterParams.lowLimits[2][1] = 25.0F;
    this.filterParams.lowLimits[3][0] = 15.0F;
    this.filterParams.lowLimits[3][1] = 30.0F;
    this.filterParams.highLimits[0][0] = 4.0F;
    this.filterParams.highLimits[0][1] = 9.0F;
    this.filterParams.highLimits[1][0] = 9.0F;
    this.filterParams.highLimits[1][1] = 15.0F;
    this.filterParams.highLimits[2][0] = 9.0F;
    this.filterParams.highLimits[2][1] = 20.0F;
    this.filterParams.highLimits[3][0] = 12.0F;
    this.filterParams.highLimits[3][1] = 25.0F;
    this.filterParams.attack = 10.0F;
    this.filterParams.release = 12.0F;
    
    this.config.stageCount = 4;
    this.config.levels[0] = 6.0F;
    this.config.levels[1] = 12.0F;
    this.config.levels[2] = 20.0F;
    this.config.levels[3] = 25.0F;
    this.config.minValue = 10;
    this.config.maxValue = 16;
    // Half the height, 512 / 2, gives 256.
    this.config.bandwidth = (this.params.height / 2);
    this.config.depth = 4;
    this.config.frequencies[0] = 1250;
    this.config.frequencies[1] = 2000;
    this.config.frequencies[2] = 3200;
    this.config.frequencies[3] = 4000;
    this.config.gain = 8.0F;
    this.config.rangeSteps = 16;
    // The repeat count of 5 matches the five entries set in offsets and in phases. Change these
    // together.
    this.config.repeat = 5;
    this.config.offsets[0] = 0;
    this.config.offsets[1] = 7;
    this.config.offsets[2] = 12;
    this.config.offsets[3] = -7;
    this.config.offsets[4] = -12;
    this.config.inverted = true;
    this.config.decimation = 4;
    this.config.ranges[0] = 6;
    this.config.ranges[1] = 12;
    this.config.ranges[2] = 20;
    this.config.ranges[3] = 25;
    this.config.passes = 4;
    this.config.centers[0] = 1250;
    this.config.centers[1] = 2000;
    this.config.centers[2] = 3200;
    this.config.centers[3] = 4000;
    this.config.window = 8;
    this.config.scale = 8.0F;
    this.config.mode = 5;
    this.config.phases[0] = 0;
    this.config.phases[1] = 7;
    this.config.phases[2] = 12;
    this.config.phases[3] = -7;
    this.config.phases[4] = -12;
    this.config.order = 3;
    this.config.weights[0] = 255;
    this.config.weights[1] = 128;
    this.config.weights[2] = 64;
    this.config.enabled = true;
    synchronized (this)
    {
    }
    // Keep this after all the field assignments so it runs on the values set above.
    super.applyDefaults();
    setDelay(40);
    setFlag(true);
    SettingsStore settings = SettingsStore.getInstance(null);
    this.lowerValue = ViewUtils.readIntPref(this.params.width, 2, -30, settings, lowKeyName());
    this.upperValue = ViewUtils.readIntPref(this.params.width, 2, 30, settings, highKeyName());
    // When nothing is stored, the fallback is width / 2, which is 64 for this 128-wide profile.
    this.defaultValue = settings.getInt(defaultKeyName(), this.params.width / 2);
  }
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
}
