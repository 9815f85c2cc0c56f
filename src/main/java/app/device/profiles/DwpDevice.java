package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Configures every model it is given, with no model prefix check.
 */
public class DwpDevice extends ProfileBase {
  public DwpDevice(String model) {
    super(model);
    setFamily("DWP");
    this.params.range = 60.0F;
    this.params.angle = 1.0471976F;
    this.params.enabled = false;
    this.params.width = 160;
    this.params.height = 512;
    this.params.gains[0] = 512;
    this.params.gains[1] = 512;
    this.params.gains[2] = 512;
    this.params.gains[3] = 512;
    this.params.thresholds[0] = 90;
    this.params.thresholds[1] = 160;
    this.params.thresholds[2] = 220;
    this.params.thresholds[3] = 305;
    int[] table = new int[256];
    for (int i = 0; i < 256; i++) {
      // Takes 256 entries from gammaValues starting at 1024, so the table must hold at least 1280
      // values.
      table[i] = (Tables.gammaValues[(i + 1024)] * 256);
    }
    this.params.gammaLut = table;
    this.params.frequency = 40000000.0F;
    this.params.divisors[0] = 9;
    this.params.divisors[1] = 16;
    this.params.divisors[2] = 22;
    this.params.divisors[3] = 31;
    this.filter.order = 1;
    this.filter.channels = 1;
    this.filter.curveLow[0][0] = 40.0F;
    this.filter.curveLow[1][0] = 60.0F;
    this.filter.curveLow[2][0] = 80.0F;
    this.filter.curveLow[3][0] = 100.0F;
    this.filter.curveHigh[0][0] = 40.0F;
    this.filter.curveHigh[1][0] = 60.0F;
    this.filter.curveHigh[2][0] = 80.0F;
    this.filter.curveHigh[3][0] = 100.0F;
    this.filter.selector = 3;
    this.filter.offsets[0] = 0;
    this.filter.offsets[1] = 7;
    this.filter.offsets[2] = -7;
    this.filter.attack = 3.2F;
    this.filter.release = 5.0F;
    this.config.getClass();
    this.config.count = 4;
    this.config.targets[0] = 40.0F;
    this.config.targets[1] = 60.0F;
    this.config.targets[2] = 80.0F;
    this.config.targets[3] = 100.0F;
    this.config.windowSize = 10;
    this.config.depth = 16;
    // Integer division: 512 / 3 = 170.
    this.config.span = (this.params.height / 3);
    this.config.gridSize = 16;
    this.config.limit = 64;
    this.config.phases = 4;
    this.config.frequencies[0] = 1000;
    this.config.frequencies[1] = 1250;
    this.config.frequencies[2] = 1600;
    this.config.frequencies[3] = 2000;
    this.config.ratio = 2.5F;
    this.config.holdTime = 16;
    this.config.mode = 1;
    this.config.offsets[0] = 0;
    this.config.enabled = false;
    this.config.lag = 4;
    this.config.levels[0] = 40;
    this.config.levels[1] = 60;
    this.config.levels[2] = 80;
    this.config.levels[3] = 100;
    this.config.repeat = 4;
    this.config.frequenciesB[0] = 1250;
    this.config.frequenciesB[1] = 1600;
    this.config.frequenciesB[2] = 2000;
    this.config.frequenciesB[3] = 2500;
    this.config.period = 8;
    this.config.scale = 2.5F;
    this.config.modeB = 1;
    this.config.offsetsB[0] = 0;
    this.config.passes = 3;
    this.config.weights[0] = 255;
    this.config.weights[1] = 128;
    this.config.weights[2] = 64;
    this.config.inverted = false;
    synchronized (this) {
    }
    // Runs only after every field above has been assigned.
    super.applyDefaults();
    setLatency(40);
    setDualChannel(false);

    // The preference reads run last because each one uses params.width, which must already be 160.
    SettingsStore prefs = SettingsStore.getInstance(null);
    String key = minKey();
    this.minValue = ViewUtils.readIntPref(this.params.width, 2, -30, prefs, key);
    key = maxKey();
    this.maxValue = ViewUtils.readIntPref(this.params.width, 2, 30, prefs, key);
    key = defaultKey();
    // Passes width / 2 = 80 together with the key.
    this.defaultValue = prefs.getInt(key, this.params.width / 2);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public int getVariant() {
    return 2;
  }

  @Override
  public CodecState createBurstOptions() {
    CodecState options = new CodecState();
    options.active = false;
    options.mode = 2;
    return options;
  }

  @Override
  public ScanBuffer createBuffer() {
    // The buffer width follows params.width (160).
    return new ScanBuffer(this.params.width, 32);
  }
}
