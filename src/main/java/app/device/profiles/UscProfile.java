package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscProfile
  extends BaseProfile2
{
  @Override
  public byte lookupCode(int index)
  {
    byte[] arr = { 0, 1, 2 };
    // Any index outside 0 to 2 returns 0, the same as index 0. A caller cannot tell index 0 from
    // an out-of-range index.
    if ((index < 0) || (index > 2)) {
      return 0;
    }
    return arr[index];
  }
  
  @Override
  public CameraSessionBase createSession()
  {
    DeviceController controller = (DeviceController)super.createSession();
    // Uses the same width and the same 32 as createBuffer. Keep the two in step.
    controller.sectorCount = this.params.width;
    controller.extraSectorCount = 32;
    return controller;
  }
  
  @Override
  public ScanBuffer createBuffer()
  {
    return new ScanBuffer(this.params.width, 32);
  }
  
  @Override
  public int maxLevel(int index, boolean flag)
  {
    // Indices 0 and 1 cap at 111. Every other index, negative ones included, caps at 188. The flag
    // has no effect.
    if ((index == 0) || (index == 1)) {
      return 111;
    }
    return 188;
  }
  
  @Override
  public CodecState createConfig()
  {
    CodecState codecState = new CodecState();
    codecState.active = false;
    codecState.mode = 2;
    return codecState;
  }
  
  public UscProfile(String deviceId)
  {
    super(deviceId);
    setCode("USC");
    this.params.range = 60.0F;
    this.params.angle = 1.0471976F;
    this.params.flipped = false;
    this.params.width = 160;
    this.params.height = 512;
    this.params.scales[0] = 512;
    this.params.scales[1] = 512;
    this.params.scales[2] = 512;
    this.params.scales[3] = 512;
    this.params.thresholds[0] = 90;
    this.params.thresholds[1] = 160;
    this.params.thresholds[2] = 220;
    this.params.thresholds[3] = 305;
    int[] lookupTable = new int[256];
    int i = 0;
    while (i < 256)
    {
      lookupTable[i] = (0x100 * Tables.table[(i + 1024)]);
      i += 1;
    }
    this.params.lookupTable = lookupTable;
    this.params.frequency = 40000000.0F;
    this.params.delays[0] = 9;
    this.params.delays[1] = 16;
    this.params.delays[2] = 22;
    this.params.delays[3] = 31;
    this.filterParams.bands = 1;
    this.filterParams.columns = 1;
    this.filterParams.lowLimits[0][0] = 40.0F;
    this.filterParams.lowLimits[1][0] = 60.0F;
    this.filterParams.lowLimits[2][0] = 80.0F;
    this.filterParams.lowLimits[3][0] = 100.0F;
    this.filterParams.highLimits[0][0] = 40.0F;
    this.filterParams.highLimits[1][0] = 60.0F;
    this.filterParams.highLimits[2][0] = 80.0F;
    this.filterParams.highLimits[3][0] = 100.0F;
    // Order 3 pairs with the three offsets set below: 0, 7 and -7.
    this.filterParams.order = 3;
    this.filterParams.offsets[0] = 0;
    this.filterParams.offsets[1] = 7;
    this.filterParams.offsets[2] = -7;
    this.filterParams.attack = 3.2F;
    this.filterParams.release = 5.0F;
    this.config.stageCount = 4;
    this.config.levels[0] = 40.0F;
    this.config.levels[1] = 60.0F;
    this.config.levels[2] = 80.0F;
    this.config.levels[3] = 100.0F;
    this.config.minValue = 10;
    this.config.maxValue = 16;
    // Integer division: 512 / 3 gives 170.
    this.config.bandwidth = (this.params.height / 3);
    this.config.segments = 16;
    this.config.rangeLimit = 64;
    this.config.depth = 4;
    this.config.frequencies[0] = 1000;
    this.config.frequencies[1] = 1250;
    this.config.frequencies[2] = 1600;
    this.config.frequencies[3] = 2000;
    this.config.gain = 2.5F;
    this.config.rangeSteps = 16;
    this.config.repeat = 1;
    this.config.offsets[0] = 0;
    this.config.inverted = false;
    this.config.decimation = 4;
    this.config.ranges[0] = 40;
    this.config.ranges[1] = 60;
    this.config.ranges[2] = 80;
    this.config.ranges[3] = 100;
    this.config.passes = 4;
    this.config.centers[0] = 1250;
    this.config.centers[1] = 1600;
    this.config.centers[2] = 2000;
    this.config.centers[3] = 2500;
    this.config.window = 8;
    this.config.scale = 2.5F;
    this.config.mode = 1;
    this.config.phases[0] = 0;
    this.config.order = 3;
    this.config.weights[0] = 255;
    this.config.weights[1] = 128;
    this.config.weights[2] = 64;
    this.config.enabled = false;
    synchronized (this)
    {
    }
    // Keep this after all the field assignments so it runs on the values set above.
    super.applyDefaults();
    setDelay(40);
    setFlag(false);
    SettingsStore settings = SettingsStore.getInstance(null);
    this.lowerValue = ViewUtils.readIntPref(this.params.width, 2, -30, settings, lowKeyName());
    this.upperValue = ViewUtils.readIntPref(this.params.width, 2, 30, settings, highKeyName());
    // When nothing is stored, the fallback is width / 2, which is 80.
    this.defaultValue = settings.getInt(defaultKeyName(), this.params.width / 2);
  }
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
  
  @Override
  public int getMode()
  {
    // This returns 2, while config.mode is set to 1 above. The two are separate values.
    return 2;
  }
}
