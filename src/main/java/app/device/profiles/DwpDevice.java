/*
 * Configures a DWP-prefixed profile. The constructor fills settings, gains and ranges with fixed
 * values, applies the base defaults, then loads low, high and center limits from stored
 * preferences. The overrides report the profile as enabled and use session mode 2. They build
 * codec state and a scan buffer from the same settings.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class DwpDevice extends ProfileBase {
  public DwpDevice(String model) {
    super(model);
    setPrefix("DWP");
    // Width 160 and height 512 feed the values derived later: the ranges span, the preference
    // defaults and the scan buffer width.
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
    // Copies 256 entries of Tables.curves starting at index 1024, each multiplied by 256; for
    // example, i = 0 stores curves[1024] * 256.
    int[] table = new int[256];
    for (int i = 0; i < 256; i++) {
      table[i] = (Tables.curves[(i + 1024)] * 256);
    }
    this.settings.table = table;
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
    this.gains.count = 3;
    this.gains.offsets[0] = 0;
    this.gains.offsets[1] = 7;
    this.gains.offsets[2] = -7;
    this.gains.attack = 3.2F;
    this.gains.release = 5.0F;
    this.ranges.getClass();
    this.ranges.stageCount = 4;
    this.ranges.levels[0] = 40.0F;
    this.ranges.levels[1] = 60.0F;
    this.ranges.levels[2] = 80.0F;
    this.ranges.levels[3] = 100.0F;
    this.ranges.attack = 10;
    this.ranges.blockSize = 16;
    // Integer division: 512 / 3 gives 170, so the height must already be assigned when this line
    // runs.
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
    this.ranges.levelCount = 3;
    this.ranges.weights[0] = 255;
    this.ranges.weights[1] = 128;
    this.ranges.weights[2] = 64;
    this.ranges.active = false;
    synchronized (this) {
    }
    // Called only after every settings, gains and ranges value above has been assigned.
    super.applyDefaults();
    setDelay(40);
    setFlag(false);

    // The preference reads run last because each one uses settings.width, which must already be 160.
    SettingsStore prefs = SettingsStore.getInstance(null);
    String key = getLowKey();
    // The low and high limits pass -30 and 30 respectively to ViewUtils.readIntPref, together with
    // width 160, the argument 2 and the key for that limit.
    this.lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, prefs, key);
    key = getHighKey();
    this.highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, prefs, key);
    key = getCountKey();
    // When the count key has no stored value, the center falls back to 160 / 2 = 80.
    this.centerValue = prefs.getInt(key, this.settings.width / 2);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public int getSessionMode() {
    return 2;
  }

  @Override
  public CodecState createCodecState() {
    // Codec state starts inactive with mode 2, the same value getSessionMode returns.
    CodecState options = new CodecState();
    options.active = false;
    options.mode = 2;
    return options;
  }

  @Override
  public ScanBuffer createScanBuffer() {
    // The buffer width follows settings.width (160).
    return new ScanBuffer(this.settings.width, 32);
  }
}
